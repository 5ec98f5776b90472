/*
 * Wraps a RelativeLayout. Child DefinesView objects are queued in the inherited list, and each
 * BuildView call builds them in order into a new RelativeLayout. AddView, RemoveViews and
 * GetLayout work on the view field, so BuildView must have run before they are used.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norbera.common.Manifest.NorbeRaElement;

public class DefinesRelativeView extends DefinesView {

    /**
     * true gives WRAP_CONTENT and false gives MATCH_PARENT for the size of the built layout.
     */
    boolean widthWrap = true;
    boolean heightWrap = true;

    public void SetWidthWrap(boolean widthWrap) {this.widthWrap = widthWrap;}
    public void SetHeightWrap(boolean heightWrap) {this.heightWrap = heightWrap;}

    public DefinesRelativeView(NorbeRaElement el) {
        super(el);
    }

    public DefinesRelativeView() {
        super();
    }

    public void AddView(View v, ViewGroup.LayoutParams params) {
        if (params != null) {
            ((RelativeLayout)view).addView(v, params);
        } else {
            ((RelativeLayout)view).addView(v);
        }
    }

    public void RemoveViews() {
        ((RelativeLayout)view).removeAllViews();
    }

    public View GetLayout() {
        return view;
    }

    /**
     * The Context is not used. A null view is rejected with false; any other view is queued for
     * the next BuildView.
     */
    public boolean AddDefinesView(DefinesView v, Context c) {
        if (v != null) {
            list.add(v);
            return true;
        }
        return false;
    }

    public View BuildView(Context ctx) {
        view = new RelativeLayout(ctx);
        ((RelativeLayout)view).setBackgroundColor(bgColor);

        // -2 is WRAP_CONTENT and -1 is MATCH_PARENT; for example, widthWrap false and heightWrap
        // true gives (-1, -2).
        int w = -2;
        if (!widthWrap) {
            w = -1;
        }
        int h = -2;
        if (!heightWrap) {
            h = -1;
        }

        ((RelativeLayout)view).setLayoutParams(new RelativeLayout.LayoutParams(w, h));

        int i;
        int l = list.size();
        for (i=0; i<l; i++) {

            // Children are added without layout params, so each takes the RelativeLayout defaults.
            View v = list.get(i).BuildView(ctx);

            ((RelativeLayout)view).addView(v);
        }

        return view;
    }

}
