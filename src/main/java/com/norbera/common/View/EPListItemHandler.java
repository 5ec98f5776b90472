package com.norbera.common.View;

import android.app.Activity;

public interface EPListItemHandler {

	//
	// Lets the activity handle list item clicks and image updates.
	//
	public void onListItemClick(Activity act, String posIdStr);
	
	/**
	 * Both image callbacks receive the URL that was being loaded.
	 */
	public void onListItemImageUpdate(String imgUrl);
	public void onListItemImageUpdateFailed(String imgUrl);
	
	public void onListItemImageClick();
}
