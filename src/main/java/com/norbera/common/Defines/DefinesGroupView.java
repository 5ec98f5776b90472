package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.ImageReceiver;
import com.norbera.common.Utils.EPUtility;

/**
 * Builds a banner-colored header row holding an icon slot, a single-line title that is cut with an
 * ellipsis, and a right-aligned count. BuildView creates the structure with fixed view ids.
 * BuildViewFromTags later looks those ids up in a built view to fill in title and count and to set
 * visibility, so the same view can be refilled. Download callbacks pass icon updates to
 * DefinesImageView helpers and forward to the handler only for this header's url.
 */
public class DefinesGroupView extends DefinesView implements
		DownloadLibraryItem.DownloadLibraryHandler, ImageReceiver.ImageReceivedCallback {
	/**
	 * These fixed ids let BuildViewFromTags find the children in any view this class built.
	 */
	public static final int TITLE_TEXT_VIEW = 201;
	private static final int COUNT_TEXT_VIEW = 202;
	public static final int ICON_IMG_VIEW = 203;
	private static final int GROUP_VIEW = 204;

	
	private String title = "";
	private String count = "";
	private boolean bHideIndicator = false;
	private ImageView iconIv = null;
	private DownloadLibrary imageLibrary = null;
	private String url = "";
	private DownloadLibraryItem.DownloadLibraryHandler handler = null;
	private boolean bVisible = true;
	private boolean bHide = false;

	
	public void SetVisible(boolean visible) {
		this.bVisible = visible;
	}

	public void Hide(boolean bHide) {
		this.bHide = bHide;
	}

	public void SetTitle(String title) {
		this.title = title;
	}

	public void SetCount(String count) {
		this.count = count;
	}

	public void SetHideIndicator() {
		bHideIndicator = true;
	}

	public View BuildView(Context c) {

		RelativeLayout layout = new RelativeLayout(c);

		// A hidden header is an empty invisible layout with no children, and BuildViewFromTags
		// returns it unchanged.
		if (bHide) {
			layout.setVisibility(View.INVISIBLE);
			return (layout);
		}

		int height = EPUtility.DP(35);
		
		layout.setId(GROUP_VIEW);
		layout.setBackgroundColor(App.data().defines().BANNER_COLOR);
		
		LinearLayout hlayout = new LinearLayout(c);
		hlayout.setBackgroundColor(0);
		hlayout.setOrientation(LinearLayout.HORIZONTAL);
		hlayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height));
		hlayout.setMinimumHeight(height);
		hlayout.setGravity(Gravity.CENTER_VERTICAL);

		iconIv = new ImageView(c);
		iconIv.setId(ICON_IMG_VIEW);
		hlayout.addView(iconIv);

		TextView tv = new TextView(c);
		// The wider start padding is used when an indicator is shown, so the title stays clear of
		// it.
		if (bHideIndicator)
			tv.setPaddingRelative(EPUtility.DP(10), 0, 0, 0);
		else
			tv.setPaddingRelative(EPUtility.DP(50), 0, 0, 0);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        tv.setId(TITLE_TEXT_VIEW);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		hlayout.addView(tv);

		tv = new TextView(c);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setId(COUNT_TEXT_VIEW);
		tv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height));
		tv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		tv.setPaddingRelative(0, 0,
				EPUtility.DP(10), 0);
		// This is ARGB: alpha C8 is 200 of 255, which gives a slightly translucent white.
		tv.setTextColor(Color.parseColor("#C8FFFFFF"));
		hlayout.addView(tv);
		
		layout.addView(hlayout);
		
		return layout;
	}

	/**
	 * This takes a view from BuildView. findViewById also matches the view itself, so GROUP_VIEW
	 * resolves to the root layout.
	 */
	public View BuildViewFromTags(Context c, View v) {

		if (bHide)
			return (v);

		TextView tv = (TextView) v.findViewById(TITLE_TEXT_VIEW);
		if (tv != null) {
			tv.setText(title);
		}

		tv = (TextView) v.findViewById(COUNT_TEXT_VIEW);
		if (tv != null) {
			tv.setText(count);
		}

		RelativeLayout l = (RelativeLayout) v.findViewById(GROUP_VIEW);
		// INVISIBLE keeps the row's space, unlike GONE.
		if (bVisible) {
			l.setVisibility(View.VISIBLE);
		} else {
			l.setVisibility(View.INVISIBLE);
		}

		return v;
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url) {
	}

	@Override
	public void DownloadLibraryFileNotFoundError(String url) {
	}

	@Override
	public void DownloadLibraryPermissionError(String url) {
	}	

	public void DownloadLibraryUpdate(String url) {
		DefinesImageView.DownloadLibraryUpdate(this.url,
				url, iconIv, imageLibrary, this);
		// The icon helper runs for every update it is given, but the handler hears only about this
		// header's url.
		if (this.url.equals(url)) {
			if (handler != null)
				handler.DownloadLibraryUpdate(url);
		}		
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent) {
	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean fatalError) {
		DefinesImageView.DownloadLibraryUpdateFailed(this.url, url, iconIv, 0,
				imageLibrary, this);
		if (this.url.equals(url)) {
			if (handler != null)
				handler.DownloadLibraryUpdateFailed(url, fatalError);
		}	}
}
