/*
 * Wraps a PopoverView built from parallel lists of titles, details, icons and enabled states. It
 * registers itself as the popover's handler and forwards each button press to the caller's
 * handler. BuildView returns the same popover instance every time, so the popover exists from
 * construction on.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;

import com.norbera.common.PopoverView;

import java.util.ArrayList;

public class DefinesPopoverView extends DefinesView implements PopoverView.PopoverViewHandler {
	private PopoverView popover = null;
	private PopoverView.PopoverViewHandler handler = null;
	
	public DefinesPopoverView( Context context,
								ArrayList<String> titles,
								ArrayList<String> details,
								ArrayList<String> icons,
								ArrayList<Boolean> enableStates,
								String title,
								int checkIndex,
								int tableRow,
								PopoverView.PopoverViewHandler inHandler) {

		handler = inHandler;
		// The item count comes from titles.size(), so the other lists are expected to have at
		// least that many entries.
		popover = new PopoverView(context, titles, details, icons, enableStates, title, checkIndex, titles.size(), tableRow, this);
	}
	
	public PopoverView GetPopover() {
		return popover;
	}
	
	public View BuildView(Context context) {
		return popover;
	}

    @Override
    public boolean PopoverButtonPress(String title, boolean bCurrent){
    	// The handler passed at construction must be non-null by the time a button is pressed.
    	return handler.PopoverButtonPress(title, bCurrent);
    }
}
