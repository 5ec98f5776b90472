/*
 * Renders filter groups and items for an expandable filter drawer from an EPFilterDataSource, and
 * passes item clicks back to it. Every group is expanded as its header is drawn. Each child row
 * sets its icon, track colour, title, count and arrow from the item's type and enabled state. A
 * META item whose count is -1 gets it computed once: the first table's selector set is copied, the
 * counted filter's selectors are removed and the copy is installed as an override. The count is
 * then taken and the earlier override state restored.
 */
package com.norbera.common.Adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbera.common.DataSources.EPFilterDataSource;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.LocFilterItem;
import com.norbera.common.DataSources.TimeFilterItem;
import com.norbera.common.DataSources.TrackFilterItem;
import com.norbera.common.R;
import com.norbera.common.SelectorSet;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

//	-------------------------------------
//	
//
//	METHOD:		FilterListAdapter
//
//	PURPOSE:	adapts List for filters
//	IN:
//
//	RETURN:
//	-------------------------------------
public class FilterListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener
{
	/**
	 * Supplies groups, items, counts and click handling. It is set once in the constructor.
	 */
	private	EPFilterDataSource		mDataSource;
	
			//	-------------------------------------
			//	
			//
			//	METHOD:		FilterListAdapter
			//
			//	PURPOSE:	constructor
			//	IN:
			//
			//	RETURN:
			//	-------------------------------------
	public				FilterListAdapter(EPFilterDataSource dataSource)
	{
		super();
		
		mDataSource = dataSource;
	}

