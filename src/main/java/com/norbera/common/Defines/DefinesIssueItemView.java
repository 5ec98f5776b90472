/*
 * Builds one list row for an issue: a 60dp icon slot shared with a progress spinner, a single-line
 * title, an article-count label and small accessory, note and like overlays. The setters only
 * record state. BuildView creates the view tree with fixed ids, and BuildViewFromTags later finds
 * those ids in a tree and pushes the recorded state into it, so one built tree can be refilled.
 * The icon bitmap is loaded through DefinesImageView with this object as download callback, and
 * url, iconIv and imageLibrary carry what those callbacks need.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.ImageReceiver;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

public class DefinesIssueItemView extends DefinesView implements
    DownloadLibraryItem.DownloadLibraryHandler, ImageReceiver.ImageReceivedCallback {
  /**
   * View ids set in BuildView and looked up again in BuildViewFromTags; they must stay distinct
   * within one row, or findViewById would return the wrong child.
   */
  private static final int ICON_IMG_VIEW = 101;
  private static final int TITLE_TEXT_VIEW = 102;
  private static final int ARTICLE_COUNT_TEXT_VIEW = 103;
  private static final int ICON_LIKE = 104;
  private static final int ICON_NOTE = 105;
  private static final int ICON_PROG_VIEW = 106;

  private String title = "";
  /**
   * Read only by BuildView, so it must be set before the row is built; BuildViewFromTags never
   * changes the accessory overlay.
   */
  private boolean bShowAccessory = true;

  private ImageView iconIv = null;
  private TextView titleTv = null;

  private DownloadLibrary imageLibrary = null;
  private String defaultIconImg = "ic_menu_refresh";
  /**
   * Last URL passed to FillIconImage, which the download callbacks compare with incoming item ids;
   * it starts empty, so it is never null when compared.
   */
  private String url = "";
  private String iconImg = "";
  private DownloadLibraryItem.DownloadLibraryHandler handler = null;
  private String articleCount = "";

  private boolean bNote = false;
  private boolean bLike = false;
  private LinearLayout wrapper = null;
  /**
   * True only when SetIconImage found the image already stored locally; it decides whether the
   * icon or the spinner is shown.
   */
  private boolean bShowImage = false;

  public DefinesIssueItemView() {
  }



  /**
   * Hiding uses INVISIBLE, so the icon keeps its space; nothing happens if no child carries the
   * tag.
   */
  public static void SetMiniIcon(View view, boolean bSet, String tag) {
	  ImageView imgView = (ImageView) view.findViewWithTag(tag);
	  
	  if (imgView != null) {
		  if (bSet) {
			  imgView.setVisibility(View.VISIBLE);
		  }
		  else {
			  imgView.setVisibility(View.INVISIBLE);
		  }
	  }
  }

  public void SetLike(boolean bLike) {
    this.bLike = bLike;
  }

  public void SetNote(boolean bNote) {
    this.bNote = bNote;
  }

  public void ShowAccessory(boolean b) {
    bShowAccessory = b;
  }

  /**
   * A null title throws here, since trim is called on it.
   */
  public void SetTitle(String title) {
    this.title = title.trim();
  }

  public void SetArticleCount(String articleCount) {
    this.articleCount = articleCount;
  }

  /**
   * For example, a non-empty URL whose library item reports GetLocal() true sets bShowImage, while
   * a URL the library does not know leaves it false so the spinner is shown. A null URL is stored
   * as empty.
   */
  public void SetIconImage(String url) {
    bShowImage = false;
    
    if(url != null) {
      if (!url.equals("")) {
        // imageLibrary is assigned only here and only for a non-empty URL; the download callbacks
        // pass it on to DefinesImageView.
        imageLibrary = App.data().getDownloadLibraryManager()
            .getImageLibrary();
        DownloadLibraryItem i = imageLibrary.GetItem(url);
        if (i != null) {
          if (i.GetLocal())
            bShowImage = true;
        }
      }
      iconImg = url;
    }
    else {
      iconImg = "";
    }
  }

  /**
   * Sizes the view as a 60dp square with 5dp padding, then asks DefinesImageView to load url into
   * it with a placeholder and this object as callback. A failed load is only logged, and the same
   * view is returned either way.
   */
  private ImageView FillIconImage(Context context, ImageView iconIv,
      String url) {
    int padding = EPUtility.DP(5);
    int image;

    iconIv.setMinimumWidth(iconWidth());
    iconIv.setMinimumHeight(iconHeight());

    iconIv.setLayoutParams(new LinearLayout.LayoutParams(iconWidth(),
        iconHeight()));
    iconIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
    iconIv.setBackgroundColor(0x00000000);
    iconIv.setPaddingRelative(padding, padding, padding, padding);
    iconIv.setAdjustViewBounds(true);

    this.url = url;
    // Falls back to the default_slide_loading drawable when no placeholder name is set.
    if (defaultIconImg == null || defaultIconImg.equals(""))
      image = FilesUtil.getDrawableResource("default_slide_loading");
    else
      image = FilesUtil.getDrawableResource(defaultIconImg);

    DefinesImageView div = new DefinesImageView();
    if (!div.BuildImageView(url, iconIv, true, image, null, this, false)) {
      LogUtil.e("DefinesStandardMedia", "BuildImageView Failed " + url);
    }
    return iconIv;
  }

  private int iconHeight() {
    return EPUtility.DP(60);
  }

  private int iconWidth() {
    return EPUtility.DP(60);
  }

  /**
   * Icon and spinner both start GONE; BuildViewFromTags decides which one appears.
   */
  @Override
  public View BuildView(Context context) {
    int padding = EPUtility.DP(5);
    int miniPadding = EPUtility.DP(6);
    int miniIcon = EPUtility.DP(20);
    int noteIconDx = EPUtility.DP(35);
    int likeIconDx = EPUtility.DP(60);
    int iconHeight = iconHeight();
    int fontColor = Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR);
    RelativeLayout article = new RelativeLayout(context);
    article.setBackgroundColor(0x00000000);
    article.setGravity(Gravity.END);
    article.setMinimumWidth(45);

    TextView tv = new TextView(context);
    tv.setId(ARTICLE_COUNT_TEXT_VIEW);
    tv.setTextSize(11);

    tv.getHeight();
    tv.setTextColor(Color.BLACK);
    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    tv.setGravity(Gravity.END);
    tv.setPaddingRelative(0, EPUtility.DP(3), miniPadding, 0);

    // Only the note and like overlays receive ids, so only those two can be found and toggled by
    // BuildViewFromTags.
    NorbeRaViewFactory.AddAbsoluteBitmap(context, article,
        "disclosurebutton@2x", "access", padding, EPUtility.DP(20), true,
        miniIcon, miniIcon, 255, bShowAccessory);
    NorbeRaViewFactory.AddAbsoluteBitmap(context, article, "mini_note@2x",
        "note", noteIconDx, EPUtility.DP(20), true, miniIcon, miniIcon, 90, bNote, ICON_NOTE);
    NorbeRaViewFactory.AddAbsoluteBitmap(context, article, "mini_star@2x",
        "like", likeIconDx, EPUtility.DP(20), true, miniIcon, miniIcon, 90, bLike, ICON_LIKE);

    
    ProgressBar progressBar = new ProgressBar(context);
    progressBar.setId(ICON_PROG_VIEW);
    progressBar.setLayoutParams(new LinearLayout.LayoutParams(
        EPUtility.DP(40), EPUtility.DP(40)));
    progressBar.setBackgroundColor(0x00000000);
    progressBar.setPaddingRelative(padding, padding, padding, padding);
    progressBar.isIndeterminate();
    progressBar.setVisibility(View.GONE);

    iconIv = new ImageView(context);
    iconIv.setId(ICON_IMG_VIEW);
    iconIv.setVisibility(View.GONE);
    
    LinearLayout ll1 = new LinearLayout(context);
    ll1.setBackgroundColor(0x00000000);
    // With no RelativeLayout rules, this 60dp box sits at the row's top start corner.
    ll1.setLayoutParams(new ViewGroup.LayoutParams( 
        iconHeight, EPUtility.DP(60)));
    ll1.setGravity(Gravity.CENTER);
    ll1.addView(iconIv);
    ll1.addView(progressBar);
    article.addView(ll1);        
    
    LinearLayout ll2 = new LinearLayout(context);
    // Start padding equal to the icon width pushes the title past the icon box, which shares the
    // same corner.
    ll2.setPaddingRelative(iconHeight, 0, 0, 0);
    ll2.setBackgroundColor(0x00000000);
    ll2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        EPUtility.DP(60)));
    ll2.setOrientation(LinearLayout.VERTICAL);
    ll2.setGravity(Gravity.CENTER_VERTICAL);
    
    titleTv = new TextView(context);
    titleTv.setGravity(Gravity.CENTER_VERTICAL);
    titleTv.setPaddingRelative(padding, padding, padding, 0);
    titleTv.setSingleLine();
    titleTv.setTextColor(fontColor);
    titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    titleTv.setEllipsize(TextUtils.TruncateAt.END);
    titleTv.setId(TITLE_TEXT_VIEW);

    ll2.addView(titleTv);
    
    LinearLayout ll3 = new LinearLayout(context);
    ll3.setOrientation(LinearLayout.HORIZONTAL);
    ll3.setLayoutParams(new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.MATCH_PARENT));

    article.addView(ll2);
    article.addView(ll3);
    // Added last, the full-size count label is drawn above the other children, its text aligned to
    // the end edge.
    article.addView(tv);
    
    wrapper = new LinearLayout(context);
    wrapper.setGravity(Gravity.START);
    wrapper.addView(article);
    
    return wrapper;
  }

  /**
   * Each image part has its own try block, so an error while filling the icon is logged and the
   * like, note, title and count updates still run.
   */
  public View BuildViewFromTags(Context context, View wrapperView) {
    ProgressBar progV = (ProgressBar) wrapperView.findViewById(ICON_PROG_VIEW);
    if (progV != null) {
      // For example, after SetIconImage with an unknown URL, bShowImage is false, so the spinner
      // becomes VISIBLE and the icon stays GONE.
      if (bShowImage == false)
        progV.setVisibility(View.VISIBLE);
      else
        progV.setVisibility(View.GONE);
    }

    ImageView iconV = (ImageView) wrapperView.findViewById(ICON_IMG_VIEW);
    if (iconV != null) {
    	try {
    		// The load is started on every refresh, even when the icon stays hidden, and it also
    		// replaces url.
    		iconV = FillIconImage(context, iconV, iconImg);
    		if (bShowImage) {
    			iconV.setVisibility(View.VISIBLE);
    		}
    		else {
    			iconV.setVisibility(View.GONE);
    		}
    	} catch (java.lang.OutOfMemoryError ex) {
            LogUtil.e("DefinesSpeakerView", "OutOfMemoryError: " + ex.getLocalizedMessage());
        } catch (Exception ex) {
            LogUtil.e("DefinesSpeakerView", "Exception: " + ex.getLocalizedMessage());
        }
    }

    // Unlike SetMiniIcon, hidden like and note icons use GONE and give up their space.
    ImageView likeV = (ImageView) wrapperView.findViewById(ICON_LIKE);
    if (likeV != null) {
    	try {
    		if (bLike)
    			likeV.setVisibility(View.VISIBLE);
    		else
    			likeV.setVisibility(View.GONE);
    	} catch (java.lang.OutOfMemoryError ex) {
            LogUtil.e("DefinesSpeakerView", "OutOfMemoryError: " + ex.getLocalizedMessage());
        } catch (Exception ex) {
            LogUtil.e("DefinesSpeakerView", "Exception: " + ex.getLocalizedMessage());
        }
    }
    ImageView noteV = (ImageView) wrapperView.findViewById(ICON_NOTE);
    if (noteV != null) {
    	try {
    	if (bNote)
    		noteV.setVisibility(View.VISIBLE);
    	else
    		noteV.setVisibility(View.GONE);
    	} catch (java.lang.OutOfMemoryError ex) {
            LogUtil.e("DefinesSpeakerView", "OutOfMemoryError: " + ex.getLocalizedMessage());
        } catch (Exception ex) {
            LogUtil.e("DefinesSpeakerView", "Exception: " + ex.getLocalizedMessage());
        }
    }

    TextView titleV = (TextView) wrapperView.findViewById(TITLE_TEXT_VIEW);
    if (titleV != null)
      titleV.setText(title);

    TextView articleCountV = (TextView) wrapperView
        .findViewById(ARTICLE_COUNT_TEXT_VIEW);
    if (articleCountV != null)
      articleCountV.setText(articleCount);

    return wrapperView;
  }

  @Override
  public void DownloadLibraryUpdatePercent(String itemId, int percent) {
  }

  /**
   * DefinesImageView handles the failure for the current icon first; handler is told only when the
   * item is this row's URL and a handler is set.
   */
  @Override
  public void DownloadLibraryUpdateFailed(String itemId,
      boolean fatalError) {
    DefinesImageView.DownloadLibraryUpdateFailed(url, itemId, iconIv, 0,
        imageLibrary, this);
    if (url.equals(itemId) && handler != null) {
      handler.DownloadLibraryUpdateFailed(itemId, fatalError);
    }
  }

  /**
   * Same pattern as the failure path, for a finished download.
   */
  @Override
  public void DownloadLibraryUpdate(String itemId) {
    DefinesImageView.DownloadLibraryUpdate(url, itemId, iconIv,
        imageLibrary, this);
    if (url.equals(itemId) && handler != null) {
      handler.DownloadLibraryUpdate(itemId);
    }
  }

  @Override
  public void DownloadLibraryFileNotFoundError(String itemId) {
  }

  @Override
  public void DownloadLibraryPermissionError(String itemId) {
  }

  @Override
  public void DownloadLibraryAuthenticationError(String itemId) {
  }
}
