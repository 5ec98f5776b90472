/*
 * Builds plain separator views for lists: a 1-pixel dark gray divider, and a zero-height light
 * gray view for group headers that should take no space. Both use AbsListView layout params so
 * they can be returned directly as list item views.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DefinesSeparatorView extends DefinesView {

    protected int index = -1;
    protected int num = -1;
    protected FrameLayout frameLayout = null;
    protected ImageView imageBgView = null;
    protected ImageView imageFgView = null;


    public View BuildView(Context context) {
        LinearLayout separator = new LinearLayout(context);
        separator.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        separator.setBackgroundColor(Color.DKGRAY);
        return separator;
    }


    /**
     * Height 0 means the color never shows; the view only fills a header slot.
     */
    public View BuildGroupHeaderNullView(Context context) {
        LinearLayout separator = new LinearLayout(context);
        separator.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        separator.setBackgroundColor(Color.LTGRAY);
        return separator;
    }
}
