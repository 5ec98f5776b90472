/*
 * Builds a header bar in the banner color with a single-line bold title at the start and two
 * buttons at the end, tagged "results:done" and "results:cancel". Both buttons share the click
 * listener given to the constructor, which tells them apart by their tags. SetText stores the
 * title and, once BuildView has created the title view, updates it too, so it can be called before
 * or after building.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.R;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesTitleDoneCancelHeaderView extends DefinesView
{

    ImageButton iv2 = null;
    int height = 0;

    String title = "";
    String tagName = "results:filter";
    /**
     * The non-empty default makes BuildView start-align the title column; an empty value would
     * center it.
     */
    String buttonImg = "button_filterxml";

    View.OnClickListener handler = null;

    /**
     * Null until BuildView runs; SetText checks it, and a title set earlier is applied when the
     * view is built.
     */
    TextView tv = null;

    public DefinesTitleDoneCancelHeaderView(Context context, View.OnClickListener handler)
    {
        this.handler = handler;
    }

    public void SetText(String title)
    {
        this.title = title;
        if (tv != null)
        {
            tv.setText(title);
        }
    }

    /**
     * Each call creates a new tree: a relative layout holding the title column and then a
     * full-width row. Because the row is added second it draws on top, and its end gravity pushes
     * the done and cancel buttons to the end edge, done before cancel. Both are 60 dp tall and
     * overlap from the top-left corner.
     */
    @Override
    public View BuildView(Context context)
    {

        // Also stored in the height field; used as the height of both the button row and the title
        // column.
        height = EPUtility.DP(60);
        int pad = EPUtility.DP(10);

        int w = context.getResources().getDisplayMetrics().widthPixels;

        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.HORIZONTAL);
        lay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        lay.setGravity(Gravity.END);
        lay.setHorizontalFadingEdgeEnabled(true);

        Defines defines = App.data().defines();
        // The banner color fills the background and also picks black or white title text for
        // contrast.
        int backgroundColor = defines.BANNER_COLOR;

        rl.setBackgroundColor(backgroundColor);
        final ImageView tv1 = new ImageView(context);
        tv1.setBackgroundColor(Color.TRANSPARENT);

        // Each button has a fixed tag for the listener and a localized label, and sits in a
        // full-height wrapper padded 10 dp on both sides that centers it vertically.
        Button btn = new Button(context);
        btn.setTag("results:done");
        btn.setText(EPLocal.getString(26));
        btn.setBackgroundResource(R.layout.shape_button);
        btn.setGravity(Gravity.CENTER);
        btn.setOnClickListener(handler);


        LinearLayout btnLayout = new LinearLayout(context);
        btnLayout.setPaddingRelative(pad, 0, pad, 0);
        btnLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        btnLayout.setGravity(Gravity.CENTER_VERTICAL);
        btnLayout.addView(btn);

        Button btn2 = new Button(context);
        btn2.setTag("results:cancel");
        btn2.setText(EPLocal.getString(13));
        btn2.setBackgroundResource(FilesUtil.getLayoutResource("shape_button", context));
        btn2.setGravity(Gravity.CENTER);
        btn2.setOnClickListener(handler);


        LinearLayout btnLayout2 = new LinearLayout(context);
        btnLayout2.setPaddingRelative(pad, 0, pad, 0);
        btnLayout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        btnLayout2.setGravity(Gravity.CENTER_VERTICAL);
        btnLayout2.addView(btn2);


        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));


        if (!buttonImg.equals(""))
        {
            titleLayout.setGravity(Gravity.START);
        }
        else titleLayout.setGravity(Gravity.CENTER);

        tv = new TextView(context);
        tv.setMaxWidth(EPUtility.DP(w - 60));
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        tv.setText(title);
        tv.setLines(1);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setBackgroundColor(Color.TRANSPARENT);


        if (EPUtility.ColorIsLight(backgroundColor))
            tv.setTextColor(Color.BLACK);
        else
            tv.setTextColor(Color.WHITE);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tv.setTypeface(Typeface.DEFAULT_BOLD);

        // The 20 dp start padding keeps the title off the start edge, and the small top and bottom
        // padding keeps it inside the bar.
        tv.setPaddingRelative(EPUtility.DP(20), EPUtility.DP(2), EPUtility.DP(5), EPUtility.DP(2));
        titleLayout.addView(tv);

        lay.addView(btnLayout);
        lay.addView(btnLayout2);
        rl.addView(titleLayout);
        rl.addView(lay);

        return rl;
    }
}
