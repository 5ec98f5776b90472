/*
 * Shows the user network list backed by the "user" table, with an action bar that depends on login
 * state. onResume triggers the profile login launch and registers for profile callbacks, and
 * onPause unregisters them. A successful sync refreshes the adapter. While logged out, the action
 * bar shows a login button and a centered prompt, and a click opens the login web page. While
 * logged in, it shows the active filter text under a label with a delete icon, and clicks go to
 * the base class. Message filters are primary entries and the profile entry is a menu filter.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.Adapter.NetworkAdapter;
import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.NetworkDataSource;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.R;
import com.norbera.common.Table.EPTable;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

public class NetworkListActivity extends EPListActivity implements UserProfile.UserProfileHandler
{
	@Override
	protected EPTable getTable()
	{
		return App.data().getTable("user");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// One-element array used as an out parameter for the factory call; its value is not read
		// afterwards in this method.
		boolean secureApiFailure[] = new boolean[1];
		NorbeRaLaunchFactory.LaunchUserProfileLogin(this, secureApiFailure);
		
		// Registration here is paired with UnRegister in onPause, so profile callbacks arrive only
		// between resume and pause.
		App.data().getUserProfile().Register(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		App.data().getUserProfile().UnRegister(this);
	}

	@Override  
	protected String getActivityTitle()
	{
		if (mTitle == null || mTitle.equals(""))
		{
			Bundle extras = getIntent().getExtras();
			
			if (extras != null)
				mTitle = extras.getString("title");

			if (mTitle == null || mTitle.equals(""))
				mTitle = EPLocal.getString(526);
		}
		return mTitle;
	}

	@Override
	public void onActionBarClick()
	{
		// While logged out, a click opens the login web page with the "error_logintoaccess" key
		// instead of running the base action.
		if ( !App.data().getUserProfile().IsLoggedIn() )
		{	
			NorbeRaLaunchFactory.LaunchEPWebActivity(this,"urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
		}
		else
		{
			super.onActionBarClick();
		}
	}

	@Override
	protected NetworkAdapter getExpListAdapter()
	{
		if ( mExpListAdapter == null )
		{
			mExpListAdapter = new NetworkAdapter(this, getDataSource());
		}
		return (NetworkAdapter)mExpListAdapter;
	}
	
	@Override
	protected NetworkDataSource getDataSource()
	{
    	if ( mDataSource == null )
    	{
        	mDataSource = NetworkDataSource.create(this, mUrn, this);
    	}
    	return (NetworkDataSource)mDataSource;
	}
	
	@Override
	protected String getTableName()
	{
		return "user";
	}

	@Override
	public List<FilterItem> setupMenuFilters()
	{
		ArrayList<FilterItem> list = new ArrayList<FilterItem>();
		list.add(new FilterItem("myprofile", EPLocal.getString(294),R.drawable.menu_profile,FilterItem.Type.MENU));
		return list;
	}

	@Override
	public List<FilterItem> setupPrimaryFilters()
	{
		ArrayList<FilterItem> list = new ArrayList<FilterItem>();
		list.add(new FilterItem("msg", EPLocal.getString(292), R.drawable.menu_messages_sel, FilterItem.Type.PRIMARY));
		list.add(new FilterItem("newmsg", EPLocal.getString(293), R.drawable.menu_messages_sel, FilterItem.Type.PRIMARY));
		return list;
	}

	@Override
	public List<FilterItem> setupMyFilters()
	{
		return null;
	}

	@Override
	public boolean isActionBarHidden()
	{
		// Without an action bar it is reported hidden. Logged out, it is shown for the login
		// prompt. Logged in, it is shown only while filters are active.
		if ( mActionBar != null )
		{
			if ( App.data().getUserProfile().IsLoggedIn() )
			{
				if ( getDataSource().filtersActive() )
					return false;
			}
			else
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public String getActionBarIcon()
	{
		// Logged-in users get the delete icon; logged-out users get the login button.
		String res = "delete_x_b_xml";
		
		if ( !App.data().getUserProfile().IsLoggedIn() )
			res = "button_login_xml"; 

		return res;
	}
	
	@Override
	public String getActionBarTitleText()
	{
		// The label (localized string 257 plus ": ") appears only when logged in and precedes the
		// filter text from getActionBarText.
		if ( !App.data().getUserProfile().IsLoggedIn() )
			return "";
		else
			return EPLocal.getString(257) + ": ";
	}

	@Override
	public String getActionBarText()
	{
		String res = "";
		boolean logged = App.data().getUserProfile().IsLoggedIn();
		
		if ( logged )
		{
			// Non-empty only when logged in with active filters; otherwise the text is "".
			if ( getDataSource().filtersActive() )
			{
				res = getDataSource().getCurrentFilterString();
			}
		}
		return res;
	}

	@Override
	public String getActionBarCenterText()
	{
		if ( !App.data().getUserProfile().IsLoggedIn() )
			return EPLocal.getString(136);
		else
			return "";
	}

	@Override
	public void UserProfileSyncSuccess()
	{
		// Redraws all rows after a successful profile sync; sync failures and single-item updates
		// are ignored.
		getExpListAdapter().notifyDataSetChanged();
	}

	@Override
	public void UserProfileSyncFailure(int webCallID, String title) {}

	@Override
	public void UserProfileUpdate(UserProfileItem item) {}
	
	@Override
	protected boolean showQuickSearch() { return false; }

	@Override
	protected boolean showFullSearch() { return true; }
	
	@Override
	protected boolean focusOnSearch() { return false; }
}
