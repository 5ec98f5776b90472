/*
 * Builds and refreshes a banner-coloured bar with an icon, a center text, and a stacked title and
 * text, all drawn from a handler. BuildView creates the views once and fills them. UpdateActionBar
 * later re-reads the handler and hides any text view whose string is empty. A click anywhere on
 * the bar goes to the handler. The constructor's SetHidden call has no effect because the layout
 * does not exist yet, so visibility is first applied in BuildView.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesActionBarView extends DefinesView implements View.OnClickListener
{
    /**
     * Callback that supplies all content; the text getters must not return null because their
     * length is checked, and the height is given in dp.
     */
    public interface DefinesActionBarViewHandler
    {
        public void onActionBarClick();
        public String getActionBarIcon();
        public String getActionBarTitleText();
        public String getActionBarText();
        public String getActionBarCenterText();
        public boolean isActionBarHidden();
        public int getActionBarHeight();
    }

    /**
     * The views below stay null until the first BuildView and are reused on later calls.
     */
    private DefinesActionBarViewHandler handler;
    private LinearLayout actionBarLayout;
    private LinearLayout horLayout;
    private LinearLayout vertLayout;
    private DefinesActionBarIconView iconIv;
    private TextView ttl;
    private TextView tv;
    private TextView cntr;
    /**
     * These hold the last values read by BuildView; UpdateActionBar does not refresh them.
     */
    private String iconImg;
    private String ttlmsg;
    private String msg;
    private String cntrmsg;

    public DefinesActionBarView(DefinesActionBarViewHandler handler)
    {
        super();
        this.handler = handler;
        this.SetHidden(handler.isActionBarHidden());
    }

    /**
     * Does nothing before BuildView. GONE removes the bar from the layout instead of leaving blank
     * space.
     */
    public void SetHidden(boolean hide)
    {
        if(actionBarLayout != null)
        {
            if(hide)
            {
                actionBarLayout.setVisibility(View.GONE);
            }
            else
            {
                actionBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Re-reads all content from the handler. While the bar is hidden, the views keep their old
     * content until a later call finds it visible.
     */
    public void UpdateActionBar()
    {
        boolean hiddenValue = handler.isActionBarHidden();
        this.SetHidden(hiddenValue);

        if(!hiddenValue) // Only update if the views are visible
        {
            if (ttl != null)
            {
                String newTitleText = handler.getActionBarTitleText();
                    // An empty title is hidden so it takes no space in the column; the text and
                    // center text below follow the same rule.
                    if(newTitleText.length() == 0)
                    {
                        ttl.setVisibility(View.GONE);
                    }
                    else
                    {
                        ttl.setVisibility(View.VISIBLE);
                    }
                    ttl.setText(newTitleText);
            }

            if (tv != null)
            {
                String newActionBarText = handler.getActionBarText();
                if(newActionBarText.length() == 0)
                {
                    tv.setVisibility(View.GONE);
                }
                else
                {
                    tv.setVisibility(View.VISIBLE);
                }
                tv.setText(newActionBarText);
            }
            if (cntr != null)
            {
                String newActionBarCenterText = handler.getActionBarCenterText();
                if(newActionBarCenterText.length() == 0)
                {
                    cntr.setVisibility(View.GONE);
                }
                else
                {
                    cntr.setVisibility(View.VISIBLE);
                }
                cntr.setText(newActionBarCenterText);
            }

            if(iconIv != null)
            {
                String newIconImg = handler.getActionBarIcon();
                // FilesUtil turns the icon name into a drawable resource id.
                iconIv.setImageResource(FilesUtil.getDrawableResource(newIconImg));
            }
            if(horLayout != null)
            {
                // Only the inner row's height changes here; the outer layout keeps the height set
                // in BuildView.
                horLayout.getLayoutParams().height = EPUtility.DP(handler.getActionBarHeight());
            }
        }
    }

    @Override
    public View BuildView(Context context)
    {
        // Views are created only on the first call; later calls skip ahead to refreshing content
        // and size.
        if(actionBarLayout == null)
        {
            actionBarLayout = new LinearLayout(context);
            actionBarLayout.setOrientation(LinearLayout.VERTICAL);
            actionBarLayout.setOnClickListener(this);
            // This Horizontal linear layout is what all three of the views
            // will be nested into
            horLayout = new LinearLayout(context);

            // The row gets 10 dp of start and end padding and 2 dp of top and bottom padding.
            horLayout.setPaddingRelative(EPUtility.DP(10),
                 EPUtility.DP(2),
                 EPUtility.DP(10),
                 EPUtility.DP(2));
            horLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            horLayout.setGravity(Gravity.CENTER_VERTICAL);
            actionBarLayout.addView(horLayout);
            vertLayout = new LinearLayout(context);
            vertLayout.setOrientation(LinearLayout.VERTICAL);
            vertLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            int bannerColor = App.data().defines().BANNER_COLOR;
            actionBarLayout.setBackgroundColor(bannerColor);

            // Font shared by all of the text views
            String fontFamily = "sans-serif-light";

            // Nest an image view within the left side of the layout
            iconIv = new DefinesActionBarIconView(context);
            // The white colour filter tints every icon white, whatever its own colours.
            iconIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconIv.setColorFilter(Color.parseColor("#FFFFFF"));
            // The view starts at 20 dp square, but DefinesActionBarIconView's onMeasure sets its
            // width from the available height times the drawable's width-to-height ratio.
            int iconDimens = EPUtility.DP(20);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconDimens, iconDimens);
            iconIv.setLayoutParams(params);
            horLayout.addView(iconIv);

            // Vertically nest two TextViews within the center of the horizontal linear layout
            // The top text view will be a header style textview for a title
            // The bottom textview will be an ordinary one line text view
            ttl = new TextView(context);
            ttl.setGravity(Gravity.START);
            ttl.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
            ttl.setTextColor(Color.parseColor("#FFFFFF"));
            ttl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            ttl.setPaddingRelative(EPUtility.DP(10), 0, 0, 0);
            ttl.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
            ttl.setSingleLine(true);
            ttl.setEllipsize(TextUtils.TruncateAt.END);
            ttl.setMaxLines(1);
            ttl.setHorizontallyScrolling(true);
            vertLayout.addView(ttl);
            tv = new TextView(context);
            tv.setGravity(Gravity.START);
            tv.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
            tv.setTextColor(Color.parseColor("#FFFFFF"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            tv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
            tv.setPaddingRelative(EPUtility.DP(10), 0, 0, 0);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setMaxLines(1);
            tv.setHorizontallyScrolling(true);
            vertLayout.addView(tv);
            cntr = new TextView(context);
            cntr.setGravity(Gravity.START);
            cntr.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
            cntr.setTextColor(Color.parseColor("#FFFFFF"));
            cntr.setPaddingRelative(EPUtility.DP(10), 0, 0, 0);
            cntr.setSingleLine(true);
            cntr.setEllipsize(TextUtils.TruncateAt.END);
            cntr.setMaxLines(1);
            cntr.setHorizontallyScrolling(true);
            // Child order in the row is icon, then center text, then the title and text column.
            horLayout.addView(cntr);
            horLayout.addView(vertLayout);
        }

        // Each call re-applies the hidden state and the height from the handler.
        boolean setHidden = handler.isActionBarHidden();
        this.SetHidden(setHidden);

        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, EPUtility.DP(handler.getActionBarHeight()));
        actionBarLayout.setLayoutParams(p);

        iconImg = handler.getActionBarIcon();
        iconIv.setImageResource(FilesUtil.getDrawableResource(iconImg));

        ttlmsg = handler.getActionBarTitleText();
        ttl.setText(ttlmsg);

        msg = handler.getActionBarText();
        tv.setText(msg);

        // Only the lower text view is hidden here when empty; the title and center text stay
        // visible until UpdateActionBar checks them.
        if (msg.isEmpty()) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }

        cntrmsg = handler.getActionBarCenterText();
        cntr.setText(cntrmsg);

        return(actionBarLayout);
    }

    @Override
    public void onClick(View view)
    {
        // Forwards every click on the bar to the handler.
        if (handler != null)
            handler.onActionBarClick();
    }
}
