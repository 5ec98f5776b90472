/*
 * Builds a single row with an icon followed by a one-line title, using the foreground and
 * background colors held by the DefinesView base. The setters only store values, so they must be
 * called before BuildView for the row to reflect them.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Bitmap;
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

public class DefinesIconWithTitle extends DefinesView {
	
	String title = "";
	String icon = "";

	/**
	 * -1 means no alpha is applied; BuildView applies only values from 0 to 255.
	 */
	int alpha = -1;
	/**
	 * Used as both the icon's minimum width and its square layout size; for example, 30 gives a 30
	 * by 30 pixel box.
	 */
	int width = 30;

	public void SetTitle(String t) {
		title = t;
	}

	public void SetIcon(String i) {
		icon = i;
	}

	public void SetAlpha(int a) {
		alpha = a;
	}

	public void SetWidth(int w) {
		width = w;
	}


	@Override
	public View BuildView(Context context) {
		
        LinearLayout holder = new LinearLayout(context);
        holder.setOrientation(LinearLayout.HORIZONTAL);
        holder.setGravity(Gravity.CENTER_VERTICAL);

        ImageView img = new ImageView(context);
        
        img.setMinimumWidth(width);
        img.setPaddingRelative(10, 5, 10, 5);
        
        ViewGroup.LayoutParams vglp = new ViewGroup.LayoutParams(width, width);
		img.setLayoutParams(vglp);

		if (alpha >= 0 && alpha <= 255) 
			img.setAlpha(alpha);

		// A string containing "/" is treated as an asset path, otherwise as a drawable resource
		// name; if either lookup fails, a short toast names the icon and the image stays empty.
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

        TextView textView = new TextView(holder.getContext());
        // The wide end padding keeps space between the ellipsized title and the row's end.
        textView.setPaddingRelative(5, 0, EPUtility.DP(50), 0);
        textView.setTextColor(fgColor);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(title);
        textView.setLines(1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        
        holder.addView(textView);		

        holder.setBackgroundColor(bgColor);
		
        return holder;
	}
}
