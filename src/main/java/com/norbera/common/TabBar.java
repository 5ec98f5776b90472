/*
 * A horizontal tab strip that places its tabs by hand as equal-width cells and marks the selected
 * one with a colored bar at the bottom. Initialize adds the highlight bar and a black bottom
 * border. AddTab appends icon-and-title cells, and each cell's list index is also its view tag. A
 * tap or a setTab call stores the new index and asks for a new layout, so onLayout moves the
 * highlight, then notifies the TabBarHandler.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

import java.util.ArrayList;

public class TabBar extends LinearLayout implements View.OnClickListener {

    protected TabBarHandler handler = null;
    protected Context context;
    /**
     * Tab cells in the order they were added; a cell's position here equals the Integer tag it
     * gets in AddTab.
     */
    protected ArrayList<LinearLayout> tabs = new ArrayList<LinearLayout>();
    protected View highlightView = null;
    protected View bottomBorder = null;
    protected int curSelectedTab = 0;

    protected int tabGap = EPUtility.DP(5);

    protected int tabHeight = EPUtility.DP(38);
    protected int tabBarHeight = EPUtility.DP(50);

    protected int highlightHeight = EPUtility.DP(5);

    public TabBar(Context context, TabBarHandler tabBarHandler){
        super(context);
        this.context = context;
        handler = tabBarHandler;
    }

    /**
     * Returns the fixed design height of the bar, not the height the view was measured or laid out
     * with.
     */
    public int GetHeight() {
        return tabBarHeight;
    }

    /**
     * Must run before the first layout pass, because onLayout positions both views created here.
     */
    public void Initialize() {

        highlightView  = new View(context);
        highlightView.setBackgroundColor(App.data().defines().BANNER_COLOR);
        addView(highlightView);

        bottomBorder = new View(context);
        bottomBorder.setBackgroundColor(Color.BLACK);
        addView(bottomBorder);

    }

    public void AddTab(String title, String icon, int tabIconSize){
        // create the tab layout
        LinearLayout tab = new LinearLayout(context);
        // This width only guides measurement; onLayout later sets each cell's final bounds itself.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(tabHeight*4, tabHeight);
        tab.setLayoutParams(llp);
        tab.setOrientation(LinearLayout.HORIZONTAL);
        tab.setBackgroundColor(Color.TRANSPARENT);
        tab.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        tab.setOnClickListener(this);
        // The tag is the index this tab will have in tabs, and onClick reads it back.
        tab.setTag(tabs.size());

        ImageView iconImageView = new ImageView(context);
        LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(EPUtility.DP(tabIconSize), EPUtility.DP(tabIconSize));
        iconImageView.setLayoutParams(iconLP);
        tab.addView(iconImageView);

        // Without an icon name, the empty ImageView still takes up its tabIconSize square before
        // the title.
        if (icon != null && icon.length() > 0) {
            iconImageView.setImageResource(FilesUtil.getDrawableResource(icon));
            iconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setPaddingRelative(15,0,0,0);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

        // truncate the title to at most eight characters
        textView.setText(EPUtility.TruncateString(title,8,true));
        LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textLP);

        tab.addView(textView);

        // add layout to tabs
        tabs.add(tab);

        addView(tab);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The superclass pass runs first, and the code below then overrides where it put the
        // children.
        super.onLayout(changed, l, t, r, b);

        int vw = r - l;
        int vh = b - t;

        // Leaves one gap between each pair of tabs and one at each outer edge; e.g. 400 px, 3 tabs
        // and a 10 px gap give 360, so tabs are 120 px at 10-130, 140-260 and 270-390.
        int totalWidth = (vw-((tabs.size()-1)*tabGap)-(tabGap*2));

        int tabWidth = (totalWidth) / tabs.size();

        int t2 = (vh-tabHeight)/2;

        for (int ndx=1; ndx<=tabs.size(); ndx++) {

            int l2 = tabGap + (tabWidth + tabGap) * (ndx-1);

            LinearLayout tab = tabs.get(ndx-1);

            int r2 = l2 + tabWidth;

            tab.layout(l2, t2, r2, t2 + tabHeight);

            if ((ndx-1) == curSelectedTab) {
                // draw highlight
                highlightView.layout(l2, vh - highlightHeight, r2, vh);
            }
        }

        // A one-pixel line across the full width on the bottom row, which the highlight also
        // covers under the selected tab.
        bottomBorder.layout(0, vh - 1, vw, vh);
    }



    @Override
    public void onClick(View v) {
        setTab((Integer)v.getTag());
    }

    /**
     * Notifies the handler even when newTab equals the current selection.
     */
    public void setTab(int newTab) {
        curSelectedTab = newTab;
        requestLayout();

        if (handler != null)
            handler.SetActiveTab(curSelectedTab);
    }

    public interface TabBarHandler {
        void SetActiveTab(int tab);
    }
}
