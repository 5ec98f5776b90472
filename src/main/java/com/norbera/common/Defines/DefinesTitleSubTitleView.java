/*
 * Builds a two-line header: a vertical LinearLayout holding a bold 14dp title over a 12dp
 * subtitle. Both lines are single-line and cut with an ellipsis at the end. The setters only store
 * values, so they must be called before BuildView to take effect.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Utils.EPUtility;

public class DefinesTitleSubTitleView extends DefinesView {
    String title = "";
    String subTitle = "";
    int    subtitleColor = Color.BLACK;
    /**
     * Zero means no explicit size; any other value becomes the container's height in raw pixels,
     * not converted with DP.
     */
    int    height = 0;

    public void SetTitle( String title )
    {
        this.title = title;
    }

    public void SetSubTitle( String subTitle )
    {
        this.subTitle = subTitle;
    }

    public void SetSubtitleColor( int subtitleColor )
    {
        this.subtitleColor = subtitleColor;
    }

    public void SetHeight( int height )
    {
        this.height = height;
    }

    @Override
    public View BuildView( Context ctx )
    {
        // The three paddings are shared by both lines. Title padding is start 10dp, top 10dp, end
        // 30dp, bottom 5dp. Subtitle padding is start 10dp, top 5dp, end 30dp, bottom 10dp, so the
        // gap between the lines is 5 + 5 = 10dp.
        int left = EPUtility.DP(10);
        int top = EPUtility.DP(5);
        int right = EPUtility.DP(30);
        LinearLayout ll = new LinearLayout(ctx);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPaddingRelative(0, 0, EPUtility.DP(10), 0);

        // Without this the container keeps whatever layout params its parent gives it.
        if( height != 0 )
        {
            ll.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, height ));
        }

        TextView tvTitle = new TextView(ctx);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setPaddingRelative( left, left, right, top );
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setText(title);
        tvTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        // Long titles stay on one line and end in "…" instead of pushing the subtitle down.
        tvTitle.setSingleLine();
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvSubTitle = new TextView(ctx);
        tvSubTitle.setTextColor( subtitleColor );
        tvSubTitle.setPaddingRelative( left, top, right, left );
        tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tvSubTitle.setText(subTitle);
        tvSubTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        tvSubTitle.setSingleLine();
        tvSubTitle.setEllipsize(TextUtils.TruncateAt.END);
        // The subtitle takes MATCH_PARENT height, so with a fixed container height it fills
        // whatever space the title leaves.
        tvSubTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ll.addView(tvTitle);
        ll.addView(tvSubTitle);

        return ll;
    }
}
