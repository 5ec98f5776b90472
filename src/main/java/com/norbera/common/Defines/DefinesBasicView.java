/*
 * Delegates view creation entirely to a handler.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;

public class DefinesBasicView extends DefinesView {
	public interface DefinesBasicViewHandler {		
		 public View DefinesBasicViewItemView();
	}
	
	private DefinesBasicViewHandler handler;
	public void SetHandler(DefinesBasicViewHandler h) {
		handler = h;
	}
	
	@Override
	public View BuildView(Context context) {
		// SetHandler must be called first; the returned view is also kept in the inherited view
		// field.
		view = handler.DefinesBasicViewItemView();
	    return view;
	}
}
