/*
 * Adapts a sectioned data source to an ExpandableListView that it creates and configures. Sections
 * become groups and rows become children, and a ViewAdapter builds and refills their views. In
 * non-expandable mode, group 0 is forced open after every data change and every group redraw, so
 * the list acts as a flat list with no indicator. Clicks and long presses are turned back into
 * group and child indexes and passed to the selection handler. Expand state is snapshotted when
 * the view goes inactive and reapplied when it becomes active again.
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.norbera.common.Data.TableData;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class EPListView extends BaseExpandableListAdapter implements EPViewInterface, AdapterView.OnItemClickListener {
	
	/**
	 * Receives the row under a click or long press; a plain item click passes null instead of a
	 * row.
	 */
	public static interface EPListViewSelectionHandler {
		public void OnListItemSelection(TableData rowData);
		public void OnListItemLongPress(TableData rowData);
	}

	protected ViewAdapter viewAdapter = null;
	protected ListDataSource dataSource = null;
	protected ExpandableListView expListView = null;
	protected EPListViewSelectionHandler selectionHandler = null;
	protected Context context = null;
	protected boolean bExpandable = false;
	protected int numViewTypes = 1;
	/**
	 * Holds one entry per section, 1 for expanded and 0 for collapsed, filled by SaveExpandState;
	 * it stays empty until the first save.
	 */
	protected ArrayList<Integer> expandState = new ArrayList<Integer>();
	
	public EPListView(Context context, boolean bExpandable, ListDataSource dataSource, ViewAdapter viewAdapter, EPListViewSelectionHandler handler) {
		super();
		this.context = context;
		this.bExpandable = bExpandable;
		this.viewAdapter = viewAdapter;
		this.dataSource = dataSource;
		this.selectionHandler = handler;
	}
	
	/**
	 * Call this before Initialize, because the list reads the type count when the adapter is
	 * attached; every value GetRowType returns must lie in 0..numViewTypes-1.
	 */
	public void SetNumViewTypes(int numViewTypes) {
		this.numViewTypes = numViewTypes;
	}
	
	@Override
	public void Reload() {
		dataSource.Update();
		notifyDataSetChanged();
	}

	@Override
	public void Redraw() {
		notifyDataSetChanged();
		if (!bExpandable) expListView.expandGroup(0);
	}

	public void ViewActive(boolean bActive) {
		if (bActive) {
			RestoreExpandState();
		} else {
			SaveExpandState();
		}
	}
	
	/**
	 * Must run before Reload, Redraw or any notify call, since those use expListView without a
	 * null check.
	 */
	public void Initialize() {
		expListView = getExpListView();
		expListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		expListView.setAdapter(this);
		expListView.setBackgroundColor(0);
		expListView.setCacheColorHint(0);
		expListView.setDivider(null);
		expListView.setDividerHeight(0);
		if (!bExpandable) {
			expListView.setGroupIndicator(null);
		} else {
			// In expandable mode the carat drawable is the group indicator, bounded from 5dp to
			// 40dp from the left edge.
			int id = FilesUtil.getResourceByName("carat_w_xml", "drawable", context);
			expListView.setGroupIndicator(context.getResources().getDrawable(id));
			expListView.setIndicatorBounds(EPUtility.DP(5), EPUtility.DP(5) + EPUtility.DP(35));
		}
		
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					LogUtil.i("DefinesExpListView", "onChildClick(" + groupPosition + ", " + childPosition +")");
					OnSelected(v, groupPosition, childPosition);
					// Returning false leaves the click unconsumed, so the list's default
					// child-click handling still runs.
					return false;
				}				
			});

		expListView.setOnItemClickListener(this);
		expListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { 

			@Override
			public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {
				ExpandableListView elv = (ExpandableListView) av;
				long elp = elv.getExpandableListPosition(position);
				// For a group header row the packed child index is -1, so OnLongPress then
				// receives childPosition -1.
				int child = ExpandableListView.getPackedPositionChild(elp);
				int group = ExpandableListView.getPackedPositionGroup(elp);                         
				LogUtil.i("DefinesExpListView", "onChildLongClick(" + group + ", " + child +")");
				OnLongPress(view, group, child);
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
	}
	
	public void ExpandAll() {
		if (expListView != null) {
			int num = dataSource.GetNumSections();
			for (int i = 0; i < num; i++) {
				if (!expListView.isGroupExpanded(i)) {
					expListView.expandGroup(i);
				}
			}
		}
	}

	public void RestoreExpandState() {
		if (expListView != null) {
			// With no snapshot, or one taken for a different section count (for example 3 saved
			// and 4 now), every group is expanded instead of applying stale flags.
			if (expandState.size() == 0) {
				ExpandAll();
				return;
			}
			int num = dataSource.GetNumSections();
			if (expandState.size() != num) {
				ExpandAll();	
				return;
			}
			for (int i = 0; i < num; i++) {
				if (expandState.get(i) == 1) {
					expListView.expandGroup(i);
				} else {
					expListView.collapseGroup(i);
				}
			}
		}
	}

	public void SaveExpandState() {
		if (expListView != null) {
			expandState.clear();
			for (int i = 0; i < dataSource.GetNumSections(); i++) {
				expandState.add(expListView.isGroupExpanded(i) ? 1 : 0);
			}
		}
	}

	public View GetListView() {
		return expListView;
	}
	
	protected int GetGroupCount() {
		return dataSource.GetNumSections();
	}
	
	protected void OnLongPress(View v, int groupPosition, int childPosition) {
		// GetRowData takes the child index first and the group index second, the reverse of
		// GetRowType.
		TableData row = dataSource.GetRowData(childPosition, groupPosition);
		if (selectionHandler != null) selectionHandler.OnListItemLongPress(row);
	}

	protected void OnSelected(View v, int groupPosition, int childPosition) {
		TableData row = dataSource.GetRowData(childPosition, groupPosition);
		if (selectionHandler != null) selectionHandler.OnListItemSelection(row);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Handlers must accept a null row here, because no position is resolved.
		if (selectionHandler != null) selectionHandler.OnListItemSelection(null);
	}	

    @Override
    public int getChildTypeCount() {
        // Count of different layouts
        return numViewTypes;
    }

    @Override
    public int getChildType(int groupPos, int childPos) {
        return dataSource.GetRowType(groupPos, childPos);
    }

    @Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	if (viewAdapter != null) {
    		TableData rowData = dataSource.GetRowData(childPosition,groupPosition);
    		// A recycled view is reused as it is, and only a null convertView triggers Create.
    		// Fill runs every time, so it must reset every field it shows.
    		if (convertView == null) {
    			convertView = viewAdapter.Create(context, rowData);
    		}
    		viewAdapter.Fill(convertView, rowData);
    		return convertView;
    	}
    	return null;
 	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are derived from positions: group 0, child 2 gives 1*1000000+3 = 1000003, and group
		// ids end in six zeros. Ids stay distinct while a group has fewer than 999999 children,
		// which hasStableIds relies on.
		return (groupPosition+1)*1000000+(childPosition+1);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return dataSource.GetNumRows(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return dataSource.GetNumSections();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return (groupPosition+1)*1000000;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (viewAdapter != null) {
			TableData rowData = dataSource.GetSection(groupPosition);
			if (convertView == null) {
				convertView = viewAdapter.CreateGroupView(context, rowData);
			}
			if (!bExpandable) {
				expListView.expandGroup(0);
			}
			// The view that FillGroupView returns is the one shown, and it may differ from
			// convertView.
			View gv = viewAdapter.FillGroupView(convertView, rowData);
			return gv;
		}
		return null;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Reopening group 0 after each change keeps the single group visible in non-expandable
		// mode.
		if (!bExpandable) {
			expListView.expandGroup(0);
		}
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		if (!bExpandable) {
			expListView.expandGroup(0);
		}
	}

	public ExpandableListView getExpListView() {
		// Created lazily, so Initialize and any earlier caller share one instance.
		if (expListView == null) {
			expListView = new ExpandableListView(context);
		}
		return expListView;
	}
}
