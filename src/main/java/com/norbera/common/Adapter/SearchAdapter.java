/*
 * Turns a SearchDataSource into an expandable list of search results with one group per searched
 * table, each group capped at a per-group maximum plus one trailing "more" row. Group headers show
 * the result count, with "+" appended once the cap is reached. Tapping the "more" row raises that
 * group's cap by five, reruns its search and asks the SearchInterface to show progress and
 * refresh. Tapping any other row opens a detail screen, while a long press toggles a like or a
 * scheduled session and then redraws the list.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norbera.common.ActivityIndicatorInterface;
import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.DataSources.SearchDataSource;
import com.norbera.common.Defines.DefinesImageView;
import com.norbera.common.Defines.DefinesTextView;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.ToastHandler;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.EPItemViews;

public class SearchAdapter extends EPExpListAdapter implements
		ActivityIndicatorInterface, ToastHandler {

	private static final String TAG = "GlobalSearchAdapter";
	private Activity mActivity;
	private SearchDataSource mDataSource;
	private Context mContext;
	private SearchInterface mSearchInterface;

	public SearchAdapter(Activity a, SearchDataSource dataSource,
			SearchInterface searchInterface) {
		super(a, dataSource);

		mActivity = a;
		// Views built by this adapter use the activity's base context rather than the activity
		// itself.
		mContext = mActivity.getBaseContext();
		mDataSource = dataSource;
		mSearchInterface = searchInterface;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		// Sums raw result counts, so the list shows no groups at all when every group is empty.
		if (totalChildrenAllGroups() == 0)
			return 0;

		return super.getGroupCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getGroupType(int groupPosition) {
		return 0;
	}

	@Override
	public int getGroupTypeCount() {
		return 1;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		{
			// An empty group gets a bare FrameLayout in place of a header.
			if (getChildrenCount(groupPosition) == 0) { // don't show groups
														// with no entries
				return (new FrameLayout(mContext));
			}

			String strGroupTitle = mDataSource.getGroupTitle(groupPosition);

			convertView = NorbeRaViewFactory.CreateGroupView(mContext);

			// With a cap of 10, exactly 10 ids give "10+", while 7 ids give "7".
			String count = "" + mDataSource.getIdListItem(groupPosition).size();
			if (mDataSource.getIdListItem(groupPosition).size() == mDataSource
					.getMaxListItem(groupPosition)) {
				count = mDataSource.getIdListItem(groupPosition).size() + "+";
			}

			convertView = NorbeRaViewFactory.FillGroupView(mContext,
					convertView, strGroupTitle, count);
		}

		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts above the cap are clamped to cap + 1, and the extra row is the "more" row. With a
		// cap of 10, 12 ids give 11 rows: positions 0 to 9 are results and position 10 is "more".
		// 7 ids give 7 rows and no "more" row. Exactly 10 ids still become 11 rows.
		int count = mDataSource.getIdListItem(groupPosition).size();
		if (count >= mDataSource.getMaxListItem(groupPosition))
			count = mDataSource.getMaxListItem(groupPosition) + 1;

		return (count);
	}

	@Override
	public EPItemViews.TYPE getChildEnum(int groupPosition, int position) {
		EPItemViews.TYPE view_type;

		// The row at position cap is the "more" row from getChildrenCount. Every other row's view
		// type comes from its table name and id.
		if (position == mDataSource.getMaxListItem(groupPosition)) {
			return (EPItemViews.TYPE.SEARCH_MORE);
		}

		String tableName = mDataSource.getTableName(groupPosition);
		String id = mDataSource.getId(groupPosition, position);

		view_type = EPItemViews.getViewEnum(tableName, id, null);

		return (view_type);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View vw,
			int groupPosition, int childPosition, long id) {
		String tableName = mDataSource.getTableName(groupPosition);
		String idS = mDataSource.getId(groupPosition, childPosition);

		// Raises the cap by five, for example from 10 to 15, before calling searchIndex so the
		// rerun search can fill the larger group. Returning true consumes the click.
		if (childPosition == mDataSource.getMaxListItem(groupPosition)) {
			mDataSource.setMaxListItem(groupPosition,
					mDataSource.getMaxListItem(groupPosition) + 5);
			mDataSource.searchIndex(groupPosition);
			mSearchInterface.showActivityIndicator(mDataSource
					.getGroupTitle(groupPosition));
			mSearchInterface.updateList(false);

			return (true);
		}

		// Passes the group's whole id list along with the tapped id to the detail launcher.
		return NorbeRaLaunchFactory.LaunchDetailActivity(mActivity,
				tableName, idS, mDataSource.getIdListItem(groupPosition), null);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View v, int position,
			long id) {
		// For an expandable list, the long-click id is a packed position, so the group and child
		// indexes are unpacked from it.
		int childPosition = ExpandableListView.getPackedPositionChild(id);
		int groupPosition = ExpandableListView.getPackedPositionGroup(id);
		boolean handled = true;

		LogUtil.i(TAG, "onChildLongClick(" + groupPosition + ", "
				+ childPosition + ")");

		String tableName = mDataSource.getTableName(groupPosition);
		String idS = mDataSource.getId(groupPosition, childPosition);

		// A long press on the "more" row does nothing but still reports the event as handled.
		if (childPosition == mDataSource.getMaxListItem(groupPosition)) {
			return handled;
		}

		// For these tables the like toggles: an existing "like" entry is removed, and otherwise
		// one is added with "0" and "store".
		if (tableName.equals("mediaext") || tableName.equals("media")
				|| tableName.equals("speakers") || tableName.equals("members")
				|| tableName.equals("exhibitors")) {
			if (App.data().getUserProfile()
					.ItemExists(tableName, "like", idS) == true)
				App.data().getUserProfile().Remove(tableName, "like", idS);
			else
				App.data().getUserProfile()
						.Add(tableName, "like", idS, "0", "store", idS);
		} else if (tableName.equals("agenda")) {
			// Loads only the main agenda data so its date can be checked. A session with a date is
			// toggled in the schedule, and one without a date is toggled as a like.
			AgendaTable agendaTable = (AgendaTable) App.data().getTable(
					"agenda");

			AgendaData Data = new AgendaData();
			agendaTable.GetTableDataMainOnly(idS, Data);

			if (Data.GetDate().length() > 0) {
				if (SessionDetailActivity.ScheduleSessionExists(Data.GetId()))
					SessionDetailActivity.ScheduleSessionRemove(Data.GetId());
				else
					SessionDetailActivity.ScheduleSessionAdd(Data.GetId());

			} else {
				if (App.data().getUserProfile()
						.ItemExists("agenda", "like", Data.GetId()))
					App.data().getUserProfile()
							.Remove("agenda", "like", Data.GetId());
				else
					App.data()
							.getUserProfile()
							.Add("agenda", "like", Data.GetId(), "0",
									"store", Data.GetId());
			}
		}

		// Redraws the rows so they reflect the like or schedule state just changed.
		notifyDataSetChanged();
		return (handled);
	}

	@Override
	public int totalChildrenAllGroups() {
		int count = 0;

		// Uses uncapped id list sizes, so any nonzero result count keeps the groups visible.
		for (int i = 0; i < mDataSource.getIdListSize(); i++)
			count += mDataSource.getIdListItem(i).size();

		return (count);
	}

	/**
	 * Builds a row padded by 10dp with a 50dp icon and localized text at size 26, faded to 40%
	 * opacity.
	 */
	protected View createMoreView() {

		View view;
		// START MOREBUTTON
		LinearLayout moreLayout = new LinearLayout(mContext);
		moreLayout.setPaddingRelative(EPUtility.DP(10), EPUtility.DP(10),
				EPUtility.DP(10), EPUtility.DP(10));

		moreLayout.setId(1000);
		moreLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

		// IMAGE VIEW
		DefinesImageView imageView = new DefinesImageView();
		imageView.SetDimensions(EPUtility.DP(50), EPUtility.DP(50));

		imageView.SetImage("images/tab_findprogram_sta_b@2x");
		view = imageView.BuildView(mContext);
		moreLayout.addView(view);

		// TEXT
		DefinesTextView textView = new DefinesTextView();
		textView.SetBackgroundColor(Color.TRANSPARENT);
		textView.SetTextSize(26);
		textView.SetText(EPLocal.getString(319));

		moreLayout.addView(textView.BuildView(mContext));

		// END MORE BUTTON

		moreLayout.setAlpha(0.4f);

		return (moreLayout);
	}

	/**
	 * Callbacks for the hosting screen. onChildClick calls showActivityIndicator and then
	 * updateList(false) after it expands a group.
	 */
	public interface SearchInterface {
		void updateList(boolean dialog);

		void showActivityIndicator(String message);

		void hideActivityIndicator();
	}

	public void displayToast(String toast, View vw) {
	}

	@Override
	public void startActivityIndicator(String message) {
	}

	@Override
	public void stopActivityIndicator() {
	}

}
