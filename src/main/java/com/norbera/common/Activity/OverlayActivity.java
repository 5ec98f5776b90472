/*
 * Displays a full-screen image overlay described by the "urn" extra and closes it with a fade on
 * any tap. onCreate parses the URN. Its activity part selects the background color, and its
 * key/value pairs go into mKeys and mValues. handleVariables turns those pairs into portrait and
 * landscape image names and a vertical position. The image is picked by comparing display height
 * to width, and onConfigurationChanged repeats that choice when the configuration changes.
 */
package com.norbera.common.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbera.common.R;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class OverlayActivity extends NorbeRaActivity
{
	private static final String TAG = "OverlayActivity";

	private ImageView mOverlayImageView;
	private String mPortraitImage = "";
	private String mLandscapeImage = "";
	private String mImagePosition = "";
	private LinearLayout mOverlayLayout;
	/**
	 * Parallel lists: index i in mKeys pairs with index i in mValues.
	 */
	private ArrayList<String> mKeys;
	private ArrayList<String> mValues;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.instructional_overlay);
		mOverlayLayout = (LinearLayout) findViewById(R.id.overlay_layout);

		mKeys = new ArrayList<>();
		mValues = new ArrayList<>();

		Intent intent = getIntent();
		String urn = "";
		if (intent.hasExtra("urn"))
		{
			urn = intent.getStringExtra("urn");
		}

		// Single-element arrays act as out parameters for the URN parser.
		String urnParts[] = new String[1];
		String urnActivity[] = new String[1];
		ArrayList<String> urnValues = new ArrayList<>();

		if (!urn.isEmpty() && EPUtility.IsURN(urn))
		{
			EPUtility.ParseURNForTypeAndActivity(urn, urnParts, urnActivity, urnValues);

			setBackground(urnActivity[0]);

			String[] key = new String[1];
			String[] value = new String[1];

			for (String s : urnValues)
			{
				EPUtility.ParseURNValue(s, key, value);
				mKeys.add(key[0]);
				mValues.add(value[0]);
			}
		}
		else
		{
			LogUtil.e(TAG, "-_-_-_ urn is empty or not properly formed....");
			// finish() only schedules closing, so the rest of onCreate still runs with empty image
			// names and no position.
			finish();
		}

		handleVariables();

		mOverlayImageView = (ImageView) findViewById(R.id.overlay_image_view);

		// Set the image depending on the orientation of the device when the layout is created
		if (devicePortrait())
		{
			mOverlayImageView.setImageResource(FilesUtil.getDrawableResource(mPortraitImage));
		}
		else
		{
			mOverlayImageView.setImageResource(FilesUtil.getDrawableResource(mLandscapeImage));
		}

		// Any position value other than "top" or "bottom" leaves the layout's gravity unchanged.
		if (mImagePosition.equals("top"))
		{
			mOverlayLayout.setVerticalGravity(Gravity.TOP);
		}
		else if (mImagePosition.equals("bottom"))
		{
			mOverlayLayout.setVerticalGravity(Gravity.BOTTOM);
		}

		mOverlayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition (android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	private void handleVariables()
	{
		for (int i = 0; i < mKeys.size(); i++)
		{
			// Later keys override earlier ones. "image" sets both orientations, so "image=a" then
			// "portrait=b" gives portrait b and landscape a. Unknown keys are ignored.
			switch (mKeys.get(i))
			{
				case "image" :
					mPortraitImage = mValues.get(i);
					mLandscapeImage = mPortraitImage;
					break;
				case "portrait" :
					mPortraitImage = mValues.get(i);
					break;
				case "landscape" :
					mLandscapeImage = mValues.get(i);
					break;
				case "position" :
					mImagePosition = mValues.get(i);
					break;
			}
		}

		// When only one orientation was given, it is copied to the other; if both are empty, both
		// stay empty.
		if (mPortraitImage.isEmpty() && !mLandscapeImage.isEmpty())
		{
			mPortraitImage = mLandscapeImage;
		}
		else if (mLandscapeImage.isEmpty() && !mPortraitImage.isEmpty())
		{
			mLandscapeImage = mPortraitImage;
		}
	}

	private boolean devicePortrait()
	{
		// Uses the system display metrics, and the comparison is strict, so a square display
		// counts as landscape.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return dm.heightPixels > dm.widthPixels;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (devicePortrait())
		{
			mOverlayImageView.setImageResource(FilesUtil.getDrawableResource(mPortraitImage));
		}
		else
		{
			mOverlayImageView.setImageResource(FilesUtil.getDrawableResource(mLandscapeImage));
		}
	}

	private void setBackground(String activity)
	{
		// Only "white" and "black" set a color; "transparent", "default" and any other value leave
		// the background unchanged.
		switch (activity)
		{
			case "transparent" :
				break;
			case "default" :
				break;
			case "white" :
				mOverlayLayout.setBackgroundColor(Color.WHITE);
				break;
			case "black" :
				mOverlayLayout.setBackgroundColor(Color.BLACK);
				break;
		}
	}
}
