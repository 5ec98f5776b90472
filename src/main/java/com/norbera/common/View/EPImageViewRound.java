/*
 * Draws the EPImageView content through a circular clip centred in the view.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

/** EPImageView clipped to a circle of the given diameter (px). */
public class EPImageViewRound extends EPImageView {
    private final int diameter;
    private final Path clip = new Path();

    public EPImageViewRound(Context context, int diameter, Interface handler) {
        super(context, handler);
        this.diameter = diameter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the smallest of the diameter, width and height. For example, diameter
        // 100 in an 80x120 view gives a radius of 40.
        float r = Math.min(diameter, Math.min(getWidth(), getHeight())) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
        // Saving and restoring the canvas keeps the clip from affecting later drawing on it.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
