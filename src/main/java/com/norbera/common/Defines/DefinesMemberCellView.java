/*
 * Builds a row for a person: an icon area on the left, and on the right the name, title and
 * subtitle stacked above a row of email and URL handout buttons. The icon starts as a default
 * image and is replaced by a local resource, a file already held by the shared download library,
 * or a new download. When a queued download finishes, the library calls DownloadLibraryUpdate,
 * which swaps in the image and unregisters. Set values before BuildView; ReuseView refreshes the
 * built views with new values; Destroy drops view references.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;

public class DefinesMemberCellView extends DefinesView implements DownloadLibraryItem.DownloadLibraryHandler {

	private static final String TAG = "DefinesMemberCellView";

	int pos = 0;
	String first = "";
	String last = "";
	String name = "";
	String title = "";
	String subTitle = "";
	ImageView bgIv = null;
	ImageView iconIv = null;
	LinearLayout horLayout = null;
	String iconImg = "";
	TextView nameTv = null;
	TextView titleTv = null;
	TextView subtitleTv = null;
	DownloadLibrary imageLibrary = null;
	/**
	 * Remote address waiting for download; the library callbacks compare their path with it to
	 * ignore events for other items.
	 */
	String url = "";
	
	int defaultSpeakerImgRes = 0;
	String defaultSpeakerImgStr = "";
	Bitmap defaultSpeakerImg;
	
	DefinesHandoutView.DefinesHandoutViewHandler handler = null;
	boolean hasEmailButton = false;
	boolean hasUrlButton = false;

	/**
	 * The handler is kept to pass to the handout button row created in BuildView.
	 */
	public DefinesMemberCellView(DefinesHandoutView.DefinesHandoutViewHandler handler) {

		this.handler = handler;
		defaultSpeakerImgStr = "default_speaker_w";
		defaultSpeakerImg = FilesUtil.getBitmap(defaultSpeakerImgStr);
	}
	
	/**
	 * The joined name is trimmed, so first "Ann" and last "" become "Ann", not "Ann "; a null
	 * argument throws at trim.
	 */
	public void SetParameters(String first, String last, String title, String subTitle) {
		this.first = first;
		this.last = last;
		SetName(this.first + " " + this.last);
		SetTitle(title);
		SetSubTitle(subTitle);
	}
	
	public String GetFirst() { return first; }
	public String GetLast() { return last; }
	
	public void SetHasEmailButton(boolean hasEmailButton) {
		this.hasEmailButton = hasEmailButton;
	}

	public void SetHasUrlButton(boolean hasUrlButton) {
		this.hasUrlButton = hasUrlButton;
	}

	public void SetName(String name) { this.name = name.trim(); }
	public void SetTitle(String title) { this.title = title.trim(); }
	public void SetPos(int pos) { this.pos = pos; }
	public void SetSubTitle(String subTitle) { this.subTitle = subTitle.trim(); }
	protected void SetIconImage(String icon) { this.iconImg = icon; }
	protected String GetCellBackground() { return ""; }

	/**
	 * The default speaker image is set first, so the view shows it while loading, on failure, and
	 * for an empty name (which returns null; CreateIconImage ignores the return value).
	 */
	protected ImageView BuildIconImageView(Context context, ImageView iconView, String image_name) {
		
		iconView.setBackgroundColor(Color.TRANSPARENT);
		defaultSpeakerImgRes = FilesUtil.getDrawableResource(defaultSpeakerImgStr);
		iconView.setImageResource(defaultSpeakerImgRes);
		
		// NULL icon image, nothing to do here
		if(image_name.equals("")) {
			LogUtil.e(TAG, "No image to load");
			return null;
		}		

		// With storeImages, http addresses go through the shared image library's cache; any other
		// name is a drawable resource.
		if(storeImages) {
			if (image_name.startsWith("http")) {
				LogUtil.i(TAG, "Loading: "+image_name);

					Drawable image = null;

					imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
					DownloadLibraryItem item = imageLibrary.GetItem(image_name);
					// A cached item is used only if it exists, has a path and is marked local; a
					// missing or directory path resets the library entry instead.
					if(item != null && !item.GetFilePath().equals("") && item.Local()) {
						File imgFile = new  File(item.GetFilePath()); 
						if (imgFile.exists() && !imgFile.isDirectory()) {	
							try {							
								image = Drawable.createFromPath(item.GetFilePath());
							} catch(Exception e) {
								LogUtil.e(TAG,"Exception: "+e);
							} catch (OutOfMemoryError e) {
								LogUtil.e(TAG,"OutOfMemoryError: "+e);
								System.gc();
							}

							// If decoding gives nothing, the item is marked not local and queued
							// again, and the default image stays.
							if(image != null) {
								iconView.setImageDrawable(image);
							}
							else {
								item.SetLocal(false);
								imageLibrary.AddItem(image_name);
							}
						}
						else {
							imageLibrary.ResetItem(item.GetURL());
							LogUtil.i(TAG, "BuildView2: file does not exists - "+item.GetFilePath());
						}
					}
					else {
						// Not cached yet: remember the address and register, so
						// DownloadLibraryUpdate can match it when the file arrives, then queue the
						// download.
						url = image_name;

						imageLibrary.Register(this);
						imageLibrary.AddItem(image_name);
					}

			}
			else {
				int resId = FilesUtil.getDrawableResource(image_name);
				iconView.setImageResource(resId);
			}
		}
		else {
			if (image_name.startsWith("http")) {
				LogUtil.i(TAG, "Loading: "+image_name);

				// Without storeImages, ImageReceiver is given the view and the default resource to
				// load the address itself; the object is not kept.
				try {
					@SuppressWarnings("unused")
					ImageReceiver url = new ImageReceiver(image_name,this,iconView,defaultSpeakerImgRes);
				} catch (Exception e) {

					// Any constructor failure is rethrown unchecked, so BuildView fails rather
					// than showing a blank icon.
					throw new RuntimeException(e);
				} 
			}
			else {
				Bitmap bitmap = FilesUtil.getBitmap(image_name);
				iconView.setImageBitmap(bitmap);
			}
		}	
		
		return iconView;
	}

	protected ImageView CreateIconImage(Context context, String image_name) {

		ImageView iconView = new ImageView(context);

		BuildIconImageView(context, iconView, image_name);
		
		return iconView;
		
	}
	
	@Override
	public View BuildView(Context context) {
		
		RelativeLayout rl = new RelativeLayout(context);
		rl.setMinimumWidth(100);
		rl.setBackgroundColor(Color.TRANSPARENT);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rl.setLayoutParams(lp);

		// Create the background image
		if (!GetCellBackground().equals("")) {
			String styleKey = GetCellBackground();
			bgIv = new ImageView(context);
			int bgresId = FilesUtil.getDrawableResource(styleKey);
			bgIv.setImageResource(bgresId);
		}
		// Create an outer layout for the centered icon image
		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setBaselineAligned(false);
		// The icon area is a fixed 100 by 80 with the image centered in it.
		lp = new ViewGroup.LayoutParams( 100, 80);
		iconLayout.setLayoutParams(lp);
		iconLayout.setBackgroundColor(Color.TRANSPARENT);
		iconLayout.setGravity(Gravity.CENTER);

		// Now create the Icon Image View
		iconIv = CreateIconImage(context, iconImg);
		// Fixed ids 100 to 103 tell apart the icon and the three text views within a row.
		iconIv.setId(100);
		
		String enableBorder = App.data().getDefine("EP_SPEAKER_IMAGE_BORDER_ENABLED");
		
		// With the border define set to "true", the image is cropped to fill the area; otherwise
		// the whole image fits inside with 2 px top and bottom padding.
		if(enableBorder != null && enableBorder.equals("true")){
			iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			iconIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iconIv.setPaddingRelative(0, 2, 0, 2);
		}
		
		iconLayout.addView(iconIv);

		rl.addView(iconLayout);
		
		// Later children of a RelativeLayout draw on top, so the corner overlay covers the icon
		// and a subclass background covers both.
		if(enableBorder != null && enableBorder.equals("true")){
			ImageView iconBG = new ImageView(context);
			int iconBGColor = FilesUtil.getDrawableResource("default_corner_bg");
			iconBG.setImageResource(iconBGColor);
			rl.addView(iconBG);
		}

		if (!GetCellBackground().equals("")) {
			rl.addView(bgIv);
		}

		
		horLayout = new LinearLayout(context);
		horLayout.setBaselineAligned(false);
		// Tagging the row with this cell lets code holding only the row view get back to the cell.
		horLayout.setTag(this);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout vLayout = new LinearLayout(context);
		vLayout.setBaselineAligned(false);
		vLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Create name text view
		nameTv = new TextView(context);
		nameTv.setPaddingRelative(10,5,10,3);
		nameTv.setTextSize(18);
		// The foreground color define must be a color string Color.parseColor accepts, or it
		// throws IllegalArgumentException.
		int textColor = Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR);
		nameTv.setTextColor(textColor);
		nameTv.setText(name);
		nameTv.setId(101);
		lp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		nameTv.setLayoutParams(lp);

		// Create title text view
		titleTv = new TextView(context);
		titleTv.setPaddingRelative(10,0,10,00);
		titleTv.setTextSize(14);
		titleTv.setTextColor(Color.GRAY);
		titleTv.setText(title);
		titleTv.setId(102);
		lp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleTv.setLayoutParams(lp);
		
		// Create sub title view
		subtitleTv = new TextView(context);
		subtitleTv.setPaddingRelative(10,0,10,3);
		subtitleTv.setTextSize(14);
		subtitleTv.setTextColor(Color.GRAY);
		subtitleTv.setText(subTitle);
		subtitleTv.setId(103);
		lp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		subtitleTv.setLayoutParams(lp);
		
		// Now add the Email and URL buttons
		DefinesHandoutView buttonList = new DefinesHandoutView(handler);
		if (hasEmailButton) {
			buttonList.AddEmail(true);
		}
		else {
			buttonList.AddEmail(false);
		}
		if (hasUrlButton) {
			buttonList.AddUrl(true, 0);
		}
		else {
			buttonList.AddUrl(false, 0);
		}
		
		vLayout.addView(nameTv);
		vLayout.addView(titleTv);
		vLayout.addView(subtitleTv);
		
		vLayout.addView(buttonList.BuildView(context));

		horLayout.addView(rl);
		horLayout.addView(vLayout);

		return horLayout;
		
	}
	
	/**
	 * Reloads the icon into the existing image view and resets the three texts; it needs BuildView
	 * first and must not follow Destroy, since it uses those fields.
	 */
	public View ReuseView(Context context) {
		BuildIconImageView(context, iconIv, iconImg);
		nameTv.setText(name);
		titleTv.setText(title);
		subtitleTv.setText(subTitle);
		return horLayout;
	}

	// Download Library Interface
	@Override
	public void DownloadLibraryUpdate(String path) {
		// Events for other addresses are ignored; unregistering before loading makes this a
		// one-time update for this cell.
		if(url.equals(path)) {
			LogUtil.e(TAG, "DownloadLibraryUpdate: "+path);

			if(imageLibrary != null) {
				imageLibrary.UnRegister(this);

				DownloadLibraryItem item = imageLibrary.GetItem(url);

				if(item != null) {
					Drawable image = null;
					try {							
						image = Drawable.createFromPath(item.GetFilePath());
					} catch(Exception e) {
						LogUtil.e(TAG,"Exception: "+e);
					} catch (OutOfMemoryError e) {
						LogUtil.e(TAG,"OutOfMemoryError: "+e);
						System.gc();
					}

					// If the file cannot be decoded, the default image set earlier stays.
					if(image != null) {			
						iconIv.setImageDrawable(image);
					}
				}
			}
		}
	}

	@Override
	public void DownloadLibraryUpdatePercent(String path, int percent) {

	}
	@Override
	public void DownloadLibraryFileNotFoundError(String path) {

	}

	@Override
	public void DownloadLibraryAuthenticationError(String path) {

	}

	@Override
	public void DownloadLibraryPermissionError(String path) {

	}

	@Override
	public void DownloadLibraryUpdateFailed(String path, boolean fatalError) {
		// A failed download is only logged; the icon keeps the default image.
		if(url.equals(path)) {
			LogUtil.e(TAG, "DownloadLibraryUpdateFailed: "+url);
		}
	}
	/**
	 * Drops references to views, the library and the default bitmap; ReuseView and the download
	 * callback use these fields and need them set.
	 */
	public void Destroy() {
		bgIv = null;
		iconIv = null;
		horLayout = null;
		nameTv = null;
		titleTv = null;
		subtitleTv = null;
		imageLibrary = null;
		defaultSpeakerImg = null;

	}
}
