/*
 * Collects views in a single LinearLayout, created on first use, and finds them again by ID.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class DefinesScrollView extends DefinesView {

    private int width = 0;
    private int height = 0;

    private HorizontalScrollView sv = null;
    private LinearLayout linLayout = null;

    public void SetWidth(int w) { width = w; }
    public void SetHeight(int h) { height = h; }

    /**
     * x and y are not used; w becomes the view's ID, which GetView later looks up.
     */
    public void AddView(Context context, int x, int y, int w, View v) {

        linLayout = GetLinearLayout(context);
        v.setId(w);
        linLayout.addView(v);
    }

    public View GetView(Context context, int id) {

        linLayout = GetLinearLayout(context);

        // The ID should be one passed to AddView; the view found is invalidated so that it
        // redraws.
        View v = linLayout.findViewById(id);
        v.invalidate();
        return v;
    }

    public LinearLayout GetLinearLayout(Context context) {

        if (linLayout == null) {

            linLayout = new LinearLayout(context);
        }

        return linLayout;
    }


    public View BuildView(Context context) {

        return sv;
    }
}
