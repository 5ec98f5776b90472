/*
 * Holds the text, colors, size, padding and style for a single TextView and applies them all when
 * BuildView creates it. The constructor sets the background and text colors from the app-wide
 * defines, so setters called afterwards override them. Before BuildView, text and hidden state are
 * only stored. After it, SetText and SetHidden also act on the live view, while the other setters
 * affect only the next build.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norbera.common.App;

public class DefinesTextView extends DefinesView {
    /**
     * Null until BuildView runs; SetText and SetHidden check it to decide whether to touch the
     * live view.
     */
    protected TextView tv = null;
    private boolean bGradient = false;
    private String text = "";
    /**
     * Size in dp, applied with COMPLEX_UNIT_DIP.
     */
    private int textSize = 22;
    private boolean bHidden = false;
    private int textColor = Color.WHITE;
    /**
     * These values go straight to setPaddingRelative, so they are in pixels, not dp.
     */
    private int left = 10;
    private int top = 10;
    private int right = 10;
    private int bottom = 10;
    private int minWidth = 0;
    private int minHeight = 0;
    /**
     * Bold stays on unless SetBold(false) is called before BuildView.
     */
    private boolean bBold = true;
    private boolean bSingleLine = false;
    private boolean bShowKeyboardImmediate = false;
    protected Typeface mTypeface = null;

    public DefinesTextView()
    {
        bgColor = Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR);
        textColor = Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR);
    }

    public void setPaddingRelative(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void SetBold(boolean b) {
        bBold = b;
    }

    public void SetSingleLine(boolean b) {
        bSingleLine = b;
    }

    public void SetTextSize(int size){
        textSize = size;
    }

    public void SetMinimumHeight(int h) {
        minHeight = h;
    }

    public void SetMinimumWidth(int w) {
        minWidth = w;
    }

    public void SetText(String s) {
        if(tv != null) {
            tv.setText(s);
            text = s;
        }
        else
            text = s;
    }

    public void SetGradient(boolean bGradient)
    {
        this.bGradient = bGradient;
    }

    public void SetTextColor(int textColor)
    {
        this.textColor = textColor;
    }

    /**
     * After BuildView this changes the view's visibility without updating bHidden. Before
     * BuildView it only stores the flag for the build to apply.
     */
    public void SetHidden(boolean b) {
        if(tv != null) {
            if (b == true)
                tv.setVisibility(View.INVISIBLE);
            else
                tv.setVisibility(View.VISIBLE);
        }
        else
            bHidden = b;
    }

    @Override
    public View BuildView(Context context) {
        tv = new TextView(context);
        tv.setPaddingRelative(left, top, right, bottom);
        // Zero means no minimum is set, leaving the TextView default.
        if (minWidth != 0) {
            tv.setMinimumWidth(minWidth);
        }
        if (minHeight != 0) {
            tv.setMinimumHeight(minHeight);
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize );

        if(bBold == true) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if(bSingleLine == true) {
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.END);
        }

        tv.setTextColor(textColor);
        tv.setBackgroundColor(bgColor);
        tv.setText(text);
        tv.setGravity(gravity);

        if(bHidden == true)
            tv.setVisibility(View.INVISIBLE);
        else
            tv.setVisibility(View.VISIBLE);


        // Input starts as TYPE_NULL. A touch switches it to plain text input and forwards the
        // event so the view takes focus.
        if(bShowKeyboardImmediate)
        {
            tv.setInputType(InputType.TYPE_NULL);
            tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    tv.setInputType(InputType.TYPE_CLASS_TEXT);
                    tv.onTouchEvent(event);	// Force focus
                    return true;
                }
            });
        }

        if(bGradient)
        {
            int[] col = {bgColor, bgColor};
            // Masking with 0xdfffffff lowers the top color's alpha, so 0xFF336699 becomes
            // 0xDF336699 and fades into the solid bottom color. setAlpha(204) then draws the whole
            // gradient at about 80% opacity.
            col[0] = (bgColor & 0xdfffffff);
            col[1] = bgColor;
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,col);
            gd.setAlpha(204);
            gd.setShape(GradientDrawable.RECTANGLE);
            tv.setBackgroundDrawable(gd);
        }

        // Applied last, so a custom typeface overrides the bold default set above.
        if (mTypeface != null) {
            tv.setTypeface(mTypeface);
        }

        return tv;
    }
}
