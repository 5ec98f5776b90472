/*
 * Feeds an EPDataSource into an ExpandableListView: the data source supplies the group and child
 * counts, each group's table name, each child's id and each row's TableData. The view kind of each
 * child row comes from EPItemViews.getViewEnum, using the group's table name and the child's id.
 * getChildView switches on that kind to build or refill the row's view. A tap launches a detail
 * screen; a long press toggles a schedule or like entry in the user profile and then calls
 * notifyDataSetChanged so the rows are rebuilt. For detail data sources, the constructor also
 * looks up a description template define and wraps it in a BaseEPWebView2Handler. Many of the
 * handler interface callbacks have empty bodies or return fixed values.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.norbera.common.ActivityIndicatorInterface;
import com.norbera.common.App;
import com.norbera.common.BaseEPWebView2Handler;
import com.norbera.common.BaseEPWebView2Interface;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.BaseDataMgr;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.DataSources.EPDetailDataSource;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesImageView;
import com.norbera.common.Defines.DefinesMessageItemView;
import com.norbera.common.Defines.DefinesTimeLocCellView;
import com.norbera.common.Defines.DefinesTitleView;
import com.norbera.common.EPWebView2;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.InterfaceMgr;
import com.norbera.common.LaunchInterface;
import com.norbera.common.Manifest.AdXml;
import com.norbera.common.MessageInfo;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.ToastHandler;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.AttendeeItemView;
import com.norbera.common.View.EPItemViews;
import com.norbera.common.View.EPListItemHandler;
import com.norbera.common.View.ExhibitorItemView;
import com.norbera.common.View.MediaAdItemView;
import com.norbera.common.View.MediaCacheHtmlItemView;
import com.norbera.common.View.MediaExtHtmlItemView;
import com.norbera.common.View.MediaHtmlItemView;
import com.norbera.common.View.MediaIntHtmlItemView;
import com.norbera.common.View.MediaPdfItemView;
import com.norbera.common.View.MediaXpubItemView;
import com.norbera.common.View.MediaYoutubeItemView;
import com.norbera.common.View.SearchMoreItemView;
import com.norbera.common.View.SessionItemView;
import com.norbera.common.View.SpeakerItemView;
import com.norbera.common.View.TrackBannerItemView;
import com.norbera.common.View.UserItemView;
import com.norbera.common.XmlData.AdData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the list adapter and also as the callback target for the row views, handout buttons,
 * time and location cells, ads, web views and launches it builds. Views created here are passed
 * this object as their handler.
 */
