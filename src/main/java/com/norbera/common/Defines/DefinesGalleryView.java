/*
 * Builds an EPGalleryView strip and forwards each selection change to a DefinesGalleryViewHandler
 * by position. BuildView sets the size, spacing, background and adapter, and stores the gallery in
 * the base view field. The adapter is the first non-null of the adapter field, an ImageAdapter
 * over imgList, or the handler's adapter. MoveTo and GetPos work on that built gallery.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.norbera.common.EPGalleryView;
import com.norbera.common.ImageAdapter;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class DefinesGalleryView extends DefinesView implements
		AdapterView.OnItemSelectedListener {

	public interface DefinesGalleryViewHandler {
		BaseAdapter GetGalleryViewAdapter();

		void OnItemSelected(int pos);
	};

	private static final String TAG = "DefinesGalleryView";
	private EPGalleryView gallery = null;
	private ArrayList<String> imgList = null;
	private ImageAdapter adapter = null;
	private int width = 0;
	private int height = 0;
	private DefinesGalleryViewHandler handler = null;

	public DefinesGalleryView() {
	}

	public void SetWidthHeight(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	public void SetHandler(final DefinesGalleryViewHandler handler) {
		this.handler = handler;
	}

	/**
	 * Positions at or past the adapter count are only logged. A valid position is selected with
	 * animation.
	 */
	public void MoveTo(final int position) {
		if (position < gallery.getCount()) {
			LogUtil.e(TAG, "MoveTo: " + position);
			gallery.setSelection(position, true);
		} else
			LogUtil.e(TAG, "Unable to MoveTo: " + position);
	}

	/**
	 * Returns the id of the selected child view, or 0 when nothing is selected or before
	 * BuildView.
	 */
	public int GetPos() {

		if (gallery != null && gallery.getSelectedView() != null)
			return (int) gallery.getSelectedView().getId();
		return (0);
	}

	@Override
	public View BuildView(final Context c) {

		gallery = new EPGalleryView(c);

		// Both sizes must be non-zero. For example, 300 by 0 falls back to full width and content
		// height.
		if (width != 0 && height != 0)
			gallery.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		else
			gallery.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

		gallery.setSpacing(20);
		gallery.setOnItemSelectedListener(this);
		gallery.setBackgroundColor(bgColor);
		
		if (adapter != null)
			gallery.setAdapter(adapter);
		else if (imgList != null)
			gallery.setAdapter(new ImageAdapter(c, imgList));
		else if (handler != null)
			gallery.setAdapter(handler.GetGalleryViewAdapter());
		
		view = gallery;
		return gallery;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		handler.OnItemSelected(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
