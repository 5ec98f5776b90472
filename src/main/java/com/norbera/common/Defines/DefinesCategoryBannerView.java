/*
 * Sets up a category banner as a text view with trimmed, size-13, start-aligned, non-bold text on
 * a gradient. The text color is parsed from a color string, and the background is white unless one
 * of the other constructors replaces it.
 */
package com.norbera.common.Defines;

import android.graphics.Color;
import android.view.Gravity;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

//Category Banner that is a text view
public class DefinesCategoryBannerView extends DefinesTextView
{
	//TAG
	private static final String TAG = "DefinesCategoryBannerView";

	/**
	 * aText must not be null, since it is trimmed before anything else runs.
	 */
	public DefinesCategoryBannerView(String aText, String aTextColor)
	{
		//Save variables
		SetText(aText.trim());
		SetTextSize(13);
		SetGravity(Gravity.START);
		int paddingTopBottom = EPUtility.DP(5);
		setPaddingRelative(EPUtility.DP(16), paddingTopBottom, 0, paddingTopBottom);
		SetGradient(true);
		SetBold(false);
		int aTextcolor;
		// Any color string that Color.parseColor rejects, or any other exception while parsing, is
		// logged and falls back to white text, so a bad color never stops the banner from being
		// built.
		try
		{
			aTextcolor = Color.parseColor(aTextColor);
		}
		catch (IllegalArgumentException ie)
		{
			LogUtil.e(TAG, "IllegalArgumentException: " + ie.getLocalizedMessage());
			aTextcolor = Color.WHITE;
		}
		catch(Exception e)
		{
			LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
			aTextcolor = Color.WHITE;
		}
		SetTextColor(aTextcolor);
		SetBackgroundColor(Color.WHITE);
			
	}

	public DefinesCategoryBannerView(String aText, String aBgcolor, String aTextColor)
	{
		// Runs the main constructor first, which sets a white background, then replaces that
		// background with the given color.
		this(aText, aTextColor);
		
		SetBackgroundColor(aBgcolor);
	}

	public DefinesCategoryBannerView(String aText, int aBgColor, String aTextColor)
	{
		this(aText, aTextColor);
		
		SetBackgroundColor(aBgColor);
	}
}
