/*
 * Builds a rounded, two-layer button in code. An outer RelativeLayout holds a LinearLayout whose
 * rounded background, in the given background color, frames a Button filled with a top-to-bottom
 * gradient from clr1 to clr2. Both constructors call CreateButton, which sets buttonBG and
 * downloadButton before any setter can run.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.Utils.EPUtility;

public class RoundedButtonView extends RelativeLayout {
    int textColor = Color.WHITE;
    LinearLayout buttonBG = null;
    Button downloadButton = null;
    
    // Constructor
    public RoundedButtonView(Context c, View.OnClickListener listener, int clr1, int clr2) {
        super(c);
        
        // This short form uses a fixed background color and a 100 x 40 dp size.
        CreateButton(c, listener, clr1, clr2, 0xFF222222, 100, 40);
    }

    public RoundedButtonView(Context c, View.OnClickListener listener, int clr1, int clr2, int background, int width, int height) {
        super(c);
        
        CreateButton(c, listener, clr1, clr2, background, width, height);
    }


    private void CreateButton(Context c, View.OnClickListener listener, int clr1, int clr2, int background, int width, int height) {
        final int borderWidth = 1; //in dp
        
        
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setMinimumWidth(EPUtility.DP(width));
        setMinimumHeight(EPUtility.DP(height));
        setLayoutParams(layoutParams);
        
        int[] colors_bg = new int[]{ background,background };
        
        GradientDrawable gd_bg = new GradientDrawable(Orientation.TOP_BOTTOM, colors_bg);
        // An alpha of 204 of 255 makes each layer about 80% opaque.
        gd_bg.setAlpha(204);
        gd_bg.setShape(GradientDrawable.RECTANGLE);
        // A 5 dp corner radius on the outer layer, against 4 dp on the button, places the outer
        // corners just outside the button's.
        gd_bg.setCornerRadius(EPUtility.DP(5.0f));
        
        buttonBG = new LinearLayout(c);
        buttonBG.setGravity(Gravity.CENTER);
        buttonBG.setMinimumWidth(EPUtility.DP(width));
        buttonBG.setMinimumHeight(EPUtility.DP(height));
        // Padding only the start and top by the border width shifts the smaller button inward, so
        // the background shows around it as a border.
        buttonBG.setPaddingRelative(EPUtility.DP(borderWidth), EPUtility.DP(borderWidth), 0, 0);
        buttonBG.setBackgroundColor(Color.BLACK);
        buttonBG.setBackgroundDrawable(gd_bg);
           
        int[] colors = new int[]{ clr1, clr2 };
        GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM, colors);
        gd.setAlpha(204);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(EPUtility.DP(4.0f));
         
        // The button is two border widths smaller than the outer size, so width 100 and height 40
        // give DP(98) by DP(38).
        int buttonWidth = EPUtility.DP(width - (2 * borderWidth));
        int buttonHeight = EPUtility.DP(height - (2 * borderWidth));
        
        downloadButton = new Button(c);
        LayoutParams params = new LayoutParams(buttonWidth, buttonHeight);
        downloadButton.setLayoutParams(params);
        downloadButton.setMinimumWidth(buttonWidth);
        downloadButton.setMinimumHeight(buttonHeight);
      
        // textColor holds its value at construction time; later changes through SetTextColor go
        // straight to the button.
        downloadButton.setTextColor(textColor);
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        downloadButton.setGravity(Gravity.CENTER);
              
        downloadButton.setOnClickListener(listener);
        downloadButton.setBackgroundDrawable(gd);
        
        buttonBG.addView(downloadButton);
        addView(buttonBG);
    }
    
    public void setText(String text) {
        downloadButton.setText(text);
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    }

    public void SetTextColor(int color){
        if (downloadButton != null){
            downloadButton.setTextColor(color);
        }
        
        textColor = color;
    }
    
    /**
     * Overloads View.setTag(Object): a String argument tags the inner button, not this layout. The
     * button is the view the click listener receives in onClick, so the listener can read the tag
     * from it.
     */
    public void setTag(String tag)
    {
    	downloadButton.setTag(tag);
    }
}
