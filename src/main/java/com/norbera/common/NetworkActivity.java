package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesPrefilterBarView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesSeparatorView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.UserTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.View.AttendeeItemView;
import com.norbera.common.View.EPListItemHandler;

import java.util.ArrayList;

public class NetworkActivity extends NorbeRaDefinesActivity implements DefinesListView.DefinesIndexedListViewHandler,
		DefinesSearchBarView.DefinesSearchBarViewHandler, PopoverView.PopoverViewHandler, DefinesActionBarView.DefinesActionBarViewHandler,
		DefinesPrefilterBarView.DefinesPrefilterBarViewHandler, UserProfile.UserProfileHandler, EPListItemHandler {
	private static final String TAG = "NetworkActivity";

	private static ArrayList<Integer> indexArray = new ArrayList<>();
	private static ArrayList<Integer> preFiltered;

	/*
	 * this is the title of the activity that will be displayed at the top of
	 * the view above the search box
	 */
	private String title = "";
	/*
	 * this is used to set the hint text in the search textbox at the top of the
	 * activity
	 */
	private String hint = "";
	private UserTable userTable = null;
	protected String table = "user";

	/*
	 * this handles pulling the alphabet index array out of the user table
	 * class. It allows for the fast scroll.
	 */
	private AlphabetIndexer alphaIndexer;

	private static final int RESULT_EPMESSAGE_ACTIVITY = 20;
	/*
	 * set when we are coming back from the messages view. It is used to know
	 * whether the new messages filter may clear itself
	 */
	private boolean bReturningFromMessageView = false;


	// URN prefilter vars
	private boolean bPrefilter = false;
	private boolean bUseSelectorSet = false;
	private SelectorSet selectorSet = null;
	private String mPrefilterStr = "";


	/* this is the popover button list */
	private DefinesEPPopoverView popover = null;
	/* this is the action bar that is displayed on top of the results list */
	private DefinesActionBarView actionBar = null;

	private DefinesSearchBarView searchBar = null;
	private DefinesPrefilterBarView prefilterBar = null;
	/* this is the list view that results are displayed in */
	protected DefinesListView definesListView = null;
	private CustomIndexedViewAdapter listViewAdapter = null;

	protected ArrayList<String> userList = new ArrayList<>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		try {
			Bundle extras = getIntent().getExtras();
			title = extras.getString("title");
			mUrn = extras.getString("urn");

			if (title == null) 	title = "";
			if (mUrn == null)  	mUrn = "";
		}
		catch (Exception e){
			LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
		}

		if (title.equals(""))  title = EPLocal.getString(526);
		hint = EPLocal.getString(282);

		UpdateList();
		indexArray.add(0);
		return(true);
	}

	/*
	 * 
	 * this returns the current user table used for the event
	 */
	public UserTable GetUserTable() {
		return App.data().getUserProfile().GetTable();
	}

	@Override
	public void onResume() {
		super.onResume();

		NorbeRaLaunchFactory.LaunchUserProfileLogin(this, new boolean[1]);
		App.data().getUserProfile().Register(this);

		UpdateList();

		// set active filters if any
		String[] activeFilters = new String[3];

		if (popover != null && popover.GetPopover().GetActivePrimaryFilter(activeFilters)) {
			for (int ii = 0; ii < 3; ++ii) {
				if (activeFilters[ii] != null && !activeFilters[ii].equals("myprofile"))
					PopoverButtonPress(activeFilters[ii], true);
			}
		}

		if (actionBar != null)  actionBar.UpdateActionBar();
		
		GetListViewAdapter().notifyDataSetChanged();
	}

	/**
	 * Fills userList ArrayList
	 */
	protected void GetPrefilterData() {
		ArrayList<String> filter = new ArrayList<>();

		EPUtility.ParseURN(mUrn, "network",
				"prefilter", filter);

		// store user data in an array list used when clicking list item
		userList.clear();

		ArrayList<String> filterList = new ArrayList<>();

		int i;

		// if we're launched with either of messages or unread messages
		if (filter.get(0).equals("msg")) {
			App.data().getUserProfile()
					.GetDistinctFieldArrayFromType(
							"message",
							"from", filterList);
		} else if (filter.get(0).equals("newmsg")) {
			App.data()
					.getUserProfile()
					.GetDistinctFieldArrayFromTypeAndPerm(
							"message",
							"from",
							"nfrom", filterList);
		}

		// omit my own name from the list
		String myid = App.data().getUserProfile().GetMyId();

		// only add userlist items where name is present and not null
		for (i = 0; i < filterList.size(); ++i) {
			if (!filterList.get(i).equals(myid)) {
				UserData userData = new UserData();
				userTable.GetTableDataMainOnly(App.data().getCurrentConfid(),
						filterList.get(i), userData);

				if (userData.GetName() != null
						&& userData.GetName().trim().length() > 0) {
					userList.add(filterList.get(i));
				}
			}
		}
	}

	@Override
	protected DefinesView SetHandler(DefinesView defines) {
		Context context = getBaseContext();

		// prefilter link id
		ArrayList<String> prefilter = new ArrayList<>();
		boolean linked = false;

		if (mUrn != null) {
			if (EPUtility.ParseURN(mUrn, "network",
					"filter", prefilter)) {
				linked = true;
			} else if (EPUtility.ParseURN(mUrn,
					"network",
					"prefilter", prefilter)) {

				prefilterSetup(prefilter);
				bUseSelectorSet = true;
				selectorSet = new SelectorSet();
				bPrefilter = true;
				selectorSet.initWithURN(mUrn, GetUserTable().filterableFieldList());
				mPrefilterStr = EPLocal.getString(540) + ": ";
				if (prefilter.get(0).equals("msg")) {
					mPrefilterStr += EPLocal.getString(292);
				} else if (prefilter.get(0).equals("newmsg")) {
					mPrefilterStr += EPLocal.getString(293);
				}
				GetPrefilterData();
			}
		}

		int color = Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR);

		DefinesRelativeView definesRelativeView = new DefinesRelativeView();

		DefinesLinearView definesLinearView = new DefinesLinearView(false);

		// build the title
		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this,
				isRoot());
		mDefinesTitleButtonHeaderView.SetTitle(title);
		definesLinearView.AddDefinesView(mDefinesTitleButtonHeaderView);

		if (bPrefilter) {
			prefilterBar = new DefinesPrefilterBarView(this);
			prefilterBar.BuildView(this);
			definesLinearView.AddDefinesView(prefilterBar);
		} else {
			actionBar = new DefinesActionBarView(this);
			definesLinearView.AddDefinesView(actionBar);

			searchBar = new DefinesSearchBarView(this, false);

			hint = EPUtility.CaptionOverride(
					"EP_CAPTION_QK_NETWORK", hint);
			searchBar.SetHint(hint);
			searchBar.SetFocus(false);
			definesLinearView.AddDefinesView(searchBar);

		}

		// add the separator at the top of the results list view
		definesLinearView.AddDefinesView(new DefinesSeparatorView());

		// set up the list view for the results
		definesListView = new DefinesListView();
		definesListView.SetBackgroundColor(color);
		definesListView.SetHandler(this);
		definesListView.SetSeparator(false);
		definesListView.SetScrollFast(true);
		definesLinearView.AddDefinesView(definesListView);

		definesRelativeView.AddDefinesView(definesLinearView, context);

		// the popover filters are only offered when no prefilter is applied
		if (!bPrefilter) {
			// set up the popover button list
			ArrayList<String> filters = new ArrayList<>();
			filters.add("msg");
			filters.add("newmsg");
			filters.add("myprofile");

			ArrayList<String> buttonTxts = new ArrayList<>();
			buttonTxts.add(EPLocal.getString(292));
			buttonTxts.add(EPLocal.getString(293));
			buttonTxts.add(EPLocal.getString(294));

			ArrayList<String> images = new ArrayList<>();
			images.add("menu_messages");
			images.add("menu_messages");
			images.add("menu_profile");

			ArrayList<Boolean> states = new ArrayList<>();
			EPPopoverView.FillFilters(table, filters, buttonTxts, images,
					states);

			this.popover = new DefinesEPPopoverView(this, filters, buttonTxts,
					images, states, 2,
					filters.size(),
					mDefinesTitleButtonHeaderView.GetHeight(), table,
					linked, this);

			definesRelativeView.AddDefinesView(this.popover, context);

			SetFilterButton();

			if (linked) {
				setPopoverButtons(0, prefilter);
			}
		}

		return definesRelativeView;
	}

	private void prefilterSetup(ArrayList<String> filter){
		bUseSelectorSet = true;
		selectorSet = new SelectorSet();
		bPrefilter = true;
		selectorSet.initWithURN(mUrn, GetUserTable().filterableFieldList());
		mPrefilterStr = EPLocal.getString(540) + ": ";

		// store user data in an array list used when clicking list item
		userList.clear();

		ArrayList<String> filterList = new ArrayList<>();

		int i;

		// if we're launched with either of messages or unread messages
		if (filter.get(0).equals("msg")) {
			mPrefilterStr += EPLocal.getString(292);
			App.data().getUserProfile()
					.GetDistinctFieldArrayFromType(
							"message",
							"from", filterList);
		} else if (filter.get(0)
				.equals("newmsg")) {
			mPrefilterStr += EPLocal.getString(293);
			App.data()
					.getUserProfile()
					.GetDistinctFieldArrayFromTypeAndPerm(
							"message",
							"from",
							"nfrom", filterList);
		}

		// omit my own name from the list
		String myid = App.data().getUserProfile().GetMyId();

		// only add userlist items where name is present and not null
		for (i = 0; i < filterList.size(); ++i) {
			if (!filterList.get(i).equals(myid)) {
				UserData userData = new UserData();
				userTable.GetTableDataMainOnly(App.data().getCurrentConfid(),
						filterList.get(i), userData);

				if (userData.GetName() != null
						&& userData.GetName().trim().length() > 0) {
					userList.add(filterList.get(i));
				}
			}
		}
	}


	private void setPopoverButtons(int numFilters, ArrayList<String> prefilter){
		// modify the popover to have only msg filter selected
		if (prefilter.size() == 1) {
			if (prefilter.get(0).equals("msg")) {
				PopoverButtonPress("msg", true);
				numFilters = 1;
			} else if (prefilter.get(0).equals(
					"newmsg")) {
				PopoverButtonPress("newmsg",
						true);
				numFilters = 2;
			}
		}

		// uncheck the filters if no filter has been applied
		if (numFilters == 0) {
			PopoverButtonPress("msg", false);
			PopoverButtonPress("newmsg", false);
		}

	}

	/*
	 * this will return a view that the define view system will use to draw the
	 * fields in the search results
	 */
	@Override
	public View DefinesListViewItemView(View v, ViewGroup p, int position) {
		UserProfile userProfile = App.data().getUserProfile();

		LogUtil.i(TAG, "GetTableData: " + position);

		UserData userData = new UserData();
		userTable
		.GetTableDataMainOnly(App.data().getCurrentConfid(),
				userList.get(position), userData);

		UserProfileItem item = userProfile.GetItem(table,
				"note", userData.GetId());

		boolean bNote = false;
		if (item != null) {
			bNote = !item.GetVal().equals("");
		}

		boolean bLike = userProfile.ItemExists(table,
				"like", userData.GetId());
		boolean bNewMsg = false;
		boolean bMsg = false;
		boolean bBlocked = UserProfileHelper.isUserBlocked(userProfile, userData.GetId());

		// don't check message stuff if it's my own user
		if (!userProfile.IsMyId(userData.GetId())) {
			// if we have a message from this user (i.e. in the "from" field in
			// table "message")
			if (userProfile.ItemExists("message",
					"from", userData.GetId())) {
				// if we don't have unread flag (i.e. in the "new from" field in
				// table "message")
				if (!userProfile.ItemExistsWithPerm("nfrom",
						"message",
						"from", userData.GetId())) {
					// if we have original from filter
					if (userProfile.ItemExistsWithPerm("ofrom",
							"message",
							"from", userData.GetId())) {
						bMsg = true;
						bNewMsg = false;
					}
					// All original
					else {
						bNewMsg = false;
					}
				}
				// Unread
				else {
					bNewMsg = true;
					bMsg = false;
				}
			}
			// No messages
			else {
				bNewMsg = false;
			}
		}

		Bundle userBundle = new Bundle();
		userBundle.putString("firstname", userData.GetFirst());
		userBundle.putString("lastname", userData.GetLast());
		userBundle.putString("image", userData.GetImage());

		userBundle.putBoolean("like", bLike);
		userBundle.putBoolean("note", bNote);
		userBundle.putBoolean("newmsg", bNewMsg);
		userBundle.putBoolean("msg", bMsg);
		userBundle.putBoolean("blocked", bBlocked);

		AttendeeItemView attendeeView;

		if( v == null ){
			attendeeView = new AttendeeItemView(this, this, false, false, true, true, true);
		}else{
			attendeeView = (AttendeeItemView) v;
		}
		attendeeView.fill(this, userBundle);

		return attendeeView;
	}

	@Override
	public void DefinesListViewOnItemClick(View v, int position) {
		String myID = App.data().getUserProfile().GetMyId();

		if (userList.get(position).equals(myID)) {
			// launch current user's profile with this URN
			NorbeRaLaunchFactory.LaunchUserProfileActivity(this, myID, table);
		} else {
			NorbeRaLaunchFactory.LaunchEPMessagingActivity(this,
					userList.get(position), RESULT_EPMESSAGE_ACTIVITY);
		}
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int position) {
		return true;
	}

	/*
	 * this will return the number of results we will have in the search result
	 * list. See the Defines file for this list view on details about the list
	 * view
	 */
	@Override
	public int NumDefinesListViewItems() {
		if (!App.data().getUserProfile().IsLoggedIn())
			return 0;
		else
			return userList.size();
	}

	/*
	 * functions to handle the fast scroll of the list
	 */

	public int DefinesIndexedListViewPositionForSection(int section) {
		return alphaIndexer.getPositionForSection(section);
	}

	public int DefinesIndexedListViewSectionForPosition(int position) {
		return alphaIndexer.getSectionForPosition(position);
	}

	public Object[] DefinesIndexedListViewSections() {
		return (alphaIndexer.getSections());
	}

	public BaseAdapter GetListViewAdapter() {
		if (listViewAdapter == null) {
			listViewAdapter = new CustomIndexedViewAdapter(this);
		}
		return (listViewAdapter);
	}

	@Override
	public int onSearchBarButtonKeyInput(String text) {
		return 0;
	}

	@Override
	public int onSearchBarButtonClick(String text, String data) {
		return 0;
	}

	@Override
	public void onSearchBarSelect(String text) {
		userTable.clearWhereIn();
		NorbeRaLaunchFactory.launchSearchOverlay(this, table, hint,
				false, true);
	}

	/*
	 * this implements the on click listener. It handles a click on the home
	 * button or on the filter button
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag() != null
				&& v.getTag().equals("HomeButton")) {
			super.onClick(v);
		} else if ("results:filter".equals(v.getTag())) {
			popover.GetPopover().Show();
			SettingsHelper.didYouKnow(this, "FilterClick",EPLocal.getString(295));
		}
	}

	/*
	 * update the filter button caption and set the active state if there are
	 * filters set
	 */
	private void SetFilterButton() {
		if (popover != null) {
			mDefinesTitleButtonHeaderView
					.SetButtonTxt(
							"results:filter",
							EPLocal.getString(321),
							DefinesTitleButtonHeaderView.BUTTON_RIGHT_1,
							popover.GetPopover().FilterActive());
		}
	}

	@Override
	public boolean PopoverButtonPress(String id, boolean state) {
		if (id.equals("myprofile")) {
			UserProfile userProfile = App.data().getUserProfile();
			String optinId = userProfile.GetMyId();

			/* hold user data for my own user */
			UserData userData = new UserData();

			/* hold the message for the alert dialogue */
			String printName = "";

			boolean bShow = true;

			/* check that my profile has a name */
			if (userProfile.GetUserDataFromId(optinId, userData)) {
				printName = userData.GetName().trim();

				/* make sure we don't leave a blank name */
				if (printName.equals("")) {
					bShow = false;
				}
			}

			/* this is used if the users name is left blank */
			if (!bShow) {
				printName = EPLocal.getString(283);
				/* alert that the profile name is missing */
				AlertDialog alertDialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();
				alertDialog.setTitle(EPLocal.getString(41));
				alertDialog.setMessage(printName);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,EPLocal.getString(82),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
				/*
				 * show the alert dialog
				 */
				alertDialog.show();
				return false;
			} else if (optinId == null || optinId.isEmpty()) {
				if (!userProfile.IsLoggedIn()) {
					NorbeRaLaunchFactory
					.LaunchEPWebActivity(
							this,
							"urn:norbera:all:webview:link:login_login.html",
							"error_logintoaccess");
				}
			} else {
				NorbeRaLaunchFactory.LaunchUserProfileActivity(this, optinId, table);
			}
			return true;
		} else {
			if (popover != null) {
				/*
				 * when returning from the message view, let the new message
				 * filter clear itself
				 */
				if (bReturningFromMessageView) {
					popover.GetPopover().setNewMsgAutoUnfilter(true);
				}

				boolean bChanged = popover.GetPopover().ButtonPress(this, id,
						state);
				popover.GetPopover().setNewMsgAutoUnfilter(false);

				if (popover.IsPrimaryFilter(id))
					UpdateList();

				SetFilterButton();

				actionBar.UpdateActionBar();

				return bChanged;
			}
			return false;
		}
	}

	/*
	 * called when the user clicks on a search overlay result. This will launch
	 * the user profile view for my own id or the messaging view for another user
	 */
	public void SearchOverlayItemSelected(String id) {		
		if( id.equals( App.data().getUserProfile().GetMyId() )){
			NorbeRaLaunchFactory.LaunchUserProfileActivity( this, id, table );
		}
		else{
			NorbeRaLaunchFactory.LaunchEPMessagingActivity(this, id, RESULT_EPMESSAGE_ACTIVITY);
		}
	}

	@Override
	public void CallDidYouKnow(Context context, int activityID) {
	}

	/*
	 * this will clear the user table's where-in restriction when the activity
	 * goes away
	 */

	@Override
	public void onDestroy() {
		super.onDestroy();
		userTable.clearWhereIn();
	}

	/*
	 * this will make sure we remove this view from the register when we don't
	 * need it to care about what is happening in the user profile
	 */

	@Override
	public void onPause() {
		super.onPause();
		App.data().getUserProfile().UnRegister(this);
	}

	/*
	 * this will make sure that we make changes to the results view when a
	 * change is made to the user profile
	 */
	@Override
	public void UserProfileUpdate(UserProfileItem item) {
		if (item.GetTable().equals("message")){
			if (bPrefilter)
				GetPrefilterData();
			GetListViewAdapter().notifyDataSetChanged();
		}
		else if (item.GetTable().equals("user"))
			UpdateList();
		else if (item.GetType().equals("profile")
				&& item.GetTid().equals(
						"photo")) {
			GetListViewAdapter().notifyDataSetChanged();
		}
	}

	/*
	 * this is used to load in all the contact information to display the user
	 * data in the list
	 */
	public void UpdateList() {
		if (bPrefilter) {
			GetPrefilterData();
		} else {
			userTable = GetUserTable();
			// create the index array for fast scroll
			alphaIndexer = userTable.GetAlphabetIndexer(App.data()
					.getCurrentConfid());

			userTable.SetMyId(App.data().getUserProfile().GetMyId());
			if (popover != null && popover.GetPopover().FilterActive())
				userTable.SetMyId(App.data().getUserProfile().GetMyId());
			else
				userTable.SetMyId("");

			userTable.getUserIdList(App.data().getCurrentConfid(), "name", userList);
			GetListViewAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void UserProfileSyncFailure(int error, String text) {
	}

	@Override
	public void UserProfileSyncSuccess() {
		GetListViewAdapter().notifyDataSetChanged();
	}

	/*
	 * action bar callbacks
	 */

	@Override
	public boolean isActionBarHidden() {
		if (actionBar != null) {
			if (!App.data().getUserProfile().IsLoggedIn()) {
				return false;
			} else if (popover != null && popover.GetPopover().FilterActive()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getActionBarIcon() {
		String image = "";
		if (!App.data().getUserProfile().IsLoggedIn()) {
			image = "button_login_xml";
		} else {
			image = "delete_x_b_xml";
		}
		return (image);
	}

	@Override
	public String getActionBarTitleText() {
		String txt = "";
		if (App.data().getUserProfile().IsLoggedIn()) {
			txt = EPLocal.getString(257) + ": ";
		}
		return (txt);
	}

	@Override
	public String getActionBarText() {
		String txt = "";
		if (App.data().getUserProfile().IsLoggedIn()) {
			if (popover != null && popover.GetPopover().FilterActive())
				txt = popover.GetCurrentFilterString("");
		}
		return (txt);
	}

	@Override
	public String getActionBarCenterText() {
		String txt = "";

		if (!App.data().getUserProfile().IsLoggedIn()) {
			txt = EPLocal.getString(136);
		}
		return (txt);
	}

	@Override
	public void onActionBarClick() {

		if (!App.data().getUserProfile().IsLoggedIn()) {
			NorbeRaLaunchFactory.LaunchEPWebActivity(this,
					"urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
		} else if (popover != null && popover.GetPopover().FilterActive()) {
			popover.ClearAllFilters();
			UpdateList();
			popover.GetPopover().UpdateFilterState();
			SetFilterButton();
		}

		actionBar.UpdateActionBar();
	}

	@Override
	public int getActionBarHeight() {
		return (50);
	}

	@Override
	protected boolean HasHandler() {
		return (true);
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return (true);
	}

	@Override
	public boolean isPrefilterBarHidden() {
		return !(bPrefilter);
	}

	@Override
	public String getPrefilterBarColor() {
		return "#555555";
	}

	@Override
	public String getPrefilterBarText() {
		return mPrefilterStr;
	}

	@Override
	public void onListItemImageClick() {
	}

	@Override
	public void onListItemClick(Activity activity, String userId) {
	}

	@Override
	public void onListItemImageUpdate(String text) {
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void onListItemImageUpdateFailed(String failedString) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_EPMESSAGE_ACTIVITY) {
			bReturningFromMessageView = true;
		} else {
			bReturningFromMessageView = false;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
