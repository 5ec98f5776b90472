/*
 * Builds a list-row view with an icon image on the start side, a title and optional one-line
 * subtitle beside it, an accessory image, an optional cell background, and like/note mini icons.
 * Callers set the fields through the setters and then call BuildView, which creates the views and
 * keeps references to the icon, title and subtitle views. Child views get fixed ids, so
 * BuildViewFromTags can later refresh a recycled row with findViewById, using this instance's
 * current subtitle, like and note state.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.ImageReceiver;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.View.EPImageView;

/**
 * Media view with an icon image, a title and an optional subtitle.
 */
public class DefinesStandardMediaView extends DefinesView implements ImageReceiver.ImageReceivedCallback {
    private static final String TAG = "DefinesStandardMediaView";
    /**
     * Fixed view ids that BuildView assigns and BuildViewFromTags looks up again; they must stay
     * distinct within one row.
     */
    private static final int ICON_IMG_VIEW = 100;
    private static final int TITLE_VIEW = 101;
    private static final int SUB_VIEW = 102;
    private static final int ACCESSORY_VIEW = 103;
    private static final int MINI_LIKE_VIEW = 104;
    private static final int MINI_NOTE_VIEW = 105;

    // When set, the cell background image is placed behind the icon
    private boolean putBackgroundBack = false;
    /**
     * Image shown until the real icon loads; CreateIconImage substitutes default_slide_loading
     * when this is null or empty.
     */
    private String defaultIconImg;

    private String title = "";
    private String subTitle = "";
    private boolean showAccessory = false;
    private String bgImg = "";

    private ImageView bgIv = null;
    /**
     * Set by CreateIconImage; while it is null, SetIconImage only records the name for the next
     * build.
     */
    private EPImageView iconIv = null;
    private TextView titleTv = null;
    private TextView subtitleTv = null;
    private int subtitleColor = Color.BLACK;

    private DownloadLibrary imageLibrary = null;

    /**
     * Holds the image name last passed to CreateIconImage.
     */
    private String url = "";

    private String iconImg = "";

    protected DownloadLibraryItem.DownloadLibraryHandler handler = null;

    private boolean bNote = false;
    private boolean bLike = false;

    public DefinesStandardMediaView()
    {

    }

    public DefinesStandardMediaView(DownloadLibraryItem.DownloadLibraryHandler handler)
    {
        this.handler = handler;
    }

    public void SetLike(boolean b) {bLike = b;}
    public void SetNote(boolean b) {bNote = b;}

    public void ShowAccessory(boolean b) {
        showAccessory = b;
    }

    protected String GetCellBackground()
    {
        return bgImg;
    }

    public void SetBgImg(String bgImgFile)
    {
        bgImg = bgImgFile;
    }

    /**
     * A null title is ignored and the previous title is kept; otherwise surrounding whitespace is
     * trimmed, so "  Intro " becomes "Intro".
     */
    public void SetTitle(String title)
    {
        if(title != null)
            this.title = title.trim();
    }

    /**
     * Unlike SetTitle, null clears the subtitle. An empty subtitle later gives the title two lines
     * and hides the subtitle view.
     */
    public void SetSubTitle(String subtitle)
    {
        if(subtitle != null)
            subTitle = subtitle.trim();
        else
            subTitle = "";
    }

    public void SetSubTitleColor(int color) { subtitleColor = color; }

    public void SetBackgroundBack()
    {
        putBackgroundBack = true;
    }

    public void SetDefaultIconImage(String iconImg)
    {
        defaultIconImg = iconImg;
    }

    /**
     * Stores the name for the next BuildView and, if the icon view already exists, loads the image
     * into it at once.
     */
    public void SetIconImage(String imgName)
    {
        if(imgName != null)
            iconImg = imgName;
        else
            iconImg = "";

        if (iconIv != null)
            iconIv.loadImage(imgName);
    }

