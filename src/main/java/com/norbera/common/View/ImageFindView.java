/*
 * Draws the four corner brackets of a square centred vertically in the view, with a side three
 * fifths of the view width. It strokes the whole square, then erases each side's middle with a
 * CLEAR transfer mode, leaving 120-pixel corners.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

public class ImageFindView extends View {

    Paint paint = new Paint();
    private int w;
    private int h;

    public ImageFindView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.w = w;
        this.h = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // For w 1000 and h 2000: a is 200, the square spans 200..800 by 700..1300, and the top
        // side is erased from 320 to 680.
        int edge = 120;

        int a = (w / 5);
        int top = h / 2 - (int) (a * 1.5);
        int right = (a * 4);
        int bottom = top + (a * 3);

        // Frame outline, then clear the middle of each side to leave the corners
        paint.setStyle(Paint.Style.STROKE);
        // The transfer mode is reset here because the previous draw left CLEAR set on the shared
        // paint.
        paint.setXfermode(null);
        paint.setColor(0xFF54AADD);
        paint.setStrokeWidth(16);
        canvas.drawRect(a, top, right, bottom, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawLine(a + edge, top, right - edge, top, paint);
        canvas.drawLine(a + edge, bottom, right - edge, bottom, paint);
        canvas.drawLine(a, top + edge, a, bottom - edge, paint);
        canvas.drawLine(right, top + edge, right, bottom - edge, paint);
    }
}
