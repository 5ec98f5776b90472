/*
 * Lays out a list row from subclass hooks. build runs inside the constructor: it asks the subclass
 * for row height, padding, image and text layouts, then adds a state icon bar at the top end and
 * the carrot. Because those abstract methods run from the superclass constructor, subclass fields
 * are not yet initialised when they are called. Icons that were not requested are GONE, and fill
 * or the by-id helpers switch the others later. ViewHolder keeps the row view and its type for
 * adapters.
 */
package com.norbera.common.View;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.R;
import com.norbera.common.Utils.EPUtility;

/**
 * Base of the list rows: an image part and a text part (given by the subclass), the state icons
 * (star, note, new message, message, blocked) at the top end and a disclosure carrot at the end.
 */
public abstract class EPBaseItemView extends RelativeLayout implements EPImageView.Interface {
    /**
     * Fixed ids let the fill helpers and ViewHolder reach these views with findViewById.
     */
    public static final int STAR_IV_ID = 11020;
    public static final int NOTE_IV_ID = 11021;
    public static final int NEWMSG_IV_ID = 11022;
    public static final int MSG_IV_ID = 11023;
    public static final int BLOCKED_IV_ID = 11024;
    public static final int CARROT_IV_ID = 11025;

    protected EPListItemHandler listItemHandler;
    protected boolean bListPadding = false;

    protected EPBaseItemView(Context context, EPListItemHandler handler, boolean showStar, boolean showNote,
                             boolean externalUrl, boolean showLock, boolean showDevIcon, boolean showTopDivider,
                             boolean listPadding) {
        super(context);
        listItemHandler = handler;
        // Assigned before build, because getLeftIconPad reads it during build.
        bListPadding = listPadding;
        // Passes false for new message, message and blocked, so those icons are GONE.
        build(context, showStar, showNote, false, false, false);
    }

    protected EPBaseItemView(Context context, EPListItemHandler handler, boolean showStar, boolean showNote,
                             boolean showExButton, boolean showExText, boolean showNewMsg, boolean showLikeText,
                             boolean showMsg, boolean showBlocked) {
        super(context);
        listItemHandler = handler;
        // bListPadding stays false here, so the start padding comes from the StandardStartPadding
        // dimension.
        build(context, showStar, showNote, showNewMsg, showMsg, showBlocked);
    }

    // ==================================================== SUBCLASS PARTS
    protected abstract int getRowHeight();

    /**
     * Like getRowHeight, a dp value that build converts with EPUtility.DP.
     */
    protected abstract int getImageWidth();

    protected abstract RelativeLayout getImageLayout(Context context);

    protected abstract LinearLayout getTextLayout(Context context);

    /**
     * 5dp in list-padding mode, otherwise the StandardStartPadding dimension in pixels.
     */
    public int getLeftIconPad() {
        if (bListPadding) return EPUtility.DP(5);
        return (int) getContext().getResources().getDimension(R.dimen.StandardStartPadding);
    }

    /**
     * Used by build as pixels, for the content's top and bottom padding, without DP conversion.
     */
    protected int getTopBottomIconPad() {
        return 0;
    }

    /**
     * When true, the content is centred, the image fills the row width, and the end padding and
     * carrot are dropped.
     */
    protected boolean centerImage() {
        return false;
    }

    /**
     * Empty by default; subclasses override it to bind data.
     */
    protected void fill(Context context, Bundle bundle) {
    }

    // ==================================================== BUILD
    private void build(Context context, boolean star, boolean note, boolean newMsg, boolean msg, boolean blocked) {
        final int rowHeight = EPUtility.DP(getRowHeight());
        final int tbPad = getTopBottomIconPad();
        final boolean center = centerImage();
        setMinimumHeight(rowHeight);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(center ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        content.setMinimumHeight(rowHeight);
        // The 26dp end padding keeps the content clear of the carrot; a centred row has no carrot,
        // so it gets 0.
        content.setPaddingRelative(getLeftIconPad(), tbPad, center ? 0 : EPUtility.DP(26), tbPad);
        addView(content, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout imageLayout = getImageLayout(context);
        if (imageLayout != null) {
            if (center) {
                imageLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            } else if (imageLayout.getLayoutParams() == null) {
                imageLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight));
            }
            content.addView(imageLayout);
        }
        LinearLayout textLayout = getTextLayout(context);
        if (textLayout != null) {
            // Width 0 with weight 1 lets the text take the width left after the image.
            content.addView(textLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }

        LinearLayout icons = new LinearLayout(context);
        icons.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams iconsLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconsLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconsLp.addRule(RelativeLayout.ALIGN_PARENT_END);
        addView(icons, iconsLp);
        // Added in this order, so the bar reads new message, message, blocked, note, star from
        // start to end.
        addIcon(context, icons, "mini_newmsg@2x", "newmsg", NEWMSG_IV_ID, newMsg);
        addIcon(context, icons, "mini_msg@2x", "msg", MSG_IV_ID, msg);
        addIcon(context, icons, "mini_blocked@2x", "blocked", BLOCKED_IV_ID, blocked);
        addIcon(context, icons, "mini_note@2x", "note", NOTE_IV_ID, note);
        addIcon(context, icons, "mini_star@2x", "like", STAR_IV_ID, star);

        if (!center) {
            // Added after the icons; its id lets ViewHolder.hideCarrot find it.
            NorbeRaViewFactory.AddCarrotIv(context, this).setId(CARROT_IV_ID);
        }
    }

    // shown icons wait INVISIBLE for fill(); the others stay GONE
    private static void addIcon(Context context, LinearLayout bar, String asset, String tag, int id, boolean shown) {
        ImageView iv = NorbeRaViewFactory.AddMiniIcon(context, bar, asset, tag, false);
        iv.setId(id);
        if (!shown) iv.setVisibility(View.GONE);
    }

    public void setHandler(EPListItemHandler handler) {
        listItemHandler = handler;
    }

    // ==================================================== FILL HELPERS
    protected void setTextById(int id, String text) {
        View v = findViewById(id);
        // Null text is shown as empty, and ids that are not TextViews are ignored.
        if (v instanceof TextView) ((TextView) v).setText(text == null ? "" : text);
    }

    /**
     * INVISIBLE keeps the icon's space, so neighbouring icons do not shift; setIconGoneById
     * collapses it instead.
     */
    protected void setIconInvisibleById(int id, boolean invisible) {
        View v = findViewById(id);
        if (v != null) v.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    protected void setIconGoneById(int id, boolean gone) {
        View v = findViewById(id);
        if (v != null) v.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    // EPImageView.Interface
    @Override
    public void onIconImageViewUpdate(String url) {
        // Forwards the image update to the handler, and does nothing when no handler is set.
        if (listItemHandler != null) listItemHandler.onListItemImageUpdate(url);
    }

    // ...................................................................... VIEWHOLDER
    public static class ViewHolder {
        public final EPItemViews.TYPE type;
        protected final View view;

        public ViewHolder(View view, EPItemViews.TYPE type) {
            this.view = view;
            this.type = type;
        }

        public void hideCarrot() {
            // Centred rows have no carrot, so this lookup can return null.
            View carrot = view.findViewById(CARROT_IV_ID);
            if (carrot != null) carrot.setVisibility(View.GONE);
        }
    }
}