    /**
     * Build icon image view, sets properties, and return view.
     * The image is loaded into the view once received.
     * @param context - context */
    private EPImageView CreateIconImage(Context context, String imgName)
    {
        // This is the same 110x80 dp box that BuildView reserves for the icon column and uses as
        // the start padding of the text column.
        int iconWidth = EPUtility.DP(110);
        int iconHeight = EPUtility.DP(80);

        if(defaultIconImg == null || defaultIconImg.equals("")) {
            defaultIconImg = "default_slide_loading";
        }
        // Replaces the iconIv field, so after each BuildView call, later SetIconImage calls act on
        // the newest icon view.
        iconIv = new EPImageView(context, defaultIconImg, null);
        iconIv.setMinimumWidth(iconWidth);
        iconIv.setMinimumHeight(iconHeight);
        iconIv.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconHeight));
        // CENTER_INSIDE with adjusted bounds scales larger images down to fit the padded box
        // without cropping them.
        iconIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconIv.setBackgroundColor(Color.TRANSPARENT);
        iconIv.setPaddingRelative(EPUtility.DP(10), EPUtility.DP(5), EPUtility.DP(10), EPUtility.DP(5));
        iconIv.setAdjustViewBounds(true);
        iconIv.loadImage(imgName);
        url = imgName;

        return iconIv;
    }

    @Override
    public View BuildView(Context context)
    {
        int iconWidth = EPUtility.DP(110);
        int iconHeight = EPUtility.DP(80);
        int padding = EPUtility.DP(10);
        int padding2 = EPUtility.DP(20);
        int padding3 = EPUtility.DP(2);
        // The title color comes from the app-wide foreground define; Color.parseColor throws if
        // that string is not a valid color.
        int textColor = Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR);

        RelativeLayout rl = new RelativeLayout(context);
        rl.setBackgroundColor(Color.TRANSPARENT);
        rl.setMinimumWidth(EPUtility.DP(100));
        // The row height is fixed to the icon height, so every child shares the same 80 dp band.
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iconHeight));

        LinearLayout ll = new LinearLayout(context);
        ll.setBackgroundColor(Color.TRANSPARENT);
        ll.setLayoutParams(new ViewGroup.LayoutParams(iconWidth, iconHeight));
        ll.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); // Center image

        // Create basic icon image
        iconIv = CreateIconImage(context, iconImg);
        iconIv.setId(ICON_IMG_VIEW);

        ll.addView(iconIv);

        // Create frame for cell
        if(putBackgroundBack) {
            //Add Cell background
            if(!GetCellBackground().equals("")) {
                // RelativeLayout draws children in the order they are added, so adding the
                // background before the icon container puts it behind the icon.
                bgIv = new ImageView(context);
                bgIv.setImageBitmap(FilesUtil.getBitmap(GetCellBackground()));
                rl.addView(bgIv);
            }
            rl.addView(ll);
        }
        else {
            // Here the icon container goes in first and the background after it, so the background
            // is drawn over the icon.
            rl.addView(ll);
            //Add Cell background
            if(!GetCellBackground().equals("")) {
                bgIv = new ImageView(context);
                bgIv.setImageBitmap(FilesUtil.getBitmap(GetCellBackground()));
                rl.addView(bgIv);
            }
        }

        LinearLayout ll2 = new LinearLayout(context);
        // The text column spans the whole row; a start padding equal to the icon width keeps its
        // text clear of the icon.
        ll2.setPaddingRelative(iconWidth, 0, EPUtility.DP(10), 0);
        ll2.setBackgroundColor(Color.TRANSPARENT);
        ll2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iconHeight));
        ll2.setOrientation(LinearLayout.VERTICAL);
        ll2.setGravity(Gravity.CENTER_VERTICAL);

        // Create title
        titleTv = new TextView(context);
        titleTv.setId(TITLE_VIEW);
        titleTv.setGravity(Gravity.CENTER_VERTICAL);
        titleTv.setPaddingRelative(padding, padding3, padding2, 0);
        // With no subtitle the title may wrap to two lines. With a subtitle it is forced to one
        // ellipsized line so both fit in the 80 dp row.
        if(subTitle.equals(""))
            titleTv.setLines(2);
        else {
            titleTv.setLines(1);
            titleTv.setSingleLine();
        }
        titleTv.setTextColor(textColor);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        titleTv.setText(title);
        ll2.addView(titleTv);

        // Create 1 line subtitle
        subtitleTv = new TextView(context);
        subtitleTv.setId(SUB_VIEW);
        subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        subtitleTv.setGravity(Gravity.CENTER_VERTICAL);
        subtitleTv.setPaddingRelative(padding, padding3, padding, padding3);
        subtitleTv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        subtitleTv.setLines(1);
        subtitleTv.setTextColor(subtitleColor);
        subtitleTv.setEllipsize(TextUtils.TruncateAt.END);
        subtitleTv.setText(subTitle);
        // GONE rather than INVISIBLE, so a hidden subtitle takes no space and the title stays
        // vertically centered.
        if(subTitle.equals(""))
            subtitleTv.setVisibility(View.GONE);
        else
            subtitleTv.setVisibility(View.VISIBLE);
        ll2.addView(subtitleTv);

        LinearLayout ll3 = new LinearLayout(context);
        ll3.setOrientation(LinearLayout.HORIZONTAL);
        ll3.setLayoutParams(new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.MATCH_PARENT));

        // Add accessory icon
        ImageView iv = NorbeRaViewFactory.AddCarrotIv(context, rl);
        iv.setId(ACCESSORY_VIEW);
        // INVISIBLE keeps the accessory's space reserved, so the row layout does not shift when it
        // is hidden.
        if(showAccessory == true)
            iv.setVisibility(View.VISIBLE);
        else
            iv.setVisibility(View.INVISIBLE);

        // Add like/note mini icons
        LinearLayout llMini = new LinearLayout(context);
        llMini.setBackgroundColor(Color.TRANSPARENT);
        llMini.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llMini.setOrientation(LinearLayout.HORIZONTAL);
        llMini.setPaddingRelative(0, EPUtility.DP(3), 0, 0);
        llMini.setGravity(Gravity.END);

        // The like and note flags go to the factory at build time; BuildViewFromTags later toggles
        // these icons through these ids.
        View vMini = NorbeRaViewFactory.AddMiniIcon(context, llMini, "mini_star@2x", "like", bLike);
        vMini.setId(MINI_LIKE_VIEW);
        vMini = NorbeRaViewFactory.AddMiniIcon(context, llMini, "mini_note@2x", "note", bNote);
        vMini.setId(MINI_NOTE_VIEW);

        // Views added later draw above earlier ones, so the text column and ll3 sit above the mini
        // icons.
        rl.addView(llMini);

        rl.addView(ll2);
        rl.addView(ll3);

        LinearLayout ll4 = new LinearLayout(context);
        ll4.setGravity(Gravity.START);
        // The RelativeLayout is wrapped in a start-aligned LinearLayout, and that wrapper is what
        // callers receive.
        ll4.addView(rl);

        return ll4;
    }

    /*
     * Updates a recycled row view with the title of the given media
     * and the current subtitle, like and note state.
     */
    public View BuildViewFromTags(MediaData media, View row) {
        // The row must be a view returned by BuildView, or findViewById returns null for these
        // ids. The title comes from media, not from the title field.
        TextView tv = (TextView) row.findViewById(TITLE_VIEW);
        tv.setText(media.GetName());

        // Repeats BuildView's line rule, so a recycled row whose subtitle state changed gets the
        // right title height.
        if(subTitle.equals(""))
            tv.setLines(2);
        else {
            tv.setLines(1);
            tv.setSingleLine();
        }
        // RTL
        tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        tv = (TextView) row.findViewById(SUB_VIEW);
        tv.setText(subTitle);
        if(subTitle.equals(""))
            tv.setVisibility(View.GONE);
        else
            tv.setVisibility(View.VISIBLE);
        // RTL
        tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        // Mini like icon
        ImageView imv = (ImageView) row.findViewById(MINI_LIKE_VIEW);
        // The cast assumes AddMiniIcon produced an ImageView. A hidden icon stays INVISIBLE, so
        // the mini icon row keeps its width.
        if(bLike == true)
            imv.setVisibility(View.VISIBLE);
        else
            imv.setVisibility(View.INVISIBLE);

        // Mini note icon
        imv = (ImageView) row.findViewById(MINI_NOTE_VIEW);
        if(bNote == true)
            imv.setVisibility(View.VISIBLE);
        else
            imv.setVisibility(View.INVISIBLE);

        return row;
    }
}
