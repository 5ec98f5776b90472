package com.norbera.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

// Runnable so the UI update can be executed on the main UI thread
public class ImageDisplayer implements Runnable {
	public ImageView GetCurrentImageView() {
		return view;
	}

	public Bitmap bmp;
	public ImageView view;
	public int defaultImgRes;

	public ImageDisplayer(ImageView view, Bitmap bmp, int defaultImgRes) {
		this.view = view;
		this.bmp = bmp;
		this.defaultImgRes = defaultImgRes;
	}

	@Override
	public void run() {
		// A bitmap takes precedence. The resource is used only when non-zero, and with neither the
		// view is left unchanged.
		if (null != bmp)
			view.setImageBitmap(bmp);
		else if (0 != defaultImgRes) {
			view.setImageResource(defaultImgRes);
		}
	}
}
