/*
 * Shows the detail screen for one person record, from the "speakers" table or another table named
 * in the launch intent, as a single scrolling list. On creation it loads the record, the sessions
 * linked to it by "personid" and its ordered media, and counts how many rows each block needs. The
 * list callbacks then map each row index to a block using those counts: row 0 is a bar of action
 * buttons, row 1 the person's summary cell, row 2 the description, then an optional sessions block
 * and an optional media block, each led by a banner row. Clicks open a session or media item, long
 * clicks toggle schedule or like entries in the user profile, and onResume redraws the rows and
 * the filter icon.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesImageView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.SessionItemView;
import com.norbera.common.View.SpeakerItemView;

import java.util.ArrayList;

public class SpeakerDetailActivity extends BaseDetailActivity implements DefinesListView.DefinesListViewHandler, DefinesHandoutView.DefinesHandoutViewHandler, DefinesImageView.DefinesImageViewHandler, LaunchInterface {
	/**
	 * Caps the number of sessions fetched and sets how many placeholder slots are pre-allocated
	 * for both the session list and the media list.
	 */
	private static final int MAX_NUM_SPEAKER_SESSIONS = 30;
	private static final String TAG = "SpeakerDetailActivity";

	/**
	 * Built once in BeforeActivityCreated and returned unchanged for list row 1.
	 */
	private View mCellView;

	private AgendaTable agendaTable = null;
	private SpeakerTable speakerTable = null;
	private MediaTable mediaTable = null;
	private SpeakerData speakerData = new SpeakerData();
	/**
	 * Row count of the sessions block: sessions found plus one banner row, or 0 when none were
	 * found.
	 */
	private int numSessions = 0;
	private ArrayList<TableData> sessionDataList = new ArrayList<TableData>();
	private ArrayList<TableData> mediaDataList = new ArrayList<TableData>();
	/**
	 * Row count of the media block, counted the same way as numSessions: items found plus one
	 * banner row, or 0.
	 */
	private int numMedia = 0;

	private String mSpeakerId = "";
	private String url = "";
	private String email = "";
	/**
	 * Table the record is read from, and also the key under which likes and notes for this record
	 * are stored in the user profile.
	 */
	private String mTableName = "speakers";
	
	private String activityTitle = "";

	protected DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	private DefinesHandoutView handoutView = null;
	private DefinesDescriptionView descriptionView = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		sessionDataList = new ArrayList<TableData>();

		// Get the Speaker ID from calling intent
		try {
			// If the intent carries no extras, the calls below throw; the exception is logged and
			// the field defaults stay in place.
			Bundle extras = getIntent().getExtras();
			mSpeakerId = extras.getString("tid");
			if (extras.getString("title") != null) {
			    activityTitle = extras.getString("title");
			}
			if (extras.getString("table") != null) {
				mTableName = extras.getString("table");
			} else {
				mTableName = "speakers";
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
		}

		// Placeholder slots, passed below to the media lookup as its output list.
		for (int x = 0; x < MAX_NUM_SPEAKER_SESSIONS; x++)
			mediaDataList.add(new MediaData());

		mediaTable = (MediaTable) App.data().getTable("media");
		agendaTable = (AgendaTable) App.data().getTable("agenda");
		speakerTable = (SpeakerTable) App.data().getTable(mTableName);
		// finish() does not return from this method, so the steps below still run, using the
		// SpeakerData as it stands.
		if (!speakerTable.GetTableData(mSpeakerId, speakerData, true)) {
			Toast.makeText(SpeakerDetailActivity.this, "Invalid Speaker", Toast.LENGTH_SHORT).show();
			finish();
		}

		url = speakerData.GetURL();
		email = speakerData.GetEmail();

		mCellView = getCellView(this, mTableName, mSpeakerId);

		descriptionView = new DefinesDescriptionView(mTableName, mSpeakerId, this);
		descriptionView.SetDescription(speakerData.GetDescription());

		// Sessions are looked up only for the "speakers" table; for any other table numSessions
		// stays 0 and no sessions block is shown.
		if (mTableName.equals("speakers")) {
			AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");
			for (int x = 0; x < MAX_NUM_SPEAKER_SESSIONS; x++)
				sessionDataList.add(new AgendaData());

			numSessions = agendaTable.GetItemFromId(0, MAX_NUM_SPEAKER_SESSIONS, "personid", speakerData.GetId(), sessionDataList);
			// Adds the banner row: with 2 matching sessions, numSessions becomes 3, covering the
			// banner plus two session rows.
			if (numSessions > 0)
				numSessions++;
		}

		String mediaList = speakerData.GetMedia();
		MediaTable mediaTable = (MediaTable) App.data().getTable("media");
		// The record's media field drives the lookup, and the returned count gets one extra row
		// for the media banner.
		numMedia = mediaTable.GetListFromOrderedIds(mediaList, mediaDataList, false);
		if (numMedia > 0)
			numMedia++;

		// Get the session data for this speaker
		agendaTable.GetItemFromId(0, MAX_NUM_SPEAKER_SESSIONS, "personid", speakerData.GetId(), sessionDataList, "date", "start", "sessnum");

		return (true);
	}

	protected boolean BuildActivityAfterViewsCreated() {
		return (true);
	}

	protected boolean HasHandler() {
		return (true);
	}

	/**
	 * Reads its own copy of the record. The result of GetTableData is not checked, so a missing id
	 * still yields a cell filled from an empty SpeakerData.
	 */
	protected View getCellView(Context context, final String table, final String uid) {
		SpeakerData data = new SpeakerData();

		SpeakerTable speakerTable = (SpeakerTable) App.data().getTable(table);
		speakerTable.GetTableData(uid, data);

		View v = SpeakerItemView.ViewHolder.createView(context, null, false);
		SpeakerItemView.ViewHolder holder = (SpeakerItemView.ViewHolder) v.getTag();
		holder.fill(context, table, data);

		return v;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		// The view passed in must be a DefinesListView, or this cast throws.
		definesListView = (DefinesListView) definesView;
		definesListView.SetSeparator(false);
		definesListView.SetHandler(this);

		DefinesLinearView definesMainView = new DefinesLinearView(false);
		definesMainView.SetWidthWrap(false);

		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		
		// An empty intent title falls back to the configured title for speakers or members.
		if (activityTitle!=null && activityTitle.equals("") && mTableName.equals("speakers")) {			
            activityTitle = App.data().defines().getActivityTitle("Speakers");
		} else
		if (activityTitle.equals("") && mTableName.equals("members")) {
		    activityTitle = App.data().defines().getActivityTitle("Members");
		} else {
			mDefinesTitleButtonHeaderView.SetTitle("");
		}
		// Runs on every path, so the header always ends up showing activityTitle.
		mDefinesTitleButtonHeaderView.SetTitle(activityTitle);
		definesMainView.AddDefinesView(mDefinesTitleButtonHeaderView);
		definesMainView.AddDefinesView(definesListView);

		return (definesMainView);
	}

	@Override
	public View DefinesListViewItemView(View view, ViewGroup parent, int index) {
		View v = null;

		Context context = getBaseContext();

		// The handout bar is rebuilt each time this row is requested, so like and note states
		// always reflect the current user profile.
		if (index == 0) {
			int likeState = 0;
			int noteState = 0;

			handoutView = new DefinesHandoutView(this);

			String note = NoteGet(mSpeakerId);
			
			if (!App.data().defines().EP_HIDE_ALL_LIKE_HANDOUTS) {
				if (LikeExists(mSpeakerId) == true)
					likeState = 1;
				else
					likeState = 0;
				handoutView.AddLike(true, likeState);
			}
			if (!App.data().defines().EP_HIDE_ALL_NOTE_HANDOUTS) {
				// noteState is 0 only for an exactly empty note, which is what NoteGet returns
				// when no note exists; any stored text marks notes as present.
				if (note != null && note.equals(""))
					noteState = 0;
				else
					noteState = 1;
				handoutView.AddNotes(true, noteState);
			}

			// Email and URL buttons are enabled when a value exists. When it is missing they are
			// shown disabled, unless the hide-when-not-available flag drops them.
			if (email != null && !email.equals("")) {
				handoutView.AddEmail(true);
			} else if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
				handoutView.AddEmail(false);
			}

			if (url != null && !url.equals("")) {
				handoutView.AddUrl(true, 0);
			} else if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
				handoutView.AddUrl(false, 0);
			}

			if (showMessageHandout()) {
				UserProfile up = App.data().getUserProfile();
				boolean hasNew = UserProfileHelper.newMessagesFromUser(up, speakerData.GetUpId());
				handoutView.AddMessage(true, hasNew);
			}
			v = handoutView.BuildView(context);
		} else if (index == 1) {
			v = mCellView;
		} else if (index == 2) {
			v = descriptionView.BuildView(context);
		} else if (index >= 3 && index < numSessions + 3) {
			int indentedIndex = index - 3;
			if (indentedIndex == 0)
				v = NorbeRaViewFactory.CreateIconBannerCellView(context, null, EPUtility.CaptionOverride("EP_CAPTION_SESSIONS", EPLocal.getString(107)), "", true);
			else {
				v = SessionItemView.getView(this, view, null, (AgendaData) sessionDataList.get(indentedIndex - 1), false, null);
			}
		} else if (index >= (numSessions + 3) && index < (numSessions + 3 + numMedia)) {
			int indentedIndex = index - (numSessions + 3);
			if (indentedIndex == 0)
				v = NorbeRaViewFactory.CreateIconBannerCellView(context, null, (App.data().defines().getActivityTitle("Media")), "", true);
			else {
				String muid = mediaDataList.get(indentedIndex - 1).GetId();
				boolean like = App.data().getUserProfile().ItemExists("media", "like", muid);
				boolean note = App.data().getUserProfile().ItemExists("media", "note", muid);
				v = NorbeRaViewFactory.CreateMediaCell(this, (MediaData) mediaDataList.get(indentedIndex - 1), true, like, note, this);
			}
		}

		// Any index outside all blocks returns null.
		return (v);
	}

	@Override
	public void DefinesListViewOnItemClick(View view, final int index) {
		if (index >= 3 && index < numSessions + 3) {
			final int indentedIndex = index - 3;
			// Banner rows (indentedIndex 0) ignore clicks; the minus one skips the banner when
			// indexing sessionDataList.
			if (indentedIndex != 0)
				NorbeRaLaunchFactory.LaunchDetailActivity(SpeakerDetailActivity.this, "agenda", ((AgendaData) sessionDataList.get(indentedIndex - 1)).GetId(), null);
		} else if (index >= (numSessions + 3) && index < (numSessions + 3 + numMedia)) {
			int indentedIndex = index - (numSessions + 3);
			if (indentedIndex != 0) {
				// CURRENTID holds the speaker id only for the duration of the media launch and is
				// cleared right after it.
				NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID", mSpeakerId);
				NorbeRaLaunchFactory.LaunchMediaItem(SpeakerDetailActivity.this, (MediaData) mediaDataList.get(indentedIndex - 1));
				NorbeRaLaunchFactory.ClearLaunchHashCodes();
			}
		}
	}

	@Override
	public BaseAdapter GetListViewAdapter() {
		if (listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(SpeakerDetailActivity.this);
		}
		return (listViewAdapter);
	}

	@Override
	public int NumDefinesListViewItems() {
		// Three fixed rows (handout bar, summary cell, description) plus both blocks; these counts
		// must match the index ranges used in the view and click handlers.
		return (3 + numSessions + numMedia);
	}

	@Override
	public int onHandoutButtonClick(String button, int ndx, int state) {
		if (button.equals("notes")) {
			NorbeRaLaunchFactory.LaunchNotesActivity(this, mTableName, "note", mSpeakerId);
		} else if (button.equals("url")) {
			NorbeRaLaunchFactory.LaunchExternalWebActivity(SpeakerDetailActivity.this, url);
		} else if (button.equals("email")) {
			// When rerouting is enabled, email goes to the global address. The speaker's full name
			// is passed as the third argument only when both the first and last name are
			// non-empty.
			if (App.data().getDefine("REROUTE_GLOBAL_EMAILS_ENABLED").equals("true")) {
				String firstName = speakerData.GetFirstName();
				String lastName = speakerData.GetLastName();
				
				if (firstName.equals("") || lastName.equals("")) {
					LogUtil.i(TAG, "Either the speaker first or the last name is not defined");
					NorbeRaLaunchFactory.LaunchEmailActivity(this, App.data().getDefine("GLOBAL_EMAIL_ADDRESS"), "", "");
				} else {
					NorbeRaLaunchFactory.LaunchEmailActivity(this, App.data().getDefine("GLOBAL_EMAIL_ADDRESS"), firstName + " " + lastName, "");
				}
			} else {
				NorbeRaLaunchFactory.LaunchEmailActivity(this, email, "", "");
			}
		} else if (button.equals("like")) {
			return OnHandoutButtonClickLike(ndx);
		} else if (button.equals("message")) {
			return OnHandoutButtonClickMessage();
		}
		return (0);
	}

	/**
	 * An ndx of 0 adds the like and returns 1; any other value removes it and returns 0. The
	 * follow-up like or unlike operation launches only when the profile reports that it changed.
	 */
	public int OnHandoutButtonClickLike(int ndx) {
		if (ndx == 0) {
			boolean added = LikeAdd(mSpeakerId);
			if (added)
				NorbeRaLaunchFactory.LaunchLikeOperation(SpeakerDetailActivity.this, mSpeakerId);
			return (1);
		} else {
			boolean removed = LikeRemove(mSpeakerId);
			if (removed)
				NorbeRaLaunchFactory.LaunchUnLikeOperation(SpeakerDetailActivity.this, mSpeakerId);
		}
		return (0);
	}

	private int OnHandoutButtonClickMessage() {
		// Invisible profiles get a toast and are not allowed to send messages.
		UserProfile up = App.data().getUserProfile();
		UserData userData = new UserData();
		// The check uses the current user's own profile state, not the speaker's.
		if (up.GetUserDataFromId(up.GetMyId(), userData)) {
			if (userData.GetState().equals("hide")) {
				Toast mToast = Toast.makeText(this, "You are currently invisible. In order to message other users, toggle visible to ON in your profile settings.", Toast.LENGTH_LONG);
				mToast.show();
				return (0);
			}
		}
		
	    // make sure they are logged in
        if (!up.IsLoggedIn()) {
            NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
        }

		// Checked again rather than using else, so messaging opens only if the user is logged in
		// at this point.
		if (up.IsLoggedIn()) {
			NorbeRaLaunchFactory.LaunchEPMessagingActivity(this, speakerData.GetUpId(), mTableName, mSpeakerId);
		}

		return (0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the rows so that likes, notes or schedule changes made in launched screens show
		// up on return.
		GetListViewAdapter().notifyDataSetChanged();
		if ((mTableName.equals("speakers") && App.data().defines().EP_ENABLE_SPEAKERS_FILTERING)
				|| (mTableName.equals("members") && App.data().defines().EP_ENABLE_MEMBERS_FILTERING)) {
			// Show the filter icon as active when a selector value is set
			if (speakerTable.GetSelectorValue("metaid1").equals("") && agendaTable.GetSelectorValue("metaid2").equals("")) {
				if (mDefinesTitleButtonHeaderView != null)
					mDefinesTitleButtonHeaderView.SetImg("menuab_filter_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
			} else if (mDefinesTitleButtonHeaderView != null) {
				mDefinesTitleButtonHeaderView.SetImg("menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
			}
		}
	}

	@Override
	public void onDefinesImageViewUpdate(String name) {
		// A finished image load redraws the list so the image appears.
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void onDefinesImageViewUpdateFailed(String name) {
	}

	/**
	 * Returns "" when no note item exists, which the handout row treats as no note.
	 */
	public String NoteGet(String uid) {
		UserProfileItem p = App.data().getUserProfile().GetItem(mTableName, "note", uid);
		if (p != null) {
			return (p.GetVal());
		}
		return ("");
	}

	public boolean LikeAdd(String uid) {
		// Stores the like under this screen's table name with the record id as key.
		return App.data().getUserProfile().Add(mTableName, "like", uid, "0", "store", uid);
	}

	public boolean LikeRemove(String uid) {
		return App.data().getUserProfile().Remove(mTableName, "like", uid);
	}

	public boolean LikeExists(String uid) {
		return App.data().getUserProfile().ItemExists(mTableName, "like", uid);
	}

	@Override
	protected String GetTable() {
		return (mTableName);
	}

	@Override
	protected String GetUid() {
		return (mSpeakerId);
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View view, int index) {
		// Long clicks use the same row mapping as taps; banner rows do nothing beyond the final
		// redraw.
		if (index >= 3 && index < numSessions + 3) {
			int indentedIndex = index - 3;
			if (indentedIndex != 0) {
				// When the schedule button is hidden, the long click is consumed with no change.
				if (App.data().getDefine("EP_HIDE_SCHEDULE_BUTTON").equals("true"))
					return (true);
				AgendaData agendaItem = (AgendaData) sessionDataList.get(indentedIndex - 1);
				// A dated session toggles its schedule entry; an undated one toggles a like on the
				// agenda item instead.
				if (agendaItem.GetDate().length() > 0) {
					if (SessionDetailActivity.ScheduleSessionExists(agendaItem.GetId())) {
						SessionDetailActivity.ScheduleSessionRemove(agendaItem.GetId());
					} else {
						SessionDetailActivity.ScheduleSessionAdd(agendaItem.GetId());
					}
				} else {
					boolean like = App.data().getUserProfile().ItemExists("agenda", "like", agendaItem.GetId());
					if (like)
						App.data().getUserProfile().Remove("agenda", "like", agendaItem.GetId());
					else
						App.data().getUserProfile().Add("agenda", "like", agendaItem.GetId(), "0", "store", agendaItem.GetId());
				}
			}
		} else if (index >= (numSessions + 3) && index < (numSessions + 3 + numMedia)) {
			int indentedIndex = index - (numSessions + 3);
			if (indentedIndex != 0) {
				// Checked here as a string define, whereas the handout row reads the flag from
				// defines().
				if (App.data().getDefine("EP_HIDE_ALL_LIKE_HANDOUTS").equals("true"))
					return (true);
				String muid = mediaDataList.get(indentedIndex - 1).GetId();
				MediaTable mediaTable = (MediaTable) App.data().getTable("media");
				MediaData mediaData = new MediaData();
				if (mediaTable.GetTableData(muid, mediaData)) {
					String type = mediaData.GetType();
					// pdf and xpub items cannot be liked from this screen; the long click is
					// consumed without a change.
					if (type.equals("xpub") || type.equals("pdf"))
						return (true);
				}
				boolean like = App.data().getUserProfile().ItemExists("media", "like", muid);
				if (like) {
					App.data().getUserProfile().Remove("media", "like", muid);
				} else {
					App.data().getUserProfile().Add("media", "like", muid, "0", "store", muid);
				}
			}
		}
		// Uses the field directly, so GetListViewAdapter must already have created the adapter.
		listViewAdapter.notifyDataSetChanged();
		return (true);
	}

	/***
	 * Show message handout only if there is a valid user id other than myself.
	 */
	protected boolean showMessageHandout() {
		// Hidden when the speaker has no linked profile id, when that id is the current user, or
		// when that user's state is "hide".
		UserProfile up = App.data().getUserProfile();
		String userId = speakerData.GetUpId();

		if (userId == null || userId.equals(""))
			return (false);

		if (userId.equals(up.GetMyId()))
			return (false);

		UserData userData = new UserData();
		if (up.GetUserDataFromId(userId, userData)) {
			if (userData.GetState().equals("hide")) {
				return (false);
			}
		}
		return (true);
	}

	// ////////////////////////////////////////////////////////////////////
	// LaunchInterface
	// ////////////////////////////////////////////////////////////////////

	public boolean Launch(String urn) {
		// Delegates URN handling to the launch factory and returns its result.
		return (NorbeRaLaunchFactory.LaunchURN(SpeakerDetailActivity.this, urn));
	}

	public void Close() {
		finish();
	}

	public void Redraw(String hint) {
		// The hint is ignored; the whole list is redrawn.
		listViewAdapter.notifyDataSetChanged();
	}

	public void PostMessage(String msg) {
	}
	
	public void onContentLoadFinished(WebView view, String url) {
	}
	
	public void executeOnUIThread(Runnable runnable) {
		// Lets callers run UI work from any thread.
		runOnUiThread(runnable);
	}
}
