/*
 * Builds and fills a list row for an exhibitor: a fixed-size logo area beside a text block holding
 * the name and a location subtitle, plus note and star icons from the base class. getTextLayout
 * and getImageLayout create child views tagged with the static IDs, which the ViewHolder then
 * finds to cache references. A row is filled either from ExhibitorData through ViewHolder.fill,
 * which also reads the user profile for notes and likes, or from a Bundle through the view's own
 * fill.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

public class ExhibitorItemView extends EPBaseItemView {
    private final static String TAG = "ExhibitorItemView";

    /**
     * Child view IDs set in getTextLayout and getImageLayout and looked up with findViewById; they
     * need to stay distinct from each other and from the base class icon IDs so each lookup finds
     * the intended view.
     */
    public static int TITLE_TV_ID = 11003;
    public static int SUBTITLE_TV_ID = 11004;
    public static int ICON_IV_ID = 11002;
    /**
     * Image width and row height are in dp, converted through EPUtility.DP when the layouts are
     * built.
     */
    public static int IMG_WIDTH = 110;
    public static int ROW_HEIGHT = 80;

    @Override
    protected int getImageWidth() {
        return IMG_WIDTH;
    }

    /**
     * Returns the static ROW_HEIGHT, so changing that field affects every exhibitor row.
     */
    @Override
    protected int getRowHeight() {
        return this.ROW_HEIGHT;
    }

    public static class ViewHolder extends EPBaseItemView.ViewHolder {
        TextView titleTv;
        TextView subtitleTv;
        EPImageView iconIv;
        ImageView noteIv;
        ImageView starIv;

        /**
         * A recycled view is reused only if its tag is this class's ViewHolder, which CreateView
         * itself attaches; any other view gets a new row with star, note and no-left-pad flags all
         * true and no click handler.
         */
        public static ExhibitorItemView CreateView(Context context, View v) {
            if (v != null && v.getTag() != null && v.getTag() instanceof ExhibitorItemView.ViewHolder) {
                return (ExhibitorItemView) v;
            }
            ExhibitorItemView view = new ExhibitorItemView(context, null, true, true, true);

            ViewHolder h = new ViewHolder(view);
            view.setTag(h);
            return view;
        }

        public ViewHolder(View v) {
            super(v, EPItemViews.TYPE.EXHIBITOR);
            this.iconIv = (EPImageView) v.findViewById(ExhibitorItemView.ICON_IV_ID);
            this.titleTv = (TextView) v.findViewById(ExhibitorItemView.TITLE_TV_ID);
            this.subtitleTv = (TextView) v.findViewById(ExhibitorItemView.SUBTITLE_TV_ID);
            this.noteIv = (ImageView) v.findViewById(NOTE_IV_ID);
            this.starIv = (ImageView) v.findViewById(STAR_IV_ID);
        }

        /**
         * Nothing is changed when ed is null, so a recycled row keeps its previous content.
         * GetLoc() must not return null since equals is called on it.
         */
        public void fill(ExhibitorData ed) {
            if (ed == null) {
                LogUtil.w(TAG, "Warning: ExhibitorData was null!");
                return;
            }
            // Update the title
            this.titleTv.setText(ed.GetTitle());
            this.subtitleTv.setText(ed.GetLoc());

            // Lets see if we have a long title...
            if (ed.GetLoc().equals("")) {
                this.titleTv.setLines(2);
            } else {
                this.titleTv.setLines(1);
            }

            // See if the user has made a note
            UserProfileItem note = App.data().getUserProfile().GetItem("exhibitors", "note", ed.GetId());
            // The note icon shows only for a stored note with a non-empty value; INVISIBLE rather
            // than GONE keeps the icon's space so the row layout does not shift.
            boolean visible = false;
            if (note != null) {
                visible = !note.GetVal().equals("");
            }
            if (visible) {
                this.noteIv.setVisibility(View.VISIBLE);
            } else {
                this.noteIv.setVisibility(View.INVISIBLE);
            }

            // like check
            visible = false;
            if (App.data().getUserProfile().ItemExists("exhibitors", "like", ed.GetId())) {
                visible = true;
            }
            if (visible) {
                this.starIv.setVisibility(View.VISIBLE);
            } else {
                this.starIv.setVisibility(View.INVISIBLE);
            }

            // Now see if we have a logo we can show...
            if (this.iconIv != null) {
                this.iconIv.setVisibility(View.VISIBLE);
                this.iconIv.loadImage(ed.GetImg());
            }
        }
    }

    public ExhibitorItemView(Context ctx, EPListItemHandler handler, boolean starImg, boolean noteImg, boolean noLeftPad) {
        super(ctx, handler, starImg, noteImg, false/*externalURL*/, false/*showLock*/, false/*showDevIcon*/, false/*showTopDivider*/, /*no_left_icon_pad*/noLeftPad);
    }

    @Override
    protected LinearLayout getTextLayout(Context ctx) {
        int toppad = EPUtility.DP(2f);
        int btmpad = toppad;
        int leftpad = EPUtility.DP(5f);
        int rightpad = EPUtility.DP(20f);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = EPUtility.DP(ROW_HEIGHT);

        // The vertical text block is wrapped in a plain LinearLayout and given a fixed height of
        // ROW_HEIGHT dp, with its children centred vertically.
        LinearLayout parentLay = new LinearLayout(ctx);

        LinearLayout linLay = new LinearLayout(ctx);
        linLay.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        linLay.setOrientation(LinearLayout.VERTICAL);
        linLay.setGravity(Gravity.CENTER_VERTICAL);

        // Title
        TextView titleTV = new TextView(ctx);
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleTV.setTextColor(Color.BLACK);
        titleTV.setId(this.TITLE_TV_ID);
        titleTV.setLines(1);
        titleTV.setEllipsize(TextUtils.TruncateAt.END);
        titleTV.setLayoutParams(new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleTV.setPaddingRelative(leftpad, toppad, rightpad, 0);
        titleTV.setGravity(Gravity.CENTER_VERTICAL);
        titleTV.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        linLay.addView(titleTV);

        // Subtitle
        TextView subtitleTV = new TextView(ctx);
        subtitleTV.setTextColor(Color.BLUE);
        subtitleTV.setId(this.SUBTITLE_TV_ID);
        subtitleTV.setSingleLine();
        subtitleTV.setEllipsize(TextUtils.TruncateAt.END);
        subtitleTV.setGravity(Gravity.CENTER_VERTICAL);
        subtitleTV.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        subtitleTV.setLayoutParams(new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        subtitleTV.setPaddingRelative(leftpad, toppad, rightpad, btmpad);
        linLay.addView(subtitleTV);

        parentLay.addView(linLay);
        return parentLay;
    }

    @Override
    protected RelativeLayout getImageLayout(Context ctx) {
        int imgW = EPUtility.DP(IMG_WIDTH);
        int imgH = EPUtility.DP(ROW_HEIGHT);
        int padding = EPUtility.DP(5f);
        RelativeLayout rLay = new RelativeLayout(ctx);
        rLay.setGravity(Gravity.CENTER);
        rLay.setMinimumWidth(EPUtility.DP(100f));
        LinearLayout iLay = new LinearLayout(ctx);
        iLay.setBackgroundColor(Color.TRANSPARENT);
        iLay.setLayoutParams(new RelativeLayout.LayoutParams(imgW, imgH));
        iLay.setGravity(Gravity.CENTER);
        iLay.setPaddingRelative(padding, padding, padding, padding);

        EPImageView iconIv = new EPImageView(ctx, "default_expo", this);
        iconIv.setId(this.ICON_IV_ID);
        iLay.addView(iconIv);

        // Color.parseColor throws IllegalArgumentException for an unparseable EP_BACKGROUND_COLOR.
        // The rounded-corner background is added only on a black app background, and before iLay
        // so it is drawn beneath the logo.
        int color = Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR);
        if (color == Color.BLACK) {
            ImageView bg = new ImageView(ctx);
            bg.setImageBitmap(FilesUtil.getBitmap("default_roundedcornerbg"));
            rLay.addView(bg);
        }

        rLay.addView(iLay);
        return rLay;
    }

    @Override
    public int getLeftIconPad() {
        // No icon
        return 0;
    }

    /**
     * The Bundle keys are title, subtitle, image, like and note; an absent boolean key reads as
     * false, which hides the star or note icon.
     */
    @Override
    public void fill(Context context, Bundle b) {
        // Update the title
        String title = b.getString("title");
        String subtitle = b.getString("subtitle");
        String image = b.getString("image");
        boolean like = b.getBoolean("like");
        boolean note = b.getBoolean("note");

        setTextById(ExhibitorItemView.TITLE_TV_ID, title);
        setTextById(ExhibitorItemView.SUBTITLE_TV_ID, subtitle);
        setIconInvisibleById(EPBaseItemView.STAR_IV_ID, !like);
        setIconInvisibleById(EPBaseItemView.NOTE_IV_ID, !note);

        EPImageView icon = (EPImageView) findViewById(ICON_IV_ID);
        if (icon != null) {
            icon.setVisibility(VISIBLE);
            icon.loadImage(image);
        }
    }
}
