/*
 * Shows a media ad as a single image that fills the row, with no subtitle, lock, default drawable,
 * text block or icon padding. ViewHolder.CreateView reuses a row whose tag is this class's holder
 * or builds a new one with the given click handler, and ViewHolder.fill paints the image
 * background from the media color string and loads the image.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Utils.LogUtil;

public class MediaAdItemView extends BaseMediaItemView {
    private static String TAG = "MediaAdItemView";

    public static class ViewHolder extends BaseMediaItemView.ViewHolder {
        public static MediaAdItemView CreateView(Context context, EPListItemHandler handler, View view) {
            if (view != null && view.getTag() != null && view.getTag() instanceof MediaAdItemView.ViewHolder) {
                return (MediaAdItemView) view;
            }
            MediaAdItemView view2 = new MediaAdItemView(context, handler);

            MediaAdItemView.ViewHolder h = new MediaAdItemView.ViewHolder(view2);
            view2.setTag(h);
            return view2;
        }

        public ViewHolder(View v) {
            super(v, EPItemViews.TYPE.MEDIA_AD);
        }

        /**
         * The color string may come with or without a leading hash; e.g. "ff0000" becomes
         * "#ff0000". A null or empty string keeps the 0x0FFFFFFF default, while a string
         * Color.parseColor rejects is logged and replaced with 0xFFFFFFFF.
         */
        public void fill(Context context, MediaData md) {
            int color = 0x0FFFFFFF;

            String colorStr = md.GetColor();
            if (colorStr != null && colorStr.equals("") == false) {
                if (colorStr.startsWith("#") == false) {
                    colorStr = "#" + colorStr;
                }
                try {
                    color = Color.parseColor(colorStr);
                } catch (IllegalArgumentException e) {
                    LogUtil.i(MediaAdItemView.TAG, "IllegalArgumentException: " + e.getLocalizedMessage());
                    color = 0xFFFFFFFF;
                }
            }

            mIconIv.setBackgroundColor(color);
            mIconIv.loadImage(md.GetImg());
        }
    }

    public MediaAdItemView(Context ctx, EPListItemHandler handler) {
        super(ctx, handler, false);
    }

    @Override
    protected boolean ShowSubtitle() {
        return false;
    }

    @Override
    protected boolean ShowLock() {
        return false;
    }

    @Override
    protected String GetDrawableName() {
        return null;
    }

    @Override
    public int getTopBottomIconPad() {
        return 0;
    }

    @Override
    public int getLeftIconPad() {
        return 0;
    }

    /**
     * Empty, so filling from a Bundle leaves the row unchanged; rows are filled through
     * ViewHolder.fill with MediaData instead.
     */
    @Override
    protected void fill(Context ctx, Bundle b) {
    }

    @Override
    protected int getImageWidth() {
        return -1;
    }

    @Override
    protected boolean centerImage() {
        return true;
    }

    @Override
    protected LinearLayout getTextLayout(Context ctx) {
        return null;
    }

    /**
     * The image view matches its parent in both directions and takes ICON_IV_ID so it can be found
     * by that ID like the icon in other rows.
     */
    @Override
    protected RelativeLayout getImageLayout(Context ctx) {
        RelativeLayout rLay = new RelativeLayout(ctx);
        rLay.setGravity(Gravity.CENTER);
        EPImageView iconIv = new EPImageView(ctx, this);
        iconIv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        iconIv.setId(this.ICON_IV_ID);
        rLay.addView(iconIv);
        return rLay;
    }
}
