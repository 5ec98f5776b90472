/*
 * Full-screen overlay holding a popup list of suggested words. The outer layout catches taps
 * outside the popup and reports them through the handler. Each word is a TextView tagged "word"
 * whose id is its list index, and a tap on it reports that index. SetPosition moves the popup by
 * changing its frame's padding, and UpdateData rebuilds the rows. SetHandler must be called before
 * UpdateData or any tap.
 */
package com.norbera.common.View;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

import java.util.ArrayList;

public class AutoCompleteView extends RelativeLayout  implements View.OnClickListener {

	public interface AutoCompleteViewHandler {
		int GetMinWidth();

		void AutoCompleteViewTap();

		void AutoCompleteWordPress(int index);
	}

	protected Context mContext = null;
	protected FrameLayout mFrame=null;
	protected LinearLayout mainLayout=null;
	protected ArrayList<String> mWordList = new ArrayList<String>();
	protected AutoCompleteViewHandler mHandler = null;
	
	public AutoCompleteView(Context context) {
		super(context);
		mContext = context;
		
		int drawer_pad  = EPUtility.DP(4);

		int top_pad = EPUtility.DP(10);

		// Filling the parent lets taps anywhere outside the popup reach onClick.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setTag("main");
		setOnClickListener(this);
		mainLayout = new LinearLayout(context);
		mainLayout.setGravity(Gravity.START | Gravity.TOP );
		mainLayout.setTag("background");

		int clr = Color.parseColor(App.data().defines().HEADER_COLOR);
		mainLayout.setBackgroundColor(clr);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPaddingRelative(drawer_pad, top_pad, drawer_pad, top_pad);
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


		Resources res = getResources();
		// If a nine-patch drawable named autocomplete exists, it replaces the plain header-color
		// background.
		int id = FilesUtil.getResourceByName("autocomplete", "drawable", context);
		if (id != 0) {
			Bitmap bmp = BitmapFactory.decodeResource(res, id);
			byte[] chunk = bmp.getNinePatchChunk(); //WARNING - Null pointer to mess with if not found
			if(NinePatch.isNinePatchChunk(chunk))
			{
				NinePatchDrawable drawable = new NinePatchDrawable(res, bmp, chunk , new Rect(), null);
				mainLayout.setBackground(drawable);
			}
		}


		mFrame = new FrameLayout(context);
		mFrame.addView(mainLayout);
		mFrame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Raw pixel padding used until SetPosition sets real values.
		mFrame.setPaddingRelative(50, 50, 100, 0);
		
		

		addView(mFrame);
	}

	/**
	 * Set the handler so we can tell it if the user touches a word or taps outside of the popup
	 */
	public void SetHandler(AutoCompleteViewHandler handler) {
		mHandler = handler;
	}
	
	public void SetPosition(int x, int y, int offset) {
		// Sets the right padding so the popup's width equals offset on a full-width overlay.
		// Example: a screen width of 1080, x of 100 and offset of 600 give a right padding of 380,
		// leaving 1080-100-380 = 600 pixels.
		int right = EPUtility.getScreenWidth() - x - offset;
		mFrame.setPaddingRelative(x, y, right, 0);
		mFrame.requestLayout();
	}


	/**
	 * Change the word array.
	 */
	public void UpdateData(ArrayList<String> list) {	
		mWordList.clear();
		mWordList.addAll(list);

		mainLayout.removeAllViewsInLayout();
		
		int top_pad = EPUtility.DP(5); 
		int bottom_pad= EPUtility.DP(10);
		int left_pad = EPUtility.DP(42);
		
		int clr = Color.LTGRAY;
		int min_wid = mHandler.GetMinWidth();
		
		for(int i=0;i<mWordList.size();i++) {
			TextView tv = new TextView(mContext);
			// Only the first suggestion gets the light gray highlight.
			if (i == 0) tv.setBackgroundColor(clr);
			tv.setGravity(Gravity.START | Gravity.TOP );
			tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// The id is the word's index in mWordList, which onClick passes back to the handler.
			tv.setId(i);
			tv.setTag("word");

			// Rows are at least the handler's minimum width minus 45dp.
			tv.setMinimumWidth(min_wid - EPUtility.DP(45));
			
			tv.setLines(1);
			tv.setEllipsize(TextUtils.TruncateAt.END);
		
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			tv.setPaddingRelative(left_pad, top_pad, top_pad, bottom_pad);
			tv.setClickable(true);
			tv.setOnClickListener(this);
			tv.setText(mWordList.get(i));
			mainLayout.addView(tv);
		}
	}

	@Override
	public void onClick(View v) {
		// Word rows report their index; a click on the outer overlay, tagged main, counts as a tap
		// outside the popup.
		if(v.getTag().equals("word")){
			mHandler.AutoCompleteWordPress(v.getId());
		} else {
			mHandler.AutoCompleteViewTap();
		}
	}
}
