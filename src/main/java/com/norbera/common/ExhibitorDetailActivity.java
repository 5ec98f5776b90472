/*
 * Shows one exhibitor's details as a single list. The list starts with a row of handout buttons, a
 * title and image row, and a description row, followed by optional blocks of locations, media
 * items, related agenda sessions and a discussion section. BeforeActivityCreated loads the
 * exhibitor by id, or by name when no id is given, and counts each optional block with one extra
 * row for its banner. NumDefinesListViewItems, DefinesListViewItemView and the click and
 * long-click handlers all use those counts to turn a list position into a block and an index
 * within it. Handout button taps arrive through onHandoutButtonClick, which launches notes, web,
 * email, messaging or map screens, toggles likes, or scrolls the list.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesHandoutButton;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesStandardMediaView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.DefinesTable;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.CommentItemView;
import com.norbera.common.View.SessionItemView;

import java.util.ArrayList;

public class ExhibitorDetailActivity extends BaseDetailActivity implements
		DefinesListView.DefinesListViewHandler, ImageReceiver.ImageReceivedCallback,
		DefinesHandoutView.DefinesHandoutViewHandler, LaunchInterface,
		DefinesDescriptionView.DefinesDescriptionViewInterface {

	private static final String TAG = "ExhibitorDetailActivity";
	/**
	 * Upper bound on the sessions fetched for this exhibitor. It is also the number of blank
	 * placeholder entries put into the exhibitor, media and session lists before they are filled.
	 */
	private static final int MAX_NUM_ORG_SESSIONS = 30;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {

		mTable = "exhibitors";
		final ExhibitorTable table = (ExhibitorTable) App.data().getTable(mTable);

		// Placeholder objects are created before any lookup. The media and session readers below
		// receive these lists and return how many entries they filled.
		for (int index = 0; index < MAX_NUM_ORG_SESSIONS; index++) {
			exhibitorDataList.add(new ExhibitorData());
		}
		for (int index = 0; index < MAX_NUM_ORG_SESSIONS; index++) {
			mediaDataList.add(new MediaData());
		}

		// Missing extras are tolerated: any exception while reading them, such as a null bundle,
		// is logged and the field defaults remain.
		try {
			Bundle bundle = getIntent().getExtras();
			mTid = bundle.getString("tid");
			name = bundle.getString("exhibitorName");
			exhibitorIndex = bundle.getInt("exhibitorIndex");
			if (bundle.getString("title") != null) {
				activityTitle = bundle.getString("title");
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
		}

		exhibitorData = new ExhibitorData();
		// Lookup by id takes priority. It loads the main data and then attaches the location and
		// media id lists separately.
		if ((mTid != null) && (!mTid.equals(""))) {
			table.GetTableDataMainOnly(mTid, exhibitorData);
			ArrayList<String> locations = new ArrayList<String>();
			table.GetLocationsFromId(mTid, locations);
			exhibitorData.SetLoc(locations);
			ArrayList<String> media = new ArrayList<String>();
			table.GetMediaFromId(mTid, media);
			exhibitorData.SetMedia(media);
		} else {
			// Without an id, exhibitors whose title matches the passed name are searched, and the
			// first list entry is used.
			if ((this.name != null) && (!this.name.equals(""))) {
				table.GetTableData(mTid, exhibitorData);
				LogUtil.i(TAG, "Looking up exhibitor: " + this.name);
				String searchString[] = { this.name };
				String searchField[] = { "title" };
				table.GetTableSearch(searchField, searchString, "name", exhibitorDataList);
				if (exhibitorDataList.size() > 0) {
					exhibitorData = (ExhibitorData) exhibitorDataList.get(0);
				}
			}
		}

		// A location block appears only for two or more locations, plus one banner row. For
		// example, 3 locations give 4 rows, while 0 or 1 give none; the title view's subtitle
		// still receives GetLoc().
		numLocations = exhibitorData.GetNumLoc();
		if (numLocations > 1) {
			numLocations++;
		} else {
			numLocations = 0;
		}

		this.url = exhibitorData.GetURL();
		this.email = exhibitorData.GetEmail();

		titleView = new DefinesStandardMediaView();
		titleView.setStoreImages(false);
		titleView.SetDefaultIconImage("default_expo");
		titleView.SetIconImage(exhibitorData.GetImg());
		// The rounded background image is applied only when the configured background colour is
		// not pure white.
		if (Color.parseColor(App.data().defines().EP_BACKGROUND_COLOR) != Color.WHITE) {
			titleView.SetBgImg("default_roundedcornerbg");
		}
		titleView.SetBackgroundBack();
		titleView.SetTitle(exhibitorData.GetTitle());
		titleView.SetSubTitle(exhibitorData.GetLoc());

		descriptionView = new DefinesDescriptionView(mTable, mTid, this, this);
		descriptionView.SetDescription(exhibitorData.GetDesc());
		
		// Build session list from the agenda sessions of this organisation
		AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");
		for (int index = 0; index < MAX_NUM_ORG_SESSIONS; index++) {
			sessionDataList.add(new AgendaData());
		}
		// Reads sessions whose orgid equals this exhibitor's id, at most MAX_NUM_ORG_SESSIONS of
		// them, ordered by date, start and session number. A non-zero count gets one more row for
		// the sessions banner.
		numSessions = agendaTable.GetItemFromId(0, MAX_NUM_ORG_SESSIONS, "orgid", mTid,
				sessionDataList, "date", "start", "sessnum");
		if (numSessions > 0) {
			numSessions++;
		}

		// Build media list
		String media = exhibitorData.GetMedia();
		MediaTable mediaTable = (MediaTable) App.data().getTable("media");
		// Media ids of the exhibitor are resolved in their stored order, and a non-zero count
		// gains one banner row.
		numMediaData = mediaTable.GetListFromOrderedIds(media, mediaDataList, false);
		if (numMediaData > 0) {
			numMediaData++;
		}

		// Commenting adds a fixed two rows: the Discussion banner and one comment row that opens
		// the chat when tapped.
		if (App.data().getDefine("EP_USERPROFILE_ENABLE_COMMENTING").equals("true"))
			numComments = 2;
		
		return true;
	}

	@Override protected String GetUid() { return mTid; }
	@Override protected String GetTable() { return mTable; }

	protected DefinesListView definesListView;

	private String activityTitle = "";
	private String mTid = "";
	private String name = "";
	private String email = "", url = "";

	/**
	 * Each count below includes its banner row when non-zero. Together with the three fixed rows,
	 * these counts define the list layout.
	 */
	private int numLocations = 0;
	private int exhibitorIndex = -1;
	private int numSessions = 0;
	private int numComments = 0;
	private int numMediaData = 0;

	/**
	 * Fetched sessions and media are read by position, as index - 1 within their block.
	 */
	private ArrayList<TableData> sessionDataList = new ArrayList<TableData>();
	private ArrayList<TableData> mediaDataList = new ArrayList<TableData>();

	private BaseAdapter listViewAdapter;

	protected ArrayList<TableData> exhibitorDataList = new ArrayList<TableData>();
	private ExhibitorData exhibitorData;

	private DefinesStandardMediaView titleView;
	private DefinesDescriptionView descriptionView;

	/**
	 * Assigned each time row 0 is built and null until then, which onResume checks for.
	 */
	private DefinesHandoutView handoutView;
	/**
	 * Holds the first location, set when row 0 is built and used only in the map launch log
	 * message.
	 */
	private String loc = "";
	private String mTable = "exhibitors";

	@Override
	protected void onResume() {
		super.onResume();

		// Returning from the notes screen can change whether a note exists, so the notes button
		// state is recomputed: 0 for no note, 1 when a note is stored.
		if (handoutView != null) {
			DefinesHandoutButton btn = handoutView.GetButton(ExhibitorDetailActivity.this, "notes");
			if (btn != null) {
				if (UserProfileHelper.noteGet("exhibitors", mTid).equals("")) {
					btn.SetIndex(0);
				} else {
					btn.SetIndex(1);
				}
			}
		}
	}

	@Override
	protected boolean HasHandler() { return true; }

	/**
	 * Places the supplied list view beneath a title header in a container. When no title extra was
	 * passed, the exhibitor's type serves as the header title.
	 */
	@Override
	protected DefinesView SetHandler(DefinesView view) {
		final DefinesLinearView definesLinearView = new DefinesLinearView(false);
		definesLinearView.SetWidthWrap(false);

		definesListView = (DefinesListView) view;
		definesListView.SetSeparator(false);
		definesListView.SetClickable(false);
		definesListView.SetHandler(this);

		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());

		if ( activityTitle.equals("") ) {
			activityTitle = exhibitorData.GetType();
		}

		String title = activityTitle;
		mDefinesTitleButtonHeaderView.SetTitle(title);

		definesLinearView.AddDefinesView(mDefinesTitleButtonHeaderView);
		definesLinearView.AddDefinesView(definesListView);

		return definesLinearView;
	}

	/**
	 * Opens the exhibitor's chat page through an html/post URN. Its url, username and password
	 * values carry ++ placeholder tokens as literal text.
	 */
	private void JoinDiscussion() {
		ArrayList<String> params = new ArrayList<String>();

		String tmp = App.data().getDefine("ROOT_DOMAIN");
		tmp = tmp.replace("localhost:8888", "10.0.2.2:8888");
		tmp = tmp.replace("https://", "");
		tmp = tmp.replace("http://", "");

		// ROOT_DOMAIN is concatenated directly, so it must end with a slash for the path to join
		// correctly.
		tmp +=
				"web/chat.php?c=++CONFID++&eptable=exhibitors&id=" + mTid + "&os=++OS++";
		params.add(EPUtility.CreateURNValue("url", tmp));

		ArrayList<String> subValues = new ArrayList<String>();
		subValues.add("++USERNAME++");
		params.add(EPUtility.CreateURNValue("username", EPUtility.CreateURNSubValue(subValues)));

		subValues.clear();
		subValues.add("++PASSWORD++");
		params.add(EPUtility.CreateURNValue("password", EPUtility.CreateURNSubValue(subValues)));

		String urn = EPUtility.CreateURN("html", "post", params);
		NorbeRaLaunchFactory.LaunchURN(this, urn);
	}

	/**
	 * The adapter is created on first request. Redraw and the long-click handler call
	 * notifyDataSetChanged on this field, so they expect this method to have run first.
	 */
	public BaseAdapter GetListViewAdapter() {
		if (listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(this);
		}
		return listViewAdapter;
	}

	/**
	 * Example: 3 locations (4 rows), 2 media (3 rows), no sessions and commenting on (2 rows) give
	 * 3+4+3+0+2 = 12 rows. Locations sit at positions 3-6, media at 7-9 and the discussion at
	 * 10-11.
	 */
	public int NumDefinesListViewItems() {
		return 3 + numLocations + numMediaData + numSessions + numComments;
	}

	public View DefinesListViewItemView(View convertView, ViewGroup parent, int position) {
		final Context ctx = getBaseContext();
		// Positions map to blocks in the same order NumDefinesListViewItems counts them. Within
		// each optional block, index 0 is the banner and index i shows entry i - 1.
		if (position == 0) {
			/*position = 0 is the handout buttons row*/
			handoutView = new DefinesHandoutView(this);

			/*-- ROW 0 --*/
			if (exhibitorData.GetNumLoc() > 0) {
				// The map button is enabled only if the first location resolves to at least one
				// map name. Otherwise a disabled button is shown, unless hiding unavailable
				// handouts is configured.
				loc = exhibitorData.GetLoc(0);

				MapsTable mapTable = (MapsTable) App.data().getTable("maps");
				ArrayList<String> mapNames = new ArrayList<String>();
				ArrayList<String> locList = new ArrayList<String>();
				locList.add(exhibitorData.GetLoc(0));
				if ((mapTable != null) && mapTable.GetMapNamesForLocations(locList, mapNames)
						&& (mapNames.size() > 0)) {
					handoutView.AddMap(true);
				} else {
					if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
						handoutView.AddMap(false);
					}
				}
			} else {
				if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
					handoutView.AddMap(false);
				}
			}

			// Like and notes buttons are always enabled when shown. Their second argument is 1
			// when the exhibitor is already liked or has a note, 0 otherwise.
			if (!App.data().defines().EP_HIDE_ALL_LIKE_HANDOUTS) {
				if (UserProfileHelper.itemExists("exhibitors", "like", mTid)) {
					handoutView.AddLike(true, 1);
				} else {
					handoutView.AddLike(true, 0);
				}
			}
			if (!App.data().defines().EP_HIDE_ALL_NOTE_HANDOUTS) {
				if (UserProfileHelper.noteGet("exhibitors", mTid).equals("")) {
					handoutView.AddNotes(true, 0);
				} else {
					handoutView.AddNotes(true, 1);
				}
			}

			if ((email != null) && (!email.equals(""))) {
				handoutView.AddEmail(true);
			} else {
				if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
					handoutView.AddEmail(false);
				}
			}

			// The URL button is enabled only for non-empty values starting with "http".
			if ((url != null) && (!url.equals("")) && url.startsWith("http")) {
				handoutView.AddUrl(true, 0);
			} else {
				if (!App.data().defines().EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
					handoutView.AddUrl(false, 0);
				}
			}
			/*-- ROW 0 --*/

			return handoutView.BuildView(this);
		} else if (position == 1) {
			/*-- ROW 1 --*/
			titleView.SetSubTitleColor(App.data().defines().BANNER_COLOR);
			return titleView.BuildView(this);
		} else if (position == 2) {
			return descriptionView.BuildView(this);
		} else if ((position >= 3) && (position < (3 + numLocations))) {
			// Example: with numLocations 4, positions 3-6 give index 0-3. Index 0 is the
			// "Locations" banner, and index 2 shows the second location.
			final int index = position - 3;
			if (index == 0) {
				return NorbeRaViewFactory.CreateIconBannerCellView(ctx, null, "Locations", "",
						true);

			} else {
				return NorbeRaViewFactory.CreateIconTitleCellView(ctx, null,
						exhibitorData.GetLoc(index - 1), true);
			}
		} else if ((position >= (3 + numLocations))
				&& (position < (3 + numLocations + numMediaData))) {
			final int index = position - (3 + numLocations);
			if (index == 0) {
				return NorbeRaViewFactory.CreateIconBannerCellView(ctx, null,
						App.data().defines().getActivityTitle("Media"), "", true);
			} else {
				// Whether the user profile holds a note or a like for this media id is passed to
				// the media cell.
				String curId = mediaDataList.get(index - 1).GetId();

				boolean fromNote = App.data().getUserProfile().ItemExists("media", "note", curId);
				boolean fromLike = App.data().getUserProfile().ItemExists("media", "like", curId);

				return NorbeRaViewFactory.CreateMediaCell(this,
						(MediaData) mediaDataList.get(index - 1), true, fromLike, fromNote, null);
			}

		} else if (position >= (3 + numLocations + numMediaData)
				&& (position < (3 + numLocations + numMediaData + numSessions))) {
			final int index = position - (3 + numLocations + numMediaData);
			if (index == 0) {
				return NorbeRaViewFactory.CreateIconBannerCellView(ctx, null,
						EPUtility.CaptionOverride("EP_CAPTION_SESSIONS", EPLocal.getString(107)),
						"", true);
			} else {
				// The boolean argument alternates between neighbouring session rows: true for even
				// indices, false for odd ones.
				return SessionItemView.getView(this, convertView, null, (AgendaData) sessionDataList.get(index - 1), (index % 2 == 0), null );
			}
		} else if (position >= (3 + numLocations + numMediaData + numSessions)) {
			int index = position - (3 + numLocations + numMediaData + numSessions);
			if (index == 0) {
				return NorbeRaViewFactory.CreateIconBannerCellView(this, null, "Discussion", "");
			} else {
				// A fresh comment view is created each time rather than reusing convertView, and
				// it is filled with empty text.
				convertView = CommentItemView.ViewHolder.CreateView(this, null);
				final CommentItemView.ViewHolder holder = (CommentItemView.ViewHolder) convertView.getTag();
				holder.fill(this, "", null);
				return convertView;
			}
		}
		// Reached only for negative positions, since the final branch accepts every position past
		// the sessions block.
		return null;
	}

	/**
	 * Banner rows (index 0 within a block) and the description row at position 2 ignore taps.
	 */
	public void DefinesListViewOnItemClick(View view, int iPosition) {
		if (iPosition == 0) {

			// Row 0 opens the map for the first location when that location text is non-empty.
			final String loc = exhibitorData.GetLoc(0);
			if (loc.length() > 0) {
				String urn = "urn:norbera:all:mapview:exh_location:" + loc;
				NorbeRaLaunchFactory.LaunchMapEPWebIntent(this, urn, null);
			}

		} else if (iPosition == 1) {

			// Row 1 behaves like pressing the map handout button.
			onHandoutButtonClick("map", 0, 0);

		} else if (iPosition != 2) {
			if ((iPosition >= 3) && (iPosition < (3 + numLocations))) {

				final int index = iPosition - 3;
				if (index != 0) {
					NorbeRaLaunchFactory.LaunchMapEPWebIntent(this,
							"urn:norbera:all:mapview:exh_location:"
									+ exhibitorData.GetLoc(index - 1), null);
				}

			} else if ((iPosition >= (3 + numLocations))
					&& (iPosition < (3 + numLocations + numMediaData))) {

				final int index = iPosition - (3 + numLocations);
				if (index != 0) {

					// The exhibitor id is registered as the CURRENTID launch hash code just before
					// this media launch and cleared right after the launch call.
					NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID", mTid);
					NorbeRaLaunchFactory.LaunchMediaItem(this, (MediaData) mediaDataList.get(index - 1));
					NorbeRaLaunchFactory.ClearLaunchHashCodes();
				}

			} else if ((iPosition >= (3 + (numLocations + numMediaData)))
					&& (iPosition < (3 + (numLocations + numMediaData) + numSessions)) ) {
				final int index = iPosition - (3 + numLocations + numMediaData);
				if ( index != 0) {
					final AgendaData data = (AgendaData) sessionDataList.get(index - 1);
					NorbeRaLaunchFactory.LaunchDetailActivity(this, "agenda", data.GetId(), null);
				}
			} else if (iPosition >= (3 + numLocations + numMediaData + numSessions)) {
				int index = iPosition - (3 + numLocations + numMediaData + numSessions);
				if ( index != 0 ) {
					// The non-banner discussion row opens the chat via JoinDiscussion.
					JoinDiscussion();
				}
			}
		}
	}

	/**
	 * Posting to a Handler on the main looper runs the displayer on the UI thread, whichever
	 * thread delivered the image.
	 */
	public void onImageReceived(ImageDisplayer imageDisplayer) {
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.post(imageDisplayer);
	}

	public void PostMessage(String url) {}

    /**
     * Returns 1 after a like is added (the new button index) and 0 for every other path, including
     * unliking and messaging.
     */
    public int onHandoutButtonClick(String action, int index, int clickDirection) {
    	
    	if (action.equals("notes")) {
    		NorbeRaLaunchFactory.LaunchNotesActivity(this, "exhibitors", "note", mTid);
    	} else if (action.equals("url")) {
    		NorbeRaLaunchFactory.LaunchExternalWebActivity(this, url);    		
    	} else if (action.equals("email")) {    		
    		NorbeRaLaunchFactory.LaunchEmailActivity(this, email, "", "");    		
    	} else if (action.equals("like")) {
    		
    		// With user profiles enabled, the login screen is launched first. The like call that
    		// follows does not check the login result.
    		if (App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) {
    			boolean[] isListening = {false};
    			NorbeRaLaunchFactory.LaunchUserProfileLogin(this, isListening);
    		}
    		
    		// Index 0 means not yet liked: the item is added and, if that succeeded, the like
    		// operation is launched. Any other index removes the like and launches the unlike
    		// operation on success.
    		if (index == 0) {
        		if (UserProfileHelper.itemAdd(this, "exhibitors", "like", mTid)) {
        			NorbeRaLaunchFactory.LaunchLikeOperation(this, mTid);
        		}
        		return 1;
    		} else {
    			if (UserProfileHelper.itemRemove("exhibitors", "like", mTid)) {
    				NorbeRaLaunchFactory.LaunchUnLikeOperation(this, mTid);
    			}
    		}
    	} else if (action.equals("map")) {
    		
            if (exhibitorData.GetNumLoc()>0) {
            	MapsTable mapTable = (MapsTable) App.data().getTable("maps");
            	ArrayList<String> mapNames = new ArrayList<String>();
            	
            	// The string from GetLoc(-1) is split on commas, so "A1,B2" gives two locations to
            	// resolve into map names.
            	String loc1[] = exhibitorData.GetLoc(-1).split(",");
            	ArrayList<String> loc = new ArrayList<String>();
            	for(int i=0; i < loc1.length; i++) {
            		loc.add(loc1[i]);
            	}
            	
            	mapTable.GetMapNamesForLocations(loc, mapNames);
            	// With exactly one matching map, the map opens with all locations joined by "|"
            	// and each colon escaped as "\:", since the URN itself separates fields with
            	// colons.
            	if (mapNames.size() == 1) {
	        		LogUtil.i(TAG, "LaunchMapActivity: " + this.loc);
	            	NorbeRaLaunchFactory.LaunchMapEPWebIntent(this, "urn:norbera:all:mapview:exh_location:" + exhibitorData.GetLoc(-1).replaceAll(",", "|").replace(":", "\\:"), null);
	        	} else {
	        		// Otherwise the list scrolls toward the location block, to position min(count,
	        		// 5) + 3. For example, 2 locations scroll to position 5 and 8 locations to
	        		// position 8.
	        		int scrollIndex = loc1.length;
	        		if (scrollIndex > 5) {
	        			scrollIndex = 5;
	        		}
	            	ListView lv = definesListView.GetLv();
	        		lv.smoothScrollToPosition(scrollIndex + 3);
	        	}
            }
    		
    	} else if (action.equals("message")) {
    		return OnHandoutButtonClickMessage();
    	}

    	return 0; 
	}

	/**
	 * Views are counted under the privt category, and nothing is recorded when the table name or
	 * exhibitor id is empty.
	 */
	public void MarkViewed() {
		final UserProfile up = App.data().getUserProfile();
		if (GetTable().equals("") || GetUid().equals("")) {
			return;
		}
		UserProfileHelper.incrementViewed(up, "privt", GetTable(), GetUid());
	}

	/**
	 * Long presses toggle likes on media rows, and schedule or like state on rows from the
	 * sessions block onward, then refresh the list. Every path returns true, so the press is
	 * always consumed.
	 */
	public boolean DefinesListViewOnItemLongClick(View view, int iPosition) {
		if (iPosition >= (3 + numLocations) && iPosition < (3 + numLocations + numMediaData)) {
			// Media likes are skipped entirely when EP_HIDE_ALL_LIKE_HANDOUTS is "true".
			if (App.data().getDefine("EP_HIDE_ALL_LIKE_HANDOUTS").equals("true")) {
				return true;
			} else {
				int index = iPosition - (3 + numLocations);
				if (index == 0) {
					listViewAdapter.notifyDataSetChanged();
					return true;
				} else {
					String videoMediaId = mediaDataList.get(index - 1).GetId();
					MediaTable mediaTable = (MediaTable) App.data().getTable("media");
					MediaData mediaData = new MediaData();
					if (mediaTable.GetTableData(videoMediaId, mediaData)) {
						String type = mediaData.GetType();
						// Media of type xpub or pdf cannot be liked from here.
						if (type.equals("xpub") || type.equals("pdf")) {
							return true;
						}
					}
					if (App.data().getUserProfile().ItemExists("media", "like", videoMediaId)) {
						App.data().getUserProfile().Remove("media", "like", videoMediaId);
						listViewAdapter.notifyDataSetChanged();
						return true;
					} else {
						App.data().getUserProfile().Add("media", "like", videoMediaId, "0", "store", videoMediaId);
						listViewAdapter.notifyDataSetChanged();
						return true;
					}
				}
			}
		} else if (iPosition >= (3 + numLocations + numMediaData)) {
			int index = iPosition - (3 + numLocations + numMediaData);
			if (index != 0) {
				AgendaData agendaData = (AgendaData) sessionDataList.get(index - 1);
				// Sessions with a date are toggled in the personal schedule, while undated ones
				// are toggled as likes instead.
				if (agendaData.GetDate().length() > 0) {
					if (SessionDetailActivity.ScheduleSessionExists(agendaData.GetId())) {
						SessionDetailActivity.ScheduleSessionRemove(agendaData.GetId());
					} else {
						SessionDetailActivity.ScheduleSessionAdd(agendaData.GetId());
					}
				} else {
					if (App.data().getUserProfile().ItemExists("agenda", "like", agendaData.GetId())) {
						App.data().getUserProfile().Remove("agenda", "like", agendaData.GetId());
					} else {
						App.data().getUserProfile().Add("agenda", "like", agendaData.GetId(), "0", "store", agendaData.GetId());
					}
				}
			}
		}
		// Rows outside the media and session branches, such as positions 0-2 and the locations
		// block, only refresh the list.
		listViewAdapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * Sending a message needs a profile name. If the user's own record exists with an empty name,
	 * an alert is shown and nothing else happens.
	 */
	private int OnHandoutButtonClickMessage() {
		final UserProfile up = App.data().getUserProfile();

		UserData mu = new UserData();
		boolean myExists = up.GetUserDataFromId(up.GetMyId(), mu);
		if (myExists == true) {
			String name = mu.GetName();
			if (name == null || name.equals("")) {
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();

				alertDialog.setTitle(EPLocal.getString(41));
				alertDialog.setMessage(EPLocal.getString(283));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, EPLocal.getString(82),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					 });
				alertDialog.show();

				return 0;
			}
		}

		// Login state is read again after the login launch, so the messaging screen opens only if
		// the user is logged in at that point. It is addressed to the exhibitor's UpId.
		if (!App.data().getUserProfile().IsLoggedIn()) {
			NorbeRaLaunchFactory.LaunchEPWebActivity(this,
					"urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
		}

		if (App.data().getUserProfile().IsLoggedIn()) {
			NorbeRaLaunchFactory.LaunchEPMessagingActivity(this, exhibitorData.GetUpId(),
					"exhibitors", mTid);
		}
		return 0;
	}

	public void CallDidYouKnow(Context context, int eventId) { }

	public boolean Launch(String url) {
		return NorbeRaLaunchFactory.LaunchURN(this, url);
	}

	public void Close() {
		finish();
	}

	/**
	 * Redraws the whole list whatever url_type is passed.
	 */
	public void Redraw(String url_type) {
		listViewAdapter.notifyDataSetChanged();
	}

	public void executeOnUIThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
	
	protected boolean BuildActivityAfterViewsCreated() { return true; }

	public void onContentLoadFinished(WebView webView, String url) { }

	/**
	 * The filter widget is used only when the EP_EXHIBITOR_FILTER_WIDGET_ENABLED define exists and
	 * equals "true"; a missing define yields false. Every other widget name returns true.
	 */
	public boolean UseWidget(String widget) {
		if (widget.equals("EP_WIDGET_FILTER")) {
			String rc[] = { "" };
			String rvalue[] = { "" };
			DefinesTable table = (DefinesTable) App.data().getTable("defines");
			if (table.GetDefine("EP_EXHIBITOR_FILTER_WIDGET_ENABLED", rvalue)) {
				rc[0] = rvalue[0].equals("true") ? "true" : "false";
			}
			if (rc[0].equals("true")) {
				return true;
			}
			return false;
		}
		return true;
	}

}
