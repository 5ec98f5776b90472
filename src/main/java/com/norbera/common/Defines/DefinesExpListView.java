/*
 * Assembles a vertical panel for an expandable list: a one-pixel dark gray rule, an optional
 * centered indeterminate spinner, then an ExpandableListView and an optional empty view. A
 * DefinesExpListViewHandler supplies the adapter and the group count, and it receives child clicks
 * and long clicks. BuildView reads the handler, clickability, empty view, spinner flag, divider
 * flag and bNoCollapse, so those must be set before it runs. RestoreExpand, ExpandAll and
 * DismissProgressBar act on the built list and do nothing to it while lv is still null.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norbera.common.Journal.ExpListAdapter;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

public class DefinesExpListView extends DefinesView {

	private LinearLayout progressLayout = null;
	private ProgressBar progressBar = null;
	private boolean bIncludeProgressBar = false;
	private View emptyView = null;
	protected boolean bNoCollapse = false;
	private ExpandableListView lv = null;
	private boolean clickable = true;
	private boolean bDividers = true;

	public interface DefinesExpListViewHandler {
		int NumDefinesExpListViewGroupItems();

		int NumDefinesExpListViewItems(final int groupPosition);

		ExpListAdapter GetExpListViewAdapter();

		View DefinesExpListViewItemView(final View convertView,
				final int groupPosition, final int childPosition,
				final boolean bCollapsing);

		View DefinesExpListViewGroupItemView(final View convertView,
				final int groupPosition, final boolean bCollapsing);

		void DefinesExpListViewOnItemClick(final View view, final int group,
				final int position);

        void DefinesExpListViewOnItemLongClick(View view, int group, int position);
    };

	private DefinesExpListViewHandler handler = null;

	public DefinesExpListView() {
		super();
	}

	public DefinesExpListView(NorbeRaElement element,
			final DefinesExpListViewHandler handler) {
		super(element);
		this.handler = handler;
	}

	public void SetHandler(final DefinesExpListViewHandler handler) {
		this.handler = handler;
	}

	public void SetClickable(final boolean clickable) {
		this.clickable = clickable;
	}

	public void SetEmptyView(final View view) {
		emptyView = view;
	}

	/**
	 * The activity argument is not used. The refresh goes through the handler's adapter, so a
	 * handler must already be set.
	 */
	public void notifyDataSetChanged(Activity activity) {
		handler.GetExpListViewAdapter().notifyDataSetChanged();
	}

	/**
	 * Reapplies the adapter's expanded state to each group index below the handler's count. A
	 * group expands only if it is within the adapter's group count and marked expanded, and every
	 * other group collapses. Example: the handler reports 3 groups and the adapter holds 2 with
	 * only group 0 expanded, so group 0 expands and groups 1 and 2 collapse.
	 */
	public void RestoreExpand() {
		if (lv != null) {
			int groupCount = handler.NumDefinesExpListViewGroupItems();
			for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
				if (groupPosition < handler.GetExpListViewAdapter()
						.getGroupCount()
						&& handler.GetExpListViewAdapter().getGroupIsExpanded(
								groupPosition))
					lv.expandGroup(groupPosition);
				else
					lv.collapseGroup(groupPosition);
			}
		}
	}

	/**
	 * This only opens groups and never collapses one that is already open.
	 */
	public void ExpandAll() {
		if (lv != null) {
			int groupCount = handler.NumDefinesExpListViewGroupItems();
			for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
				if (!lv.isGroupExpanded(groupPosition))
					lv.expandGroup(groupPosition);
			}
		}
	}

	public void SetIncludeProgressBar(final boolean bIncludeProgressBar) {
		this.bIncludeProgressBar = bIncludeProgressBar;
	}

	/**
	 * progressLayout and progressBar are created together in BuildView, so checking progressBar
	 * covers both.
	 */
	public void DismissProgressBar() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
		}
		if (lv != null)
			lv.setVisibility(View.VISIBLE);
	}

	@Override
	public View BuildView(final Context c) {

		LinearLayout layout = new LinearLayout(c);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(bgColor);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout line = new LinearLayout(c);
		line.setBackgroundColor(Color.DKGRAY);
		line.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		line.setGravity(Gravity.CENTER);
		layout.addView(line);

		// The spinner container is added before the list and fills the parent. While the list is
		// GONE, the spinner therefore sits centered in the whole panel.
		if (bIncludeProgressBar) {
			progressLayout = new LinearLayout(c);
			progressLayout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			progressLayout.setGravity(Gravity.CENTER);
			layout.addView(progressLayout);
			progressBar = new ProgressBar(c);
			progressBar.setIndeterminate(true);
			progressLayout.addView(progressBar);
		}

		lv = new ExpandableListView(c);
		lv.setBackgroundColor(bgColor);
		// lv exists by now, so HideDividers can clear it here. A call made before BuildView could
		// only record the flag.
		if (!bDividers) {
			HideDividers();
		}
		// Returning true consumes every group tap, so groups never toggle, and the indicator is
		// dropped to match.
		if (bNoCollapse) {
			lv.setGroupIndicator(null);
			lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					return true;
				}
			});
		} else {
			int rid = FilesUtil.getResourceByName("carat_w_xml", "drawable", c);
			Drawable indicator = c.getResources().getDrawable(rid);
			lv.setGroupIndicator(indicator);
			// The arguments are the indicator's left and right edges, so the indicator strip
			// starts at DP(5) and is DP(35) wide.
			lv.setIndicatorBounds(EPUtility.DP(5), EPUtility.DP(5)
					+ EPUtility.DP(35));
		}
		lv.setCacheColorHint(0);
		lv.setClickable(clickable);

		lv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		lv.setTag("ExpListView");
		// The empty view is also added to the panel further down, because the list only toggles
		// that view's visibility.
		if (emptyView != null)
			lv.setEmptyView(emptyView);

		// House keeping done, let's get the adapter and set our view to it.
		if (handler != null) {
			lv.setAdapter(handler.GetExpListViewAdapter());
			lv.setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(final ExpandableListView parent,
						final View v, final int group, final int position,
						final long id) {

					LogUtil.i("DefinesExpListView", "onChildClick(" +
							group + ", " + position + ")");
					handler.DefinesExpListViewOnItemClick(v, group, position);
					// Returning false reports the click as unhandled, so the list's default
					// child-click handling still runs.
					return false;
				}
			});
			lv.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

					// The long-click id is split as a packed position into group and child before
					// it is passed on.
					int child = ExpandableListView.getPackedPositionChild(id);
					int group = ExpandableListView.getPackedPositionGroup(id);

					LogUtil.i("DefinesExpListView", "onChildLongClick(" +
							group + ", " + child + ")");
					handler.DefinesExpListViewOnItemLongClick(view, group, child);

					return true;
				}
			});
		} else {
            LogUtil.e("DefinesExpListView", "handler == null" );

        }

		layout.addView(lv);
		if (emptyView != null)
			layout.addView(emptyView);

		// The list is hidden last, after its adapter and listeners are in place, and stays hidden
		// until DismissProgressBar shows it.
		if (bIncludeProgressBar)
			lv.setVisibility(View.GONE);
		return layout;
	}

	public void HideIndicators() {
	}

	/**
	 * This works before or after BuildView: it updates a built list at once and sets bDividers so
	 * a later BuildView repeats it.
	 */
	public void HideDividers() {
		ExpandableListView lv = GetLv();
		if (lv != null) {
			lv.setDivider(null);
			lv.setDividerHeight(0);
		}
		bDividers = false;
	}

	public ExpandableListView GetLv() {
		return lv;
	}
}
