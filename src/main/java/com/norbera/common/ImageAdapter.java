/*
 * Gallery adapter that builds a fresh ImageView on every getView call and starts an ImageReceiver
 * thread to fetch that position's slide image. The receiver calls back on its own thread, so
 * onImageReceived posts the ImageDisplayer to the main Looper, where the bitmap is set on the
 * view.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter implements
		ImageReceiver.ImageReceivedCallback {
	private Context myContext;
	private ArrayList<String> items;

	@Override
	public void onImageReceived(ImageDisplayer imgDisp) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(imgDisp);
	}

	public ImageAdapter(Context c, ArrayList<String> File_Url) {
		myContext = c;
		items = File_Url;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageView = new ImageView(myContext);
		try {
			// Base entry plus the 1-based slide number: position 2 with base B gives
			// "B/OEBPS/images/slide3.png".
			String subImagePath = items.get(position) + "/OEBPS/images/slide";
			subImagePath += (position + 1);
			subImagePath += ".png";
			imageView.setMinimumHeight(320);
			imageView.setMinimumWidth(480);
			new ImageReceiver(subImagePath, this, imageView);
		} catch (Exception mme) {
			throw new RuntimeException(mme);
		}

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(150, 150));
		return imageView;
	}

	public float getScale(boolean focused, int offset) {

		// The scale halves with each step of distance: offset 0 gives 1, ±1 gives 0.5 and ±2 gives
		// 0.25; focused is not used.
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}
}
