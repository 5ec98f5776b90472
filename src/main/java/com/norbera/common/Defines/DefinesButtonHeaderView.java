/*
 * Builds a fixed-height header banner: a colored bar with one line of bold white title text, and a
 * row of image buttons laid over its end side. The constructor takes the one click listener that
 * every button shares. SetText and SetImageArray fill in the title and the button lists, and
 * BuildView reads them only when it runs, so both setters must be called before it. Each button
 * gets its matching tag string as both its tag and its text, so the shared listener can tell the
 * buttons apart by tag.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

import java.util.ArrayList;

public class DefinesButtonHeaderView extends DefinesView
{
    //Member variables
    View.OnClickListener handler = null;
    String txt = "";
    /**
     * Runs parallel to tagArray: entry i names the background of button i, and tagArray entry i
     * becomes that button's tag and text.
     */
    ArrayList<String> imgArray = new ArrayList<String>();
    ArrayList<String> tagArray = new ArrayList<String>();

    //Constructor
    public DefinesButtonHeaderView(View.OnClickListener l)
    {
        //Save variables
        handler = l;
    }
    
    public void SetText(String t)
    {
        //Save variable
        txt = t;
    }

    /**
     * Keeps the caller's lists as they are, not copies, so later changes to them show up in the
     * next BuildView. tags needs at least as many entries as images, because BuildView reads both
     * lists at each index. An empty images list gives a header with no buttons.
     */
    public void SetImageArray(ArrayList<String> images, ArrayList<String> tags)
    {
        imgArray = images;
        tagArray = tags;
    }

    public View BuildView(Context context)
    {
        //Create RelativeLayout
        RelativeLayout rl = new RelativeLayout(context);
        // The same height is used for the outer layout and both rows so the title bar and the
        // button row line up exactly.
        int h = EPUtility.DP(65);
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));

        //Create LinearLayout for banner
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        ll.setGravity(Gravity.START);

        LinearLayout buttonLL = new LinearLayout(context);
        buttonLL.setOrientation(LinearLayout.HORIZONTAL);
        buttonLL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        buttonLL.setGravity(Gravity.END);

        //Set banner color
        ll.setBackgroundColor(App.data().defines().BANNER_COLOR);

        //Create LinearLayout for title
        LinearLayout titleLL = new LinearLayout(context);
        titleLL.setOrientation(LinearLayout.VERTICAL);
        titleLL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleLL.setGravity(Gravity.START);

        //Create TextView for text
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        tv.setText(txt);
        tv.setLines(1);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        // These padding values are raw pixels, while the text size above is in dip.
        tv.setPaddingRelative(20, 2, 15, 2);

        //Add views to parent
        titleLL.addView(tv);
        ll.addView(titleLL);

        // One button per image, each wrapped in its own vertical layout so it stays centered
        // vertically in the bar.
        for(int i=0; i< imgArray.size();i++)
        {
            LinearLayout linearBtn = new LinearLayout(context);
            linearBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            linearBtn.setPaddingRelative(5,2,5,2);
            linearBtn.setOrientation(LinearLayout.VERTICAL);
            linearBtn.setGravity(Gravity.CENTER_VERTICAL);

            Button aButton = new Button(context);
            aButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The background resource id is looked up from the image name through FilesUtil.
            aButton.setBackgroundResource(FilesUtil.getLayoutResource(imgArray.get(i), context));
            aButton.setTag(tagArray.get(i));
            aButton.setText(tagArray.get(i));
            aButton.setGravity(Gravity.CENTER);
            aButton.setOnClickListener(handler);

            linearBtn.addView(aButton);
            buttonLL.addView(linearBtn);
        }
        //Add views to parent
        rl.addView(ll);
        // The RelativeLayout has no positioning rules, so both rows sit at its top-left and
        // overlap. buttonLL is added last so it draws over the colored banner, and its END gravity
        // pushes the buttons to the side away from the title.
        rl.addView(buttonLL);

        return rl;
    }
}
