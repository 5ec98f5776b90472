/*
 * Lists the layout entries that lie past the main tab bar as a "more" list and opens the one that
 * is tapped. rebuildTabs walks the layout table from MainTabsActivity.maxTabIndex and keeps
 * entries that match the logged-in user's profile type. It fills idTabMap (layout id to table
 * index) and tabIndexMap (list position to table index). CheckTabsStatus runs on the UI thread,
 * compares the current user type against idTabMap, and rebuilds when an entry should appear or
 * disappear. A tap goes through tabIndexMap to the layout row and then opens either an http URL
 * with ACTION_VIEW or an internal layout intent.
 */
package com.norbera.common.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norbera.common.Adapter.MoreAdapter;
import com.norbera.common.App;
import com.norbera.common.Data.LayoutData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Manifest.ManifestUpdateHandler;
import com.norbera.common.Table.LayoutTable;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreActivity extends NorbeRaActivity 
{
	private static final String TAG = "MoreActivity";
	private ListView mListView = null;
	
	/**
	 * Layout id to layout table index for each entry currently shown; CheckTabsStatusRun uses it
	 * to detect visibility changes.
	 */
	private HashMap<String, Integer> idTabMap = new HashMap<String, Integer>();
	/**
	 * List position to layout table index. Positions count only shown rows, so with maxTabIndex 4
	 * and row 4 skipped, position 0 maps to index 5.
	 */
	private HashMap<Integer, Integer> tabIndexMap	 = new HashMap<Integer, Integer>();
	
	@Override public void onManifestCorruptDownloadEvent(ManifestUpdateHandler.ManifestCorruptDownloadEvent event) {}
	@Override public void onManifestInsufficientMemory(ManifestUpdateHandler.ManifestInsufficientMemoryEvent event) {}

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);

        rebuildTabs();
    	App.data().setMoreActivity(this);
    }

    public void CheckTabsStatus(final boolean bAlertShown)
    {
    	// Posted to the UI thread because a rebuild replaces the content view and the list
    	// adapter.
    	runOnUiThread(new Runnable(){
			public void run() 
			{
				CheckTabsStatusRun(bAlertShown);
			}
    	});
    }

    protected void CheckTabsStatusRun(boolean bAlertShown)
    {
		LayoutTable table = (LayoutTable)App.data().getTable("layout");
		if ( table != null )
		{
	        final int numItems = table.GetNumItems();

	        boolean bInsert = false;
	        boolean bRemove = false;
	        
	        UserProfile p = App.data().getUserProfile();
	        
	        // The user type stays empty when logged out or when the profile has no type item;
	        // MatchesUserType then decides what such a user sees.
	        String userType = "";
			if ( p.IsLoggedIn() )
			{
				 UserProfileItem item = p.GetItem( "user", "profile", "type" );
				 if ( item != null )
					 userType = item.GetVal();
			}
	        
	        // Stops at the first difference. A matching entry missing from idTabMap sets bInsert,
	        // and a non-matching entry still in idTabMap sets bRemove. Because of the break, at
	        // most one flag is set and at most one rebuild runs.
	        for ( int i = MainTabsActivity.maxTabIndex; i < numItems; i++ )
	        {
	        	LayoutData Data = (LayoutData)table.GetItem(i);
	        	if ( !Data.MatchesUserType(userType) )
	        	{
		        	if ( idTabMap.get(Data.GetId()) != null )
		        	{
		        		bRemove = true;
		        		break;
		        	}	        		
	        	}
	        	else
	        	{
	        		if ( idTabMap.get(Data.GetId()) == null )
	        		{
	        			bInsert = true;
	        			break;
	        		}
	        	}
	        }
	        
	        if ( bInsert )
	        	rebuildTabs();
	        
	        if ( bRemove )
	        	rebuildTabs();	        	
		}
    }
    
    public void rebuildTabs()
    {
		LayoutTable layoutTable = (LayoutTable)App.data().getTable("layout");
		
		if ( layoutTable != null  )
		{
			// idTabMap is reset so it reflects only this pass; tabIndexMap entries are overwritten
			// position by position from 0.
			idTabMap.clear();
			
	        int numItems = layoutTable.GetNumItems();

			// In test mode a test item is inserted and the count raised by one so the loop covers
			// one more row.
			if ( App.data().defines().EP_APP_TESTMODE )
	        {
		        LogUtil.v(TAG, "Inserting test activity into tabs");
				layoutTable.InsertTestItem();
				numItems++;
	        }

	        UserProfile p = App.data().getUserProfile();;	        
	        String userType = "";
			if ( p.IsLoggedIn() )
			{
				 UserProfileItem item = p.GetItem( "user", "profile", "type" );
				 if ( item != null )
					 userType = item.GetVal();
			}

	        String imgName = "";
	        
	        int counter = 0;
	        int i = MainTabsActivity.maxTabIndex;
	        
	        ArrayList<String> mList = new ArrayList<String>();
	        ArrayList<String> ImageUrls = new ArrayList<String>();
	        
	        for ( ; i < numItems ; i++ )
	        {
	        	LayoutData Data = (LayoutData)layoutTable.GetItem(i);
	        	if ( Data.MatchesUserType(userType) )
	        	{
		        	mList.add(Data.GetTitle());
		        	
		    		imgName = Data.Get("image");
		    		if ( imgName != null && imgName.startsWith("http") )
		    		{
		    			ImageUrls.add(imgName);
		    		}
		    		else if ( imgName != null && imgName.length() > 0 )
					{				
				        // Color.parseColor throws IllegalArgumentException if the configured
				        // background color string cannot be parsed.
				        int bgcolor = Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR); 
				        if( bgcolor == Color.BLACK )
				        {				        	
				        	ImageUrls.add("images/" + imgName+"_sta_w@3x.png");
				        } 
				        else 
				        {
				        	ImageUrls.add("images/" + imgName+"_sta_b@3x.png");
				        }
					}
		    		else
		    		{
		    			ImageUrls.add("");
		    		}
	
		        	idTabMap.put(Data.GetId(), i);
		        	tabIndexMap.put(counter, i);
		        	
		        	counter++;
	        	}
	        }
	        
	        setContentView(FilesUtil.getResourceByName("item_icon_text", "layout", MoreActivity.this));

	        // The ListView is built once and kept; later rebuilds only replace its adapter and
	        // click listener.
	        if ( mListView == null )
	        {
    	        mListView = new ListView(getBaseContext());
    	        mListView.setCacheColorHint(0xffffffff);
    	        mListView.setBackgroundColor(0x00000000);
    	        mListView.setDividerHeight(0);
    	        mListView.setDivider(null);
    	        mListView.setId(100);
	        }
	        
	        MoreAdapter adapter = new MoreAdapter(mList, ImageUrls);
	        mListView.setAdapter(adapter);

		    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    	 @Override public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		    	 {
		    		// Maps the tapped position back to the layout row; positions only count rows
		    		// that were shown.
		    		int layoutIndex = tabIndexMap.get(position);
		    		LayoutData data = (LayoutData)layoutTable.GetItem(layoutIndex);
		    		
		    		String key = data.GetId();
		
		    		// Records a view of this layout id in the user profile before navigating.
		    		UserProfileHelper.incrementViewed(App.data().getUserProfile(), "privt", "layout", key);
	
		    		LogUtil.i(TAG, "onItemClick()");
		    		
		    		String url = data.Get("url");
			        
		        	// http URLs open through an ACTION_VIEW intent; any other value is resolved as
		        	// an internal layout.
		        	if ( EPUtility.IsHTTP(url) )
		        	{
		        		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        		startActivity(i);
		        	}	                
		        	else
		        	{
		        		CreateInternalIntent(url, position);
		            }
	    	    }
		    });
		    setContentView(mListView);
		}
    }
    
    private void CreateInternalIntent(String url, int position)
    {
    	// Looks up the layout index again from the position; the factory builds the intent from
    	// that index and may return null, in which case nothing starts.
    	int index = tabIndexMap.get(position);
    	Intent intent = NorbeRaLaunchFactory.CreateLayoutIntent(this, index);

    	if ( intent != null )
		{
			// The url extra is added only when the factory did not already set one, so a
			// factory-set url takes precedence.
			if ( intent.getExtras().getString("url") == null )
				intent.putExtra("url", url);
			startActivityForResult(intent, 0);
		}
    }
}
