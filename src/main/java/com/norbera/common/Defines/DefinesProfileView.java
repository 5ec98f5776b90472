/*
 * Builds a speaker profile card: an icon image that shares its slot with an indeterminate spinner,
 * an optional small badge image, and two text lines filled from the first and last strings. The
 * setters store strings and flags that BuildView reads, so they are meant to be called before it.
 * BuildView creates the view tree and then fills it by ID through BuildViewFromTags, which can
 * also refill a tree built earlier. Icon updates, icon clicks and download results are passed to
 * the DefinesProfileViewHandler given at construction. Refresh reloads both images into views kept
 * in fields until Destroy clears most of them.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.EPImageView;

public class DefinesProfileView extends DefinesImageView implements DownloadLibraryItem.DownloadLibraryHandler, EPImageView.Interface {
    private final static String TAG = "DefinesProfileView";

    /**
     * Fixed view IDs that BuildView assigns and that BuildViewFromTags and other findViewById
     * lookups depend on; ICON_IMG_VIEW is package-visible.
     */
    private static final int BG_IMG_VIEW = 100;
    static final int ICON_IMG_VIEW  = 101;
    private static final int NAME_TEXT_VIEW = 102;
    private static final int TITLE_TEXT_VIEW = 103;
    private static final int ORG_TEXT_VIEW = 104;
    private static final int ICON_IMG_FG_VIEW = 105;

    private String first = "";
    private String last = "";
    private String name = "";
    private String title = "";
    private String subTitle = "";

    private EPImageView iconIv = null;
    private ImageView iconIv2 = null;
    private String iconImg = "";
    private String iconImgFg = "";
    private TextView nameTv = null;
    private TextView titleTv = null;
    private TextView subtitleTv = null;
    private DownloadLibrary imageLibrary = null;

    private int defaultSpeakerImgRes = 0;
    /**
     * Name of the placeholder image handed to the EPImageView; the constructor picks it from the
     * background color.
     */
    private String defaultSpeakerImgStr = "";

    private DefinesProfileViewHandler handler = null;

    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private ProgressBar progressBar = null;
    /**
     * Requested spinner state, kept so that BuildView can apply it to views that did not exist
     * when SetProgressVisible was called.
     */
    private boolean bProgVisible = false;

    // ============================================================================
    public DefinesProfileView(DefinesProfileViewHandler h) {
        this.handler = h;
        imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();

        // The _w placeholder is the default, and only a background that parses to exactly
        // Color.WHITE (for example "#FFFFFF") switches to "default_speaker"; Color.parseColor
        // throws IllegalArgumentException for a string it cannot parse.
        defaultSpeakerImgStr = "default_speaker_w";
        int color = Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR);
        if(color == Color.WHITE){
            defaultSpeakerImgStr = "default_speaker";
        }
    }

    /**
     * first and last are stored as given, while title and subTitle go through setters that trim
     * them, so those two must be non-null.
     */
    public void SetParameters(String first, String last, String title, String subTitle) {
        this.first = first;
        this.last = last;

        SetTitle(title);
        SetSubTitle(subTitle);
    }

    /**
     * The three trimming setters need a non-null argument, since String.trim is called on it; the
     * stored values are shown by the next BuildView or BuildViewFromTags.
     */
    public void SetName(String name) { this.name = name.trim(); }
    public void SetTitle(String title) { this.title = title.trim(); }
    public void SetSubTitle(String subTitle) { this.subTitle = subTitle.trim(); }
    public void SetIconImage(String icon) { this.iconImg = icon; }

    /**
     * Switches the slot between the spinner and the icon with GONE and VISIBLE. Before BuildView
     * both views are null, so only the flag is stored, and BuildView applies it later.
     */
    public void SetProgressVisible(boolean vis) {
        bProgVisible = vis;

        if (bProgVisible) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            if (iconIv != null) {
                iconIv.setVisibility(View.GONE);
            }
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            if (iconIv != null) {
                iconIv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asset file name under images/ for the badge; an empty name means BuildView adds no badge
     * view.
     */
    public void SetForegroundDrawable(String icon) { this.iconImgFg = icon; }

    // ============================================================================
    public View BuildViewFromTags(View view) {

        // Each lookup uses a fixed ID and skips any view the tree lacks, so this also works on a
        // partial tree or one built earlier; the icon is made visible and asked to load iconImg.
        final EPImageView iv = (EPImageView)view.findViewById(ICON_IMG_VIEW);
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
            iv.loadImage(iconImg);
        }

        final ImageView fgIv = (ImageView)view.findViewById(ICON_IMG_FG_VIEW);
        if (fgIv != null) {
            // Loads the badge from assets at images/ plus iconImgFg; an OutOfMemoryError or any
            // Exception is logged, and the view keeps whatever it showed before.
            try {
                Bitmap iconFg = FilesUtil.getBitmapFromAssetImages("images/" + iconImgFg);
                fgIv.setImageBitmap(iconFg);
            }
            catch (OutOfMemoryError e) {
                LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
            }
            catch (Exception e) {
                LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
            }
        }

        // The name view gets first and the title view gets last, the same text BuildView sets.
        final TextView tv = (TextView)view.findViewById(NAME_TEXT_VIEW);
        if (tv != null) {
            tv.setText(first);
        }

        final TextView tv2 = (TextView)view.findViewById(TITLE_TEXT_VIEW);
        if (tv2 != null) {
            tv2.setText(last);
        }

        // On a tree from BuildView this lookup returns null and is skipped, because that tree does
        // not contain the ORG view.
        final TextView tv3 = (TextView)view.findViewById(ORG_TEXT_VIEW);
        if (tv3 != null) {
            tv3.setText(subTitle);
        }

        return view;
    }

    // ============================================================================
    @Override
    public View BuildView(Context context) {
        // Sizes are in dp, converted by EPUtility.DP into the int sizes the layout params take;
        // the card is full width and 175dp tall.
        int padding10 = EPUtility.DP(10f);
        int padding20 = EPUtility.DP(20f);
        int padding30 = EPUtility.DP(30f);
        int padding40 = EPUtility.DP(40f);
        int padding50 = EPUtility.DP(50f);
        int padding60 = EPUtility.DP(60f);
        int padding95 = EPUtility.DP(95f);
        int padding175 = EPUtility.DP(175f);

        RelativeLayout pfView = new RelativeLayout(context);
        pfView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding175));
        LinearLayout bgLayout = new LinearLayout(context);
        bgLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bgLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        pfView.addView(bgLayout);

        // Holds the spinner and the icon, indented 50dp from the start edge.
        final LinearLayout profileLayout = new LinearLayout(context);
        profileLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        profileLayout.setPaddingRelative(padding50, 0, 0, 0);
        profileLayout.setBackgroundColor(Color.TRANSPARENT);
        profileLayout.setGravity(Gravity.CENTER);
        bgLayout.addView(profileLayout);

        // The spinner is added before the icon; SetProgressVisible decides which of the two is
        // shown.
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        profileLayout.addView(progressBar);

        // This object is passed as the icon's EPImageView.Interface listener, so image updates
        // come back through onIconImageViewUpdate; a click goes straight to the handler, which
        // must be non-null by then.
        iconIv = new EPImageView(context, defaultSpeakerImgStr, this);
        iconIv.setLayoutParams(new LinearLayout.LayoutParams(padding95, padding95));
        iconIv.setId(ICON_IMG_VIEW);
        iconIv.setScaleType(scaleType);
        iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.onDefinesProfileImageClick();
            }
        });

        profileLayout.addView(iconIv);

        // Applies a spinner state that was set before these views existed.
        SetProgressVisible(bProgVisible);

        // The badge is added only when a foreground name is set. It sits in a transparent 175dp by
        // 145dp box laid over pfView, where 20dp end padding and 10dp bottom padding push the 30dp
        // image into the lower end corner.
        if(!iconImgFg.equals("")) {
            final LinearLayout profileForegroundLayout = new LinearLayout(context);
            profileForegroundLayout.setLayoutParams(new ViewGroup.LayoutParams(padding175, EPUtility.DP(145f)));
            profileForegroundLayout.setPaddingRelative(0, 0, padding20, padding10);
            profileForegroundLayout.setBackgroundColor(Color.TRANSPARENT);
            profileForegroundLayout.setGravity(Gravity.BOTTOM | Gravity.END);
            iconIv2 = new ImageView(context);

            iconIv2.setLayoutParams(new LinearLayout.LayoutParams(padding30, padding30));
            iconIv2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconIv2.setId(ICON_IMG_FG_VIEW);
            profileForegroundLayout.addView(iconIv2);
            pfView.addView(profileForegroundLayout);
        }

        // The text column fills the rest of the row, 20dp after the icon block and 33dp from the
        // top.
        LinearLayout tvv = new LinearLayout(context);
        tvv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvv.setOrientation(LinearLayout.VERTICAL);
        tvv.setPaddingRelative(padding20, EPUtility.DP(33f), 0, 0);

        bgLayout.addView(tvv);

        nameTv = new TextView(context);
        nameTv.setTextSize(20.0f);
        nameTv.setTextColor(Color.BLACK);
        nameTv.setText(first);
        nameTv.setId(NAME_TEXT_VIEW);
        nameTv.setBackgroundColor(Color.TRANSPARENT);
        nameTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvv.addView(nameTv);

        titleTv = new TextView(context);
        titleTv.setTextSize(20.0f);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setBackgroundColor(Color.TRANSPARENT);
        titleTv.setText(last);
        titleTv.setId(TITLE_TEXT_VIEW);
        titleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvv.addView(titleTv);

        // The subtitle view is prepared but not attached to the layout
        subtitleTv = new TextView(context);

        subtitleTv.setPaddingRelative(padding20, padding10, 0, padding10);
        subtitleTv.setTextSize(14.0f);
        subtitleTv.setTextColor(Color.GRAY);
        subtitleTv.setText(subTitle);
        subtitleTv.setId(ORG_TEXT_VIEW);
        subtitleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // BuildViewFromTags then loads the icon and the badge bitmap into the new tree by ID.
        return BuildViewFromTags(pfView);
    }

    // ============================================================================
    @Override
    public void DownloadLibraryUpdate(String url) {
        // A download is forwarded only when its URL equals the current iconImg; updates for any
        // other URL are dropped.
        if (url.equals(iconImg)) {
            if (handler != null) {
                handler.onDefinesProfileViewUpdate(url);
            }
        }
    }

    // ============================================================================
    @Override
    public void DownloadLibraryUpdatePercent(String url, int percent) {}

    // ============================================================================
    @Override
    public void DownloadLibraryUpdateFailed(String url, boolean fatalError) {
        // Failures are forwarded for every URL, without the iconImg check used for successful
        // updates, and fatalError is not passed on.
        if (handler != null) {
            handler.onDefinesProfileViewUpdateFailed(url);
        }
    }

    // ============================================================================
    @Override
    public void DownloadLibraryFileNotFoundError(String url) {}

    // ============================================================================
    public void Destroy() {
        // Drops the view and library references. progressBar and iconIv2 are kept, so a later
        // Refresh skips the icon but still reloads the badge.
        iconIv = null;
        nameTv = null;
        titleTv = null;
        subtitleTv = null;
        imageLibrary = null;
    }

    // ============================================================================
    @Override
    public void SetScaleType(ImageView.ScaleType s) {
        // The value is only stored; the next BuildView applies it to the icon it creates, not to
        // an icon built earlier.
        scaleType = s;

    }

    /**
     * Reloads both images into the stored views, for example after iconImg or iconImgFg has
     * changed; each view is skipped while it is null.
     */
    public void Refresh() {
        if(iconIv != null) {
            iconIv.loadImage(iconImg);
        }
        if(iconIv2 != null) {
            Bitmap iconImage = FilesUtil.getBitmapFromAssetImages("images/" + iconImgFg);
            iconIv2.setImageBitmap(iconImage);
        }
    }

    /**
     * Background name for this kind of cell.
     */
    protected String GetCellBackground() {
        return "profile_1";
    }

    @Override
    public void onIconImageViewUpdate(String url) {
        // Forwards every icon update without the URL check or null check used in
        // DownloadLibraryUpdate, so a handler is needed whenever the icon reports.
        handler.onDefinesProfileViewUpdate(url);
    }

    // ============================================================================
    public interface DefinesProfileViewHandler {
        /**
         * Receiver for this view's events: icon image updates, download failures and icon clicks.
         */
        void onDefinesProfileViewUpdate(String url);
        void onDefinesProfileViewUpdateFailed(String url);
        void onDefinesProfileImageClick();
    }
}
