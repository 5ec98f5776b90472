/*
 * Builds a list-row style entry: a one-pixel black divider above a row that holds a fixed-size
 * icon and a column with a bold white title over a lighter single-line subtitle. The setters only
 * store strings, which are read when BuildView runs.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.Toast;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesIconWithTitleAndSub extends DefinesView {

	String title = "";
	String subtitle = "";
	String icon = "";


	public void SetTitle(String t) {
		title = t;
	}

	public void SetSubTitle(String t) {
		subtitle = t;
	}

	public void SetIcon(String i) {
		icon = i;
	}

	@Override
	public View BuildView(Context context) {
		
        LinearLayout container = new LinearLayout(context);

        // The outer vertical container spans the parent's width, so the divider line also
        // stretches edge to edge.
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(vlp);

        View blackLine = new View(context);
        // The height of 1 is in pixels, not dp, so the line stays one pixel thick at any screen
        // density.
        blackLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        blackLine.setBackgroundColor(Color.BLACK);
        container.addView(blackLine);

        LinearLayout holder = new LinearLayout(context);
        holder.setOrientation(LinearLayout.HORIZONTAL);
        holder.setGravity(Gravity.CENTER_VERTICAL);

        ImageView img = new ImageView(context);
        
        img.setPaddingRelative(10, 10, 10, 10);
		// Fixed 65 by 65 pixel box; with 10 pixels of padding on each side, the drawable itself
		// gets 45 by 45.
		img.setLayoutParams(new ViewGroup.LayoutParams(65, 65));
		
		// Same lookup as DefinesIconWithTitle: a "/" selects an asset path, otherwise a drawable
		// resource name is used, and a failed lookup shows a toast and leaves the image empty.
		if (icon.contains("/")) {
	        Bitmap b = EPUtility.CreateBitmapFromAssets(icon);
	        if (b != null)
	        	img.setImageBitmap(b);
	        else {
	        	Toast.makeText(context, "Asset Error, unable to find asset: " + icon, Toast.LENGTH_SHORT).show();
	        }
		}
		else {
	        int resourceID = FilesUtil.getResourceByName(icon, "drawable", context);
	        if (resourceID != 0)
	        	img.setImageResource(resourceID);
	        else {
	        	Toast.makeText(context, "Resource Error, unable to find resource: " + icon, Toast.LENGTH_SHORT).show();
	        }
		}
		
		holder.addView(img);

        LinearLayout textHolder = new LinearLayout(context);
        textHolder.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(holder.getContext());
        // Text colors are fixed here and do not follow fgColor from the base class.
        textView.setTextColor(Color.WHITE);
        textView.setPaddingRelative(5, 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(title);
        textView.setLines(1);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        
        textHolder.addView(textView);		

        TextView subView = new TextView(holder.getContext());
        subView.setTextColor(Color.parseColor("#EEEEEE"));
        subView.setPaddingRelative(5, 0, 0, 0);
        subView.setGravity(Gravity.CENTER_VERTICAL);
        subView.setText(subtitle);
        subView.setLines(1);
        subView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subView.setEllipsize(TextUtils.TruncateAt.END);
        
        textHolder.addView(subView);		
        
        holder.addView(textHolder);		

        // Only the row gets bgColor; the container stays unpainted, so the black divider remains
        // visible above it.
        holder.setBackgroundColor(bgColor);
		
        container.addView(holder);		

        return container;
	}
}
