/*
 * Builds a one-title list row with a downloadable square icon, a lock marker and a disclosure
 * arrow, filling every child at build time. Setters must be called before BuildView, because the
 * title, icon name, download and auth state are read only there. BuildViewFromTags does no filling
 * and returns null. CreateIconImage makes the icon view and records the image library and URL, and
 * BuildView stores the view in iconIv. The download callbacks use those fields to place the
 * finished image and forward matching events to handler.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem.DownloadLibraryHandler;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.ImageReceiver.ImageReceivedCallback;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

public class DefinesIntHtmlItemView2 extends DefinesView implements DownloadLibraryHandler, ImageReceivedCallback {
	
	/**
	 * Chooses whether BuildView adds the background image under or over the icon column.
	 */
	private boolean putBackgroundBack = false;
	/**
	 * When false, BuildView dims the icon and lock to alpha 100 of 255.
	 */
	private boolean bDownloaded = false;
	/**
	 * Decides whether BuildView makes the lock marker visible.
	 */
	private boolean bAuth = false;
	
	private String title = "";
	private boolean bShowAccessory = false;
	
	private String defaultIconImg = "icon_paper";

	private String bgImg = "";
	private ImageView bgIv = null;

	private ImageView iconIv = null;
	private TextView titleTv = null;

	private DownloadLibrary imageLibrary = null;
	private String url = "";
	private String iconImg = "";
	
	private DownloadLibraryHandler handler = null;
	
	/**
	 * Toggles a child found by tag between VISIBLE and INVISIBLE, keeping its space; a tag with no
	 * match is ignored.
	 */
	public static void SetMiniIcon(View view, boolean bState, String tag) {
		ImageView iv = (ImageView) view.findViewWithTag(tag);
		
		if (iv != null) {
			if (bState) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/////////////////////////
	// Property Setters
	/////////////////////////
	
	public void ShowAccessory(boolean bState) {
		bShowAccessory = bState;
	}
	
	protected String GetCellBackground() {
		return bgImg;
	}
	
	public void SetBgImg(String newBgImg) {
		bgImg = newBgImg;
	}

	/**
	 * newTitle must be non-null, because trim is called on it directly.
	 */
	public void SetTitle(String newTitle) {
		title = newTitle.trim();
	}

	public void SetBackgroundBack() {
		putBackgroundBack = true;
	}
	
	public void SetBackgroundFront() {
		putBackgroundBack = false;
	}
	
	protected void SetDefaultIconImage(Context context, String newIconImg) {
		defaultIconImg = newIconImg;
	}

	public void SetDownloaded(boolean state) {
		bDownloaded = state;
	}
	
	public void SetAuth(boolean state) {
		bAuth = state;
	}
	
	/**
	 * Null is stored as an empty string.
	 */
	public void SetIconImage(String newIconImg) {
		if (newIconImg != null) {
			iconImg = newIconImg;
		} else {
			iconImg = "";
		}
	}

	/////////////////////////
	// Icon CreateIconImage()
	/////////////////////////
	private ImageView CreateIconImage(Context context, String newUrl, int alpha) {
		// Creates a new 80 dp square icon view, cropped to fill with 5 dp end padding. It starts
		// loading newUrl through DefinesImageView with a placeholder and this object as handler.
		int pad = EPUtility.DP(5.0f);

		ImageView iv = new ImageView(context);
		iv.setMinimumWidth(iconWidth());
		iv.setMinimumHeight(iconHeight());
		iv.setLayoutParams(new LinearLayout.LayoutParams(iconWidth(), iconHeight()));
		iv.setScaleType(ScaleType.CENTER_CROP);
		iv.setBackgroundColor(Color.TRANSPARENT);
		iv.setPaddingRelative(0, 0, pad, 0);
		iv.setAdjustViewBounds(true);
		
	    DefinesImageView di = new DefinesImageView();
	    
	    // Save these off for when the image is ready
	    imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
	    // Kept for the download callbacks, which compare each finished URL with it.
	    url = newUrl;

	    int id;
	    
	    // Placeholder: the configured default icon, or default_slide_loading when that name is
	    // null or empty.
	    if (defaultIconImg != null && !defaultIconImg.equals("")) {
		    id = FilesUtil.getDrawableResource(defaultIconImg);
	    } else {
		    id = FilesUtil.getDrawableResource("default_slide_loading");
	    }
	    
	    // A false result is only logged; the view is returned either way.
	    if (di.BuildImageView(url, iv, true, id, null, this, false) == false) {
	    	LogUtil.e("DefinesStandardMedia", "BuildImageView Failed " + url);
	    }

	    iv.setAlpha(alpha);

		return iv;
	}
	
	private int iconHeight() {
		return EPUtility.DP(80.0f);
	}
	
	private int iconWidth() {
		return EPUtility.DP(80.0f);
	}

	/////////////////////////
	// View BuildView()
	/////////////////////////
	
	@Override
	public View BuildView(Context context) {
		
		// Builds the whole row in one pass, 82 dp tall, from the property values current at this
		// call.
		int h = EPUtility.DP(82);
		int pad10 = EPUtility.DP(10.0f);
		int pad20 = EPUtility.DP(20.0f);
		int fgColor = Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR);

		RelativeLayout standardMediaView = new RelativeLayout(context);
		standardMediaView.setBackgroundColor(Color.TRANSPARENT);
		standardMediaView.setMinimumWidth(50);
		
		// Disclosure arrow, shown only when ShowAccessory(true) was called first; here it defaults
		// to off.
		NorbeRaViewFactory.AddAbsoluteBitmap(context, standardMediaView, "disclosurebutton@2x", "access", pad10, EPUtility.DP(31), true, pad20, pad20, 255, bShowAccessory);

		int alpha = 255;
		
		// Items not yet downloaded draw icon and lock at alpha 100 of 255, about 39 percent
		// opacity; downloaded ones are fully opaque.
		if (!bDownloaded) {
			alpha = 100;
		}

		iconIv = CreateIconImage(context, iconImg, alpha);

		LinearLayout ll = new LinearLayout(context); 
		ll.setBackgroundColor(Color.TRANSPARENT);
		ll.setLayoutParams(new ViewGroup.LayoutParams(iconWidth(), h));
		// Pushes the icon to the end of its 80 dp column and centers it vertically.
		ll.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		ll.addView(iconIv);

		// Background
		if (putBackgroundBack) {
			// Later RelativeLayout children draw on top, so adding the background first keeps it
			// under the icon; the other branch draws it over the icon.
			if (GetCellBackground().equals("") == false) {
				bgIv = new ImageView(context);
				Bitmap bitmap = FilesUtil.getBitmap(GetCellBackground());
				bgIv.setImageBitmap(bitmap);
				standardMediaView.addView(bgIv);
			}
			
			standardMediaView.addView(ll);
		} else {
			standardMediaView.addView(ll);
			
			if (GetCellBackground().equals("") == false) {
				bgIv = new ImageView(context);
				Bitmap bitmap = FilesUtil.getBitmap(GetCellBackground());
				bgIv.setImageBitmap(bitmap);
				standardMediaView.addView(bgIv);
			}
		}

		// Mini Lock
		int iconSize = EPUtility.DP(20);
		// Lock at x = 80 - 34 = 46 dp, y = 44 dp, 20 dp square. It is added after the background
		// so it draws above it, and it is visible only when bAuth is set.
		NorbeRaViewFactory.AddAbsoluteBitmap(context, standardMediaView, "mini_lock", "like", iconWidth() - EPUtility.DP(34), EPUtility.DP(44), false, iconSize, iconSize, alpha, bAuth);

		LinearLayout ll2 = new LinearLayout(context); 
		// Text starts 80 dp in, past the icon column; the end padding of 62 is raw pixels.
		ll2.setPaddingRelative(iconWidth(), 0, 62, 0);
		ll2.setBackgroundColor(Color.TRANSPARENT);
		ll2.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, h));
		ll2.setOrientation(LinearLayout.VERTICAL);
		ll2.setGravity(Gravity.CENTER_VERTICAL);

	    titleTv = new TextView(context); 
	    titleTv.setGravity(Gravity.CENTER_VERTICAL);
	    titleTv.setPaddingRelative(5, 5, 5, 5);
	    titleTv.setLines(1);
	    titleTv.setTextColor(fgColor);
	    titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
	    titleTv.setTypeface(null, Typeface.BOLD);
	    titleTv.setEllipsize(TruncateAt.END);
	    // The text is set only here, so later SetTitle calls do not reach an existing view.
	    titleTv.setText(title);
	    ll2.addView(titleTv);

	    // Fixed-width horizontal container
	    LinearLayout llt = new LinearLayout(context);
	    llt.setOrientation(LinearLayout.HORIZONTAL);
	    // 320 raw pixels wide; nothing is added to it.
	    llt.setLayoutParams(new ViewGroup.LayoutParams(320, LayoutParams.MATCH_PARENT));
	    
		standardMediaView.addView(ll2);  // this handles everything but the arrow and lock

		standardMediaView.addView(llt);

		// Start-aligned wrapper
        LinearLayout leftLL = new LinearLayout(context);
	    leftLL.setGravity(Gravity.START);
        leftLL.addView(standardMediaView);
	    
		return leftLL;
	}

	public View BuildViewFromTags(Context context, View view) {
		// Returns null without touching the view, since BuildView populates this row fully.
		return null;
	}

	///////////////////////////////////////////////////
	// Callback for Download Library Item
	///////////////////////////////////////////////////
	
	@Override
	public void DownloadLibraryUpdate(String newUrl) {
		// Passes the download result to DefinesImageView with the saved URL and icon view. It then
		// forwards to handler only for this row's URL.
		DefinesImageView.DownloadLibraryUpdate(url, newUrl, iconIv, imageLibrary, this);

		if (url.equals(newUrl)) {
        	if (handler != null) {
        		handler.DownloadLibraryUpdate(newUrl);
        	}
		}
	}

	@Override
	public void DownloadLibraryUpdateFailed(String newUrl, boolean fatalError) {
		// Same routing for a failed download.
		DefinesImageView.DownloadLibraryUpdateFailed(url, newUrl, iconIv, 0, imageLibrary, this);

		if (url.equals(newUrl)) {
        	if (handler != null) {
        		handler.DownloadLibraryUpdateFailed(newUrl, fatalError);
        	}
		}
	}

	/**
	 * Permission, authentication, not-found and progress events are ignored.
	 */
	@Override
	public void DownloadLibraryPermissionError(String newUrl) {
		
	}

	@Override
	public void DownloadLibraryAuthenticationError(String newUrl) {
		
	}

	@Override
	public void DownloadLibraryFileNotFoundError(String newUrl) {
		
	}

	@Override
	public void DownloadLibraryUpdatePercent(String newUrl, int p) {
		
	}

}
