/*
 * A centered, rounded box with an optional header, a label and a spinning progress bar, used as a
 * loading overlay. Setters store their values and also push them into the views once BuildView has
 * made them. BuildView always starts the box hidden, so SetVisible(true) must follow it.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesActivityIndicatorView extends DefinesView {
	
	
	private boolean bVisible = false;
	private LinearLayout linLayout = null;
	private TextView tv = null;
	private TextView headerTv = null;
	private ProgressBar progressBar = null;
	/**
	 * Side length in dp, used for both width and height, so the box is square.
	 */
	private int width = 150;
	private String title = "";
	private String header = "";
	
	public void SetVisible(boolean bSet) {
		bVisible = bSet;
		if (linLayout != null) {
			if (bSet) {
				linLayout.setVisibility(View.VISIBLE);
			} else { // Gone
				linLayout.setVisibility(View.GONE);
			}
		}
		
	}
	
	public void SetHeader(String str) {
		header = str;
		if (headerTv != null) 
			headerTv.setText(header);
	}
	/**
	 * Takes effect only on the next BuildView, because the size is read there.
	 */
	public void SetSize(int sz) {
		width = sz;
	}
	
	public void SetLabel(String str) {
		title = str;
		if (tv != null) {
			tv.setText(title);
		}
	}
	@Override
	public View BuildView(Context context) {
		// Each call builds fresh views and replaces the references, so setters affect only the
		// latest build.
		linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setVisibility(View.GONE);
		linLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		
		linLayout.setBackgroundColor(Color.GRAY);
		
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(EPUtility.DP(width), EPUtility.DP(width));
		// -1 is RelativeLayout.TRUE; these parameters assume the box is placed in a
		// RelativeLayout.
		p.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		
		linLayout.setLayoutParams(p);
		// This background replaces the gray colour set just above.
		linLayout.setBackgroundResource(FilesUtil.getResourceByName("shape_border_round10", "layout", context));
		
		headerTv = new TextView(context);
		headerTv.setTextColor(Color.WHITE);
		headerTv.setGravity(Gravity.CENTER_HORIZONTAL);
		headerTv.setTextSize(20f);
		// The header and label are filled from values set before the build; empty values leave the
		// views blank.
		if (header.length() > 0) {
			headerTv.setText(header);
		}
		linLayout.addView(headerTv);
		
		tv = new TextView(context);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(16f);
		tv.setPaddingRelative(0, EPUtility.DP(2), 0, 0);
		
		if (title.length() > 0) {
			tv.setText(title);
		}
		linLayout.addView(tv);
		
		// Spacer view between the label and the progress bar
		final int spacerSize = EPUtility.DP(10);
		View spacer = new View(context);
		spacer.setLayoutParams(new ViewGroup.LayoutParams(spacerSize, spacerSize));
		linLayout.addView(spacer);
		
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		progressBar.setBackgroundColor(Color.TRANSPARENT);
		linLayout.addView(progressBar);
		
		return linLayout;
	}

}
