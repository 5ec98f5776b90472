/*
 * Draws a single-line, start-aligned text banner for a track, ellipsized at the end, in the given
 * text color on the given background color. Both colors go through parseColor, which logs and
 * falls back to white instead of throwing. A bad color string therefore still produces a banner.
 * With gradient set, the solid background is replaced by a top-to-bottom gradient built from the
 * same color.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

public class TrackBannerItemView extends TextView {
    private final String TAG = "TrackBannerItemView";

    public TrackBannerItemView(Context context, String str, String color, String textColor,
                               boolean gradient) {
        super(context);

        int parsedBackgroundColor = parseColor(color, Color.WHITE);
        int paddingLeft, paddingTop, paddingRight, paddingBottom;

        paddingLeft = EPUtility.DP(5);
        paddingTop = EPUtility.DP(4);
        paddingRight = 0;
        // Padding is 5 dp at the start, 4 dp at the top, none at the end and 5 dp at the bottom.
        paddingBottom = EPUtility.DP(5);

        setBackgroundColor(parsedBackgroundColor);
        setTextColor(parseColor(textColor, Color.WHITE));
        setPaddingRelative(paddingLeft, paddingTop, paddingRight, paddingBottom);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setText(str);
        setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        setGravity(Gravity.START);
        if (gradient) {
            int colors[] = {parsedBackgroundColor, parsedBackgroundColor};
            // Masking with 0xDFFFFFFF clears one alpha bit and leaves the RGB values unchanged. An
            // opaque alpha of 0xFF becomes 0xDF, about 87 percent, so the top of the gradient is
            // slightly lighter than the bottom.
            colors[0] = ((0xDFFFFFFF) & parsedBackgroundColor);
            colors[1] = parsedBackgroundColor;
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            // 204 of 255 is 80 percent, applied to the whole gradient on top of each color's own
            // alpha.
            gd.setAlpha(204);
            gd.setShape(GradientDrawable.RECTANGLE);
            setBackground(gd);
        }
    }

    /**
     * Catches any exception from Color.parseColor, such as one for a malformed or unknown color
     * string, logs it, and returns defaultColor.
     */
    private int parseColor(String color, int defaultColor) {
        int parsedColor = defaultColor;
        try {
            parsedColor = Color.parseColor(color);
        } catch (IllegalArgumentException iae) {
            LogUtil.e(TAG, "IllegalArgumentException: " + iae.getLocalizedMessage());
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
        }
        return parsedColor;
    }
}
