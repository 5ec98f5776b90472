/*
 * Builds each child row of a detail screen according to the type that getChildEnum reports, using
 * the data source's TableData for that row and deferring unhandled types to the superclass. The
 * detail table name and id are read once from the data source at construction and key the cached
 * description lookup. The adapter also passes itself as the callback target to the description,
 * time-location, handout and ad objects it creates. It forwards close, UI-thread and URN launch
 * requests to the owning activity, and its other callbacks are empty or return fixed values. Group
 * header, child click and long-click methods return null or false.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norbera.common.ActivityIndicatorInterface;
import com.norbera.common.App;
import com.norbera.common.BaseEPWebView2Interface;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.DataSources.EPDetailDataSource;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesMessageItemView;
import com.norbera.common.Defines.DefinesTimeLocCellView;
import com.norbera.common.Defines.DefinesTitleView;
import com.norbera.common.EPWebView2;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.LaunchInterface;
import com.norbera.common.R;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.ToastHandler;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.View.CommentItemView;
import com.norbera.common.View.EPItemViews;
import com.norbera.common.View.SpeakerItemView;
import com.norbera.common.View.TrackBannerItemView;
import com.norbera.common.XmlData.AdData;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class EPDetailAdapter extends EPExpListAdapter implements DefinesMessageItemView.DefinesMessageItemViewHandler, BaseEPWebView2Interface, ActivityIndicatorInterface, ToastHandler, LaunchInterface
{
	private static final String TAG = "EPDetailAdapter";

	// Local members
	protected String mTid = "";
	protected String mTable = "";
	
	// Near Me
	boolean bCheckedNearMe = false;
	/**
	 * The Near Me lookup runs at most once per adapter instance. bCheckedNearMe guards it in the
	 * handout row, and bNearMeAvailable keeps its result for later rebuilds.
	 */
	boolean bNearMeAvailable = false;
	
	public EPDetailAdapter(Activity ownerActivity, EPDetailDataSource datasource)
	{
		super(ownerActivity, datasource);
		mTid = datasource.getDetailId();
		mTable = datasource.getDetailTable();
	}
	
	/**
	 * Created on the first description row and then kept, so its description text is set only once
	 * for the adapter's lifetime.
	 */
	public DefinesDescriptionView descriptionView = null;
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		// childType selects the branch below. tableData is the row's record and is cast to
		// AgendaData, SpeakerData or MediaData to match that type.
		EPItemViews.TYPE childType = this.getChildEnum(groupPosition, childPosition);
		TableData tableData = mDataSource.getTableData(groupPosition, childPosition);
		View view = convertView;
		
		AgendaTable tableAgenda = (AgendaTable) App.data().getTable("agenda");
		
		switch (childType)
		{
			case SPEAKER:
			{
				// Speaker rows reuse convertView through the view holder and fill it as "speakers"
				// data.
				view = SpeakerItemView.ViewHolder.createView(mContext, convertView, false);
				SpeakerItemView.ViewHolder holder = (SpeakerItemView.ViewHolder) view.getTag();
				holder.fill(mContext, "speakers", (SpeakerData)tableData);
			} break;
			
			case SESSION_BANNER_SUBSESSION:
			{
				// The banner text is the subsession title define, a " | " separator, and the
				// parent session's title looked up in the main agenda table only.
				String strBanner = App.data().defines().EP_SUBSESSION_TITLE + " | ";

				// Get parent title
				AgendaData agenda = new AgendaData();
				tableAgenda.GetTableDataMainOnly(((AgendaData)tableData).GetParentId(), agenda);
				strBanner += agenda.GetTitle();
				view = new TrackBannerItemView(mContext, strBanner, "#444444", "#B3FFFFFF", false);
			} break;

			case SESSION_BANNER_TRACK:
			{
				String strTrack = ((AgendaData)tableData).GetCategory();
				// A null or empty category gives an empty FrameLayout. Otherwise, when
				// getTrackColor returns null, the banner falls back to gray.
				if (strTrack == null || strTrack.equals("")) {
					view = new FrameLayout(mContext);	
				} else {
					String strColor = EPUtility.getTrackColor(strTrack);
					// Gray track if no assigned color
					if (strColor == null) {
						strColor = "#888888";
					}
					view = new TrackBannerItemView(mContext, strTrack, strColor, "#B3FFFFFF", false);
				}
			} break;
		
			case DETAIL_AD:
			{
				// The ad loader gets this adapter as its callback target and requests the domain
				// joined with the AD_URL define. The view is built from whatever ad XML the loader
				// holds at that point.
				AdData adLoader = new AdData(this);
				adLoader.Request(App.data().defines().getDomain() + App.data().getDefine("AD_URL"));
				view = createAdView(mContext, AdData.GetAdXml(adLoader));
			} break;
		
			// A convertView that is already a LinearLayout is returned unchanged. Otherwise a new
			// banner view is built from the MediaData.
			case MEDIA_AD:
			{
				// Banner ads
				if(!(convertView != null && convertView instanceof LinearLayout))
					view = createBannerView(mContext,(MediaData)tableData);
			} break;
			
			case SESSION_DETAIL_TITLE:
			{
				// The title row is centred, with 30 dp top and bottom padding, the standard start
				// and end padding dimensions, and black sans-serif-light text at size 22.
				DefinesTitleView tv = new DefinesTitleView();
				tv.SetTitle(tableData.GetTitle());
				tv.SetGravity(Gravity.CENTER);
				tv.setPaddingRelative(
						(int)mContext.getResources().getDimension(R.dimen.StandardStartPadding), /* left   */ 
						EPUtility.DP(30), /* top    */ 
						(int)mContext.getResources().getDimension(R.dimen.StandardEndPadding), /* right  */ 
						EPUtility.DP(30)  /* bottom */
				);
				tv.SetTextColor(Color.BLACK);
				tv.SetTextSize(22);	
				tv.SetTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				view = tv.BuildView(mContext);
			} break;
		
			case SESSION_DETAIL_TIME_LOC:
			{
				DefinesTimeLocCellView timeView = new DefinesTimeLocCellView();
				
				String strLoc = "";
				String strStart = "";
				String strStop = "";
				String strDate = "";
				String strDayOfWeek = "";
	
				AgendaData agenda = (AgendaData) tableData;
				strLoc = agenda.GetLocation();

				// Times and dates stay empty for an undated session. Parameters are set only when
				// both location and session number are non-null; otherwise the cell is built
				// without them.
				if (agenda.GetDate().length() != 0) {
					strStart = EPUtility.GetLocalizedTime2(agenda.GetStart());
					strStop = EPUtility.GetLocalizedTime2(agenda.GetStop());
					strDayOfWeek = EPUtility.ConvertDateToDayOfWeekPlusShortDate(agenda.GetDate());
					strDate = agenda.GetDate();
				}
	
				String strSessionNum = agenda.GetSessionNum();
	
				if (strLoc != null) {
					if (strSessionNum != null) {
						timeView.SetParameters(strStart, strStop, strDate,
										strDayOfWeek, strLoc,
										strSessionNum, this, null, null);
					}
				}
				
				view = timeView.BuildView(mContext);
			} break;
			case SESSION_DETAIL_DESCRIPTION:
			{
				// A view is built from the cached description on every call. BuildNewView is used
				// while App.data() holds no description under "table:id", and BuildView is used
				// once one exists.
				if(descriptionView == null){
					Log.d(TAG, "creating new descriptionView");
					descriptionView = new DefinesDescriptionView(mTable, mTid, this);
					descriptionView.SetDescription(tableData.GetDesc());					
				}
				if(App.data().getDesc(mTable + ":" + mTid) == null){
					Log.d(TAG, "building new view");
					view = descriptionView.BuildNewView(mContext);
				}
				else{
					Log.d(TAG, "building cached view");
					view = descriptionView.BuildView(mContext);	
				}
			} break;
			case COMMENT_NEW:
			{
				view = CommentItemView.ViewHolder.CreateView(mContext, convertView);
				CommentItemView.ViewHolder holder = (CommentItemView.ViewHolder) view.getTag();
				holder.fill(mContext, "", null);
			} break;
			case SESSION_DETAIL_HANDOUT:
			{
				// Buttons are added in a fixed order: credit, schedule, like, notes, map, near me,
				// share, comment. The int argument is 1 when the session already has a credit, a
				// schedule entry, a like or a note, and 0 otherwise.
				DefinesHandoutView handoutView = new DefinesHandoutView(this);
				int handoutPadding = EPUtility.DP(10);
				handoutView.setPaddingRelative(0, handoutPadding, 0, handoutPadding);
				boolean bEnabled = true;
				String strID = mDataSource.getId(groupPosition, childPosition);
				AgendaData agenda = (AgendaData) tableData;
				
				// Credit
				if (App.data().getDefine("EP_CREDIT_TRACKING_ENABLED").equals("true")) {
					// Get meta 3
					ArrayList<String> metaid = new ArrayList<String>();
					
					// Credit appears only when tracking is enabled and the session's first metaid3
					// entry is non-empty.
					tableAgenda.GetIndexList(agenda.GetId(), "metaid3", metaid);
					if (metaid.size() > 0) {
						if (metaid.get(0).length() > 0) {
							if (SessionDetailActivity.CreditSessionExists(strID)) {
								handoutView.AddCredit(bEnabled, 1);
							} else {
								handoutView.AddCredit(bEnabled, 0);
							}
						}
					}
				}
				
				// Schedule
				if (App.data().defines().EP_HIDE_SCHEDULE_BUTTON != true) {
					// Only show schedule button for sessions with a date
					if (agenda.GetDate().length() > 0) {
						// Schedule appears only for dated sessions, and only when the
						// hide-schedule define is not set.
						if (SessionDetailActivity.ScheduleSessionExists(strID)) {
							handoutView.AddSchedule(bEnabled, 1);
						} else {
							handoutView.AddSchedule(bEnabled, 0);
						}
					}
				}
				if (App.data().defines().EP_HIDE_ALL_LIKE_HANDOUTS != true) {
					if (UserProfileHelper.itemExists("agenda", "like", strID)) {
						handoutView.AddLike(bEnabled, 1);
					} else {
						handoutView.AddLike(bEnabled, 0);
					}
				}
				
				if (App.data().defines().EP_HIDE_ALL_NOTE_HANDOUTS != true) {
					// The notes flag is 0 for an empty stored note and 1 otherwise.
					if (UserProfileHelper.noteGet("agenda", strID).equals("")) {
						handoutView.AddNotes(bEnabled, 0);
					} else {
						handoutView.AddNotes(bEnabled, 1);
					}
				}
				
				// Map Found?
				MapsData mapsData = new MapsData();
				MapsTable tableMaps = (MapsTable) App.data().getTable("maps");
				String strLoc = agenda.GetLocation();
				// A null location ends the handout case with a blank View, so none of the buttons
				// added so far are shown.
				if (strLoc == null) {
					view = new View(mContext);
					break;
				} else {
					foundMapLocation = tableMaps.GetTableData(strLoc, mapsData);
				}
				
				// Map
				if (strLoc != null && !strLoc.equals("") && foundMapLocation) {
					// Map appears only for a non-empty location that the maps table resolves;
					// foundMapLocation holds that lookup result.
					handoutView.AddMap(bEnabled);
					
					// Get Data
					if (!bCheckedNearMe) {
						// Only whether any distance entries exist is kept, so both lists are
						// cleared right after the lookup. bCheckedNearMe stops the lookup from
						// repeating on later calls.
						ArrayList<TableData> maps = new ArrayList<TableData>();
						ArrayList<ArrayList<String>> distances = new ArrayList<ArrayList<String>>();
						EPUtility.getNearMeList(agenda, maps, distances);
						bNearMeAvailable = distances.size() > 0;
						maps.clear();
						distances.clear();
						bCheckedNearMe = true;
					}
				}
				
				// Near Me
				if (App.data().defines().EP_HIDE_NEAR_ME != true) {
					// Near Me needs the same resolved location plus a positive cached lookup
					// result, which only the map branch above produces.
					if (strLoc != null && !strLoc.equals("") && foundMapLocation) {
						if (bNearMeAvailable) {
							handoutView.AddNearMe(bNearMeAvailable);
						}
					}
				}
	
				// Share
				if (App.data().getDefine("SHARE_HANDOUT_OPTION_ENABLED").equals("true")) {
					// Share and comment each depend only on their string define equalling "true".
					handoutView.AddShare(bEnabled, 0);
				}
	
				// Comment
				if (App.data().getDefine("EP_WIDGET_CHAT").equals("true")) {
					handoutView.AddComment(bEnabled, true);
				}
				view = handoutView.BuildView(mContext);

			} break;
	
			default:
			{
				view = super.getChildView(groupPosition, childPosition, isLastChild, convertView,  parent);
			}
		}
		return view;
	}

	/*
	 * Public methods
	 *
	 */
	
	@Override
	public boolean HashCodeReplace(HashMap<String, String> hashCode, ArrayList<String> rbHashCode, ArrayList<String> rbValue)
	{
		// Delegates to dataMgr and returns true whatever that call does.
		dataMgr.HashCodeReplace(hashCode, rbHashCode, rbValue);
		return true;
	}

	@Override
	public void Close()
	{
		// Close, UI-thread work and URN launches coming from the views this adapter creates are
		// all routed to the owning activity.
		mActivity.finish();
	}

	@Override
	public void executeOnUIThread(Runnable runnable)
	{
		mActivity.runOnUiThread(runnable);
	}

	@Override
	public boolean Launch(String sUrn)
	{
	    return NorbeRaLaunchFactory.LaunchURN(mActivity, sUrn);
	}

	@Override
	public void showContextMenu(int id)
	{
	}

	@Override
	public void HeightUpdated(int deltaHeight)
	{
		
	}

	@Override
	public EPWebView2 GetWebView()
	{
		// No web view is exposed to callers.
		return null;
	}

	@Override
	public boolean UseWidget(String sWidgetName)
	{
		// Every widget name is accepted.
		return true;
	}

	@Override
	public void onContentLoadFinished(WebView webView, String url)
	{
	}

	@Override
	public void onMessageItemClick(int nViewID)
	{
	}

	@Override
	public void onProfileImageClick(int nViewID)
	{
		// Profile-image taps go to the message-item handler, which is empty here. A subclass that
		// overrides onMessageItemClick therefore receives both kinds of tap.
		onMessageItemClick(nViewID);
		
	}

	// Stub out getGroupView
	@Override
	public View getGroupView(int arg0, boolean arg1, View arg2, ViewGroup arg3)
	{
		return null;
	}
	
	// Stub out onChildClick
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		// Returning false leaves child clicks unconsumed by this adapter.
		return false;
	}

	// Stub out onItemLongClick
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		return false;
	}

}
