/*
 * Shows a two-level expandable list of volumes (groups) and their issues (children), all read on
 * demand from the JournalManager returned by App.data(). The activity builds a relative view
 * holding a vertical linear view with one expandable list, registers itself as the list's handler,
 * and answers the list's count, row-view and click callbacks by querying the manager with group
 * and child positions. Manager callbacks refresh the shared adapter and expand every group on the
 * first non-empty update. Collapsed group ids are captured on pause and in saved state and
 * reapplied on resume or restore, and each resume also rebuilds the like and note maps from the
 * user profile.
 */
package com.norbera.common.Journal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.NorbeRaDefinesActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JournalActivity extends NorbeRaDefinesActivity implements DefinesExpListView.DefinesExpListViewHandler, 
	 View.OnClickListener, JournalManager.JournalManagerHandler, DefinesActionBarView.DefinesActionBarViewHandler
{
	/**
	 * Filled by FindIssuesWithIds in onResume; only its values are checked, against an issue's
	 * key, to decide whether a row shows the like icon.
	 */
	Map<String, String> issueLikeUrlMap = new HashMap<String, String>();
	/**
	 * Same role as issueLikeUrlMap, but its values decide whether a row shows the notes icon.
	 */
	Map<String, String> issueNoteUrlMap = new HashMap<String, String>();	
	/**
	 * Taken from the "url" intent extra; it stays empty when there are no extras or the extra is
	 * missing.
	 */
	private String urn = "";
	
	private DefinesExpListView expListView = null;
	private ExpListAdapter expListViewAdapter = null;
	/**
	 * Zero means the list has not yet been auto-expanded, so JournalManagerUpdate expands all
	 * groups once; restoreCollapsedState also overwrites it with the current group count.
	 */
	private int numListViewItems = 0;
	/**
	 * Starts empty, so the first restore in onResume expands every group.
	 */
	private long[] collapsedIds = new long[0];
		
	@Override
	protected DefinesView SetHandler(DefinesView dv)
	{
		Context context = getBaseContext();
    		    		    	
    	// Relative view
    	DefinesRelativeView drv = new DefinesRelativeView();
    	    	
    	// Linear view - top level vertical
    	DefinesLinearView dlv = new DefinesLinearView(false);				    			 
		
		// Expandable List View
		expListView = new DefinesExpListView();
		// Routes the list's count, row-view and click callbacks back to this activity.
		expListView.SetHandler(this);		
		dlv.AddDefinesView(expListView);
		
	    drv.AddDefinesView(dlv, context);
	    	    	
		return drv;		
	}

	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	protected boolean BuildAgendaIdList()
	{
		return true;
	}
	
	/**
	 * Any exception while reading the extras is only logged, and creation still continues because
	 * the method returns true.
	 */
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{		
		// Parse data sent over by the intent
    	try
    	{
			Bundle extras = getIntent().getExtras();
			if(extras != null)
			{
				urn = extras.getString("url");
			    if(urn == null)
			    	urn = "";
			}    	
    	}
    	catch(Exception e)
    	{
        	LogUtil.e("JournalActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
    	}   	
    	    	
    	// Start JournalManager
    	App.data().getJournalManager(this);
    	return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}

	/**
	 * Creates the adapter lazily, so every caller, including the collapse-state helpers, shares
	 * one instance.
	 */
	public ExpListAdapter GetExpListViewAdapter()
	{
		if(expListViewAdapter == null)
			expListViewAdapter = new ExpListAdapter(this);
		return expListViewAdapter;
	}
	
	@Override
	public View DefinesExpListViewGroupItemView(View convertView,
			int groupPosition, boolean isExpanded)
	{
		// One-element arrays act as out-parameters that GetVolumes fills; only the title is used
		// for the group row.
		String[] volumeTitle = new String[1];
		String[] volumeImage = new String[1];
		
    	JournalManager jm = App.data().getJournalManager(this);
		if(jm.GetVolumes(groupPosition, volumeTitle, volumeImage))
		{
			if(convertView == null)
			{
				// A recycled convertView is reused, so a new group layout is created only when the
				// list has none to offer.
				convertView = NorbeRaViewFactory.CreateGroupView(getBaseContext());				
			}
			return NorbeRaViewFactory.FillGroupView(getBaseContext(), convertView, volumeTitle[0]);
		}	
		else
		{
			LogUtil.e("JournalActivity", "Unable to get volume.");
			// A failed lookup yields a blank view rather than null, so the list still gets a row.
			return new View(this);
		}		
	}

	public View DefinesExpListViewItemView(View convertView, int groupPosition, int childPosition, boolean isLastChild)
	{
		String[] title = new String[1];
		String[] key = new String[1];
		String[] img = new String[1];
		String[] urlstr = new String[1];

		JournalManager jm = App.data().getJournalManager(this);
		if(jm.GetIssue(groupPosition, childPosition, title, key, img, urlstr))
		{
			// containsValue scans every entry, so each row costs one pass over both maps.
			boolean showLikeIcon = issueLikeUrlMap.containsValue(key[0]);
			boolean showNotesIcon = issueNoteUrlMap.containsValue(key[0]);
			
			if(convertView == null)
			{
				convertView = NorbeRaViewFactory.CreateIssueItemView(this); 
			}
			// An issue whose url string is "0" is drawn without an image; the click handler treats
			// the same marker as not openable.
			if(urlstr[0].equals("0"))
				img[0] = "";
			return NorbeRaViewFactory.FillIssueItemView(this, convertView, img[0], title[0], urlstr[0], showLikeIcon, showNotesIcon);
		}
		else
		{
			LogUtil.e("JournalActivity", "Unable to get issue.");
			return new View(this);
		}
	}

	@Override
	public void DefinesExpListViewOnItemClick(View v, int groupPosition, int childPosition)
	{
		String[] title = new String[1];
		String[] key = new String[1];
		String[] img = new String[1];
		String[] urlstr = new String[1];

		boolean success = false;
		JournalManager jm = App.data().getJournalManager(this);
		if(jm.GetIssue(groupPosition, childPosition, title, key, img, urlstr))
		{
			// Example: an issue with urlstr "0" leaves success false and shows the short toast, as
			// does any failed GetIssue lookup.
			if(!urlstr[0].equals("0"))
			{
				// The launched activity receives only the group and child positions, not the issue
				// data.
				NorbeRaLaunchFactory.LaunchIssueActivity(this, groupPosition, childPosition);
				success = true;
			}
		}
		if(!success)	
			Toast.makeText(this, EPLocal.getString(291), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void DefinesExpListViewOnItemLongClick(View v, int groupPosition, int childPosition)
	{
	}
		
	@Override
	public int NumDefinesExpListViewGroupItems()
	{
		// Group and row counts come straight from the manager, so they change as soon as its data
		// does.
		return GetNumberofSections();
	}
	
	@Override
	public int NumDefinesExpListViewItems(int groupPosition)
	{
		return GetNumberOfRows(groupPosition);
	}

	
	private void UpdateList()
	{
		ExpListAdapter ela = GetExpListViewAdapter();
		ela.notifyDataSetChanged();
	}
	
	private int GetNumberofSections()
	{
    	JournalManager jm = App.data().getJournalManager(this);
    	return jm.GetNumVolumes();
	}
	
	private int GetNumberOfRows(int section)
	{
    	JournalManager jm = App.data().getJournalManager(this);
    	return jm.GetNumIssues(section);
	}
	
	// Implements DefinesActionBarView.DefinesActionBarViewHandler
	@Override
	public boolean isActionBarHidden() 
	{
		UserProfile userProfile = App.data().getUserProfile();
		// The bar is hidden exactly when the user is logged in, so its login icon and click are
		// only offered to logged-out users.
		return userProfile.IsLoggedIn();
	}

	// Implements DefinesActionBarView.DefinesActionBarViewHandler
	public String getActionBarIcon() 
	{			
		return "button_login_xml";
	}

	// Implements DefinesActionBarView.DefinesActionBarViewHandler
	@Override
	public String getActionBarTitleText() 
	{		
		return "";
	}
	
	// Implements DefinesActionBarView.DefinesActionBarViewHandler
	@Override
	public String getActionBarText()
	{
		return "";
	}
	
	// Implements DefinesActionBarView.DefinesActionBarViewHandler
	@Override
	public String getActionBarCenterText() 
	{
		return EPLocal.getString(136);
	}

	// Implements DefinesActionBarView.DefinesActionBarViewHandler
	@Override
	public int getActionBarHeight()
	{
		return 50;
	}

	// Implements DefinesActionBarView.DefinesActionBarViewHandler
	@Override
	public void onActionBarClick() 
	{
		UserProfile userProfile = App.data().getUserProfile();
		// Repeats the login check, so a click while logged in does nothing.
		if (!userProfile.IsLoggedIn())
		{
			NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
		}
	}
			
	public void UserProfileSyncSuccess()
	{
		// Redraws every visible row from the current manager data and icon maps.
		UpdateList();
	}

	@Override
	public void JournalManagerUpdate() 
	{		
		// If this is the first time updating display, expand everything
		if(numListViewItems == 0)
		{
			// If the manager still has no volumes, numListViewItems stays zero and a later update
			// tries the expand again.
			numListViewItems = GetExpListViewAdapter().getGroupCount();
			if(numListViewItems != 0)
				expListView.ExpandAll();
		}
		UpdateList();
	}

	@Override
	public void JournalManagerFailed() 
	{
		Toast.makeText(this, EPLocal.getString(149), Toast.LENGTH_LONG).show();
	}

	@Override
	public void JournalManagerAuthRequired() 
	{
		Toast.makeText(this, EPLocal.getString(150), Toast.LENGTH_LONG).show();
	}

	@Override
	public void CallDidYouKnow(Context context, int index) 
	{			
	}
		
	@Override 
	public void onStart() 
	{    	
    	super.onStart();
    	// Expands every group at start; onResume runs afterwards and collapses those listed in
    	// collapsedIds.
    	expListView.ExpandAll();
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
				
		// Collapse state is restored before the like and note maps are rebuilt.
		restoreCollapsedState(collapsedIds);
				
		LogUtil.i("JournalActivity", "Resuming JournalActivity.");
		super.onResume();
				
    	// Load the list of issue ids with like's and notes
    	JournalManager jm = App.data().getJournalManager(this);
    	// The maps are refreshed only when volumes are loaded; otherwise they keep their previous
    	// contents.
    	if(jm.GetNumVolumes() != 0)
    	{
    		UserProfile up = App.data().getUserProfile();
    		ArrayList<String> issueIds = new ArrayList<String>();

    		issueLikeUrlMap.clear();
    		if(up.GetFieldArrayFromType("mediaext", "like", issueIds) > 0)
    			jm.FindIssuesWithIds(issueIds, issueLikeUrlMap);
    		
    		// The same id list is reused for the note query, so it is emptied first.
    		issueIds.clear();
    		issueNoteUrlMap.clear();
    		if(up.GetFieldArrayFromType("mediaext", "note", issueIds) > 0)
    			jm.FindIssuesWithIds(issueIds, issueNoteUrlMap);
    	}
		// Runs on every resume whether or not volumes exist, and the redraw after it brings the
		// icons in line with the rebuilt maps.
		jm.OnResume();
    	UpdateList();
	}
			
    @Override
    public void onPause()
    {
    	super.onPause();
    	// Snapshot taken while the list still exists, for restoreCollapsedState in the next
    	// onResume.
    	collapsedIds = getCollapsedIds();
    }
		
	@Override
	public void onDestroy()
	{		
		super.onDestroy();		
		// Unbinds drawables held by the list view after the activity is destroyed.
		EPUtility.UnbindDrawables(expListView.GetView());
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    collapsedIds = getCollapsedIds();
		// Stored under "CollapsedIds", the key onRestoreInstanceState reads back.
		outState.putLongArray("CollapsedIds", collapsedIds);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
	    super.onRestoreInstanceState(savedInstanceState);
	    long[] ids = savedInstanceState.getLongArray("CollapsedIds");
	    // With no saved array the current collapsedIds are kept unchanged.
	    if(ids != null)
	    {
	    	collapsedIds = ids;
		    restoreCollapsedState(ids);
	    }
	}
	
	/**
	 * Walks every group and records the adapter's group id, not its position, for each group the
	 * list shows collapsed; example: with three groups and only group 1 collapsed, the result
	 * holds just getGroupId(1).
	 */
	private long[] getCollapsedIds()
	{
	    // Save the state of the expandable list before the view is "destroyed"
	    ExpandableListAdapter eip = GetExpListViewAdapter();
	    long[] collapsedIds = null;
	    if(eip != null)
	    {	    
	    	List<Long> ids = new ArrayList<Long>();
	    	for(int i = 0; i < eip.getGroupCount(); i++)
	    	{
	    		if(!expListView.GetLv().isGroupExpanded(i))
	    			ids.add(eip.getGroupId(i));
	    	}
		    collapsedIds = toLongArray(ids); 
	    }
	    return collapsedIds;
	}
	
	/**
	 * Collapses each group whose id is in ids and expands all others; example: four groups with
	 * ids holding group 2's id leaves 0, 1 and 3 expanded and 2 collapsed, an empty array expands
	 * all, and null changes nothing.
	 */
	private void restoreCollapsedState(long ids[])
	{
		if(ids != null)
			{
				ExpandableListView lv = expListView.GetLv();
			    // Reset the list adapter so the restored collapse/expand state can be applied
		    	GetExpListViewAdapter().notifyDataSetChanged();
	
		    	ExpandableListAdapter eip = GetExpListViewAdapter();
		    	if(eip != null)
			    {	    
			    	// A non-zero count stored here also stops JournalManagerUpdate's first-time
			    	// expand-all.
			    	numListViewItems = GetExpListViewAdapter().getGroupCount();
			    	for(int i= 0; i < numListViewItems; i++)
			    	{
			    		if(inArray(ids, eip.getGroupId(i)))
			    			lv.collapseGroup(i);
			    		else
			    			lv.expandGroup(i);
			    	}
			    }	    	
		    }
	}
	
	 /**
	  * Linear scan that returns false for an empty array.
	  */
	 private static boolean inArray(long[] array, long element)
	 {
	   boolean in = false;
	   for(long l : array)
	   {
	     if (l == element)	 
	     {
	       in = true;
	       break;
	     }
	   }
	   return in; 
	 }
	   
	/**
	 * Unboxes the ids in list order into an array of the same length.
	 */
	private static long[] toLongArray(List<Long> list)
	{
	  long[] ret = new long[list.size()];
	  Iterator<Long> iterator = list.iterator();
	  int i = 0;
	  while(iterator.hasNext())
	    ret[i++] = iterator.next().longValue();
	  return ret;
	}	
}
