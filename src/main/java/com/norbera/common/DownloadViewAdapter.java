/*
 * Builds small views for download rows: a 100x70 dp icon, registered in urlMap under its URL and
 * given the ICON_IMG_VIEW id, and 18 dp mini icons appended to a LinearLayout and shown or hidden
 * by a flag.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.View.EPImageView;

import java.util.HashMap;

public class DownloadViewAdapter extends ViewAdapter {
	private static final String TAG = "DownloadViewAdapter";
	protected static final int ICON_IMG_VIEW = 100;
	protected static final int TITLE_VIEW = 101;
	protected static final int SUB_VIEW = 102;
	protected static final int ACCESSORY_VIEW = 103;
	protected static final int MINI_LIKE_VIEW = 104;
	protected static final int MINI_NOTE_VIEW = 105;

	protected DownloadLibrary imageLibrary;

	/**
	 * Maps an image URL to its icon view; creating a second icon for the same URL replaces the
	 * earlier entry, since HashMap.put overwrites.
	 */
	protected HashMap<String, ImageView> urlMap = new HashMap<String, ImageView>();


	protected EPImageView CreateIconImage(Context context, String url) {
		int width = EPUtility.DP(100);
		int height = EPUtility.DP(70);

		EPImageView imageView = new EPImageView(context, "default_expo", null);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		imageView.setCustomScaleType(EPImageView.CustomScaleType.FILL_CENTER);
 		imageView.setBackgroundColor(Color.TRANSPARENT);
		imageView.setId(ICON_IMG_VIEW);

		urlMap.put(url, imageView);

		return imageView;
	}

	public ImageView AddMiniIcon(Context context, LinearLayout ll,
			String asset, String tag) {
		ImageView imageView = new ImageView(context);
		imageView.setTag(tag);
		int padding = EPUtility.DP(3);
		int size = EPUtility.DP(18);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setBackgroundColor(Color.TRANSPARENT);
		// Padding on the end side only, 3 dp, separates consecutive mini icons in the row; it
		// flips side in right-to-left layouts.
		imageView.setPaddingRelative(0, 0, padding, 0);
		imageView.setImageBitmap(FilesUtil.getBitmap(asset));
		ll.addView(imageView);

		return imageView;
	}

	/**
	 * INVISIBLE rather than GONE keeps the icon's space, so neighbouring icons don't shift when
	 * one is toggled.
	 */
	public void SetMiniIcon(ImageView view, boolean on) {
		if (on)
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.INVISIBLE);
	}

}
