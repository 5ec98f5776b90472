/*
 * Shows one journal issue's articles grouped by category in an expandable list, with a search bar
 * and a Favorites/Notes filter popover. The issue is chosen by the vol and issue extras. Before
 * each load, the shared "mediaext" media table is narrowed to the issue's mediaicon selector,
 * taken from JournalManager.GetIssue. GetNumberOfSections sizes mediaIdListList and
 * GetNumberOfRows fills one id list per category. Item views and clicks read ids from those lists,
 * so they depend on the rows of that section having been counted first. JournalManagerUpdate
 * refreshes the list as journal data arrives, and a filter that leaves nothing visible is turned
 * back off.
 */
package com.norbera.common.Journal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.EPPopoverView;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.PopoverView;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class IssueActivity extends NorbeRaListActivity implements JournalManager.JournalManagerHandler, DefinesExpListView.DefinesExpListViewHandler, View.OnClickListener, DefinesActionBarView.DefinesActionBarViewHandler, PopoverView.PopoverViewHandler, DefinesSearchBarView.DefinesSearchBarViewHandler
{
	/**
	 * vol and issue stay at -1 only if reading the extras throws, for example when the intent has
	 * no extras bundle.
	 */
	private int vol = -1;
	private int issue = -1;

	/**
	 * Largest item count JournalManagerUpdate has refreshed for; it is not updated while the count
	 * is zero.
	 */
	private int lastNumExpListViewItems = 0;

	private String hint = EPLocal.getString(314);
	
	/**
	 * One media id list per category, indexed by group position; GetNumberOfRows fills it and the
	 * item view and click handlers read from it.
	 */
	private ArrayList<ArrayList<String>> mediaIdListList = new ArrayList<ArrayList<String>>();

	private String title = EPLocal.getString(398);

	/**
	 * Reassigned from App.data() in several handlers, so each points at the shared "mediaext"
	 * table.
	 */
	MediaTable mediaTable = null;
	
	@Override 
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// Any failure here, such as null extras, is logged and the method still returns true, so
		// the activity opens with the default title and no selector.
		try
		{
		Bundle extras = getIntent().getExtras();
		vol = extras.getInt("vol");
		issue = extras.getInt("issue");

		mediaTable = (MediaTable)App.data().getTable("mediaext");
		
		JournalManager manager = App.data().getJournalManager(this);
		
		// One-element arrays serve as output parameters for GetIssue: t receives the title and ii
		// the mediaicon selector value; tt is not read in this class.
		String[] t = new String[1];
		String[] ii = new String[1];
		String[] tt = new String[1];
		if (manager.GetIssue(vol, issue, t, ii, tt))
		{
			title = t[0];

			// Cached results are dropped before the selector is added, so later reads from the
			// table go through this issue's mediaicon selector.
			mediaTable.ClearCachedResults();
			mediaTable.AddSelector("mediaicon", ii[0]);
		}
		}
		catch (Exception e)
		{
			LogUtil.e("IssueActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
		}

		return true;
	}

	@Override 
	protected boolean BuildActivityAfterViewsCreated() 
	{
		return true;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	protected EPTable GetTable()
	{
		return App.data().getTable("mediaext");
	}

	@Override
	public void onSearchBarSelect(String text)
	{
		String[] t = new String[1];
		String[] ii = new String[1];
		String[] tt = new String[1];

		// The issue selector is applied again because the table is shared and may have been
		// narrowed elsewhere since this screen loaded.
		mediaTable = (MediaTable)App.data().getTable("mediaext");
		if (App.data().getJournalManager(this).GetIssue(vol, issue, t, ii, tt))
		{
			mediaTable.ClearCachedResults();
			mediaTable.AddSelector("mediaicon", ii[0]);
		}

		if (ShowQuickSearch())
		{
			if (GetTable() != null)
			{
				// The table's where-in restriction is cleared before the overlay opens, so the
				// search is not limited by an earlier filter.
				GetTable().clearWhereIn();
			}

			NorbeRaLaunchFactory.launchSearchOverlay(this, GetTableName(), true);
		}
	}
	
	/**
	 * The header is created before the popover because the popover's offset comes from
	 * mDefinesTitleButtonHeaderView.GetHeight().
	 */
	@Override 
	protected DefinesView SetHandler(DefinesView parent)
	{
		DefinesRelativeView rv = new DefinesRelativeView();

		DefinesLinearView lv = new DefinesLinearView(false);
		lv.SetWidthWrap(false);
		lv.SetHeightWrap(false);

		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		mDefinesTitleButtonHeaderView.SetTitle(title);
		lv.AddDefinesView(mDefinesTitleButtonHeaderView);

		actionBar = new DefinesActionBarView(this);
		lv.AddDefinesView(actionBar);

		searchBar = new DefinesSearchBarView(this, false);
		searchBar.SetFocus(false);		// default to starting with keyboard not open
		// A configured caption override, if present, replaces the localized default hint.
		hint = EPUtility.CaptionOverride("EP_CAPTION_QK_ISSUE", hint);
		searchBar.SetHint(hint);
		lv.AddDefinesView(searchBar);

		expListView = new DefinesExpListView();
		expListView.SetHandler(this);
		expListView.SetIncludeProgressBar(true);
		
		lv.AddDefinesView(expListView);
		
		rv.AddDefinesView(lv, this);

		ArrayList<String> arrKey = new ArrayList<String>();
		arrKey.add("like");
		arrKey.add("note");

		ArrayList<String> arrName = new ArrayList<String>();
		arrName.add(EPLocal.getString(556));	// Favorites
		arrName.add(EPLocal.getString(145));	// Notes

		ArrayList<String> arrIcon = new ArrayList<String>();
		arrIcon.add("menu_star");
		arrIcon.add("menu_note");

		ArrayList<Boolean> arrState = new ArrayList<Boolean>();

		// FillFilters receives the key, name and icon lists and the empty state list;
		// arrKey.size() is read after this call.
		EPPopoverView.FillFilters("mediaext", arrKey, arrName, arrIcon, arrState, true, true);

		popover = new DefinesEPPopoverView(this, arrKey, arrName, arrIcon, arrState, 2, arrKey.size(), mDefinesTitleButtonHeaderView.GetHeight(), "mediaext", true, this);

		rv.AddDefinesView(popover, this);
		
		// Runs after popover is assigned, because SetFilterButton does nothing while popover is
		// null.
		SetFilterButton();

		return rv;
	}

	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	@Override
	protected boolean ShowQuickSearch()
	{
		return true;
	}

	@Override
	protected String GetTableName()
	{
		return "mediaext";
	}
	
	/**
	 * Counts of 0, 5, 5 and 8 across four calls run the first-time branch, refresh at 5, skip the
	 * repeated 5, then refresh at 8; a count that drops below the last one is ignored.
	 */
	@Override
	public void JournalManagerUpdate()
	{
		// add the values to the adapter
		int n = NumDefinesExpListViewItemsAllGroups();
		if (n == 0)
		{
			// first time in here
			JournalManager manager = App.data().getJournalManager(this);

			String[] t = new String[1];
			String[] ii = new String[1];
			String[] tt = new String[1];
			if (manager.GetIssue(vol, issue, t, ii, tt))
			{
				title = t[0];
				mDefinesTitleButtonHeaderView.SetTitle(title);

				mediaTable.ClearCachedResults();
				mediaTable.AddSelector("mediaicon", ii[0]);
			}

			// Even with no items yet, the adapter is notified so the list re-queries sections and
			// rows under the new selector.
			GetExpListViewAdapter().notifyDataSetChanged();
			expListView.ExpandAll();
		}
		else if (n > lastNumExpListViewItems)
		{
			expListView.DismissProgressBar();

			lastNumExpListViewItems = n;
			GetExpListViewAdapter().notifyDataSetChanged();
			expListView.ExpandAll();
		}
	}

	@Override
	protected int GetNumberOfSections()
	{
		JournalManager manager = App.data().getJournalManager(this);
		
		int ret = manager.GetNumCategories(vol, issue);

		// The lists are rebuilt only when there are too few, which also discards ids already
		// collected; with 0 lists and 3 categories, three empty lists are created, while a smaller
		// category count keeps the extra lists.
		if (mediaIdListList.size() < ret)
		{
			mediaIdListList = new ArrayList<ArrayList<String>>();
			for (int i = 0; i < ret; i++)
			{
				ArrayList<String> a = new ArrayList<String>();
				mediaIdListList.add(a);
			}
		}
		
		return ret;
	}
	
	@Override
	protected int GetNumberOfRows(int section)
	{
		String[] t = new String[1];
		// The section's list is cleared before refilling, so counting rows again does not
		// duplicate ids.
		mediaIdListList.get(section).clear();

		JournalManager manager = App.data().getJournalManager(this);
		
		if (manager.GetCategory(vol, issue, section, t))
		{
			int ret = manager.GetArticlesIdList(t[0], vol, issue, mediaIdListList.get(section));
			if (ret > 0)
			{
				// The progress bar is dismissed as soon as any section reports rows.
				expListView.DismissProgressBar();
			}

			return ret;
		}
		else
		{
			// An unknown category gives zero rows and leaves its id list empty.
			return 0;
		}
	}
	
	@Override
	public View DefinesExpListViewGroupItemView(View convertView, int groupPosition, boolean isExpanded)
	{
		JournalManager manager = App.data().getJournalManager(this);
			
		String[] t = new String[1];
		if (manager.GetCategory(vol, issue, groupPosition, t))
		{
			ArrayList<String> arrayList = new ArrayList<String>();
			manager.GetArticlesIdList(t[0], vol, issue, arrayList);
				
			// Android passes a recycled row in convertView; a new group view is created only when
			// there is none.
			if (convertView == null)
			{
				convertView = NorbeRaViewFactory.CreateGroupView(this);
			}

			return NorbeRaViewFactory.FillGroupView(this, convertView, t[0]);
		}
		else
		{
			LogUtil.e("IssueActivity", "Unable to get category.");
			// On failure a new view is returned rather than the recycled one.
			return NorbeRaViewFactory.CreateGroupView(this);
		}
	}

	@Override
	public View DefinesExpListViewItemView(View convertView, int groupPosition, int childPosition, boolean isLastChild)
	{
		JournalManager manager = App.data().getJournalManager(this);

		String[] t = new String[1];
		String[] ii = new String[1];
		String[] tt = new String[1];

		if (manager.GetIssue(vol, issue, t, ii, tt))
		{
			mediaTable = (MediaTable)App.data().getTable("mediaext");
			
			MediaData mediaData = new MediaData();
			
			// Only the name and meta3 fields are loaded for a row, using the id at
			// [groupPosition][childPosition] from mediaIdListList.
			if (mediaTable.GetTableDataOnlyNameAndMeta3(mediaIdListList.get(groupPosition).get(childPosition), mediaData))
			{
				// See if we have liked or noted this item
				boolean lik = App.data().getUserProfile().ItemExists("mediaext", "like", mediaData.GetId());
				boolean not = App.data().getUserProfile().ItemExists("mediaext", "note", mediaData.GetId());
	
				// See if we have downloaded this item
				DownloadLibraryItem item2 = App.data().getDownloadLibraryManager().getDownloadLibrary().GetItem(mediaData.GetURL());
				// An item counts as downloaded only if the download library has an entry for its
				// URL and that entry reports GetLocal() as true.
				boolean dnl = (item2 == null) ? false : item2.GetLocal();

				String stop = mediaData.GetStop();
				String now = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
				// archive is true only for a non-empty stop value where CompareDate2(now, stop)
				// returns zero or less.
				boolean archive = (stop.length() > 0) && (EPUtility.CompareDate2(now, stop) <= 0);

				if (convertView == null)
				{
					convertView = NorbeRaViewFactory.CreateMediaIntHtmlItemView(this);
				}

				return NorbeRaViewFactory.FillMediaIntHtmlItemView(this, convertView, mediaData, lik, not, archive, dnl);
			}
		}
		else
		{
			LogUtil.e("IssueActivity", "Unable to get issue");
		}

		// Reached when the issue or the media row cannot be loaded, so the list still receives a
		// view for this position.
		return NorbeRaViewFactory.CreateMediaIntHtmlItemView(this);
	}

	@Override
	public boolean PopoverButtonPress(String item, boolean state)
	{
		JournalManager manager = App.data().getJournalManager(this);

		String[] t = new String[1];
		String[] ii = new String[1];
		String[] tt = new String[1];
		
		if (manager.GetIssue(vol, issue, t, ii, tt))
		{
			title = t[0];
			
			mediaTable.ClearCachedResults();
			mediaTable.AddSelector("mediaicon", ii[0]);
		}
		
		// The filter is toggled only after the issue selector has been applied again, so
		// UpdateList below counts items inside this issue.
		boolean bRet = popover.GetPopover().ButtonPress(this, item, state);
		
		UpdateList();
		
		actionBar.UpdateActionBar();
		
		int n = NumDefinesExpListViewItemsAllGroups();
		// If the filter leaves no items, it is undone: where-in cleared, popover state reset,
		// saved profile filter removed, a dialog shown and the list refreshed. bRet is still
		// returned unchanged.
		if (n == 0)
		{
			mediaTable.clearWhereIn();
			
			EPPopoverView p = popover.GetPopover();
			p.SetState(item, false);
    		App.data().getUserProfile().Remove("mediaext", "filter", item);
			p.NoMatchingItemsDialog(this);
			
			UpdateList();
		}


		actionBar.UpdateActionBar();


		return bRet;
	}

	@Override
	void SetFilterButton()
	{
		if (popover != null)
		{
			// The right header button is drawn as active whenever the popover reports an active
			// filter.
			mDefinesTitleButtonHeaderView.SetButtonTxt("results:filter", EPLocal.getString(321), DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, popover.GetPopover().FilterActive());
		}
	}
	
	@Override
	public void DefinesExpListViewOnItemClick(View v, int groupPosition, int childPosition)
	{
		JournalManager manager = App.data().getJournalManager(this);

		String[] t = new String[1];
		String[] ii = new String[1];
		String[] tt = new String[1];

		if (manager.GetIssue(vol, issue, t, ii, tt))
		{
			mediaTable = (MediaTable)App.data().getTable("mediaext");
			
			MediaData mediaData = new MediaData();
			
			// The full record is loaded here, unlike the name-and-meta3 lookup used for rows.
			if (mediaTable.GetTableData(mediaIdListList.get(groupPosition).get(childPosition), mediaData))
			{
				ArrayList<String> browseMediaIds = new ArrayList<String>();
				
				// The ids of every section are joined in group order and passed along with the
				// tapped item and the issue title.
				for (int i = 0; i < mediaIdListList.size(); i++)
				{
					browseMediaIds.addAll(mediaIdListList.get(i));
				}

				NorbeRaLaunchFactory.LaunchMediaItemWithAssociatedIds(this, "mediaext", t[0], mediaData, browseMediaIds, true);
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

        // An empty list on resume means nothing has loaded yet; the selector is applied again only
        // when the device is online, otherwise the user just gets a no-network message.
        if (NumDefinesExpListViewItemsAllGroups() == 0)
        {
            if (ConnectivityUtil.isOnline())
            {
                JournalManager manager = App.data().getJournalManager(this);
                
                String[] t = new String[1];
                String[] ii = new String[1];
                String[] tt = new String[1];
                
                mediaTable = (MediaTable)App.data().getTable("mediaext");
                if (manager.GetIssue(vol, issue, t, ii, tt))
                {
                    title = t[0];
                    
                    mediaTable.ClearCachedResults();
                    mediaTable.AddSelector("mediaicon", ii[0]);
                }

                Toast.makeText(this, "Issue loading....", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(this, "Unable to load, no network connection!", Toast.LENGTH_LONG).show();
            }
        }

		// The popover hint is cleared on every resume, whether or not the list was empty.
		PopoverHint("");
	}

	@Override
	public void CallDidYouKnow(Context context, int didYouKnowFeature)
	{
		// Do nothing here
	}

	@Override
	public void JournalManagerFailed()
	{
	}

	@Override
	public void JournalManagerAuthRequired()
	{
	}
}
