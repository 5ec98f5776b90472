/*
 * Builds an abstract one-to-one messaging screen. Subclasses supply the messages through
 * per-position accessors. BeforeActivityCreated reads the intent extras, resolves both users'
 * names and builds a RelativeLayout in code: a title bar at the top, an action bar, an optional
 * header cell, the message bar at the bottom, the list between them, and a blocked overlay over
 * the list's area. The list handler callbacks count and fill rows from the abstract accessors.
 * Block state lives in UserProfileHelper: PromptBlockToggle flips it, and SetBlockedState pushes
 * it to the title button, message bar, overlay and list. onResume registers for profile updates
 * and onPause unregisters.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesCellViewHandler;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesMessageBarView;
import com.norbera.common.Defines.DefinesMessageItemView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.SessionItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class MessagingActivity extends NorbeRaDefinesActivity implements
		DefinesListView.DefinesListViewHandler,
		DefinesActionBarView.DefinesActionBarViewHandler,
		DefinesMessageBarView.DefinesMessageBarViewHandler,
		DefinesMessageItemView.DefinesMessageItemViewHandler,
		UserProfile.UserProfileHandler,
		View.OnClickListener, DefinesCellViewHandler {

	private static final String TAG = "MessagingActivity";

	protected static final String MESSAGE_FIELD_MSG = "msg";
	protected static final String MESSAGE_FIELD_TS = "ts";
	protected static final String MESSAGE_FIELD_ID = "userid";

	/**
	 * The RelativeLayout rules below position views by these ids, so they must stay distinct among
	 * the layout's children.
	 */
	private static final int TITLE_BAR_ID = 5;
	private static final int ACTION_BAR_ID = 1;
	private static final int HEADER_ITEM_ID = 2;
	private static final int MESSAGE_BAR_ID = 3;
	private static final int LIST_VIEW_ID = 4;

	/**
	 * Added to a row's position to form that row's view id. For example, row 4 gets id 3104, and
	 * onCreateContextMenu subtracts the offset to get back to 4.
	 */
	protected static final int ACTION_BAR_VIEW_TAG = 3100;

	protected String mTable = "";
	protected String mTid = "";
	protected String title = "";
	protected String urn = "";

	/**
	 * Item ids for the row context menu. The row index travels as the menu group id.
	 */
	protected static final int MENU_MARK_AS_SPAM = 1;
	protected static final int MENU_REMOVE = 2;

	/**
	 * The accessors below are called by FillRowView with list positions from 0 to one less than
	 * the row count.
	 */
	public abstract int getMessageCount();

	public abstract String FirstNameToDisplay(int position);

	public abstract String LastNameToDisplay(int position);

	public abstract String NameToDisplay(int position);

	public abstract boolean PhotoPositionLeft(int position);

	public abstract String PhotoToDisplay(int position);

	public abstract String TimeStamp(Context context, int position);

	public abstract String MessageToDisplay(int position);

	public abstract boolean ItemIsMyMessage(int position);

	public abstract String GetTitle();

	public boolean ShowActionSheet() {
		return false;
	}

	protected DefinesTitleButtonHeaderView mDefinesTitleBar = null;
	protected DefinesActionBarView mDefinesActionBar = null;
	protected DefinesMessageBarView mDefinesMessageBar = null;
	protected DefinesListView mDefinesListView = null;
	protected BaseAdapter listViewAdapter = null;
	protected TextView mBlockedView;
	protected String blockedViewTag = "blocked_view";
	protected String cellViewTag = "";

	protected String mTheirId = "";
	private String mTheirName = "";
	protected String mMyId = "";
	protected String mMyName = "";
	protected String myFirst = "";
	protected String myLast = "";
	protected String theirFirst = "";
	protected String theirLast = "";
	protected boolean bCurrentlyBlocked = false;

	/**
	 * Filled in BeforeActivityCreated; its keys match the MESSAGE_FIELD_* names.
	 */
	protected Map<String, String> valAdapterMap = new HashMap<String, String>();
	/**
	 * These lists are static, so every instance of every subclass in the process shares them.
	 */
	protected static ArrayList<String> permList = new ArrayList<String>();
	protected static ArrayList<String> valList = new ArrayList<String>();
	protected static ArrayList<String> typeList = new ArrayList<String>();
	protected static ArrayList<String> tsList = new ArrayList<String>();

	/**
	 * When non-empty, its size replaces getMessageCount() as the row count in GetNumberOfRows.
	 */
	protected ArrayList<Map<String, String>> mapDataList = new ArrayList<Map<String, String>>();

	// member to change/handle when user sees "max characters" reached or not.
	protected boolean bMaxCharactersAlertShow = true;

	@SuppressWarnings("ResourceType")
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// Each missing extra falls back to "", so later equals() calls and table lookups get a
		// non-null string.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mTable = extras.getString("table");
			if (mTable == null)
				mTable = "";
			mTid = extras.getString("tid");
			if (mTid == null)
				mTid = "";
			mTheirId = extras.getString("userid");
			if(mTheirId == null)
				mTheirId = "";
			title = extras.getString("title");
			if (title == null)
				title = "";
			urn = extras.getString("url");
			if (urn == null)
				urn = "";
		}

		LogUtil.i(TAG, "Init: theirId = " + mTheirId);

		UserProfile userProfile = App.data().getUserProfile();
		mMyId = userProfile.GetMyId();

		UserData theirData = new UserData();
		// If the profile has no data for an id, the name fields keep their "" defaults, and
		// getTheirName retries later.
		if (userProfile.GetUserDataFromId(mTheirId, theirData)) {
			mTheirName = theirData.GetName();
			theirFirst = theirData.GetFirst();
			theirLast = theirData.GetLast();
		}

		UserData myData = new UserData();
		if (userProfile.GetUserDataFromId(mMyId, myData)) {
			mMyName = myData.GetName();
			myFirst = myData.GetFirst();
			myLast = myData.GetLast();
		}

		valAdapterMap.put("msg", "val");
		valAdapterMap.put("ts", "ts");
		valAdapterMap.put("userid", "userid");

		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.WHITE);

		mDefinesTitleBar = new DefinesTitleButtonHeaderView(this, isRoot());
		mDefinesTitleBar.SetTitle(GetTitle());
		// The block button only appears when chatting with another user. Its tag "user:block" is
		// matched in onClick.
		if (!mTheirId.equals(mMyId)) {
			mDefinesTitleBar.SetButtonImg("user:block", "menuab_block_b_xml",
					DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		}
		View titleView = mDefinesTitleBar.BuildView(this);
		titleView.setId(TITLE_BAR_ID);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layout.addView(titleView, titleParams);

		mDefinesActionBar = new DefinesActionBarView(this);
		View actionBarView = mDefinesActionBar.BuildView(this);
		actionBarView.setId(ACTION_BAR_ID);
		RelativeLayout.LayoutParams actionBarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		actionBarParams.addRule(RelativeLayout.BELOW, TITLE_BAR_ID);
		layout.addView(actionBarView, actionBarParams);

		LinearLayout cellLayout = null;

		// Subclasses opt in. createCellView must then return a view, because its result is used
		// directly below.
		if(ShouldCreateCellView()) {
			cellLayout = new LinearLayout(this);
			cellLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, EPUtility.DP(75)));
			cellLayout.setId(HEADER_ITEM_ID);
			cellLayout.setOrientation(LinearLayout.VERTICAL);
			View rowView = createCellView(mTable, mTid, cellLayout);
			// Taps reach onClick, which recognises this row by comparing with cellViewTag.
			rowView.setOnClickListener(this);

			rowView.setTag("SessionViewCell");
			cellViewTag = "SessionViewCell";
			cellLayout.addView(rowView);

			View divider = new LinearLayout(this);
			// The shadow divider is 12 raw pixels high, not converted through DP.
			divider.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 12));
			divider.setBackground(getDrawable(R.drawable.cell_wrapper_drop_shadow_background));

			cellLayout.addView(divider);

			RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			headerParams.addRule(RelativeLayout.BELOW, ACTION_BAR_ID);

			layout.addView(cellLayout, headerParams);
		}

		mDefinesMessageBar = new DefinesMessageBarView(this, this, true);
		// The default MessageMaxCharacters() returns 0; subclasses override it to pass a real
		// limit.
		mDefinesMessageBar.SetMaxCharacters(MessageMaxCharacters());  // Set max characters if value is being returned
		mDefinesMessageBar.SetFocusOnStart(false);
		mDefinesMessageBar.SetFocus(false);
		View messageBarView = mDefinesMessageBar.BuildView(this);
		messageBarView.setId(MESSAGE_BAR_ID);
		RelativeLayout.LayoutParams messageBarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		messageBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(messageBarView, messageBarParams);

		mDefinesListView = new DefinesListView(false);
		mDefinesListView.SetHandler(this);
		// Stacking from the bottom together with normal transcript mode keeps the newest messages
		// in view as rows are added.
		mDefinesListView.SetStackFromBottom(true);
		mDefinesListView.SetScrollFromBottom(true);
		mDefinesListView.SetHeaderDivider(true);
		mDefinesListView.SetClickable(true);
		mDefinesListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		View listView = mDefinesListView.BuildView(this);
		listView.setId(LIST_VIEW_ID);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The list sits under the header cell when one was built, otherwise directly under the
		// action bar, and always above the message bar.
		if(cellLayout == null) {
			listParams.addRule(RelativeLayout.BELOW, ACTION_BAR_ID);
		} else {
			listParams.addRule(RelativeLayout.BELOW, HEADER_ITEM_ID);
		}
		listParams.addRule(RelativeLayout.ABOVE, MESSAGE_BAR_ID);
		layout.addView(listView, listParams);

		// Hidden until SetBlockedState shows it. Being clickable, it takes taps over the list area
		// and routes them to PromptBlockToggle through its tag.
		mBlockedView = new TextView(getBaseContext());
		mBlockedView.setGravity(Gravity.CENTER);
		mBlockedView.setPaddingRelative(EPUtility.DP(40), 0, EPUtility.DP(40), 0);
		mBlockedView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
		mBlockedView.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
		mBlockedView.setTextColor(Color.DKGRAY);
		mBlockedView.setTag(blockedViewTag);
		mBlockedView.setClickable(true);
		mBlockedView.setOnClickListener(this);
		mBlockedView.setVisibility(View.GONE);

		String blocked = EPLocal.getString(517) + " " + getTheirName();
		blocked += ". " + "\n\n";
		blocked += EPLocal.getString(519);
		mBlockedView.setText(blocked);
		// Reusing the list's layout params makes the overlay cover exactly the list's area.
		layout.addView(mBlockedView, listParams);

		setContentView(layout);

		return true;
	}

	protected boolean ShouldCreateCellView() {
		return false;
	}

	/**
	 * Resolves the name lazily: first from the user profile, then, for the "speakers" or "members"
	 * tables, from that table's record for mTid. For example, a speaker absent from the profile
	 * gets the name from the speaker record. The result is cached in mTheirName once non-empty.
	 */
	protected String getTheirName() {
		if (mTheirName.equals("")) {
			UserProfile userProfile = App.data().getUserProfile();
			UserData data = new UserData();
			if (userProfile.GetUserDataFromId(mTheirId, data)) {
				mTheirName = data.GetName();
			}
		}

		if (mTheirName.equals("")) { // user may be an exhibitor/speaker
			if (mTable.equals("speakers") || mTable.equals("members")) {
				SpeakerTable table = (SpeakerTable) App.data().getTable(mTable);
				SpeakerData data = new SpeakerData();
				table.GetTableData(mTid, data);
				String name = data.GetName();
				if (name != null && name.length() > 0)
					mTheirName = name;
			}
		}
		return mTheirName;
	}

	@Override
	protected boolean HasHandler() {
		return false;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView p_TargetView) {
		return null;
	}

	/**
	 * Returns 0 rows while the other user is blocked, so the list empties behind the blocked
	 * overlay.
	 */
	public int GetNumberOfRows() {
		if (UserProfileHelper.isUserBlocked(App.data().getUserProfile(),
				mTheirId))
			return 0;
		if (mapDataList.size() == 0)
			return getMessageCount();
		else
			return mapDataList.size();
	}

	public View CreateRowView(int p_Row) {
		return NorbeRaViewFactory.CreateMessageItemView(this, this);
	}

	public View FillRowView(int rownum, View rowView) {

		// The negation of PhotoPositionLeft is what gets passed as the position flag.
		boolean position_left = !PhotoPositionLeft(rownum);
		boolean isMyMessage = ItemIsMyMessage(rownum);

 		rowView = NorbeRaViewFactory.FillMessageItemView(
				this,
				rowView,
				new MessageInfo(MessageToDisplay(rownum),
						NameToDisplay(rownum), FirstNameToDisplay(rownum),
						LastNameToDisplay(rownum), PhotoToDisplay(rownum),
						TimeStampToDisplay(rownum), rownum, isMyMessage,
						position_left, false, false), true, ShowActionSheet(),
				this);
		// Tags the row id with the offset so showContextMenu can find the row and
		// onCreateContextMenu can recover its index.
		rowView.setId(ACTION_BAR_VIEW_TAG + rownum);
		registerForContextMenu(rowView);
		return (rowView);
	}

	@Override
	public void CallDidYouKnow(Context p_Context, int p_Cell) {
	}

	@Override
	public int NumDefinesListViewItems() {
		return GetNumberOfRows();
	}

	@Override
	public View DefinesListViewItemView(View p_View, ViewGroup p_Parent, int p_Position) {

		// Reuses the recycled view whenever the list supplies one; a new row view is built only
		// when p_View is null.
		boolean needs_new_view = NeedsNewView(0, p_View);
		View row_view = null;
		if (needs_new_view)
			row_view = CreateRowView(p_Position);
		else
			row_view = p_View;

		return FillRowView(p_Position, row_view);
	}

	@Override
	public void DefinesListViewOnItemClick(View p_View, int p_Position) {

		// Any tap on a row while the other user is blocked reopens the block prompt.
		bCurrentlyBlocked = UserProfileHelper.isUserBlocked(
				App.data().getUserProfile(), mTheirId);
		if (bCurrentlyBlocked)
			PromptBlockToggle();
		else if(p_View.getTag().equals("CellView")) {

		}
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View p_View, int p_Position) {

		// Returning true consumes the long press. Row context menus are opened through
		// showContextMenu instead.
		return true;
	}

	protected void RemoveMessage(int p_Position) {

		LogUtil.i(TAG, "RemoveMessage() not implemented");
	}

	protected void MarkAsSpam(int p_Position) {

		LogUtil.i(TAG, "MarkAsSpam() not implemented");
	}

	protected void UpdateList() {

		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void DefinesMessageBarKeyboardShow() {
	}

	@Override
	public BaseAdapter GetListViewAdapter() {
		// Created on first use, so every refresh below notifies the same adapter instance.
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);
		return listViewAdapter;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registration is paired with UnRegister in onPause, so profile callbacks only arrive
		// while the screen is in the foreground.
		UserProfile userProfile = App.data().getUserProfile();
		userProfile.Register(this);
		UpdateList();
		mDefinesActionBar.UpdateActionBar();
		// Runs on every resume, so a block change made elsewhere shows when returning to this
		// screen.
		SetBlockedState();
	}

	@Override
	public void onPause() {
		UserProfile userProfile = App.data().getUserProfile();
		userProfile.UnRegister(this);
		super.onPause();
	}

	@Override
	public boolean isActionBarHidden() {
		// The action bar is hidden while logged in. onActionBarClick only opens the login page
		// when it is visible.
		return App.data().getUserProfile().IsLoggedIn();
	}

	@Override
	public int getActionBarHeight() {
		return 50;
	}

	@Override
	public String getActionBarIcon() {
		return "button_login_xml";
	}

	@Override
	public String getActionBarText() {
		return "";
	}

	@Override
	public String getActionBarCenterText() {
		return EPLocal.getString(136);
	}

	@Override
	public String getActionBarTitleText() {
		return "";
	}

	@Override
	public void onActionBarClick() {
		if (!isActionBarHidden()) {
			NorbeRaLaunchFactory.LaunchEPWebActivity(this,
					"urn:norbera:all:webview:link:login_login.html",
					"error_logintoaccess");
		}
	}

	@Override
	public void OnMessageBarButtonClick(String buttonTag, String text) {
	}

	protected boolean NeedsNewView(int position, View oldView) {
		if (oldView == null)
			return true;
		return false;
	}

	public int TimeStampToDisplay(int position) {
		// A null timestamp gives 0; otherwise the string is parsed as a decimal int, so "42"
		// becomes 42.
		int tsVal = 0;
		String ts = TimeStamp(this, position);
		if (ts != null) {
			tsVal = Integer.valueOf(ts);
		}
		return tsVal;
	}

	protected void SetBlockedState() {
		// Skipped entirely when chatting with oneself, since that case has no block button to
		// update.
		if (!mTheirId.equals(mMyId)) {
			final UserProfile userProfile = App.data().getUserProfile();
			bCurrentlyBlocked = UserProfileHelper.isUserBlocked(userProfile,
					mTheirId);
			mDefinesTitleBar.SetImgSelected(
					DefinesTitleButtonHeaderView.BUTTON_RIGHT_1,
					bCurrentlyBlocked);
			// The message bar is enabled only when logged in and not blocked. For example, logged
			// in but blocked gives a disabled bar and a visible overlay.
			boolean enableMsgBar = true;
			if (!userProfile.IsLoggedIn())
				enableMsgBar = false;
			if (bCurrentlyBlocked)
				enableMsgBar = false;
			mDefinesMessageBar.SetEnabled(enableMsgBar);
			if(bCurrentlyBlocked) {
				mBlockedView.setVisibility(View.VISIBLE);
			} else {
				mBlockedView.setVisibility(View.GONE);
			}
			// Redraws the list, since GetNumberOfRows now answers 0 or the real count.
			GetListViewAdapter().notifyDataSetChanged();
		}
	}

	public boolean MessageBarSingleLine() {
		return true;
	}

	public int MessageMaxCharacters() {
		return 0;
	}

	void MaxCharactersReached() {
		// Shows the toast only the first time. The flag is never set back to true here, so each
		// activity instance warns once.
		if (bMaxCharactersAlertShow) {
			Toast.makeText(this, EPLocal.getString(279), Toast.LENGTH_SHORT).show();
			bMaxCharactersAlertShow = false;
		}
	}

	@Override
	public void onClick(View view) {
		// The superclass sees the click first. The tags then pick the handler: the title-bar block
		// button and the overlay both open the block prompt, and the header cell goes to
		// OnCellViewClick.
		super.onClick(view);
		if (view.getTag().equals("user:block")) {
			PromptBlockToggle();
		} else if(view.getTag().equals(blockedViewTag)) {
			PromptBlockToggle();
		} else if(view.getTag().equals(cellViewTag)) {
			OnCellViewClick();
		}
	}

	@Override
	public void OnCellViewClick() {
	}

	/**
	 * Picks the prompt text from the current block state. On confirm, it re-reads the state,
	 * stores the opposite, and calls SetBlockedState to refresh the screen. Cancelling only
	 * dismisses the dialog.
	 */
	public void PromptBlockToggle() {
		UserProfile profile = App.data().getUserProfile();
		String message = EPLocal.getString(9);
		if (UserProfileHelper.isUserBlocked(profile, mTheirId)) {
			message = EPLocal.getString(518);
			bCurrentlyBlocked = true;
		}

		message += " " + getTheirName() + "?";
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				App.data().GetDialogTheme());
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(EPLocal.getString(82),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								final UserProfile userProfile = App.data()
										.getUserProfile();
								bCurrentlyBlocked = UserProfileHelper
										.isUserBlocked(userProfile, mTheirId);
								UserProfileHelper.setUserBlocked(userProfile,
										mTheirId, !bCurrentlyBlocked);
								bCurrentlyBlocked = !bCurrentlyBlocked;
								SetBlockedState();
							}
						})
				.setNegativeButton(EPLocal.getString(13),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onProfileImageClick(int position) {
	}

	@Override
	public void showContextMenu(int position) {
		// findViewById only finds rows that are currently attached to the list, so the position
		// must belong to a row on screen.
		View v = mDefinesListView.GetLv().findViewById(position + ACTION_BAR_VIEW_TAG);
		// The row is registered just long enough to open the menu and unregistered afterwards.
		registerForContextMenu(v);
		openContextMenu(v);                           // display context menu
		unregisterForContextMenu(v);
	}

	public boolean CanMarkAsSpam() {
		return false;
	}

	public boolean CanDeleteMsg() {
		return false;
	}

	@Override
	public void onCreateContextMenu(android.view.ContextMenu paramContextMenu,
								   View paramView,
								   ContextMenu.ContextMenuInfo paramContextMenuInfo) {
		super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);

		// Reverses the id offset set in FillRowView.
		int menuItemIndex = paramView.getId() - ACTION_BAR_VIEW_TAG;  // this is the index
		boolean isItMyMessage = ItemIsMyMessage(menuItemIndex);

		// Removal is offered only for one's own messages, and spam marking only for others'
		// messages, each also gated by its Can* method. The row index is stored as the group id.
		if (CanDeleteMsg() && isItMyMessage)
			paramContextMenu.add(menuItemIndex, MENU_REMOVE, 0, EPLocal.getString(280));
		if (CanMarkAsSpam() && !isItMyMessage)
			paramContextMenu.add(menuItemIndex, MENU_MARK_AS_SPAM, 0, EPLocal.getString(281));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The group id carries the row index set in onCreateContextMenu.
		int index = item.getGroupId();
		switch (item.getItemId()) {
			case MENU_REMOVE:
				RemoveMessage(index);
				return true;
			case MENU_MARK_AS_SPAM:
				MarkAsSpam(index);
				return true;
		}
		return super.onContextItemSelected(item);
	}

	public void UserProfileUpdate(UserProfileItem pItem) {
		// Only a change to the profile photo redraws the list; other profile updates are ignored
		// here.
		if (pItem.GetType().equals("profile") && pItem.GetTid().equals("photo")) {
			GetListViewAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void UserProfileSyncFailure(int pResult, String pMessage) {
	}

	@Override
	public void UserProfileSyncSuccess() {
	}

	@Override
	public void onMessageItemClick(int tag) {
		// Taps on a message item while the other user is blocked open the block prompt.
		if (UserProfileHelper.isUserBlocked(App.data().getUserProfile(),
				mTheirId))
			PromptBlockToggle();
	}

	/**
	 * The parameters shadow the fields of the same names. Only the "agenda" table yields a view,
	 * with icons and caret hidden. Any other table returns null.
	 */
	public View createCellView(String mTable, String mTid, ViewGroup parent) {

		View result = null;

		if(mTable.equals("agenda")) {
			AgendaTable table = (AgendaTable) App.data().getTable("agenda");
			AgendaData data = new AgendaData();
			table.GetTableData(mTid, data);
			result = SessionItemView.getView(this, null, parent, data, false, null);

			SessionItemView.ViewHolder vh = (SessionItemView.ViewHolder) result.getTag();
			vh.hideIcons();
			vh.hideCaret();
		}

		return result;
	}
}
