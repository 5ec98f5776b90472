/*
 * Builds rows for a simple list from two lists read at the same positions: display names and icon
 * references. Each row is a new horizontal LinearLayout holding an optional icon followed by a
 * two-line label that ends in an ellipsis. An icon reference containing "/" is loaded from assets,
 * and any other is looked up as a drawable name. An icon that cannot be found shows a short toast
 * instead.
 */
package com.norbera.common.Adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

import java.util.List;

public class MoreAdapter extends BaseAdapter
{
	/**
	 * The url list needs an entry for each name, because getView reads both lists at the same
	 * position and getCount follows the name list. An empty string there means no icon.
	 */
	public			MoreAdapter(List<String> nList, List<String> uList)
	{
		super();
		mNameList = nList;
		mUrlList = uList;
	}

	@Override
	public View		getView(int i, View v, ViewGroup parent)
	{
		// An 8 dp padding and a 50 dp square icon size are passed through EPUtility.DP before use.
		int spacing = 8;

		spacing = EPUtility.DP(spacing);
		int h = EPUtility.DP(50);

		// A new row is built on every call; the recycled view is ignored.
		LinearLayout ll = new LinearLayout(parent.getContext());
		ll.setBackgroundColor(Color.TRANSPARENT);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		
        String text = mNameList.get(i);
		String icon = mUrlList.get(i);
		
        // An empty icon reference gives a text-only row.
        if(icon.length() > 0)
        {
    		ImageView iv = new ImageView(ll.getContext());
        	iv.setPaddingRelative(spacing,spacing,spacing,spacing);
    		iv.setLayoutParams(new ViewGroup.LayoutParams(h,h));
    		iv.setAlpha(80);

    		//	a path is loaded from the assets, anything else is a drawable name
    		if(icon.contains("/"))
    		{
    			Bitmap bmp = EPUtility.CreateBitmapFromAssets(icon);
    			if(bmp != null) iv.setImageBitmap(bmp);
    			else{
    				Toast.makeText(parent.getContext(), "Asset Error, unable to find asset: " + icon, Toast.LENGTH_SHORT).show();
    			}
    		}
    		else
    		{
    			int resId = FilesUtil.getResourceByName(icon, "drawable", parent.getContext());
    			if(resId != 0) iv.setImageResource(resId);    			
    			else{
    				Toast.makeText(parent.getContext(), "Resource Error, unable to find resource: " + icon, Toast.LENGTH_SHORT).show();
    			}
    		}

    		ll.addView(iv);
        }

		TextView tv = new TextView(ll.getContext());
		tv.setBackgroundColor(Color.TRANSPARENT);
		tv.setTextColor(Color.DKGRAY);
		tv.setPaddingRelative(spacing,spacing,spacing,spacing);
		tv.setMinHeight(64);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setText(text);
		
		// Two lines with an end ellipsis keep long names from growing the row.
		tv.setLines(2);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tv.setEllipsize(TextUtils.TruncateAt.END);
    	tv.setMinimumHeight(70);
    	ll.addView(tv);
		
		return ll;
	}

	@Override
	public int			getCount()
	{
		return mNameList.size();
	}

	@Override
	public Object		getItem(int pos)
	{
		return mNameList.get(pos);
	}

	@Override
	public long			getItemId(int pos)
	{
		return pos;
	}

	//	- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	//	- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -	
	//	- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		private List<String> 		mNameList;
		/**
		 * Read at the same positions as the name list: each entry is an asset path, a drawable
		 * name, or an empty string.
		 */
		private List<String> 	mUrlList;
}
