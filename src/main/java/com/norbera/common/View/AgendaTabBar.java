/*
 * Shows a horizontal strip of date tabs under a header-colored bar and reports tab choices to a
 * listener. The supplier interface provides the date strings and the current tab. setupTabs turns
 * each string into a Tab, and drawTabs rebuilds the strip with the current tab centered by
 * padding. A tap reports the tapped tab's view id, which drawTabs sets to its list index, while a
 * swipe steps the stored index by one and reports it. After the supplied dates or current tab
 * change, updateTabs must be called again.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.SwipeLinearLayout;
import com.norbera.common.Utils.EPUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class AgendaTabBar extends LinearLayout implements SwipeLinearLayout.OnSwipeListener {
	/**
	 * Every tab has this fixed width, so the centering padding in drawTabs is always a whole
	 * number of tab widths.
	 */
	private int mTabWidth = EPUtility.DP(70);

	private Context mContext = null;
	private ArrayList<Tab> mTabs = new ArrayList<>();
	private SwipeLinearLayout mHorLayout = null;
	/**
	 * Stays true until the first onDraw, which rebuilds the tabs once more and then clears it.
	 */
	private boolean bRedraw = true;
    /**
     * Holds the index last centered by drawTabs or stepped to by a swipe; swipes move from this
     * value, not from getCurrentTab.
     */
    private int mIndex = 0;
    private AgendaTabBarInterface mTabBarInterface = null;
	private AgendaTabBarListener mListener = null;

	public AgendaTabBar(Context context, AgendaTabBarInterface tabBarInterface, AgendaTabBarListener listener) {
		super(context);

		mContext = context;
        mTabBarInterface = tabBarInterface;
		mListener = listener;
		LinearLayout.LayoutParams linlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setOrientation(VERTICAL);
		setLayoutParams(linlp);
		setGravity(Gravity.BOTTOM);

		// This is the tab row itself; it and each tab forward swipes and taps back to this bar.
		mHorLayout = new SwipeLinearLayout(context, null);
        mHorLayout.setOnSwipeListener(this);
		linlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mHorLayout.setOrientation(HORIZONTAL);
		mHorLayout.setLayoutParams(linlp);
		int clr = Color.parseColor(App.data().defines().HEADER_COLOR);
		mHorLayout.setBackgroundColor(clr);
		mHorLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		addView(mHorLayout);

		// Adds a 4dp header-colored strip below the tabs, then a one-pixel dark gray divider.
		LinearLayout topBar = new LinearLayout(context);
		topBar.setOrientation(HORIZONTAL);
		topBar.setBackgroundColor(clr);
		topBar.setMinimumHeight(EPUtility.DP(4));
		linlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		topBar.setLayoutParams(linlp);
		addView(topBar);

		topBar = new LinearLayout(context);
		linlp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		topBar.setLayoutParams(linlp);
		topBar.setBackgroundColor(Color.DKGRAY);
		addView(topBar);

		updateTabs();
	}

	// tab larger than screen width ?   do two passes, first with spaces and second without ?   see attendees ?
	// what do we do if the touched item is less than width/2 ?  signal Scroll  left/right
	private void setupTabs() {
		mTabs.clear();
		ArrayList<String> dateArray = mTabBarInterface.getDateArray();
		for (int i=0; i<dateArray.size(); i++) {
			String datestr = dateArray.get(i);
			// Null or empty strings still get a tab, so tab positions match indices in the date
			// array; Tab shows these as on demand.
			if (datestr != null && datestr.length() > 0) {
				Tab tmp = new Tab(datestr);
				mTabs.add(tmp);
			} else {
				Tab tmp = new Tab("");
				mTabs.add(tmp);
			}
		}
	}

	public void updateTabs() {
		setupTabs();
		drawTabs();
	}

	 @Override
	protected void onDraw(Canvas canvas) {
		if (bRedraw) {
			drawTabs();
			bRedraw=false;
		}
		super.onDraw(canvas);
	}      

	private void drawTabs()
	{
		mHorLayout.removeAllViews();
		int half = mTabBarInterface.getCurrentTab();
        mIndex = half;
		// Pads the side opposite the current tab so that the tab sits in the middle of the padded
		// row, which the row's CENTER gravity keeps mid-screen. With 5 tabs and current 1, 5-3=2
		// widths go on the left. With current 3, 5-7=-2, so 2 widths go on the right. With current
		// 2, no padding is added.
		int padding = mTabWidth * (mTabs.size() - (half * 2 + 1));
		if (padding > 0) {
			LinearLayout temp = new LinearLayout(mContext);
			LayoutParams linlp = new LayoutParams(padding, 1);
			temp.setLayoutParams(linlp);
			mHorLayout.addView(temp);
		}

		for (int i=0; i<mTabs.size(); i++) {
			// Each tab view's id is its index, which onSingleTapUp passes on to the listener.
			boolean sel = i == half ? true : false;
			mHorLayout.addView(mTabs.get(i).getView(mContext, i, sel));
		}

		if (padding < 0) {
			LinearLayout temp = new LinearLayout(mContext);
			LayoutParams linlp = new LayoutParams(-padding, 1);
			temp.setLayoutParams(linlp);
			mHorLayout.addView(temp);
		}
	}

	@Override
	public void onSingleTapUp(int x, int y, View targetView) {
		// Views with a negative id are ignored; this includes the padding spacers, which keep the
		// default NO_ID of -1.
		if (targetView != null && targetView.getId() >= 0)  mListener.onTabClick(targetView.getId());
	}

	@Override
	public void onSwipeLeft() {
        // The index is clamped at the first tab, and the listener is still told even when the
        // index did not move.
        if (mIndex > 0) mIndex -= 1;
		mListener.onTabClick(mIndex);
	}

	@Override
	public void onSwipeRight() {
        // The index is clamped at the last tab; with an empty tab list it stays unchanged.
        if (mIndex < mTabs.size() -1 ) mIndex += 1;
        mListener.onTabClick(mIndex);
	}

	public interface AgendaTabBarListener {
		void onTabClick(int id);
	}

    public interface AgendaTabBarInterface {
        int getCurrentTab();
        ArrayList<String> getDateArray();
    }

	private class TabDateComparator implements Comparator<Tab>
	{
		public int compare(Tab t1, Tab t2)
		{
           return t1.mDateStr.compareTo(t2.mDateStr);
		}
	} 

	private class Tab {
		private String mTitle = null;
		private String mSubtitle = null;
		private String mDesc = null;
		private String mDateStr = null;
		private int index = 0;

		/**
		 * Parses a yyyy-MM-dd string into a short weekday title, a day-of-month subtitle and a
		 * spoken description. An unparseable string falls back to the current date but keeps the
		 * raw string as mDateStr.
		 */
		public Tab(String str)
		{    
			SimpleDateFormat trackDateFormat = new SimpleDateFormat("yyyy-MM-dd");

			// derived formatters
			SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");  
			SimpleDateFormat descdayFormat = new SimpleDateFormat("EEEE");
			SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");

			Date date = null;
			if (str != null && str.length() > 0) {
				try {
					date = trackDateFormat.parse(str);	
				} catch (Exception e) {
					date = new Date();
				}

				mDateStr = str;
				mTitle = dayFormat.format(date);
				mSubtitle = String.valueOf(date.getDate());
				mDesc = descdayFormat.format(date) + ", " + monthFormat.format(date) + ", " + mSubtitle;
			} else {
				// Empty input becomes an on-demand tab, with the label split across the two text
				// lines.
				mDateStr = "On Demand";
				mTitle = "On";
				mSubtitle = "Demand";
				mDesc = "On Demand";
			}
		}

		/**
		 * Builds the tab as a fixed-width, two-line column. The highlighted tab gets a larger
		 * title in the banner color; the others are gray.
		 */
		public SwipeLinearLayout getView(Context context, int n, boolean highlight)
		{    
			final String title1 = mTitle;
			final String title2 = mSubtitle;

			SwipeLinearLayout verLayout = new SwipeLinearLayout(context, null);
			verLayout.setId(n);
            verLayout.setOnSwipeListener(AgendaTabBar.this);
			verLayout.setOrientation(VERTICAL);
            verLayout.setLayoutParams(new LayoutParams(mTabWidth, LayoutParams.WRAP_CONTENT));
            verLayout.setGravity(Gravity.BOTTOM);

			TextView tv = new TextView(context);
			tv.setText(title1);
			tv.setGravity(Gravity.BOTTOM | Gravity.CENTER);

			TextView tv2 = new TextView(context);
			tv2.setText(title2);
			tv2.setGravity(Gravity.BOTTOM | Gravity.CENTER);
			tv2.setTextSize(14);
			
			if (highlight) {
				tv.setTextSize(20);
				int clr = App.data().defines().BANNER_COLOR;
				tv.setTextColor(clr);
				tv2.setTextColor(clr);
			} else {
				tv.setTextSize(16);
				tv.setTextColor(Color.GRAY);
				tv2.setTextColor(Color.GRAY);
			}

			// Reports the index field rather than the view id n.
			verLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onTabClick(index);
				}
			});

			verLayout.addView(tv);
			verLayout.addView(tv2);
			// The full weekday, month and day text serves as the accessibility description.
			verLayout.setContentDescription(mDesc);
			return verLayout;
		}

		public void setIndex(int n)
		{ 
			this.index = n;
		}
	}
}
