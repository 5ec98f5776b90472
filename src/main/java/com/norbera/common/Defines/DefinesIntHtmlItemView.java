/*
 * Builds and fills a list row with a downloadable icon, a two-line title, a gray one-line
 * subtitle, and small note, like, lock and disclosure markers. Callers set properties through the
 * setters and call BuildView once to create a row skeleton whose children carry fixed IDs. They
 * then call BuildViewFromTags, which looks those children up and pushes the current property
 * values into them. FillIconImage, reached from BuildViewFromTags, stores the image library, the
 * URL and the target ImageView in fields. The download callbacks later read those fields to place
 * the image. Because each fill overwrites those fields, callbacks reach only the most recently
 * filled icon.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

@SuppressWarnings({ "unused", "rawtypes" })
public class DefinesIntHtmlItemView extends DefinesView implements DownloadLibraryHandler, ImageReceivedCallback {
	
	private static final String TAG = "DefinesIntHtmlItemView";
	
	private boolean bDownloaded = false;
	// Decides whether BuildViewFromTags shows the lock marker.
	private boolean bAuth = false;
	
	// These are the view IDs used to look up the child views
	static final int ICON_NOTE = 100; 
	static final int ICON_LIKE = 101; 
	static final int ICON_LOCK = 102; 
	// Set on the icon in BuildView; FillIconImage reaches that view again through this ID.
	static final int ICON_IMAGE_VIEW = 103;
	static final int TEXTVIEW_TITLE = 104;
	static final int TEXTVIEW_SUBTITLE = 105;

	private String title = "";
	private String subtitle = "";
	// Starts as 5 raw pixels, but SetSubRightPad stores its argument after passing it through
	// EPUtility.DP, so SetSubRightPad(5) does not give the same padding as the default.
	private int subRightPad = 5;
	private boolean bShowAccessory = true;
	
	private ImageView iconIv = null;
	private TextView titleTv = null;
	private TextView subtitleTv = null;

	// Written by FillIconImage and read by the download callbacks, which need the library, the
	// requested URL and the target view to place the downloaded image.
	private DownloadLibrary imageLibrary = null;
	private String url = "";
	private String defaultIconImg = "icon_paper";
	private String iconImg = "";
	
	// When non-null, it receives the success and failure callbacks that match this row's URL.
	private DownloadLibraryHandler handler = null;
	
	private boolean bNote = false;
	private boolean bLike = false;

	// Chooses whether BuildView adds the background image before the icon column, so it is drawn
	// under it, or after it, so it is drawn over it.
	private boolean putBackgroundBack = false;
	private String bgImg = "";
	private ImageView bgIv = null;
	
	// Finds a descendant by tag and toggles it between VISIBLE and INVISIBLE, so a hidden marker
	// keeps its space; a tag with no match is ignored.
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
	
	public void SetLike(boolean bEnabled) {
		bLike = bEnabled;
	}
	
	public void SetNote(boolean bEnabled) {
		bNote = bEnabled;
	}
	
	public void ShowAccessory(boolean bState) {
		bShowAccessory = bState;
	}
	
	// A null title is ignored and the previous value is kept; otherwise surrounding whitespace is
	// trimmed.
	public void SetTitle(String newTitle) {
		if (newTitle != null) {
			title = newTitle.trim();
		}
	}

	public void SetSubtitle(String newSubtitle) {
		
		if (newSubtitle != null) {
			subtitle = newSubtitle.trim();
		}
	}

	protected String GetCellBackground() {
		return bgImg;
	}
	
	public void SetBgImg(String newBgImg) {
		bgImg = newBgImg;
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
	
	public void SetSubRightPad(int value) {
		subRightPad = EPUtility.DP(value);
	}
	
	// Null is stored as an empty string.
	public void SetIconImage(String newIconImg) {

		if (newIconImg != null) {
			iconImg = newIconImg;
		} else {
			iconImg = "";
		}
	}

	/////////////////////////
	// Icon FillIconImage()
	/////////////////////////
	private ImageView FillIconImage(Context context, ImageView iv, String newUrl, int alpha) {
		int pad = EPUtility.DP(5.0f);

		iv.setMinimumWidth(iconWidth());
		iv.setMinimumHeight(iconHeight());
		iv.setLayoutParams(new LinearLayout.LayoutParams(iconWidth(), iconHeight()));
		iv.setScaleType(ScaleType.FIT_CENTER);
		iv.setBackgroundColor(Color.TRANSPARENT);
		iv.setPaddingRelative(pad, pad, pad, pad);
		iv.setAdjustViewBounds(true);
		
	    DefinesImageView di = new DefinesImageView();
	    
	    // Save these off for when the image is ready
	    imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
	    url = newUrl;
	    // Retargeting the field to the view being filled is what lets the callbacks update this
	    // particular row.
	    iconIv = iv;

	    int id;
	    
	    // Placeholder shown while loading: the configured default icon, or default_slide_loading
	    // when that name is null or empty.
	    if (defaultIconImg != null && !defaultIconImg.equals("")) {
		    id = FilesUtil.getDrawableResource(defaultIconImg);
	    } else {
		    id = FilesUtil.getDrawableResource("default_slide_loading");
	    }
	    
	    // A false result is only logged; the view keeps its configuration and is still returned.
	    if (di.BuildImageView(url, iv, true, id, null, this, false) == false) {
	    	LogUtil.e("DefinesIntHtmlItemView", "BuildImageView Failed " + url);
	    }

	    // ImageView.setAlpha(int) takes 0 to 255, so the 100 passed by BuildViewFromTags draws the
	    // icon at about 39 percent opacity.
	    iv.setAlpha(alpha);

		return iv;
	}
	
	// 80 dp; BuildView also uses this as the width of the icon column.
	private int iconHeight() {
		return EPUtility.DP(80.0f);
	}
	
	// 70 dp, 10 dp narrower than the 80 dp column, whose CENTER gravity centers it.
	private int iconWidth() {
		return EPUtility.DP(70.0f);
	}
	
	/////////////////////////
	// View BuildView()
	/////////////////////////
	
	@Override
	public View BuildView(Context context) {
		
		// Creates an empty row 90 dp tall; content and marker visibility come later from
		// BuildViewFromTags.
		int pad5 = EPUtility.DP(5.0f);
		int pad10 = EPUtility.DP(10.0f);
		int pad20 = EPUtility.DP(20.0f);
		int pad32 = EPUtility.DP(32.0f);
		// The icon column is iconHeight() wide (80 dp); the text column starts at 80 - 5 = 75 dp,
		// overlapping it slightly.
		int w = iconHeight();
		int h = EPUtility.DP(90.0f);
		int fgColor = Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR);

		RelativeLayout standardMediaView = new RelativeLayout(context);
		standardMediaView.setBackgroundColor(Color.TRANSPARENT);
		standardMediaView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, h));

		standardMediaView.setGravity(Gravity.END);
		
		int altHeight = EPUtility.DP(35);
		
		// Disclosure arrow, visible only if bShowAccessory was set before this call;
		// BuildViewFromTags never changes it.
		NorbeRaViewFactory.AddAbsoluteBitmap(context, standardMediaView, "disclosurebutton@2x", "access", pad10, altHeight, true, pad20, pad20, 255, bShowAccessory);
		
		// Note and like markers start hidden; BuildViewFromTags finds them with the same ID
		// constants and shows them.
		NorbeRaViewFactory.AddAbsoluteBitmap(context, standardMediaView, "mini_note@2x", "note", pad10, pad10, true, pad20, pad20, 255, false, ICON_NOTE);
		
		NorbeRaViewFactory.AddAbsoluteBitmap(context, standardMediaView, "mini_star@2x", "like", pad32, pad10, true, pad20, pad20, 255, false, ICON_LIKE);
		
		int iw = EPUtility.DP(14.0f);
		int ih = EPUtility.DP(14.0f);
		int lockx = EPUtility.DP(40);
		int locky = EPUtility.DP(68);
		
		// Lock marker, 14 dp square at 40, 68 dp, hidden until BuildViewFromTags sees bAuth.
		NorbeRaViewFactory.AddAbsoluteBitmap(context, standardMediaView, "mini_lock", "like", lockx, locky, false, iw, ih, 255, false, ICON_LOCK);
		
		// Gets no image here; FillIconImage configures and loads it later, finding it by
		// ICON_IMAGE_VIEW.
		iconIv = new ImageView(context);
		iconIv.setId(ICON_IMAGE_VIEW);

		LinearLayout ll = new LinearLayout(context); 
		ll.setBackgroundColor(Color.TRANSPARENT);
		ll.setLayoutParams(new ViewGroup.LayoutParams(w, h));
		ll.setGravity(Gravity.CENTER);
		ll.addView(iconIv);
	
		// Background
		if (putBackgroundBack) {
			// RelativeLayout draws later children on top, so adding the background first puts it
			// under the icon column. In both branches it comes after the markers above, so it is
			// drawn over them.
			if (GetCellBackground().equals("") == false) {
				bgIv = new ImageView(context);
				Bitmap bitmap = FilesUtil.getBitmap(GetCellBackground());
				bgIv.setImageBitmap(bitmap);
				standardMediaView.addView(bgIv);
			}
			
			standardMediaView.addView(ll);
		} else {
			// Here the background is added after the icon column and so is drawn over it.
			standardMediaView.addView(ll);
			
			if (GetCellBackground().equals("") == false) {
				bgIv = new ImageView(context);
				Bitmap bitmap = FilesUtil.getBitmap(GetCellBackground());
				bgIv.setImageBitmap(bitmap);
				standardMediaView.addView(bgIv);
			}
		}

		LinearLayout ll2 = new LinearLayout(context); 
		// 75 dp start padding moves the text past the icon column while the container spans the
		// full row width.
		ll2.setPaddingRelative(w-pad5, 0, pad5, 0);
		ll2.setBackgroundColor(Color.TRANSPARENT);
		ll2.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, h));
		ll2.setOrientation(LinearLayout.VERTICAL);
		ll2.setBackgroundColor(Color.TRANSPARENT);
		ll2.setGravity(Gravity.CENTER_VERTICAL);

	    titleTv = new TextView(context); 
	    titleTv.setGravity(Gravity.CENTER_VERTICAL);
	    // Reserves 50 dp at the trailing edge of the two-line title.
	    titleTv.setPaddingRelative(0, pad5, EPUtility.DP(50.0f), pad5);
	    titleTv.setLines(2);
	    titleTv.setTextColor(fgColor);
	    titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	    titleTv.setEllipsize(TruncateAt.END);
	    titleTv.setId(TEXTVIEW_TITLE);
	    ll2.addView(titleTv);

	    subtitleTv = new TextView(context); 
	    subtitleTv.setGravity(Gravity.CENTER_VERTICAL);
	    // Uses the subRightPad current at build time; BuildViewFromTags reapplies it with 5 raw
	    // pixels top and bottom instead of 5 dp.
	    subtitleTv.setPaddingRelative(0, pad5, subRightPad, pad5);
	    subtitleTv.setLines(1);
	    subtitleTv.setSingleLine();
	    subtitleTv.setTextColor(fgColor);
	    subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	    subtitleTv.setEllipsize(TruncateAt.END);
	    // Replaces the foreground color set above, so the subtitle is always gray.
	    subtitleTv.setTextColor(Color.GRAY);
	    subtitleTv.setId(TEXTVIEW_SUBTITLE);
	    ll2.addView(subtitleTv);

	    // Fixed-width horizontal container
	    LinearLayout llt = new LinearLayout(context);
	    llt.setOrientation(LinearLayout.HORIZONTAL);
	    // Width is 320 raw pixels, not passed through EPUtility.DP; nothing is added to this
	    // container.
	    llt.setLayoutParams(new ViewGroup.LayoutParams(320, LayoutParams.MATCH_PARENT));
	    llt.setBackgroundColor(Color.TRANSPARENT);

		standardMediaView.addView(ll2);  // this handles everything but the like, note, arrow

		standardMediaView.addView(llt);

	    // Start-aligned wrapper
        LinearLayout leftLL = new LinearLayout(context);
	    leftLL.setGravity(Gravity.START);
        leftLL.addView(standardMediaView);
	    
		return leftLL;
	}
	
	/////////////////////////
	// BuildViewFromTags()
	/////////////////////////
	public View BuildViewFromTags(Context context, View view) {
		
		// Looks each child up by ID and skips any that is absent. Each block catches and only logs
		// its own errors, including OutOfMemoryError, so a failed icon load still lets the markers
		// and text update.
		boolean bCached = bDownloaded;

		ImageView iv = (ImageView) view.findViewById(ICON_IMAGE_VIEW);
		
		if (iv != null) {
			try {
				// The icon is always drawn at alpha 100 of 255, whatever bDownloaded holds.
				iv = FillIconImage(context, iv, iconImg, 100);
			} catch (OutOfMemoryError e) {
				LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
			} catch (Exception e) {
				LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
			}
		}
		
		ImageView ivLike = (ImageView) view.findViewById(ICON_LIKE);
		
		if (ivLike != null) {
			try {
				// Like and note use GONE, while the lock below uses INVISIBLE and keeps its space.
				if (bLike) {
					ivLike.setVisibility(View.VISIBLE);
				} else {
					ivLike.setVisibility(View.GONE);
				}
			} catch (OutOfMemoryError e) {
				LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
			} catch (Exception e) {
				LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
			}
		}

		ImageView ivNote = (ImageView) view.findViewById(ICON_NOTE);
		
		if (ivNote != null) {
			try {
				if (bNote) {
					ivNote.setVisibility(View.VISIBLE);
				} else {
					ivNote.setVisibility(View.GONE);
				}
			} catch (OutOfMemoryError e) {
				LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
			} catch (Exception e) {
				LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
			}
		}

		ImageView ivLock = (ImageView) view.findViewById(ICON_LOCK);
		
		if (ivLock != null) {
			try {
				// The lock is dimmed to 100 of 255 on every fill.
				ivLock.setAlpha(100);
				if (bAuth) {
					ivLock.setVisibility(View.VISIBLE);
				} else {
					ivLock.setVisibility(View.INVISIBLE);
				}
			} catch (OutOfMemoryError e) {
				LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
			} catch (Exception e) {
				LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
			}
		}

		TextView titleTv = (TextView) view.findViewById(TEXTVIEW_TITLE);
		
		if (titleTv != null) {
			titleTv.setText(title);
		}
		
		TextView subtitleTv = (TextView) view.findViewById(TEXTVIEW_SUBTITLE);

		if (subtitleTv != null) {
			subtitleTv.setText(subtitle);
			subtitleTv.setPaddingRelative(0, 5, subRightPad, 5);
		}

		// Returns the same view it was given.
		return view;
	}
	
	///////////////////////////////////////////////////
	// Callback for Download Library Item
	///////////////////////////////////////////////////
	
	@Override
	public void DownloadLibraryUpdate(String newUrl) {
		// Hands the download to DefinesImageView with the URL and view saved by FillIconImage. It
		// then forwards the event to handler only when newUrl equals this row's URL.
		DefinesImageView.DownloadLibraryUpdate(url, newUrl, iconIv, imageLibrary, this);

		if (url.equals(newUrl)) {
        	if (handler != null) {
        		handler.DownloadLibraryUpdate(newUrl);
        	}
		}
	}

	@Override
	public void DownloadLibraryUpdateFailed(String newUrl, boolean fatalError) {
		// Same routing for a failed download; fatalError is only passed on to handler.
		DefinesImageView.DownloadLibraryUpdateFailed(url, newUrl, iconIv, 0, imageLibrary, this);

		if (url.equals(newUrl)) {
        	if (handler != null) {
        		handler.DownloadLibraryUpdateFailed(newUrl, fatalError);
        	}
		}
	}

	// Permission, authentication, not-found and progress events are ignored by this row.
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
