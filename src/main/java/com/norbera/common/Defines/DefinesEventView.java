/*
 * Builds a list cell for an event: an optional coloured side banner, an icon loaded through the
 * shared image download library with a loading placeholder, and a bold title over a grey subtitle,
 * with an optional disclosure accessory. Callers set the text through SetParameters or the
 * setters, then call BuildView to create the views, or BuildViewFromTags to fill a template whose
 * children use the same ids. ReuseView refreshes views made by BuildView from the current fields.
 * When the icon download finishes or fails the library calls back here, the icon view is updated,
 * and the optional handler is told if the url is this cell's icon.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.norbera.common.R;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.EPRotatedTextView;

public class DefinesEventView extends DefinesImageView implements DownloadLibraryItem.DownloadLibraryHandler
{
    private static final String TAG = "DefinesEventView";

    /**
     * View ids set in BuildView and looked up in BuildViewFromTags, so a template must give its
     * parts these same ids.
     */
    private static final int BG_IMG_VIEW = 100;
    private static final int ICON_IMG_VIEW = 101;
    private static final int TITLE_TEXT_VIEW = 103;
    private static final int ORG_TEXT_VIEW = 104;
    private static final int SIDE_BANNER_VIEW = 105;

    ImageView bgIv;
    ImageView iconIv;
    LinearLayout horLayout;
    TextView titleTv;
    TextView subtitleTv;

    String title;
    String subTitle;
    String sideBannerColor;
    String sideBannerStr;
    String sideBannerTxtColor;
    String iconImg;
    boolean showAccessory = true;
    /**
     * Url of the icon currently being loaded; the download callbacks compare against it before
     * notifying the handler.
     */
    String url = "";

    DownloadLibrary imageLibrary;
    Bitmap defaultEventImg;
    /**
     * Drawable resource id of the placeholder, looked up lazily; zero means it has not been
     * resolved yet.
     */
    int defaultEventImgRes;
    String defaultEventImgStr;

    public interface DefinesEventViewHandler 
    {
        public void OnDefinesEventViewUpdate(String url);
        public void OnDefinesEventViewUpdateFailed(String url);
    }
    
    DefinesEventViewHandler handler;
    
    /**
     * Subclasses return a drawable name to add a background image; an empty string means no
     * background view is made.
     */
    protected String GetCellBackground() {return "";}

    // setRegisterHandler to false, use this constructor if you don't want to get used by the image.

    boolean bHighDensity = false;
    /**
     * Turns off handler registration and stores the density flag; the one-argument constructor
     * leaves registration at its default and the flag false.
     */
    public DefinesEventView(DefinesEventViewHandler handler, boolean bHighDensity)
    {
        setRegisterHandler(false);
        title = "";
        subTitle = "";
        sideBannerColor = "";
        sideBannerStr = "";
        sideBannerTxtColor = "";
        bgIv = null;
        iconIv = null;
        horLayout = null;
        iconImg = "";
        titleTv = null;
        subtitleTv = null;
        imageLibrary = null;
        url = "";
        defaultEventImgRes = 0;
        defaultEventImgStr = "";
        this.handler = null;
        this.bHighDensity = bHighDensity;
        this.handler = handler;

        imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();

        defaultEventImgStr = "default_slide_loading_w";
        // The placeholder name keeps its _w suffix unless the background colour define parses to
        // pure white, in which case the plain name is used; parseColor throws on an unparseable
        // colour.
        if (Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR) == Color.WHITE)
        {
            defaultEventImgStr = "default_slide_loading";
        }

        defaultEventImg = FilesUtil.getBitmap(defaultEventImgStr);
    }

    public DefinesEventView(DefinesEventViewHandler handler)
    {
        bHighDensity = false;
        title = "";
        subTitle = "";
        sideBannerColor = "";
        sideBannerStr = "";
        sideBannerTxtColor = "";
        bgIv = null;
        iconIv = null;
        horLayout = null;
        iconImg = "";
        titleTv = null;
        subtitleTv = null;
        imageLibrary = null;
        url = "";
        defaultEventImgRes = 0;
        defaultEventImgStr = "";
        this.handler = null;
        this.handler = handler;

        imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();

        defaultEventImgStr = "default_slide_loading_w";
        if (Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR) == Color.WHITE)
        {
            defaultEventImgStr = "default_slide_loading";
        }

        defaultEventImg = FilesUtil.getBitmap(defaultEventImgStr);
    }

    /**
     * Sets the accessory flag and all text in one call; every string must be non-null because each
     * setter trims it.
     */
    public void SetParameters(String title, String subTitle, String sideBannerStr, String sideBannerColor, String sideBannerTxtColor, 
            boolean showAccessory)
    {
        this.showAccessory = showAccessory;
        SetTitle(title);
        SetSubTitle(subTitle);
        SetSideBanner(sideBannerColor, sideBannerStr, sideBannerTxtColor);
    }

    public void SetTitle(String title) 
    { 
        this.title = title.trim(); 
    }
    
    public void SetSubTitle(String subTitle) 
    { 
        this.subTitle = subTitle.trim(); 
    }

    public void SetSideBanner(String sideBannerColor, String sideBannerStr, String sideBannerTxtColor) 
    { 
        this.sideBannerStr = sideBannerStr.trim();
        this.sideBannerColor = sideBannerColor.trim(); 
        this.sideBannerTxtColor = sideBannerTxtColor.trim();
    }

    /**
     * Stored untrimmed and used only when an icon view is built or reused.
     */
    public void SetIconImage(String icon) { iconImg = icon; }

    /**
     * Records the icon url, then hands loading to a temporary DefinesImageView with this object as
     * the download callback, so finished or failed downloads reach the methods below; the
     * placeholder resource id is passed along. A failed start is only logged and the same
     * ImageView is returned.
     */
    protected ImageView BuildIconImageView(ImageView iv, String icon)
    {
        url = icon;
        iv.setBackgroundColor(Color.TRANSPARENT); 
        defaultEventImgRes = FilesUtil.getDrawableResource(defaultEventImgStr);
        DefinesImageView dIV = new DefinesImageView();
        dIV.setRegisterHandler(false);

        boolean rv = dIV.BuildImageView(url, iv, storeImages, defaultEventImgRes, null, this, false);
        if (!rv)
        {
            LogUtil.e(TAG, "BuildIconImageView:BuildImageView Failed " + url);
        }

        return iv;
    }

    /**
     * Creates a new centre-inside ImageView and starts loading the given icon into it.
     */
    protected ImageView CreateIconImage(Context context, String iconImg)
    {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        iv = BuildIconImageView(iv, iconImg);
        return iv;
    }
    
    /**
     * Fills an existing layout instead of creating one: each part is looked up by id and skipped
     * when absent, so a template may hold any subset of them.
     */
    public View BuildViewFromTags(Context context, View templateIn)
    {
        View template = templateIn;

        //////////////////////////
        // Build background
        //////////////////////////
        ImageView bg = (ImageView) template.findViewById(BG_IMG_VIEW);
        if (bg != null)
        {
            bg.setImageResource(FilesUtil.getDrawableResource(GetCellBackground()));
        }

        //////////////////////////
        // Build Side Banner
        //////////////////////////
        EPRotatedTextView rotatedTV = (EPRotatedTextView) template.findViewById(SIDE_BANNER_VIEW);
        if (rotatedTV != null)
        {
            // Unlike BuildView, the banner shows whenever it has text; a missing colour falls back
            // to a white background and a missing text colour to black.
            if (!sideBannerStr.equals(""))
            {
                rotatedTV.setVisibility(View.VISIBLE);
            }
            else
            {
                rotatedTV.setVisibility(View.INVISIBLE);
            }

            if (!sideBannerColor.equals(""))
            {
                rotatedTV.setBackgroundColor(Color.parseColor(sideBannerColor));
            }
            else
            {
                rotatedTV.setBackgroundColor(0xffffffff);
            }

            if (!sideBannerTxtColor.equals(""))
            {
                rotatedTV.setTextColor(Color.parseColor(sideBannerTxtColor));
            }
            else
            {
                rotatedTV.setTextColor(0xff000000);
            }
            rotatedTV.setText(sideBannerStr);
        }

        //////////////////////////
        // Build icon image
        //////////////////////////
        ImageView ivIcon = (ImageView) template.findViewById(ICON_IMG_VIEW);
        if (ivIcon != null)
        {
                try
                {
                    // Shows the placeholder first, then starts the icon load; out-of-memory and
                    // other errors are only logged so the title and subtitle still get filled.
                    if (defaultEventImgRes == 0)
                    {
                        defaultEventImgRes = FilesUtil.getDrawableResource(defaultEventImgStr);
                    }
                    ivIcon.setImageResource(defaultEventImgRes);
                    ivIcon = BuildIconImageView(ivIcon, iconImg);
                }
                catch(OutOfMemoryError e)
                {
                    LogUtil.e(TAG,"OutOfMemoryError: " + e.getLocalizedMessage());
                }
                catch (Exception e)
                {
                    LogUtil.e(TAG,"Exception: " + e.getLocalizedMessage());
                }
        }

        //////////////////////////
        // Build title text
        //////////////////////////
        TextView tv = (TextView) template.findViewById(TITLE_TEXT_VIEW);
        if (tv != null)
        {
            tv.setText(title);
        }

        //////////////////////////
        // Build organization text
        //////////////////////////
        tv = (TextView) template.findViewById(ORG_TEXT_VIEW);
        if (tv != null)
        {
            tv.setText(subTitle);
        }

        return template;
    }


    @Override
    public View BuildView(Context context)
    {
        // Screen width in pixels, used below to place the accessory image.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        RelativeLayout result = new RelativeLayout(context);
        result.setBackgroundColor(Color.TRANSPARENT);

        //Background
        LinearLayout bgLayout = new LinearLayout(context);
        bgLayout.setGravity(Gravity.CENTER_VERTICAL);
        bgLayout.setBackgroundColor(Color.TRANSPARENT); 
        ViewGroup.LayoutParams bgParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bgLayout.setLayoutParams(bgParam);

        //////////////////////////
        // Build background
        //////////////////////////
        if (!GetCellBackground().equals(""))
        {
            bgIv = new ImageView(context);
            bgIv.setId(BG_IMG_VIEW);
        }
        
        //////////////////////////
        // Build side banner
        //////////////////////////
        final EPRotatedTextView rotatedTextView = new EPRotatedTextView(context);
        ViewGroup.LayoutParams textViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rotatedTextView.setLayoutParams(textViewParams);
        // The banner starts invisible with white text and is shown only when both its text and
        // colour are set; the banner text colour field is not applied here.
        rotatedTextView.setVisibility(View.INVISIBLE);
        rotatedTextView.setId(SIDE_BANNER_VIEW); 
        rotatedTextView.setTextColor(0xffffffff);

        if (!sideBannerStr.equals("") && !sideBannerColor.equals(""))
        {
            rotatedTextView.setBackgroundColor(Color.parseColor(sideBannerColor));
            rotatedTextView.setText(sideBannerStr);
            rotatedTextView.setVisibility(View.VISIBLE);
        }

        //////////////////////////
        // Build icon image
        //////////////////////////
        int defPaddingDP =  EPUtility.DP(80);
        RelativeLayout imageParentLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams imageParentLayoutParams = new ViewGroup.LayoutParams(defPaddingDP, defPaddingDP);
        imageParentLayout.setLayoutParams(imageParentLayoutParams);
        imageParentLayout.setBackgroundColor(Color.TRANSPARENT);
        imageParentLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        iconIv = new ImageView(context);
        iconIv.setId(ICON_IMG_VIEW); 
        iconIv.setMinimumHeight(defPaddingDP);
        iconIv.setMinimumWidth(defPaddingDP);
        iconIv.setScaleType(ImageView.ScaleType.FIT_CENTER);

        int innerPadding = EPUtility.DP(5);
        int outerPadding = EPUtility.DP(10);
        iconIv.setPaddingRelative(innerPadding, innerPadding, innerPadding, innerPadding);

        imageParentLayout.addView(iconIv);

        bgLayout.addView(rotatedTextView);
        // The background layout holds the banner, then the icon box, then the optional background
        // image, in that order.
        bgLayout.addView(imageParentLayout);
        
        if(!GetCellBackground().equals(""))
        {
            bgLayout.addView(bgIv);
        }
        
        // Text layouts
        horLayout = new LinearLayout(context);
        horLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT));
        horLayout.setGravity(Gravity.CENTER_VERTICAL);
        horLayout.setTag(this);
        horLayout.setOrientation(LinearLayout.HORIZONTAL);
        horLayout.setKeepScreenOn(true); 

        //text info
        LinearLayout textLayout = new LinearLayout(context);
        // Weight 1 lets the text column take the row's leftover width beside the icon block.
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
        textLayout.setOrientation(LinearLayout.VERTICAL); 

        //////////////////////////
        // Build title text
        //////////////////////////
        titleTv = new TextView(context); 
        titleTv.setPaddingRelative(innerPadding, innerPadding, outerPadding, 0); 
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleTv.setTypeface(null, Typeface.BOLD); 
        titleTv.setTextColor(Color.BLACK);  
        titleTv.setText(title);
        titleTv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        titleTv.setId(TITLE_TEXT_VIEW); 
        titleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));

        //////////////////////////
        // Build organization text
        //////////////////////////
        subtitleTv = new TextView(context); 
        subtitleTv.setPaddingRelative(outerPadding, outerPadding, outerPadding, 0); 
        subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleTv.setTextColor(Color.GRAY); 
        subtitleTv.setText(subTitle);
        subtitleTv.setId(ORG_TEXT_VIEW); 
        subtitleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));

        textLayout.addView(titleTv); 
        textLayout.addView(subtitleTv); 

        horLayout.addView(bgLayout);
        horLayout.addView(textLayout);

        // The accessory is added to the outer RelativeLayout before the row, so the row is drawn
        // over it; its rotation around Y comes from an integer resource.
        if(showAccessory)
        {
            ImageView accessory = new ImageView(context);
            accessory.setBackgroundColor(Color.TRANSPARENT);
            accessory.setPaddingRelative(screenWidth - 20,29,0,0);
            accessory.setImageBitmap(FilesUtil.getBitmap("detaildisclosurebutton@2x"));
            accessory.setRotationY(context.getResources().getInteger(R.integer.rtl_mirror_flip));
            result.addView(accessory);
        }
        result.addView(horLayout);

        return result;
    }
    
    /**
     * Needs BuildView to have run, since it writes into the views created there; it restarts the
     * icon load and returns the inner row, not the outer layout holding the accessory.
     */
    public View ReuseView()
    {
        BuildIconImageView(iconIv, iconImg);
        titleTv.setText(title);
        subtitleTv.setText(subTitle);
        return horLayout;
    }
    
    @Override
    public void DownloadLibraryUpdate(String url)
    {
        // Passes both this cell's url and the finished url to the shared helper with the icon
        // view; the handler is told only when the two urls are equal.
        DefinesImageView.DownloadLibraryUpdate(this.url, url, iconIv, imageLibrary, this);
        if (this.url.equals(url))
        {
            if (handler != null)
            {
                handler.OnDefinesEventViewUpdate(url);
            }
        }
    }
    
    @Override
    public void DownloadLibraryUpdatePercent(String hashKey, int percent) {}
    
    @Override
    public void DownloadLibraryUpdateFailed(String url, boolean fatalError)
    {
        // Same as DownloadLibraryUpdate but for a failed load, giving the helper the placeholder
        // resource id.
        DefinesImageView.DownloadLibraryUpdateFailed(this.url, url, iconIv, defaultEventImgRes, imageLibrary, this);
        if (this.url.equals(url))
        {
            if (handler != null)
            {
                handler.OnDefinesEventViewUpdateFailed(url);
            }
        }

    }

    @Override
    public void  DownloadLibraryFileNotFoundError(String url){}

    /**
     * After this the view fields are null, so ReuseView cannot be used until BuildView runs again.
     */
    public void Destroy()
    {
        bgIv = null;
        iconIv = null;
        horLayout = null;
        titleTv = null;
        subtitleTv = null;
        imageLibrary = null;
        defaultEventImg = null;
    }
}
