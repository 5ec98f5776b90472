/*
 * Wraps an Android list in a vertical LinearLayout and forwards row taps and long presses to a
 * caller-supplied handler. Setters called before BuildView mostly just store settings (click
 * behavior, dividers, size, visibility, stacking), and BuildView applies them. Visibility,
 * stacking, header dividers, transcript mode and scroll-from-bottom also reach the list directly
 * once it exists. SetHandler must come before BuildView, because the adapter and listeners are
 * attached only there.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norbera.common.Utils.LogUtil;

public class DefinesListView extends DefinesView {

	private static final String TAG = "DefinesListView";
	public interface DefinesListViewHandler {
		View DefinesListViewItemView(View cv, ViewGroup parent, int pos);
		void DefinesListViewOnItemClick(View v, int pos);
		boolean DefinesListViewOnItemLongClick(View v, int pos);
		int NumDefinesListViewItems();
		BaseAdapter GetListViewAdapter();
	}
	
	public interface DefinesIndexedListViewHandler extends DefinesListViewHandler {
		Object[] DefinesIndexedListViewSections();
		int DefinesIndexedListViewPositionForSection(int section);
		int DefinesIndexedListViewSectionForPosition(int pos);
	}
	
	
	private DefinesListViewHandler handler;
	private boolean clickable;
	private boolean scrollFast;
	private boolean separator;
	private View emptyView;
	private boolean visible;
	private boolean stackFromBottom;
	private boolean headerDividersEnabled;
	private boolean weightSet;
	private boolean heightSet;
	private boolean bEnableLongClick;
	
	private DefinesCustomListView lv;
	private LinearLayout linLayout;
	
	// Only set if non default
	private int mTranscriptMode = -1;
	
	private int weight;
	private int height;
		
	/**
	 * Defaults: rows are clickable with dividers, visible, and long press enabled; fast scroll and
	 * stacking are off; with no size set, BuildView fills the parent.
	 */
	public DefinesListView() {
		this.clickable = true;
		this.scrollFast = false;
		this.separator = true;
		this.visible = true;
		this.stackFromBottom = false;
		this.headerDividersEnabled = false;
		this.weightSet = false; 
		this.heightSet = false;
		this.lv = null;
		this.linLayout = null;
		this.mTranscriptMode = -1;
		this.weight = 0; 
		this.height = 0;
		this.bEnableLongClick = true;
	}	
	
	/**
	 * this() runs first, so every other default still applies and only the long-press choice
	 * changes.
	 */
	public DefinesListView(boolean bEnableLongClick) {
		
		this();
		this.bEnableLongClick = bEnableLongClick;
		
	}
	
	/**
	 * Only forwards to a list that already exists; the value is not stored, so calling this before
	 * BuildView has no effect.
	 */
	public void SetScrollFromBottom(boolean bScrollFromBottom) {
		if(lv != null) {
			lv.SetScrollFromBottom(bScrollFromBottom);
		}
	}
	
	/**
	 * BuildView checks weight before height, so a set weight wins when both are set.
	 */
	public void SetWeight(int weight) { this.weightSet = true; this.weight = weight; }
	public void SetHeight(int height) { this.heightSet = true; this.height = height; }
	public void SetEmptyView(View emptyView) { this.emptyView = emptyView; }
	public ListView GetLv() { return lv; }
	public void SetHeaderDivider(boolean header) { if(lv != null) lv.setHeaderDividersEnabled(header); headerDividersEnabled = header; }
	/**
	 * The flag is stored for BuildView; once built, both the container and the list switch
	 * together, and INVISIBLE keeps their layout space.
	 */
	public void SetVisible(boolean visible) { 
		this.visible = visible;
		if (linLayout != null) {
			if (visible) {
				linLayout.setVisibility(View.VISIBLE);
				lv.setVisibility(View.VISIBLE);	
			}
			else {
				linLayout.setVisibility(View.INVISIBLE);
				lv.setVisibility(View.INVISIBLE);
			}
		}
	}
	public void SetStackFromBottom(boolean stackFromBottom) { 
		this.stackFromBottom = stackFromBottom; 
		if(lv != null) {
			if(stackFromBottom) {
				lv.setStackFromBottom(true);
			}
			else {
				lv.setStackFromBottom(false);
			}
		}
	}
	public void SetHandler(DefinesListViewHandler handler) { this.handler = handler; }
	public void SetSeparator(boolean separator) { this.separator = separator; }
	public void SetClickable(boolean clickable) { this.clickable = clickable; }
	public void SetScrollFast(boolean scrollFast) { this.scrollFast = scrollFast; }

	
	/**
	 * Passes the item count, one past the last index, as the selection to reach the end of the
	 * list.
	 */
	public void ScrollToBottom() {
		if(lv != null) {
			int size = lv.getCount();
			lv.setSelection(size);
		}
	}
	
	/**
	 * Goes through the handler's adapter rather than the list, so SetHandler must have been
	 * called; the list redraws only if this is the adapter BuildView attached.
	 */
	public void notifyDataSetChanged() { 
		handler.GetListViewAdapter().notifyDataSetChanged();
	}
	
	@Override
	public View BuildView(Context context) {

		// Each call creates a new container and list and replaces the fields, so later setters
		// touch only the most recent build.
		linLayout = new LinearLayout(context);
		
		linLayout.setBackgroundColor(bgColor);
		linLayout.setOrientation(LinearLayout.VERTICAL);
			
		// Example: a weight of 1 fills both directions and shares space by weight; only a height
		// of 300 gives full width and 300 px; neither set fills the parent.
		if(weightSet) {
			LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,weight);
			linLayout.setLayoutParams(lParam);
		}
		else if(heightSet) {
			LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
			linLayout.setLayoutParams(lParam);
		}
		else {
			LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			linLayout.setLayoutParams(lParam);
		}
		
		lv = new DefinesCustomListView(context);
		lv.setCacheColorHint(bgColor);
		lv.setClickable(clickable);
		// A non-clickable list gets a transparent selector so rows show no press highlight.
		if(!clickable) {
			lv.setSelector(android.R.color.transparent);
		}
		lv.setFastScrollEnabled(scrollFast);
		// This needs to be optimized.  We should figure out how to set the default background color in the class so we may not have to do this.
		lv.setBackgroundColor(bgColor);
		lv.setHeaderDividersEnabled(headerDividersEnabled);
		
		if (emptyView != null) {
			lv.setEmptyView(emptyView);
		}
		
		// Hiding dividers needs both a null drawable and zero height, or the gap between rows
		// remains.
		if(!separator) {
			lv.setDivider(null);
			lv.setDividerHeight(0);
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		lv.setLayoutParams(lp);
		lv.setTag("ListView");
		// Without a handler the list gets no adapter and no listeners; only an error is logged.
		if(handler != null) {
			lv.setAdapter(handler.GetListViewAdapter());			

				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						LogUtil.v(TAG, "onItemClick()");
						// The handler is read again at tap time because SetHandler can replace it,
						// even with null, after the view is built.
						if(handler != null) {
							handler.DefinesListViewOnItemClick(view, position);
						}
						else {
							LogUtil.w(TAG, "OnClick: handler is null, cannot call DefinesListViewOnItemClick()");
						}
					}
					
				});
				
			// Enabled via constructor
			if (bEnableLongClick) {
				lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						LogUtil.i(TAG, "onItemLongClick()");
						// Returning true consumes the long press, so no item click follows it.
						return handler.DefinesListViewOnItemLongClick(view, position);
					}
					
				});
			}
		}	
		else {
			LogUtil.e(TAG, "handler == null");
		}

		linLayout.addView(lv);
		
		// The empty view sits below the list in the same vertical container; setEmptyView above
		// lets the list switch between the two as the adapter fills or empties.
		if (emptyView != null) {
			linLayout.addView(emptyView);
		}
			
		if(visible) {
			linLayout.setVisibility(View.VISIBLE);
			lv.setVisibility(View.VISIBLE);
		}
		else {
			linLayout.setVisibility(View.INVISIBLE);
			lv.setVisibility(View.INVISIBLE);
		}
		if(stackFromBottom) {
			lv.setStackFromBottom(true);
		}
		else {
			lv.setStackFromBottom(false);
		}
		// -1 means no mode was set, so the list keeps its own default.
		if(mTranscriptMode != -1)
			lv.setTranscriptMode(mTranscriptMode);
		
		return linLayout;
	}
	/**
	 * The mode is stored so that a later BuildView applies it to the new list.
	 */
	public void setTranscriptMode(int mode){
		if(lv != null) {
			lv.setTranscriptMode(mode);
		}
		this.mTranscriptMode = mode;
	}

	/**
	 * Needs BuildView to have run first, since it uses the list directly.
	 */
	public void InvalidateViews() {
		lv.invalidateViews();
	}
	
}
