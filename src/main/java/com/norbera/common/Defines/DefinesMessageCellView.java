/*
 * Builds a fixed 80dp list cell showing an icon, a one-line title and a two-line message, both
 * parsed as HTML and ellipsized at the end. SetTitle and SetMessage must run before BuildView,
 * which reads the stored strings once. Subclasses customize the cell through overridable hooks:
 * GetCellBackground names the icon bitmap, and DetailButton may supply a view placed at the end of
 * the row.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesMessageCellView extends DefinesView
{
	String	title = "";
	String	msgStr = "";
	
	ImageView iv = null;
	TextView titleTv = null;
	TextView tv = null;
	LinearLayout detailLayout = null;
	ImageView detailIv = null;
	
	/**
	 * Trims surrounding whitespace; a null argument throws.
	 */
	public void SetTitle(String s)
	{
		title = s.trim();
	}
	public void SetMessage(String m)
	{
		msgStr = m.trim();
	}
	public View BuildView(Context c)
    {
		int iFontColor = Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR);
		Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR);
		
    	RelativeLayout layout = new RelativeLayout(c);
		// AbsListView.LayoutParams lets the cell be returned as a list item, with its height fixed
		// at 80dp.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, EPUtility.DP(80));
		layout.setLayoutParams(lp);
    	LinearLayout frontLayout = new LinearLayout(c);
    	frontLayout.setBackgroundColor(Color.TRANSPARENT);
    	frontLayout.setGravity(Gravity.START);
    	layout.addView(frontLayout);
    	
    	LinearLayout row1Layout = new LinearLayout(c);
    	row1Layout.setOrientation(LinearLayout.HORIZONTAL);
    	row1Layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	frontLayout.addView(row1Layout);
    	iv = new ImageView(c);
		iv.setPaddingRelative(EPUtility.DP(10),EPUtility.DP(10),EPUtility.DP(10),EPUtility.DP(10));
		// The icon bitmap is loaded by the name GetCellBackground returns, so a subclass changes
		// the icon by overriding that method.
		Bitmap map = FilesUtil.getBitmap(GetCellBackground());
		iv.setImageBitmap(map);
    	row1Layout.addView(iv);
    	LinearLayout row2Layout = new LinearLayout(c);
    	row2Layout.setOrientation(LinearLayout.VERTICAL);
    	row1Layout.addView(row2Layout);
    	
    	titleTv = new TextView(c);
    	titleTv.setGravity(Gravity.CENTER_VERTICAL);
    	titleTv.setLines(1);
    	titleTv.setBackgroundColor(Color.TRANSPARENT);
    	titleTv.setTextColor(iFontColor);
    	titleTv.setTextSize(16);
    	titleTv.setPaddingRelative(EPUtility.DP(2), EPUtility.DP(10), EPUtility.DP(10), 0);
    	titleTv.setEllipsize(TextUtils.TruncateAt.END);
	    titleTv.setText(Html.fromHtml(title));
    	row2Layout.addView(titleTv);

        tv = new TextView(c);
    	tv.setGravity(Gravity.CENTER_VERTICAL);
    	tv.setBackgroundColor(Color.TRANSPARENT);
    	tv.setLines(2);
    	tv.setPaddingRelative(0, EPUtility.DP(5), EPUtility.DP(10), EPUtility.DP(5));
    	tv.setEllipsize(TextUtils.TruncateAt.END);
	    tv.setText(Html.fromHtml(msgStr));
    	row2Layout.addView(tv);

    	// The detail layout is a second child of the RelativeLayout, drawn over the content; it
    	// fills the cell and aligns its child to the end, vertically centred.
    	detailLayout = new LinearLayout(c);
    	detailLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    	LinearLayout.LayoutParams detailLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    	detailLayout.setLayoutParams(detailLp);
    	layout.addView(detailLayout);
    	detailIv = DetailButton(c);
    	// When a detail view exists, the row gets 10dp end padding so its text does not run up
    	// against the edge.
    	if (detailIv != null)
    	{
	    	detailLayout.addView(detailIv);
	    	row1Layout.setPaddingRelative(0, 0, EPUtility.DP(10), 0);
    	}
    	return layout;
    }

    /**
     * Returns null here, so the base cell has no detail view; subclasses override it to return one
     * with its own click action.
     */
    public ImageView DetailButton(Context c)
    {
    	return null;	//we need to override this to set the action on click
    }
    protected String GetCellBackground()
    {
    	return "bg_cell_info";
    }
    /**
     * The base width of 0 matches the absent detail view; BuildView does not read it.
     */
    public int DetailButtonWidth()
    {
    	return 0;
    }
}
