/*
 * Builds a single button with a fixed text and tag that calls the given listener when clicked.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class DefinesButtonView extends DefinesView
{
	//Member variables
	String text = "";
	String tagName = "";
	View.OnClickListener handler;

	//Constructor
	public DefinesButtonView(String t, String tag, View.OnClickListener l)
	{
		//Save variables
		text = t;
		tagName = tag;
		handler = l;
	}

	public View BuildView(Context context)
	{
		//Create Button
		Button b = new Button(context);
		// Weight 1 makes buttons in the same horizontal LinearLayout split the spare width
		// equally; these params only take effect under a LinearLayout parent.
		b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		b.setText(text);
		b.setTag(tagName);
		b.setOnClickListener(handler);
		
		return b;
	}
}