public class EPExpListAdapter 
extends BaseExpandableListAdapter 
implements 
	ExpandableListView.OnChildClickListener,
	AdapterView.OnItemLongClickListener,
	EPListItemHandler,
	DefinesHandoutView.DefinesHandoutViewHandler,
	DefinesImageView.DefinesImageViewHandler
	,DefinesTimeLocCellView.DefinesTimeLocCellViewHandler
	, AdData.AdDataHandler
	, ActivityIndicatorInterface
	, ToastHandler
	, BaseEPWebView2Interface
	, LaunchInterface
{
	private static final String TAG = "EPExpListAdapter";

	protected BaseDataMgr dataMgr;
	/**
	 * Detail row id. It stays "" unless the data source is a detail type; the description rows
	 * read it.
	 */
	protected String mTid = "";
	/**
	 * Detail table name. It stays "" unless the data source is a detail type; it is also used to
	 * build the description template define name.
	 */
	protected String mTable = "";
	/**
	 * Set again on every handout row build, so it only reflects the location of the last handout
	 * row drawn.
	 */
	protected boolean foundMapLocation = false;

	/**
	 * Created only for detail data sources; otherwise it stays null.
	 */
	protected BaseEPWebView2Handler baseEPWebView2Handler;

	protected Activity mActivity;
    protected Context mContext;
    protected EPDataSource mDataSource;
    
    /**
     * The description define name comes from the detail table name: one trailing "s" is dropped
     * and the rest is upper-cased. For example, "sessions" gives "EP_SESSION_DESCRIPTION_TEMPLATE"
     * and "agenda" gives "EP_AGENDA_DESCRIPTION_TEMPLATE".
     */
    public EPExpListAdapter(Activity activity, EPDataSource dataSource)
    {
    	mActivity = activity;
    	mContext = mActivity;
    	mDataSource = dataSource;
        // A data source flagged as a detail type must be an EPDetailDataSource, or the cast below
        // throws ClassCastException.
        if (mDataSource.bDetailType == true) {
            EPDetailDataSource eds = (EPDetailDataSource) mDataSource;
            mTid = eds.getDetailId();
            mTable = eds.getDetailTable();
            String table = (mTable.endsWith("s"))
                    ? "EP_" + mTable.substring(0, mTable.length() - 1).toUpperCase()
                    : "EP_" + mTable.toUpperCase();
            String defineName = table + "_DESCRIPTION_TEMPLATE";
            String definesVal = App.getManifest().getDefinesXml()
                    .getDefine(defineName);
            InterfaceMgr iMgr = new InterfaceMgr(this);
            baseEPWebView2Handler = new BaseEPWebView2Handler(definesVal, this, iMgr);
        }
    }
    
    public EPDataSource getDataSource() { return mDataSource; }
    
	public int getChildrenCount(int groupPosition) {
		
		return mDataSource.getChildrenCount(groupPosition);
	}
	
	/**
	 * Reports one view type per EPItemViews.TYPE constant. getChildType returns the ordinal, so
	 * every value falls in the range [0, count) and the list recycles convertViews only between
	 * rows of the same kind.
	 */
	public int getChildTypeCount() {
		return EPItemViews.TYPE.values().length;
	}
	/**
	 * Adds up the child counts of all groups. For example, groups with 3 and 5 children give 8.
	 */
	public int totalChildrenAllGroups() {
		int count = 0;
		for (int i = 0; i < getGroupCount(); i++) {
			count += getChildrenCount(i);
		}
		return count;
	}

	public int getChildType(int groupPosition, int childPosition) {
		
		EPItemViews.TYPE type = getChildEnum(groupPosition, childPosition);
		return type.ordinal();
	}

	/**
	 * Returns null. Rows are read from mDataSource.getTableData directly, not through this method.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		
		return null;
	}

	/**
	 * The child position doubles as the id, so ids are unique only within one group.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	/**
	 * Passes the row's id as the category argument, with a null third argument. This is the single
	 * place that picks the row kind, and getChildType and getChildView both rely on it.
	 */
	public EPItemViews.TYPE getChildEnum(int groupPosition, int childPosition) {
		
		String tableName = mDataSource.getTableName(groupPosition);
		String categoryName = mDataSource.getId(groupPosition, childPosition);
	
		EPItemViews.TYPE type = EPItemViews.getViewEnum(tableName, categoryName, null);

		return type;
	}
	 
	public Object getGroup(int groupPosition) {
		
		return null;
	}
	
	@Override
	public int getGroupType(int groupPosition) {
		
		return 0; // not supporting group types (Headers)
	}
	
	@Override
	public int getGroupTypeCount() {
		
		return 1; // not supporting group types (Headers)
	}

	public long getGroupId(int groupPosition) {
		
		return groupPosition;
	}
	
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return true;
	}
	
	public boolean hasStableIds() {
		
		return true;
	}
	
	/**
	 * Opens the detail screen for the tapped row's table and id. Returning true marks the click as
	 * handled.
	 */
	public boolean onChildClick (ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		
		TableData data = mDataSource.getTableData(groupPosition, childPosition);
		
        Bundle extra = null;
        // The urn is passed on as an extra only when it is non-null and non-empty; otherwise the
        // launch gets a null Bundle.
        if (mDataSource != null && mDataSource.getUrn() != null && !mDataSource.getUrn().isEmpty()) {
            extra = new Bundle();
            extra.putString("urn", mDataSource.getUrn());
        }
        NorbeRaLaunchFactory.LaunchDetailActivity(mActivity, mDataSource.getTableName(groupPosition), data.GetId(), extra);
		return true;
	}
	
	/**
	 * Long press toggles a saved state of the row and then rebuilds the list. Returning true
	 * consumes the event even when nothing is toggled.
	 */
	public boolean onItemLongClick(AdapterView<?> parentView, View itemView, int position, long id) {
		
		boolean doLike = true;
		String fieldName = "";
		
		// The list reports a flat position, which is turned into a packed position and then split
		// into group and child indexes for the data source lookups.
		long packedPosition = ((ExpandableListView) parentView).getExpandableListPosition(position);
        int childPosition   = ExpandableListView.getPackedPositionChild(packedPosition);
        int groupPosition   = ExpandableListView.getPackedPositionGroup(packedPosition);

        String tableName = mDataSource.getTableName(groupPosition); 
		TableData data = mDataSource.getTableData(groupPosition, childPosition);
		String tid = data.GetId();
		
		// Agenda rows that have a non-empty date toggle "schedule". Every other row, including
		// undated agenda rows, toggles "like".
		if(tableName.equals("agenda") && data.Get("date").length() > 0){

			fieldName = "schedule";
			// When the schedule button is hidden, the method returns before the alarm or the
			// profile is touched.
			if(App.data().getDefine("EP_HIDE_SCHEDULE_BUTTON").equals("true")) {
				return true;
			}
			// The alarm follows the state before the toggle below. An item already scheduled loses
			// its alarm, and an unscheduled one gains an alarm.
			if (App.data().getUserProfile().ItemExists(tableName, "schedule", tid)) {
				EPUtility.RemoveAgendaAlarm(tid);
			} else {
				EPUtility.AddAgendaAlarm(tid);
			}
		} else {
			if(App.data().getDefine("EP_HIDE_ALL_LIKE_HANDOUTS").equals("true")) {
				return true;
			}
			
			fieldName = "like";
		}
		// For media rows, the type is read from the media table. If the lookup fails, the like
		// toggle still happens.
		if(tableName.equals("media")) {
			MediaTable mt = (MediaTable) App.data().getTable(tableName);
			MediaData md = new MediaData();
			if(mt.GetTableData(tid, md)) {
				String type = md.GetType();
				// xpub and pdf media are not toggled here
				if(type.equals("xpub") || type.equals("pdf")) {
					doLike = false;
				}
			}
		}
		if(doLike) {
			UserProfileHelper.togglePrimaryField(mActivity, tableName, fieldName, tid);
		}
		
		// Runs even when no toggle happened, so the rows are rebuilt either way.
		notifyDataSetChanged();
		return true;
	} 
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		// Group headers are drawn as empty frames, so only child rows show content.
		return new FrameLayout(mContext);
	}

	/**
	 * Builds each row by its kind. Most cases use a ViewHolder: CreateView or createView may reuse
	 * convertView, and the holder stored in the view's tag is then filled with the row data cast
	 * to the class that kind expects. If the kind and the data class do not match, the cast
	 * throws.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		EPItemViews.TYPE type = getChildEnum(groupPosition, childPosition);
		View view = null;
		
		String tableName = mDataSource.getTableName(groupPosition);
		TableData data= mDataSource.getTableData(groupPosition, childPosition);

		switch (type) {
		case SPEAKER:
		
			view = SpeakerItemView.ViewHolder.createView(mContext, convertView, true);
			SpeakerItemView.ViewHolder holder = (SpeakerItemView.ViewHolder) view.getTag();
			holder.fill(mContext, tableName, (SpeakerData) data);
			break;
			
		case ATTENDEE:
			
			// The attendee view gets this adapter as its handler before it is filled.
			view = AttendeeItemView.ViewHolder.CreateView(mContext, convertView);
			((AttendeeItemView)view).setHandler(this);
			AttendeeItemView.ViewHolder attendeeHolder = (AttendeeItemView.ViewHolder) view.getTag();
			attendeeHolder.fill(mContext, tableName, (SpeakerData) data);
			break;
		case NETWORK:
			
			// Network rows are built from the data each time; convertView is not passed in.
			view = UserItemView.getView(mContext, (UserData)data);
			break;
		case EXHIBITOR:
			
			view = ExhibitorItemView.ViewHolder.CreateView(mContext, convertView);
			ExhibitorItemView.ViewHolder exhibitor = (ExhibitorItemView.ViewHolder) view.getTag();
			exhibitor.fill((ExhibitorData)data);
			break;

		case SESSION_PARENT:
		case SESSION:
            view = SessionItemView.getView(mContext, convertView, parent, (AgendaData) data, false, null);

            // Stripes session rows by child position. For example, child 0 is white, child 1 is
            // #FAFAFA and child 2 is white again.
            if (childPosition % 2 == 0) {
                view.setBackgroundColor(Color.WHITE);
            } else {
                view.setBackgroundColor(Color.parseColor("#FAFAFA"));
            }

            break;

		// Uses the same view holder as MEDIA_EXT_HTML.
		case MEDIAEXT:

			view = MediaExtHtmlItemView.ViewHolder.CreateView(mContext, convertView);
			MediaExtHtmlItemView.ViewHolder extHolder = (MediaExtHtmlItemView.ViewHolder) view.getTag();
			extHolder.fill(mContext, tableName, (MediaData) data);

			break;

			case MEDIA_AD: // Media: Full Image Ad
				view = MediaAdItemView.ViewHolder.CreateView(mContext, this, convertView);
				MediaAdItemView.ViewHolder holderMedia = (MediaAdItemView.ViewHolder) view.getTag();
				holderMedia.fill(mContext, (MediaData) data);
				break;

			case MEDIA_YOUTUBE: // Media: Youtube
				view = MediaYoutubeItemView.ViewHolder.CreateView(mContext, this, convertView);
				MediaYoutubeItemView.ViewHolder youtubeHolder = (MediaYoutubeItemView.ViewHolder) view.getTag();
				youtubeHolder.fill(mContext, tableName, (MediaData) data);
				break;


			// The like and note flags for the cell are read from the user profile under the
			// "media" table, and the cell is built fresh without convertView.
			case MEDIA_ALERT:
                boolean basicLike = false;
                boolean basicNote = false;

				if(App.data().getUserProfile().ItemExists("media", "note", data.GetId())){
					basicNote = true;
				}
				if(App.data().getUserProfile().ItemExists("media", "like", data.GetId())){
					basicLike = true;
				}
				view = NorbeRaViewFactory.CreateMediaCell(mActivity, (MediaData) data, false, basicLike, basicNote, this);

				break;
			case MEDIA_XPUB:

				view = MediaXpubItemView.ViewHolder.CreateView(mContext, this, convertView);
				MediaXpubItemView.ViewHolder xpubHolder = (MediaXpubItemView.ViewHolder) view.getTag();
				xpubHolder.fill(mContext, tableName, (MediaData) data);

				break;

			case MEDIA_PDF:

				view = MediaPdfItemView.ViewHolder.CreateView(mContext, convertView);
				MediaPdfItemView.ViewHolder pdfHolder = (MediaPdfItemView.ViewHolder) view.getTag();
				pdfHolder.fill(mContext, tableName, (MediaData) data);

			break;

			case MEDIA_HTML:

				view = MediaHtmlItemView.ViewHolder.CreateView(mContext, convertView);
				MediaHtmlItemView.ViewHolder htmlHolder = (MediaHtmlItemView.ViewHolder) view.getTag();
				htmlHolder.fill(mContext, tableName, (MediaData) data);

				break;
			case MEDIA_CACHE_HTML:

				view = MediaCacheHtmlItemView.ViewHolder.CreateView(mContext, convertView);
				MediaCacheHtmlItemView.ViewHolder cacheHtmlHolder = (MediaCacheHtmlItemView.ViewHolder) view.getTag();
				cacheHtmlHolder.fill(mContext, tableName, (MediaData) data);


				break;
			case MEDIA_EXT_HTML: // also MEDIA_SSO_HTML
			case MEDIA_SSO_HTML:

				view = MediaExtHtmlItemView.ViewHolder.CreateView(mContext, convertView);
				MediaExtHtmlItemView.ViewHolder extHtmlHolder = (MediaExtHtmlItemView.ViewHolder) view.getTag();
				extHtmlHolder.fill(mContext, tableName, (MediaData) data);

				break;

			case MEDIA_INT_HTML:
			case CUSTOM:

				view = MediaIntHtmlItemView.ViewHolder.CreateView(mContext, convertView);
				MediaIntHtmlItemView.ViewHolder intHtmlHolder = (MediaIntHtmlItemView.ViewHolder) view.getTag();
				intHtmlHolder.fill(mContext, tableName, (MediaData) data);

				break;

			// Always builds the same row, whatever the data.
			case SEARCH_MORE:

				// holder doesn't need the data
				view = SearchMoreItemView.ViewHolder.CreateView(mContext, convertView);
				break;

			// The title is "Subsession" unless captions are enabled, in which case the title comes
			// from the EP_SUBSESSION_TITLE define.
			case SESSION_BANNER_SUBSESSION:

				final String SUBSESSION_BACKGROUND_COLOR = "#444444";
				final String SUBSESSION_TEXT_COLOR =  "#FFFFFF";
				String subSessionTitle = "Subsession";
				if(App.data().getDefine("EP_ENABLE_CAPTIONS").equals("true")) {
					subSessionTitle = App.data().defines().EP_SUBSESSION_TITLE;
				}
				view = new TrackBannerItemView(mContext, subSessionTitle, SUBSESSION_BACKGROUND_COLOR, SUBSESSION_TEXT_COLOR, true);

				break;

			case SESSION_BANNER_TRACK:

				final String DEFAULT_TRACK_COLOR = "#888888";
                final String TRACK_TEXT_COLOR = "#B3FFFFFF";
                    
                // With a category, the banner uses the track color, or #888888 when getTrackColor
                // returns null. With a null or empty category, the row is an empty frame.
                String categories = ((AgendaData) data).GetCategory();

                if (categories != null && !categories.equals("")) {
                    String color = EPUtility.getTrackColor(categories);
                    if (color == null) {
                        color = DEFAULT_TRACK_COLOR;
                    }

                    view = new TrackBannerItemView(mContext, categories, color, TRACK_TEXT_COLOR, false);
                } else {
                    view = new FrameLayout(mContext);
                }

				break;
			// An ad request is made from the domain plus the AD_URL define. The row shows whatever
			// createAdView returns for the resulting AdXml; the method below returns an empty
			// frame, and being public and non-final, it can be overridden.
			case DETAIL_AD:

				AdData adData = new AdData(this);
				adData.Request(App.data().defines().getDomain() + App.data().getDefine("AD_URL"));
				AdXml xml = AdData.GetAdXml(adData);
				view = createAdView(mContext, xml);

				break;
			case SESSION_DETAIL_TITLE:

				// Uses start alignment, a larger top padding for the first entry below the media
				// view, black text and size 20.
				DefinesTitleView sTitleView = new DefinesTitleView();
				sTitleView.SetTitle(data.GetTitle());
				sTitleView.SetGravity(Gravity.START);
				// left align, first entry below media view has more top padding
				sTitleView.setPaddingRelative(EPUtility.DP(16), EPUtility.DP(25), EPUtility.DP(5), EPUtility.DP(10));
				sTitleView.SetTextColor(Color.BLACK);
				sTitleView.SetTextSize(20);
				view = sTitleView.BuildView(mContext);

				break;

			case SESSION_DETAIL_TIME_LOC:

				// Start and stop times are localized separately. The raw date is passed together
				// with its day-of-week-plus-short-date form, and this adapter receives the time,
				// date and location button presses.
				DefinesTimeLocCellView sTimeLocView = new DefinesTimeLocCellView();
				AgendaData sdata = (AgendaData)data;
				String sstime = EPUtility.GetLocalizedTime2(sdata.GetStart());
				String setime = EPUtility.GetLocalizedTime2(sdata.GetStop());
				String sDate = sdata.GetDate();
				String sFormattedDate = EPUtility.ConvertDateToDayOfWeekPlusShortDate(sDate);
				String sLocation = sdata.GetLocation();
				String sSessionNum = sdata.GetSessionNum();
				sTimeLocView.SetParameters(sstime, setime, sDate, sFormattedDate, sLocation, sSessionNum, this, null, null);
				view = sTimeLocView.BuildView(mContext);

				break;

			case SESSION_DETAIL_DESCRIPTION:

				// Uses mTable and mTid from the constructor, so it carries a detail row only when
				// the data source is a detail type.
				DefinesDescriptionView sDescriptionView = new DefinesDescriptionView(mTable, mTid, this);
				sDescriptionView.SetDescription(data.GetDesc());
				view = sDescriptionView.BuildView(mContext);

				break;
			case DETAIL_COMMENT:

				DefinesMessageItemView messageItemView = new DefinesMessageItemView();
				// Assumes the data source is a SessionDetailDataSource. The message view is built
				// first, then filled with the current MessageInfo.
				MessageInfo c = ((SessionDetailDataSource) mDataSource).getMessageInfo();
				view = messageItemView.BuildView(mContext);
				view = NorbeRaViewFactory.FillMessageItemView(mContext, view, c, null);

				break;

			case SESSION_DETAIL_HANDOUT:

				// Each button added below gets state 1 when the item is already active for the
				// user, and 0 otherwise.
				DefinesHandoutView sHandoutView = new DefinesHandoutView(this);
				sHandoutView.setPaddingRelative(0, EPUtility.DP(10), 0, EPUtility.DP(10));
				AgendaData handoutView = ((AgendaData)data);
				String id = mDataSource.getId(groupPosition, childPosition);
				AgendaTable table = (AgendaTable)App.data().getTable("agenda");
				ArrayList<String> list = new ArrayList<>();

				// A credit button appears only when credit tracking is enabled and the session's
				// first "metaid3" index entry is non-empty.
				if(App.data().getDefine("EP_CREDIT_TRACKING_ENABLED").equals("true")){
					table.GetIndexList(handoutView.GetId(), "metaid3", list);
					if((list.size() > 0) && (list.get(0).length() > 0)){
						if(SessionDetailActivity.CreditSessionExists(id)){
							sHandoutView.AddCredit(true, 1);
						} else {
							sHandoutView.AddCredit(true, 0);
						}
					}
				}
				// Reads the boolean define field, while onItemLongClick compares the string define
				// "EP_HIDE_SCHEDULE_BUTTON" with "true".
				if(!App.data().defines().EP_HIDE_SCHEDULE_BUTTON ) {
					if(SessionDetailActivity.ScheduleSessionExists(id)){
						sHandoutView.AddSchedule(true, 1);
					} else {
						sHandoutView.AddSchedule(true, 0);
					}
				}

				if(!App.data().defines().EP_HIDE_ALL_LIKE_HANDOUTS) {
					if(UserProfileHelper.itemExists("agenda", "like", id)){
						sHandoutView.AddLike(true, 1);
					} else {
						sHandoutView.AddLike(true, 0);
					}
				}

				if(!App.data().defines().EP_HIDE_ALL_NOTE_HANDOUTS) {
					// A note counts as present when the stored note text is anything other than
					// "".
					String note = UserProfileHelper.noteGet("agenda", id);
					if(note.equals("")) {
						sHandoutView.AddNotes(true, 0);
					} else {
						sHandoutView.AddNotes(true, 1);
					}
				}

				MapsData mdata = new MapsData();
				MapsTable mTable = (MapsTable) App.data().getTable("maps");
				String loc = handoutView.GetLocation();

				// Looks up the session location in the maps table. The result decides both the map
				// button and the near-me button.
				foundMapLocation = mTable.GetTableData(loc, mdata);

				boolean nearMeAvailable = false;
				// The map button needs a non-empty location that the maps table contains. Near-me
				// becomes available only if at least one nearby location is returned.
				if(!loc.equals("") && foundMapLocation) {
						sHandoutView.AddMap(true);
						loc = handoutView.GetLocation();
						ArrayList<String> mresults = new ArrayList<>();
						mTable = (MapsTable) App.data().getTable("maps");
						if(mTable != null) {
							if(mTable.GetLocationsNearLoc(loc, mresults) > 0) {
								nearMeAvailable = true;
							}
						}
				}

				// Near-me is also shown only while the EP_HIDE_NEAR_ME define is false.
				if(!App.data().defines().EP_HIDE_NEAR_ME && !loc.equals("") && foundMapLocation) {
					if(nearMeAvailable) {
						sHandoutView.AddNearMe(nearMeAvailable);
					}
				}

				// The share button is always added with state 0.
				if(App.data().getDefine("SHARE_HANDOUT_OPTION_ENABLED").equals("true")) {
					sHandoutView.AddShare(true, 0);
				}
				if(App.data().getDefine("EP_USERPROFILE_ENABLE_COMMENTING").equals("true")){
					// The comment button is highlighted when fetchComments reports more than zero
					// comments, which again requires a SessionDetailDataSource.
					sHandoutView.AddComment(true, ((SessionDetailDataSource) mDataSource).fetchComments() > 0);
				}

				view = sHandoutView.BuildView(mContext);

				break;

			// Kinds with no case of their own get an empty frame, so the list never receives a
			// null view.
			default:

				view = new FrameLayout(mContext);
				break;
		}

		return view;
	}

	public int getGroupCount() { return mDataSource.getGroupCount(); }
	
	@Override
	public boolean HashCodeReplace(HashMap<String, String> stringReplace, ArrayList<String> urlCodes, ArrayList<String> positionCodes) {
		dataMgr.HashCodeReplace(stringReplace, urlCodes, positionCodes);
		
		return true;
	}
	
	@Override
	public void onListItemImageUpdate(String id) {
		
		LogUtil.d(TAG, "-_-_-_ NOTIFYING DATA SET CHANGED: " + id);
		notifyDataSetChanged();
	}

	@Override
	public boolean Launch(String urn) {
		return NorbeRaLaunchFactory.LaunchURN(mActivity, urn);
	}

	@Override
	public void Redraw(String comment) {
		notifyDataSetChanged();
	}

	@Override
	public boolean UseWidget(String widget) {
		return true;
	}

	@Override // AdDataHandler
	public void adDataUpdate() {

	}

	@Override // AdDataHandler
	public void adDataUpdateFailed() {

	}

	/**
	 * Ignores both arguments and returns an empty frame built on mContext.
	 */
	public View createBannerView(Context context, MediaData mediaData) {
		return new FrameLayout(mContext);
	}

	/**
	 * Ignores the AdXml and returns an empty frame built on mContext. The DETAIL_AD row shows this
	 * result.
	 */
	public View createAdView(Context context, AdXml adXml) {
		return new FrameLayout(mContext);
	}

	@Override
	public void displayToast(String toastText, View view) {

	}

	public void HeightUpdated(int height) {}

	@Override
	public EPWebView2 GetWebView() {
		return null;
	}

	@Override
	public void PostMessage(String msg) {}

	@Override
	public void onDefinesImageViewUpdate(String url) {}

	@Override
	public void onDefinesImageViewUpdateFailed(String url) {}

	@Override
	public void onListItemImageClick() {
	}

	@Override
	public void onListItemImageUpdateFailed(String s) {

	}

	@Override
	public int onHandoutButtonClick(String id, int buttonIndex, int buttonType) {
		return 0;
	}

	@Override
	public void onTimeButtonPress() {

	}

	@Override
	public void onDateButtonPress() {
	}

	@Override
	public void onLocationButtonPress() {

	}

	@Override
	public void startActivityIndicator(String message) {
	}

	@Override
	public void stopActivityIndicator() {
	}

	@Override
	public void onContentLoadFinished(WebView webView, String success) {
	}

	@Override
	public void onListItemClick(Activity activity, String detailId) {

	}


	/**
	 * Posts the runnable to the host activity's UI thread.
	 */
	public void executeOnUIThread(Runnable runnable) {
		mActivity.runOnUiThread(runnable);
	}

	/**
	 * Leaves both lists untouched and returns true.
	 */
	public boolean HashCodeStandardReplace(ArrayList<String> value, ArrayList<String> littleHashRef) {
		return true;
	}

	/**
	 * Finishes the host activity, which closes the screen this list is on.
	 */
	public void Close() {
		mActivity.finish();
	}
}