			//	-------------------------------------
			//	
			//
			//	METHOD:		getGroupView
			//
			//	PURPOSE:	Views call this to get the view to use to display each group of items in the list.
			//	IN:
			//
			//	RETURN:
			//	-------------------------------------
	public View			getGroupView(int nGroup, boolean isExpanded, View convertView, ViewGroup parent)
	{
		ExpandableListView viewParent = (ExpandableListView)parent;
		// Expanding the group from inside getGroupView keeps every group open, so all filter items
		// are always visible. The header itself is only a divider.
		viewParent.expandGroup(nGroup);

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_divider, parent, false);
		return v;
	}

			//	-------------------------------------
			//	
			//
			//	METHOD:		getChildView
			//
			//	PURPOSE:	Views call this to get the view to use to display each item within a group.
			//	IN:
			//
			//	RETURN:
			//	-------------------------------------
	@Override
	public View			getChildView(int nGroup, int nChild, boolean isLastChild, View convertView, ViewGroup parent)
	{
		FilterItem item = mDataSource.getFilterItem(nGroup, nChild);

		// A recycled view is reused only if it carries the SECONDARY tag set here. Any other view
		// is replaced by a newly inflated drawer_filter_item.
		if(convertView == null || convertView.getTag() == null || !convertView.getTag().equals(FilterItem.Type.SECONDARY))
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
	        convertView = inflater.inflate(R.layout.drawer_filter_item, parent, false); 
			convertView.setTag(FilterItem.Type.SECONDARY);
		}

		ImageView ivIcon = (ImageView)convertView.findViewById(R.id.icon);
		TextView tvTitle = (TextView)convertView.findViewById(R.id.title);
		TextView tvCount = (TextView)convertView.findViewById(R.id.count);
		ImageView ivCarrot = (ImageView)convertView.findViewById(R.id.carrot);
        View vTrack = convertView.findViewById(R.id.track);

        
    	// Text colour is first set from the enabled flag. META rows later set it again from their
    	// count.
    	if(item.bEnabled)
    	{
    		tvTitle.setTextColor(Color.BLACK);
        	tvCount.setTextColor(Color.BLACK);
    	}
    	else
    	{
    		tvTitle.setTextColor(Color.GRAY);
        	tvCount.setTextColor(Color.GRAY);
    	}
		// Track items show a colour swatch instead of an icon. The background is mutated so
		// recolouring it does not change other rows sharing the same drawable state.
		if(item instanceof TrackFilterItem){	ivIcon.setVisibility(View.GONE); vTrack.setVisibility(View.VISIBLE); ((GradientDrawable)vTrack.getBackground().mutate()).setColor(((TrackFilterItem)item).mColor); }
		else
		{
			vTrack.setVisibility(View.GONE);
			// A positive mDrawable is used as an image resource. Without one the icon is hidden,
			// except for venue-map location items, which keep whatever visibility the row already
			// had.
			if(item.mDrawable > 0){	ivIcon.setVisibility(View.VISIBLE); ivIcon.setImageResource(item.mDrawable); }
			else
			{
				boolean bHide = !(item instanceof LocFilterItem);
		        if(item instanceof LocFilterItem) if(((LocFilterItem)item).mLocType != LocFilterItem.LocMapType.mt_venue_map) bHide = true;
			    if(bHide){ ivIcon.setVisibility(View.GONE); }
			}
		}
		
		tvTitle.setText(item.mTitle);
		if(item.bEnabled)
		{
			// The icon has no tint when enabled and active, a black tint when enabled but
			// inactive, and a grey tint when disabled.
			if(item.mActive){ ivIcon.clearColorFilter(); }
			else{ ivIcon.setColorFilter(Color.BLACK); }
		}
		else{ ivIcon.setColorFilter(Color.GRAY); }
		
		if(item.mType == FilterItem.Type.META)
		{
			if(item.mActive){	convertView.setBackgroundColor(Color.LTGRAY); }
			else{	convertView.setBackgroundColor(Color.TRANSPARENT); }
			ivCarrot.setVisibility(View.GONE);
			tvCount.setVisibility(View.VISIBLE);
		
			// A count of -1 means it has not been computed yet. The result is written to
			// item.mCount, so later redraws reuse it without querying again.
			if(item.mCount == -1)
			{
				// filterId starts as the selected secondary filter's id and fieldId as the item's
				// id. Both are rewritten below for day and location filters.
				String filterId = mDataSource.getSelectedSecondaryFilter().mId;
				String fieldId = item.mId;
				
				// Entries are added to and removed from this list below, in place.
				ArrayList<String> fieldList = mDataSource.getTableCountFieldList();

				//	MAE force the time column to cull with the currently seleted time columns -for the specified day
				//	we shouldnt have any column conflict as all the relevant column are removed with SelectorSet[0].Remove(fieldName);
				boolean bRemoveColumns = false;
				boolean bRemoveLocColumn = false;
				
				{
					// Under the "day" filter, an "mae" item counts rows whose "start" equals its
					// mTimeValue, with "date" dropped from the field list. Any other day item
					// counts rows whose "date" equals its own id.
					if(filterId.equals("day"))
					{
						if(fieldId.equals("mae"))
						{ 
							fieldId = ((TimeFilterItem)item).mTimeValue; fieldList.remove("date"); bRemoveColumns = true;
							filterId = "start";
						}
						else{ filterId = "date"; bRemoveColumns = true; }
					}
					else
					if(filterId.equals("loc"))
					{ 
						LocFilterItem i = ((LocFilterItem)item);
						// Both location branches count "loc" against mFieldValue. Venue-map items
						// also get their icon made visible with no image.
						if(i.mLocType == LocFilterItem.LocMapType.mt_venue){ filterId = "loc"; fieldId = i.mFieldValue; bRemoveLocColumn = true; }
						else
						{
							filterId = "loc"; fieldId = i.mFieldValue; bRemoveLocColumn = true;

							if(i.mLocType == LocFilterItem.LocMapType.mt_venue_map){ ivIcon.setVisibility(View.VISIBLE); ivIcon.setImageResource(0); }
						}
					}
				}
				//	save the current params 
				boolean bSelectorSetOverride = mDataSource.getTable(0).isOverrideSelectorSetSet();
				SelectorSet savedConfSelectorSet = mDataSource.getTable(0).getCurrentSelectorSet().Copy();

				SelectorSet[] currentConfSelectorSet = new SelectorSet[1];
				currentConfSelectorSet[0] = mDataSource.getTable(0).getCurrentSelectorSet().Copy();
				
				// The counted filter's own selector is removed, so an item's count is not narrowed
				// by the current choice in that same filter.
				currentConfSelectorSet[0].Remove(filterId);

				// Day counts drop "date", "start", "mae" and "day" together, since any of them
				// could clash with the time value being counted.
				if(bRemoveColumns)
				{
					currentConfSelectorSet[0].Remove("date");
					currentConfSelectorSet[0].Remove("start");	//	mae could have this or date, so clean him too
					currentConfSelectorSet[0].Remove("mae");
					currentConfSelectorSet[0].Remove("day");
				}
				if(bRemoveLocColumn)
				{
					currentConfSelectorSet[0].Remove("loc");
				}
				
				//	agenda counts always need a parent selector
				if(mDataSource.getTableName(0).equals("agenda"))
				{
					// Agenda counts need a "parent" selector. An empty one is added if the copied
					// set has none.
					boolean bFound = false;
					for(int i=0; i<currentConfSelectorSet[0].Num(); i++)
						if(currentConfSelectorSet[0].GetField(i).equals("parent")){ bFound = true; }
					
					if(!bFound) currentConfSelectorSet[0].Add("parent", "");
				}
				
				// Each remaining selector field is added to fieldList if it is missing, so the
				// count query is given every column a selector names.
				for(int i=0; i<currentConfSelectorSet[0].Num(); i++)
				{
					String field = currentConfSelectorSet[0].GetField(i);
					if(!fieldList.contains(field)) fieldList.add(field);
				}
					
				mDataSource.getTable(0).SetOverrideSelectorSet(currentConfSelectorSet);
				// With the override installed, this counts the item ids whose filterId column
				// matches fieldId under the remaining selectors.
				item.mCount = mDataSource.getTable(0).GetNumItemIdsFromSelector(filterId, fieldId, fieldList);
				
				// If an override existed before, the saved copy is installed again. Otherwise the
				// override is cleared.
				if(bSelectorSetOverride){ currentConfSelectorSet[0] = savedConfSelectorSet;  mDataSource.getTable(0).SetOverrideSelectorSet(currentConfSelectorSet); }
				else{ mDataSource.getTable(0).clearOverrideSelectorSet(); }
			}
			
			// A META item with a zero count is greyed out even when it is enabled.
			if(item.mCount == 0 || !item.bEnabled) { tvTitle.setTextColor(Color.GRAY); tvCount.setTextColor(Color.GRAY); }
			else{ tvTitle.setTextColor(Color.BLACK); tvCount.setTextColor(Color.BLACK); }
			tvCount.setText(""+item.mCount);	
		}
		else
		{
			// Non-META rows show no count. Only SECONDARY items show the arrow.
			if(item.mType == FilterItem.Type.SECONDARY) ivCarrot.setVisibility(View.VISIBLE);
			else ivCarrot.setVisibility(View.GONE);

			convertView.setBackgroundColor(Color.TRANSPARENT);
			tvCount.setVisibility(View.GONE);
		}

		//	gray out time filters that don't apply to the conference days
		if(item.mId == "now")
		{
			// Today's date is taken from EPTime with LOC_CONF in YYYY-MM-DD form. "now" is greyed
			// when today is not one of the agenda table's days.
			String today = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
			ArrayList<String> dayList = ((AgendaTable)mDataSource.getTable(0)).GetDays();

			if(!dayList.contains(today)) tvTitle.setTextColor(Color.GRAY);
		}
		else
		if(item.mId == "future")
		{
			String today = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
			ArrayList<String> dayList = ((AgendaTable)mDataSource.getTable(0)).GetDays();
			// "future" is greyed when today compares later than the last agenda day. With no days,
			// the comparison is made against an empty string.
			if(EPUtility.CompareDate2(today, dayList.size() > 0 ? dayList.get(dayList.size()-1):"") > 0) tvTitle.setTextColor(Color.GRAY);
		}
		
		return convertView;
	}

		//	-------------------------------------
		//	
		//
		//	METHOD:		onChildClick
		//
		//	PURPOSE:	passes the click to the data source
		//	IN:
		//
		//	RETURN:		true, the click is consumed
		//	-------------------------------------
	@Override
	public boolean		onChildClick(ExpandableListView parent, View v, int nGroup, int nChild, long id)
	{
		// The data source handles the click. Returning true tells the list the click was handled.
		mDataSource.onFilterClick(nGroup, nChild);
		
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// No item objects are exposed because rows are drawn straight from the data source.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return this.mDataSource.getNumFilterItems(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return null;
	}

	@Override
	public int getGroupCount()
	{
		return this.mDataSource.getNumFilterGroups();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	
	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public boolean isEmpty()
	{
		// Always reports not empty, even when there are no groups.
		return false;
	}
}
