/*
 * Builds one message row: an icon area showing either a downloaded picture or a monogram of
 * initials, then a column with the sender name, an action button, the message text and the time.
 * BuildView creates the views once and gives each a fixed id. BuildViewFromTags finds those views
 * by id and applies the current fields, so an existing row can be refilled with new data after the
 * setters or SetParameters have run. Clicks come back to onClick, which reads the row position
 * from view tags or from the index field and passes it to the handler.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

public class DefinesMessageItemView extends DefinesView implements View.OnClickListener, DownloadLibraryItem.DownloadLibraryHandler, DefinesImageView.DefinesImageViewHandler {
	/**
	 * View ids are set in BuildView and looked up in BuildViewFromTags. ACTION_IMG_INDEX is added
	 * to the row index to form click tags, so index 3 is stored as 503 and onClick subtracts 500
	 * to get 3 back.
	 */
	private static final int ACTION_IMG_VIEW = 106;
	private static final int ACTION_IMG_INDEX = 500;
	/**
	 * When iconImg equals this name, BuildViewFromTags hides the picture, the monogram and their
	 * container.
	 */
	private static final String NO_IMG_NAME = "no_image";
	private static final int NAME_TEXT_VIEW = 102;
	private static final int TIME_TEXT_VIEW = 103;
	private static final int MESSAGETEXT_TEXT_VIEW = 104;
	private static final int ICON_IMG_VIEW = 101;
	private static final int ICON_LAYOUT_VIEW = 107;
	private static final int HORIZONTAL_VIEW = 105;
	private static final int MONOGRAM_VIEW = 100;
	private static final String TAG = "DefinesMessageItemView";

	private int icon_w = EPUtility.DP(85);
	private int icon_h = EPUtility.DP(85);
	
	private ImageView iconIv = null;
	private String iconImg = "";
	private int defaultMessageImgRes = 0;
	/**
	 * Drawable name that BuildIconImageView resolves into defaultMessageImgRes and passes as the
	 * fallback image.
	 */
	private String defaultMessageImgStr = "default_speaker";
	
	private DefinesMonogramView monogramView = null;
	private TextView messageTextTv = null;
	private LinearLayout horLayout = null;
	private LinearLayout vertLayout = null;
	private LinearLayout headerLayout = null;
	private TextView nameTv = null;
	private String name = "";
	private String first = ""; 
	private String last = "";
	private TextView timeTv = null;
	private String time = "";
	private String messageText = "";
	private LinearLayout footerLayout = null;
	private LinearLayout footerLayout2 = null;
	
	/**
	 * Chooses the darker gradient and lighter text colors used for the user's own messages.
	 */
	private boolean bIsMyMessage = false;
	private boolean bLinkify = false;
	private int messageTextColor = Color.BLACK;

    private boolean bShowActionSheet = false;

	private DefinesMessageItemViewHandler handler = null;
	/**
	 * Stays -1 until SetParameters runs; onClick reports it for row clicks.
	 */
	private int index = -1;

	/**
	 * Read in a field initializer, so App.data() and its library manager must be ready before any
	 * instance is constructed.
	 */
	private DownloadLibrary imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
	
	public DefinesMessageItemView() {
		super();
	}

	public DefinesMessageItemView(DefinesMessageItemViewHandler handler) {
		super();
		this.handler = handler;
	}

	/**
	 * name, time, first and last are trimmed, so none of them may be null. iconImg and messageText
	 * are stored untrimmed, unlike in SetMessageText.
	 */
	public void SetParameters(String name, String first, String last, String time, String iconImg, String messageText, int index, boolean bIsMyMessage, boolean bLinkify) {
		this.name = name.trim();
		this.time = time.trim();
		this.first = first.trim();
        this.last = last.trim();
		this.iconImg = iconImg;
		this.messageText = messageText;
		this.bIsMyMessage = bIsMyMessage;
		this.bLinkify = bLinkify;
		this.index = index;
	}
	
	public void SetName(String name) {
		this.name = name.trim();
	}
	
	public void SetFirst(String first) {
		this.first = first.trim();
	}
	
	public void SetLast(String last) {
		this.last = last.trim();
	}
	
	public void SetLinkify(boolean bLinkify) {
		this.bLinkify = bLinkify;
		// Links are added to an existing text view at once; otherwise they are applied when the
		// text is next set.
		if(messageTextTv != null && bLinkify) {
			Linkify.addLinks(messageTextTv, Linkify.ALL);
		}
	}

    public void ShowActionSheet(boolean bShowActionSheet) {
        this.bShowActionSheet = bShowActionSheet;
    }
	
	public void SetTime(String time) {
		this.time = time.trim();
	}
	
	public void SetHandler(DefinesMessageItemViewHandler handler){
		this.handler = handler;
	}
	
	public void SetMessageAsNew(boolean bIsNew){
	}
	
	protected String GetCellBackground(){
		return "";
	}
	
	protected void SetIconImage(String iconImg) {
		this.iconImg = iconImg;
	}
	
	public void SetMessageText(String messageText) {
		this.messageText = messageText.trim();
	}
	
	public void SetMessageTextColor(int color) {
		this.messageTextColor = color;
	}
	
    /**
     * Clears the background, resolves the default drawable by name and hands the view, the
     * stored-images setting and this object as callback to DefinesImageView.BuildImageView. A
     * failure is only logged, and the same view is returned.
     */
    protected ImageView BuildIconImageView(Context context, ImageView v, String imgName) {
    	v.setBackgroundColor(0);
    	defaultMessageImgRes = FilesUtil.getDrawableResource(defaultMessageImgStr);
        DefinesImageView imgView = new DefinesImageView();
        if (imgView.BuildImageView(imgName , v, storeImages, defaultMessageImgRes, null, this, true) == false) {
        	LogUtil.e(TAG, "BuildIconImageView: BuildImageView Failed " + imgName);
        }
        
        return v;
    }
    
    protected ImageView CreateIconImage(Context context, String imgName) {
    	ImageView v = new ImageView(context);
    	v = BuildIconImageView(context, v, imgName);
    	return v;
    }
    
	/*****************************************************************
	 * BuildViewFromTags() -	This function assumes that buildView()
	 *							has already been called and that a
	 *							new set of data needs to be applied
	 *							for reuse. 
	 ******************************************************************/
	public View BuildViewFromTags(Context context, View v) {
		// The gradient runs from top-left to bottom-right, using two grays for the user's own
		// messages and two light grays for others.
		if(v != null) {
			//color the background
            int startColor;
            int endColor;
            if(bIsMyMessage){
                startColor = Color.parseColor("#939598");
                endColor = Color.parseColor("#808285");
            }else{
                startColor = Color.parseColor("#F1F2F2");
                endColor = Color.parseColor("#E6E7E8");
            }
            GradientDrawable icon = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    new int[]{startColor, endColor});
            v.setBackgroundDrawable(icon);
		}
		
		// There are three outcomes: the picture is already local (show it, hide the monogram), the
		// picture is not local (start a download, show initials), or the name is NO_IMG_NAME (hide
		// all icon views). iconImg must not be null here.
		if(!iconImg.equals(NO_IMG_NAME)) {
			//show the icon image
			LinearLayout iconImgParentLayout = (LinearLayout)v.findViewById(ICON_LAYOUT_VIEW);
			if(iconImgParentLayout != null){
				iconImgParentLayout.setVisibility(View.VISIBLE);
			}

			DownloadLibraryItem item = imageLibrary.GetItem(iconImg);
			if (item != null && item.GetLocal() == true) {
				ImageView iconIv = (ImageView)v.findViewById(ICON_IMG_VIEW);
				if (iconIv != null) {
					// Encodes the row index so that onClick can report which row's profile image
					// was tapped.
					iconIv.setTag(index + ACTION_IMG_INDEX);
					iconIv.setLayoutParams(new LinearLayout.LayoutParams(icon_w, icon_h));		
					iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iconIv.setVisibility(View.VISIBLE);
	                // icon image
	                try {
	                	//use a default icon until the regular one is ready
		                iconIv.setImageResource(FilesUtil.getDrawableResource("default_speaker"));
		                BuildIconImageView(context, iconIv, iconImg);
	                } catch (OutOfMemoryError e) {
	                    LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
	                } catch (Exception e) {
	                    LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
	                }
				}
				
				View monogramParent = v.findViewById(MONOGRAM_VIEW);
				if(monogramParent != null){
					monogramParent.setVisibility(View.GONE);
				}
			} else {
				// Asks the image library to fetch the picture. A later call to this method, once
				// the item is local, takes the first branch and shows it.
				imageLibrary.AddItem(iconImg);

				View monogramParent = v.findViewById(MONOGRAM_VIEW);
				if(monogramParent != null){
					// Created here when BuildView never ran on this instance, for example when
					// this object only refills a row built elsewhere.
					if(monogramView == null){
						monogramView = new DefinesMonogramView();
					}
					monogramView.SetName(first, last);
					
					monogramView.BuildViewFromTags(monogramParent);
				}
				
				ImageView iconIv = (ImageView)v.findViewById(ICON_IMG_VIEW);
				if (iconIv != null) {
					iconIv.setVisibility(View.GONE);
				}
			}
		} else {
			//hide the icon image and the monogram
			View monogramParent = v.findViewById(MONOGRAM_VIEW);
			if(monogramParent != null){
				monogramParent.setVisibility(View.GONE);
			}
			
			ImageView iconImg = (ImageView)v.findViewById(ICON_IMG_VIEW);
			if(iconImg != null){
				iconImg.setVisibility(View.GONE);
			}
			
			LinearLayout iconImgLayout = (LinearLayout)v.findViewById(ICON_LAYOUT_VIEW);
			if(iconImgLayout != null){
				iconImgLayout.setVisibility(View.GONE);
			}
		}
		
		TextView nameTv = (TextView)v.findViewById(NAME_TEXT_VIEW);
		if(nameTv != null) {
			nameTv.setText(name);
			if(bIsMyMessage){
				nameTv.setTextColor(Color.parseColor("#BCBEC0"));
			}else{
				nameTv.setTextColor(Color.parseColor("#939598"));
			}
		}
		
		TextView footerTv = (TextView)v.findViewById(TIME_TEXT_VIEW);
		if(footerTv != null) {
			footerTv.setText(time);
			if(bIsMyMessage){
				footerTv.setTextColor(Color.parseColor("#BCBEC0"));
			}else{
				footerTv.setTextColor(Color.parseColor("#939598"));
			}
		}
		
		TextView msgTv = (TextView)v.findViewById(MESSAGETEXT_TEXT_VIEW);
		if(msgTv != null) {
			msgTv.setText(messageText);
			// Links are added after setText because addLinks scans the text that the view
			// currently holds.
			if(bLinkify) {
				Linkify.addLinks(msgTv, Linkify.ALL);
			}
			if(bIsMyMessage){
				msgTv.setTextColor(Color.parseColor("#E6E7E8"));
			}else{
				msgTv.setTextColor(Color.parseColor("#231F20"));
			}
		}
		
		ImageView headerImgView = (ImageView)v.findViewById(ACTION_IMG_VIEW);
		if(headerImgView != null) {
            // INVISIBLE rather than GONE keeps the button's space, so the header layout does not
            // shift between rows.
            if (bShowActionSheet) {
                headerImgView.setVisibility(View.VISIBLE);
                headerImgView.setTag(index + ACTION_IMG_INDEX);
            }
            else {
                headerImgView.setVisibility(View.INVISIBLE);
            }
        }

		return v;
	}
	
	@Override
	public View BuildView(Context context) {
		int pad3 = EPUtility.DP(3);
		int pad5 = EPUtility.DP(5);
		int pad10 = EPUtility.DP(10);
		int actionBtnWH = EPUtility.DP( 30 );

		horLayout = new LinearLayout(context);
		horLayout.setTag(this);
		horLayout.setId(HORIZONTAL_VIEW);
		if(handler != null) {
			horLayout.setClickable(true);
			horLayout.setOnClickListener(this);
		}
		
		
		//icon - either monogram or person
		LinearLayout iconImgParentLayout = new LinearLayout(context);
		iconImgParentLayout.setGravity(Gravity.TOP);
		iconImgParentLayout.setPaddingRelative(pad3, pad3, 0, pad3);
		// The container is one padding wider (start padding only) and two paddings taller (top and
		// bottom) than the 85-unit icon, so the icon fits inside its padding.
		iconImgParentLayout.setLayoutParams(new LinearLayout.LayoutParams(icon_w + pad3, icon_h + pad3 + pad3));
		iconImgParentLayout.setId(ICON_LAYOUT_VIEW);
		horLayout.addView(iconImgParentLayout);
		
		//monogram
		monogramView = new DefinesMonogramView();
		// Passing true selects the comment variant of the monogram layout.
		View monogramParent = monogramView.BuildView(context, true);
		monogramParent.setId(MONOGRAM_VIEW);
		monogramParent.setLayoutParams(new LinearLayout.LayoutParams(icon_w, icon_h));
		iconImgParentLayout.addView(monogramParent);
		
		// image
        iconIv = new ImageView(context);
        iconIv.setMinimumWidth(icon_w);
        iconIv.setMinimumHeight(icon_h);
        iconIv.setLayoutParams(new LinearLayout.LayoutParams(icon_w, icon_h));
        iconIv.setId(ICON_IMG_VIEW);
        iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconIv.setOnClickListener(this);
        iconIv.setTag(this);
        iconImgParentLayout.addView(iconIv);
		
		//vertical - name ahead of time
		vertLayout = new LinearLayout(context);
		vertLayout.setOrientation(LinearLayout.VERTICAL);
		vertLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		vertLayout.setTag(this);
		horLayout.addView(vertLayout);
		
		headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		headerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		vertLayout.addView(headerLayout);
		
		//name		
		nameTv = new TextView(context);
		nameTv.setPaddingRelative(pad10, pad3, 0, pad3);
		// setMinimumHeight takes raw pixels, so this 14 is not scaled like the DP values.
		nameTv.setMinimumHeight(14);
		nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		nameTv.setText(name);
		nameTv.setId(NAME_TEXT_VIEW);
		nameTv.setGravity(Gravity.START);
        nameTv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
		headerLayout.addView(nameTv);

		//actionButton at top
		LinearLayout actionBtnLayout = new LinearLayout(context);
		actionBtnLayout.setPaddingRelative(0, pad10, pad10, 0);
		actionBtnLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                    ViewGroup.LayoutParams.WRAP_CONTENT));
		actionBtnLayout.setGravity(Gravity.END);
		headerLayout.addView(actionBtnLayout);
		
		ImageView headerImgView = new ImageView(context);
		headerImgView.setId(ACTION_IMG_VIEW);
		headerImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The action icon is loaded from app assets, not from drawable resources.
		headerImgView.setImageBitmap( FilesUtil.getBitmapFromAssetImages("images/mini_menu" ));
		headerImgView.setLayoutParams(new ViewGroup.LayoutParams( actionBtnWH, actionBtnWH ));
		headerImgView.setOnClickListener(this);
		actionBtnLayout.addView(headerImgView);
		
		//message text
		footerLayout = new LinearLayout(context);
		footerLayout.setOrientation(LinearLayout.HORIZONTAL);
		vertLayout.addView(footerLayout);
		
		messageTextTv = new TextView(context);
		messageTextTv.setPaddingRelative(pad10, 0, pad5, pad3);
		messageTextTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        messageTextTv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
		messageTextTv.setId(MESSAGETEXT_TEXT_VIEW);
		// Only BuildView applies messageTextColor; BuildViewFromTags overwrites it with fixed
		// colors.
		messageTextTv.setTextColor(messageTextColor);
		footerLayout.addView(messageTextTv);

        //footer - time 
		footerLayout2 = new LinearLayout(context);
		footerLayout2.setOrientation(LinearLayout.HORIZONTAL);
		//right align
		footerLayout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		vertLayout.addView(footerLayout2);
		
		timeTv = new TextView(context);
		timeTv.setPaddingRelative(0, 0, pad10, 2);
		timeTv.setMinimumHeight(12);
		timeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		timeTv.setText(time);
		timeTv.setId(TIME_TEXT_VIEW);
		timeTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		// View-end alignment with MATCH_PARENT width pushes the time to the far edge of the row.
		timeTv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
		footerLayout2.addView(timeTv);
		
		return horLayout;
	}
	
	/**
	 * Needs BuildView to have run, and Destroy not to have run, because it uses iconIv, nameTv,
	 * timeTv and messageTextTv directly. It refreshes text and the icon but not colors or
	 * visibility, and it returns the inner column rather than the whole row.
	 */
	public View ReuseView(Context context) {
		BuildIconImageView(context, iconIv, iconImg);
		nameTv.setText(name);
		timeTv.setText(time);
		messageTextTv.setText(messageText);
		if(bLinkify) {
			Linkify.addLinks(messageTextTv, Linkify.ALL);
		}
		return vertLayout;
	}
	
	/**
	 * Only these three references are dropped; the other views stay referenced by this object.
	 */
	public void Destroy() {
		vertLayout = null;
		nameTv = null;
		timeTv = null;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: the action button goes to showContextMenu and the picture to
		// onProfileImageClick, each with the decoded tag, for example tag 507 gives position 7.
		// Any other view, such as the row itself, goes to onMessageItemClick with the stored
		// index.
		if(handler != null && v.getId() == ACTION_IMG_VIEW ){
			handler.showContextMenu((int)v.getTag() - ACTION_IMG_INDEX);
		} else if(handler != null && v.getId() == ICON_IMG_VIEW ){
			handler.onProfileImageClick((int)v.getTag() - ACTION_IMG_INDEX);
		} else if(handler != null){
			handler.onMessageItemClick(index);
		}
	}
	
	/**
	 * Positions passed to these methods are the index values given to SetParameters.
	 */
	public interface DefinesMessageItemViewHandler {
		public void showContextMenu(int position);
		public void onProfileImageClick(int position);
		public void onMessageItemClick(int position);
	}

    // DefinesImageViewHandler
    public void onDefinesImageViewUpdate(String image) {

    }

    public void onDefinesImageViewUpdateFailed(String image) {

    }

	// DownloadLibraryHandler
	@Override
	public void DownloadLibraryUpdate(String key) {
		
	}

	/**
	 * The download callbacks do nothing, so a finished download appears only when
	 * BuildViewFromTags runs again for this row.
	 */
	@Override
	public void DownloadLibraryUpdateFailed(String key, boolean fatalError) {
		
	}

	@Override
	public void DownloadLibraryAuthenticationError(String key) {
		
	}

	@Override
	public void DownloadLibraryUpdatePercent(String key, int percent) {
		
	}

	@Override
	public void DownloadLibraryFileNotFoundError(String key) {
		
	}

	@Override
	public void DownloadLibraryPermissionError(String key) {
		
	}
}
