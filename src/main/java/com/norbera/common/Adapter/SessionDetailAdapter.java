/*
 * Backs the session detail screen, an expandable list whose groups are regions such as
 * subsessions, parent session, speakers, exhibitors, media, ads and discussion, all read from a
 * SessionDetailDataSource. The constructor loads the session's agenda record and looks up its
 * slides and purchase media, and the handout buttons, group headers and child rows then route taps
 * to launchers, schedule or credit tracking and the user profile. Long presses toggle schedule or
 * "like" state in the profile and refresh the list. The ad row is built once and cached, and the
 * randomly chosen ad index is kept so a later tap opens the same ad that was shown.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.AgendaDataMgr;
import com.norbera.common.Data.DataMgrFactory;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Manifest.AdXml;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.EPImageView;
import com.norbera.common.View.EPItemViews;
import com.norbera.common.View.SpeakerItemView;
import com.norbera.common.XmlData.AdData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Session-specific detail adapter; it also listens for image view updates so rows can redraw once
 * their downloaded images arrive.
 */
public class SessionDetailAdapter extends EPDetailAdapter implements EPImageView.Interface {
	/**
	 * Log tag used for every LogUtil call in this class.
	 */
	static final private String TAG = "SessionDetailAdapter";
	/**
	 * Ad row built by createAdView and reused on later calls, so the random ad choice and view
	 * count happen only once per adapter.
	 */
	private View mAdView;
	/**
	 * Created lazily on the first ad tap, and also read by adDataUpdate to walk the ad list.
	 */
	private AdData adData = null;
	/**
	 * Set once ad image downloads have been queued, or once the chosen ad image is already local,
	 * so adDataUpdate does its work at most once.
	 */
	private boolean adUpdated = false;
	/**
	 * Index of the ad shown in the ad row; it stays -1 until createAdView picks one, and
	 * onChildClick uses it to find the tapped ad.
	 */
	private int mAdIndex = -1;
	/**
	 * Media records for the "slides" and "mic" handout buttons, filled by MediaIdForSession in the
	 * constructor; each stays empty when no matching media exists.
	 */
	private MediaData xpubMediaData, buyMediaData;
	/**
	 * True when the session has no date; long presses then toggle a "like" instead of the
	 * schedule.
	 */
	private boolean mOnDemand = false;	
	/**
	 * Replaced in the constructor by the session's own agenda record; the map, time, date,
	 * location and discussion actions read it.
	 */
	private AgendaData mAgendaData = new AgendaData();
	/**
	 * Shared by every instance and seeded from the clock, so the ad chosen for display varies
	 * between runs.
	 */
	private static Random rand = new Random(System.currentTimeMillis());
	
    /**
     * The agenda record must be loaded before the two MediaIdForSession calls, because those calls
     * read the session's media id list from mAgendaData.
     */
    public SessionDetailAdapter(Activity activity, SessionDetailDataSource dataSource) {
        super(activity, dataSource);
        
        // Load the agenda data for this session
        mAgendaData = (AgendaData)dataSource.getTableData("agenda", dataSource.getDetailId());
        
        // A session without a date is an on-demand session
        if(mAgendaData.GetDate().length()==0) mOnDemand = true;
        
        // Get the data object for the XPUB media item
        xpubMediaData = new MediaData();
        // The "xpub" lookup fills xpubMediaData in place, and the "slides" handout button later
        // launches that record.
        MediaIdForSession("xpub", xpubMediaData);
        
        // Get the data object for the ext/html media item
        buyMediaData = new MediaData();
        // The "ext/html" lookup fills buyMediaData, and the "mic" handout button later launches
        // that record.
        MediaIdForSession("ext/html", buyMediaData);
    }
    
    @Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// A group with no children gets an empty FrameLayout instead of a banner, so empty regions
		// show no header.
		if(mDataSource.getChildrenCount(groupPosition)==0) {
			return new FrameLayout(mContext);
		}
        
		SessionDetailDataSource sessionDetailDataSource = (SessionDetailDataSource)mDataSource;
    	switch(sessionDetailDataSource.getRegion(groupPosition)) {
    		case SubsessionRegion:
    		{
    			// The subsession title define is pluralised by appending "s", for example a define
    			// of "Breakout" gives the header "Breakouts".
    			String caption = App.data().defines().EP_SUBSESSION_TITLE + "s";

    			String urn = sessionDetailDataSource.getUrn();
    			String[] type = new String[1];
    	        String[] activity = new String[1];
    	        ArrayList<String> matchCodes = new ArrayList<String>();
    			// The URN is parsed into one-element arrays that act as out parameters; matchCodes
    			// is filled but not read here.
    			if(urn!=null && !urn.isEmpty() && EPUtility.ParseURNForTypeAndActivity(urn, type, activity, matchCodes)) {
    	            // A sub-banner naming the active filter appears only when the URN's activity
    	            // is "filter" and the EP_APPLY_SUBSESSION_FILTERS define is "true"; otherwise
    	            // the plain banner below is used.
    	            if(activity[0].equals("filter") && App.data().getDefine("EP_APPLY_SUBSESSION_FILTERS").equals("true")) {
    	                AgendaDataMgr dataMgr = (AgendaDataMgr)DataMgrFactory.getMgr("agenda", "");
    	                String[] filterTitle = new String[1];
    	                // GetFilterTitle writes into filterTitle[0], which then becomes the
    	                // sub-banner text.
    	                dataMgr.GetFilterTitle(urn, filterTitle);
    	            	return NorbeRaViewFactory.CreateIconBannerWithSubBannerCellView(mContext, caption, filterTitle[0]);
    	            }
    	        }
    			return NorbeRaViewFactory.CreateIconBannerCellView(mContext, null, caption, "", true); 
    		}
    		case ParentRegion:
    		{
    			// The define EP_MAIN_SESSION_TITLE overrides the localised default caption when it
    			// is set.
    			String caption = EPUtility.CaptionOverride("EP_MAIN_SESSION_TITLE", EPLocal.getString(208));
    			return NorbeRaViewFactory.CreateIconBannerCellView(mContext, null, caption);
    		}
    		case CommentRegion:
    			return NorbeRaViewFactory.CreateIconBannerCellView(mContext, null, "Discussion", "");
    		default:
    			break;
    	}
        // Regions without a header of their own, such as speakers or media, fall through to an
        // empty view.
        return new FrameLayout(mContext);
    }

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		// The data source decides each row's view type, and getChildEnum below forwards to it.
		EPItemViews.TYPE type = getChildEnum(groupPosition, childPosition);
		TableData tableData = mDataSource.getTableData(groupPosition, childPosition);
		switch(type) {
		case SPEAKER:
		{
			// createView reuses convertView when it can and stores a ViewHolder as the view's tag,
			// which fill then populates from the speaker record.
			View view = SpeakerItemView.ViewHolder.createView(mContext, convertView, true);
			SpeakerItemView.ViewHolder holder = (SpeakerItemView.ViewHolder)view.getTag();
			holder.fill(mContext, "speakers", (SpeakerData) tableData);
			return view;
		}
		default:
			break;
		}
		// Every non-speaker row type is drawn by the base detail adapter.
		return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		
	}
	
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    	SessionDetailDataSource dataSource = (SessionDetailDataSource)mDataSource;
    	TableData tableData = dataSource.getTableData(groupPosition, childPosition);
        // tableId is read before the switch, so every region needs a valid record at this
        // position.
        String tableName, tableId = tableData.GetId();
        String url;
        String adId = "";
    	switch(dataSource.getRegion(groupPosition)) {
    		case SubsessionRegion:
    		case ParentRegion:
    		case SpeakerRegion:
    		case ExhibitorRegion:
    			// Subsession, parent, speaker and exhibitor rows all open the detail screen of
    			// their own table, using the group's table name and the row's id.
    			tableName = mDataSource.getTableName(groupPosition);
        		return NorbeRaLaunchFactory.LaunchDetailActivity(mActivity, tableName, tableId, null);
    		case CommentRegion:
    			OnHandoutButtonClickComment();
    			return true;
    		case AdRegion:
    			if (adData == null) {
    				// Creating AdData with this adapter as its listener is what later triggers
    				// adDataUpdate and createAdView.
    				adData = new AdData(this);
    			}
    			AdXml adXml = AdData.GetAdXml(adData);
    			if (adXml != null) {
    				// mAdIndex is the index chosen in createAdView, so the tap resolves to the ad
    				// that is on screen.
    				NorbeRaElement adElement = adXml.GetElement(0, mAdIndex);
    				if (adElement.GetSubElement("URL") != null) {
    					url = adElement.GetSubElement("URL").GetAttribute("s");
    					adId = adElement.GetAttribute("id");
    					// The click is counted in the profile's "privt" ad counters only when the
    					// ad has a URL element.
    					UserProfileHelper.incrementClicked(App.data().getUserProfile(), "privt", "ad", adId);
    				}
    				else {
    					return false;
    				}
    			}
    			else {
    				return false;
    			}
    			// Web URLs open in the external browser activity and URNs go to the URN launcher;
    			// any other URL breaks out and the method returns false.
    			if(EPUtility.IsHTTP(url)) {
    				return NorbeRaLaunchFactory.LaunchExternalWebActivity(mActivity, url);
    			}
    			else if (EPUtility.IsURN(url)) {
    				return NorbeRaLaunchFactory.LaunchURN(mActivity, url);
    			}
    			break;
    		case MediaRegion:
    			// CURRENTID is set to this session's id only for the duration of the media launch,
    			// and it is cleared straight afterwards so later launches do not inherit it.
    			NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID", mTid);
    			boolean result = NorbeRaLaunchFactory.LaunchMediaItem(mActivity, (MediaData) tableData);
    			NorbeRaLaunchFactory.ClearLaunchHashCodes();
    			return result;
    		default:
    			break;
    	}
		return false;
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
    	// The id is decoded as a packed list position; a child index of -1 means a group header
    	// was pressed, and that press is not consumed.
    	int packedPosChild = ExpandableListView.getPackedPositionChild(id);
    	int packedPosGroup = ExpandableListView.getPackedPositionGroup(id);
    	if(packedPosChild==-1) return false;
    	SessionDetailDataSource dataSource = (SessionDetailDataSource)mDataSource;
    	TableData itemData = dataSource.getTableData(packedPosGroup, packedPosChild);
    	String id1 = itemData.GetId();
    	switch(dataSource.getRegion(packedPosGroup)) {
    		case SubsessionRegion:
    		case ParentRegion:
    			// Sessions with a date toggle schedule membership, while on-demand sessions toggle
    			// a "like" in the agenda profile table instead.
    			if(!mOnDemand) {
    				if(SessionDetailActivity.ScheduleSessionExists(id1)) {
    					SessionDetailActivity.ScheduleSessionRemove(id1);
    				}
    				else {
    					SessionDetailActivity.ScheduleSessionAdd(id1);
    				}
    			}
    			else {
    				if(App.data().getUserProfile().ItemExists("agenda", "like", id1)) {
    					App.data().getUserProfile().Remove("agenda", "like", id1);
    				}
    				else {
    					App.data().getUserProfile().Add("agenda", "like", id1, "0", "store", id1);
    				}
    			}
		    	// The list is refreshed after either toggle so the row's indicator matches the new
		    	// state.
		    	notifyDataSetChanged();
    			return true;
    		case MediaRegion:
    			// When likes and handouts are hidden, the press is still consumed so no other
    			// handler acts on it.
    			if(App.data().getDefine("EP_HIDE_ALL_LIKE_HANDOUTS").equals("true")) return true;
    			MediaTable mediaTable = (MediaTable)App.data().getTable("media");
    			MediaData mediaData = new MediaData();
    	     	if(mediaTable.GetTableData(id1, mediaData)) {
    	     		// Only media whose type is known and is neither "xpub" nor "pdf" can be liked;
    	     		// for other media the press is swallowed without a change.
    	     		if(mediaData.GetType()!=null && !mediaData.GetType().equals("xpub") && !mediaData.GetType().equals("pdf")) {
				    	if(App.data().getUserProfile().ItemExists("media", "like", id1)) {
				    		App.data().getUserProfile().Remove("media", "like", id1);
				    	}
				    	else {
				    		App.data().getUserProfile().Add("media", "like", id1, "0", "store", id1);
				    	}
				    	notifyDataSetChanged();
    	     		}
    	     	}
    			return true;
    		case SpeakerRegion:
    			if(App.data().getDefine("EP_HIDE_ALL_LIKE_HANDOUTS").equals("true")) return true;
		    	if(App.data().getUserProfile().ItemExists("speakers", "like", id1)) {
		    		App.data().getUserProfile().Remove("speakers", "like", id1);
		    	}
		    	else {
		    		App.data().getUserProfile().Add("speakers", "like", id1, "0", "store", id1);
		    	}
		    	notifyDataSetChanged();
		    	return true;
    		case ExhibitorRegion:
    			if(App.data().getDefine("EP_HIDE_ALL_LIKE_HANDOUTS").equals("true")) return true;
				if(App.data().getUserProfile().ItemExists("exhibitors", "like", id1)) {
					App.data().getUserProfile().Remove("exhibitors", "like", id1);
				}
				else {
					App.data().getUserProfile().Add("exhibitors", "like", id1, "0", "store", id1);
				}
				notifyDataSetChanged();
				return true;
    		default:
    			break;
    	}
		return false;
    }
    
    @Override
    public EPItemViews.TYPE getChildEnum(int groupPosition, int childPosition) {
    	// The view type comes from the data source, so rows and their types stay in step with the
    	// region layout.
    	return ((SessionDetailDataSource) mDataSource).getChildEnum(groupPosition, childPosition);
    }
    
    @Override
    public int onHandoutButtonClick(String handoutButton, int pos, int itemPos) {
    	if(handoutButton.equals("notes")) {
    		
    		NorbeRaLaunchFactory.LaunchNotesActivity(mActivity, "agenda", "note", mTid);
        }
    	else if(handoutButton.equals("slides")) {
        	NorbeRaLaunchFactory.LaunchMediaItem(mActivity, xpubMediaData);
    	}
    	else if(handoutButton.equals("mic")) {
        	NorbeRaLaunchFactory.LaunchMediaItem(mActivity, buyMediaData);
    	}
        else if(handoutButton.equals("share")) {
            // The share URN ends with this session's id, for example "...:share:session:" followed
            // by mTid.
            String url = "urn:norbera:all:share:session:" + mTid;
            NorbeRaLaunchFactory.LaunchURN(mActivity, url, null);
        }
        else if (handoutButton.equals("schedule")) {
            return OnHandoutButtonClickSchedule(pos);
        }
        else if (handoutButton.equals("credit")) {
        	return OnHandoutButtonClickCredit(pos);
        }
        else if (handoutButton.equals("like")) {
        	return OnHandoutButtonClickLike(pos);
        }
        
        else if (handoutButton.equals("map")) {
        	LogUtil.i(TAG, "LaunchMapActivity: " + mAgendaData.GetLocation());
            // The map URN ends with the session's location string, the same format
            // onLocationButtonPress builds.
            String locationUrl = "urn:norbera:all:mapview:agenda_location:" + mAgendaData.GetLocation();
            NorbeRaLaunchFactory.LaunchMapEPWebIntent(mActivity, locationUrl, null);
        }
        else if (handoutButton.equals("nearme")) {
        	// Finds other sessions in the same time slot and place, using this session's date,
        	// start, stop and location.
        	NorbeRaLaunchFactory.LaunchSessionsNearMeActivity(mActivity, mAgendaData.GetDate(), mAgendaData.GetStart(), mAgendaData.GetStop(), mAgendaData.GetLocation());
        }
        else if (handoutButton.equals("comment")) {
        	return OnHandoutButtonClickComment();
        }
        
        else {
        	LogUtil.i(TAG, "No handout button found");
        }
		
    	return 0;
    }
    
    /**
     * pos 0 means "not yet liked": the item is added and 1 is returned; any other pos removes the
     * like and returns 0. The like or unlike launch runs only when the profile change succeeds.
     */
    public int OnHandoutButtonClickLike(int pos) {
    	
        if (App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) {
        	// The login launcher takes a one-element out array, but its result is not read here,
        	// so liking goes ahead whether or not login succeeds.
        	boolean userLoggedInSuccess[] = new boolean[1];
        	NorbeRaLaunchFactory.LaunchUserProfileLogin(mActivity, userLoggedInSuccess);
        }
        
        if(pos==0) {
        	if(UserProfileHelper.itemAdd(mActivity, "agenda", "like", mTid)) {
        		NorbeRaLaunchFactory.LaunchLikeOperation(mActivity, mTid);
        	}
        	return 1;
        }
        else {
        	if(UserProfileHelper.itemRemove("agenda", "like", mTid)) {
        		NorbeRaLaunchFactory.LaunchUnLikeOperation(mActivity, mTid);
        	}
        	return 0;
        }
    }

    /**
     * Asks the user to confirm claiming credit; confirming records the credit, syncs the profile
     * and opens the credit URN for this session, while cancelling does nothing.
     */
    public void ConfirmCreditAddDialog () {
    	
        final String title = App.data().getDefine("EP_CREDIT_TRACKING_CAPTION");
        final String message = App.data().getDefine("EP_CREDIT_TRACKING_DLG_DESC");
        // Both credit dialogs use the app's dialog theme and localised button captions for confirm
        // and cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, App.data().GetDialogTheme());
        builder.setMessage(message)
               .setCancelable(true)
               .setTitle(title)
               .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
               	       SessionDetailActivity.CreditSessionAdd(mTid);
            		   App.data().getUserProfile().Sync("normal");
            		   String urn = "urn:norbera:all:agenda:credit:" + mTid;
        			   NorbeRaLaunchFactory.LaunchURN(mActivity, urn);
                   }
               })
               .setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        /* Cancel Dialog */
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Mirrors the add dialog with no title: confirming removes the credit, syncs the profile and
     * opens the same credit URN.
     */
    public void ConfirmCreditRemoveDialog () {
    	
        final String message = App.data().getDefine("EP_CREDIT_REMOVE_TRACKING_DLG_DESC");
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, App.data().GetDialogTheme());
        builder.setMessage(message)
               .setCancelable(true)
               .setTitle("")
               .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
               	   		SessionDetailActivity.CreditSessionRemove(mTid);
			       		App.data().getUserProfile().Sync("normal");
			       		String urn = "urn:norbera:all:agenda:credit:" + mTid;
			       		NorbeRaLaunchFactory.LaunchURN(mActivity, urn);
                   }
               })
               .setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       /* Cancel Dialog */
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Returns at once after opening a dialog, so the returned state reflects the pos passed in,
     * not whether the user confirmed: 1 when removal was offered and 0 when adding was offered.
     */
    private int OnHandoutButtonClickCredit(int pos) {
    	
        if (App.data().getUserProfile().IsLoggedIn()) {
        	if (pos != 0) {
        		ConfirmCreditRemoveDialog();
        		return 1;
        	} else {
        		ConfirmCreditAddDialog();
        		return 0;
        	}
        }
        else {
            // A user who is not logged in gets a toast, and the login screen opens when user
            // profiles are enabled.
            Toast.makeText(mContext, "You must login to claim CME credits. See the Settings tab.", Toast.LENGTH_LONG).show();
            if (App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) {
            	boolean userLoggedInSuccess[] = new boolean[1];
            	NorbeRaLaunchFactory.LaunchUserProfileLogin(mActivity, userLoggedInSuccess);
            }
        }
        
    	return 0;
    }

    // Returns 1 if the session ends up scheduled, 0 otherwise
    private int OnHandoutButtonClickSchedule(int pos) {
        // Starts at 0, so a failed add reports "not scheduled".
        int fillChanged = 0;

        if(pos==0) {
            if(SessionDetailActivity.ScheduleSessionAdd(mTid)==false)
            {
                LogUtil.i(TAG, "Unable to schedule session: " + mTid);
            }
            else {
                fillChanged = 1;
            }
        }
        else {
            if(!SessionDetailActivity.ScheduleSessionRemove(mTid))
            {
                LogUtil.i(TAG, "Unable to un-schedule session: " + mTid);
                // A failed removal leaves the session scheduled, so 1 is reported.
                fillChanged = 1;
            }
        }
        ((SessionDetailDataSource)mDataSource).runICS();
        // The login prompt follows every schedule change when user profiles are enabled, whether
        // or not the change succeeded.
        if(App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) {
        	boolean userLoggedInSuccess[] = new boolean[1];
        	NorbeRaLaunchFactory.LaunchUserProfileLogin(mActivity, userLoggedInSuccess);
        }
        return fillChanged;
    }
 
    /**
     * Always returns 0, because the discussion button holds no on or off state.
     */
    private int OnHandoutButtonClickComment() {
    	JoinDiscussion();
    	return 0;
    }

    /**
     * Builds an "html"/"post" URN whose values are the chat page URL plus username and password
     * sub-values made from placeholder tokens, then launches it.
     */
    private void JoinDiscussion() {
    	ArrayList<String> itemArgs;
    	ArrayList<String> values = new ArrayList<String>();
    	String val;
    	
    	itemArgs = new ArrayList<String>();
    	// The root domain has any scheme removed, and a localhost:8888 host is rewritten to the
    	// Android emulator's alias for the host machine; the ++CONFID++ and ++OS++ tokens are left
    	// in place in the query.
    	String url = App.data().getDefine("ROOT_DOMAIN").replace("localhost:8888", "10.0.2.2:8888").replace("https://", "").replace("http://", "") + "web/chat.php?c=++CONFID++&eptable=agenda&id=" + mAgendaData.GetId() + "&os=++OS++";
    	val = EPUtility.CreateURNValue("url", url);
    	values.add(val);
    	itemArgs.add("++USERNAME++");
    	val = EPUtility.CreateURNValue("username", EPUtility.CreateURNSubValue(itemArgs));
    	values.add(val);
    	// itemArgs is cleared and reused, so each sub-value holds exactly one token.
    	itemArgs.clear();
    	itemArgs.add("++PASSWORD++");
    	val = EPUtility.CreateURNValue("password", EPUtility.CreateURNSubValue(itemArgs));
    	values.add(val);
    	
        String urn = EPUtility.CreateURN("html", "post", values); 
        NorbeRaLaunchFactory.LaunchURN(mActivity, urn);
    }
    
    /**
     * Fills the caller's mediaData in place by putting it first in the result list, looked up from
     * the session's media ids and limited to one media type; it returns false, leaving mediaData
     * untouched, in large-data mode.
     */
    private boolean MediaIdForSession(String mediaType, MediaData mediaData) {
    	if(App.data().getDefine("EP_LARGE_DATA_MODE").equals("true")) return false;
    	
    	ArrayList<TableData> mediaList = new ArrayList<TableData>();
		mediaList.add(mediaData);
		MediaTable mediaTable = (MediaTable)App.data().getTable("media");
		// The selector narrows the shared media table only for this lookup, and clearSelector
		// removes it so later queries on the table are not filtered.
		mediaTable.AddSelector("mediatype", mediaType);
		// The lookup succeeds when at least one record is returned; the final argument is passed
		// through to GetListFromIds as given.
		boolean result = mediaTable.GetListFromIds(mAgendaData.GetMedia(), mediaList, true) > 0;
    	mediaTable.clearSelector("mediatype");
		return result;
    }
	
	@Override
	public void onTimeButtonPress() {
		// On-demand sessions have no date, so there is no time block to open.
		if(mAgendaData.GetDate().isEmpty()) return;
		
		String pickedDate = mAgendaData.GetDate();
		String startTime = mAgendaData.GetStart();
		String endTime = mAgendaData.GetStop();
		NorbeRaLaunchFactory.LaunchAgendaTimeBlockActivity(
        		mActivity,
        		pickedDate,
        		null,
        		startTime,
        		endTime);
	}

	@Override
	public void onDateButtonPress() {
		if(mAgendaData.GetDate().isEmpty()) return;
		
		String pickedDate = mAgendaData.GetDate();
		// Opens the whole day of this session by using 00:00:00 to 23:59:59 as the time range.
		NorbeRaLaunchFactory.LaunchAgendaTimeBlockActivity(
        		mActivity,
        		pickedDate,
        		null,
        		"00:00:00",
        		"23:59:59");
	}

	@Override
	public void onLocationButtonPress() {
        // foundMapLocation is inherited state; the map opens only when it is set and the session
        // has a non-empty location.
        if (!mAgendaData.GetLocation().equals("") && foundMapLocation) {
            String locationUrl = "urn:norbera:all:mapview:agenda_location:" + mAgendaData.GetLocation();
            NorbeRaLaunchFactory.LaunchMapEPWebIntent(mActivity, locationUrl, null);
        }
	}
	
	@Override
	public void displayToast(String message, View view) {
	}

	@Override
	public void startActivityIndicator(String message) {		
	}

	@Override
	public void stopActivityIndicator() {		
	}

	/**
	 * Runs at most once: it walks every ad and queues a download for each image URL not yet in the
	 * image library. Ads with no Img element are skipped.
	 */
	@Override
	public void adDataUpdate() {
    	if (adUpdated == false)
    	{
    		adUpdated = true;
        	AdXml adXml = AdData.GetAdXml(adData);
        	if (adXml != null) {
    			int numElements = adXml.getNumSubItems (0);
    			for (int i=0; i<numElements; i++) {
    				NorbeRaElement ePE1 = adXml.GetElement (0, i);
    				NorbeRaElement ePE2 = ePE1.GetSubElement ("Img");
    				if (ePE2 == null) continue;
    				String imgUrl = ePE2.GetAttribute ("s");
        			DownloadLibrary downloadLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
    		    	String passedId = imgUrl;
    		    	DownloadLibraryItem fileItem = downloadLibrary.GetItem(passedId);
    		    	if (fileItem == null)
    		    	{
    		    		// The download starts only if the item was added, so a failed add does not
    		    		// dereference a missing item.
    		    		if (downloadLibrary.AddItem(passedId))
    		    		{
    		    			downloadLibrary.GetItem(passedId).Download();
    		    		}
    		    	}
    			}
        	}
    	}
	}

	@Override
	public View createAdView(Context context, AdXml adXml) {
	    	// Returning the cached view keeps the same ad, and the same view count, for the life
	    	// of the adapter.
	    	if (mAdView != null) return mAdView;
	    	
	    	String imgUrl;
	    	int numElements;
	    	numElements = -1;
	    	NorbeRaElement ePE2;
	    	
	    	if (adXml != null) {
	    		numElements = adXml.getNumSubItems (0);
	    		// No ads gives a blank view; with several ads one is picked at random, for example
	    		// 3 ads give an index from 0 to 2, and a single ad uses index 0.
	    		if (numElements == 0)
	    		{
	    			return new View(context);
	    		}
	    		else if (numElements > 1)
	    		{
	    			mAdIndex = rand.nextInt(numElements); 	
	    		}
	    		else
	    		{
	    			mAdIndex = 0;
	    		}
	    		
	    		NorbeRaElement ePE1 = adXml.GetElement (0, mAdIndex);
	    		if (ePE1 ==  null)
	    		{
	    			return new View(context);
	    		}
	    		
	    		String color = "";
	    		imgUrl = "";
	    		
	    		// A missing id becomes an empty string before it is used for view counting.
	    		String adId = ePE1.GetAttribute("id") != null ? ePE1.GetAttribute("id") : "";
	    		
	    		if (ePE1.GetSubElement ("Img") != null)
	    		{
	        		ePE2 = ePE1.GetSubElement ("Img");
	        		imgUrl = ePE2.GetAttribute ("s");
        			color = ePE2.GetAttribute ("c");
	    		}
	
	    		LogUtil.i(TAG, "Color: " + color + "    Ad: " + imgUrl);
	    		
	    		int iColor = Color.WHITE;    		
	
	    		// Only "#"-prefixed colours are parsed, for example "#336699"; an unparseable
	    		// value is logged and the background stays white.
	    		if (color != null && !color.equals("") && color.startsWith("#")) {
	        		try {
	        			iColor = Color.parseColor(color);
	        		}
	        		catch (IllegalArgumentException e) 
	        		{ 
	        			LogUtil.e(TAG, "IllegalArgumentException: " + e.getLocalizedMessage());
	        		}
	    		}			
	    		// The ad cell spans the full display width at a fixed height of 80 dp.
	    		int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
	    		int height = EPUtility.DP(80);
	    		DownloadLibrary adLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
	    		DownloadLibraryItem adItem = adLibrary.GetItem(imgUrl);
	    		// When the chosen ad image is already local, marking adUpdated stops adDataUpdate
	    		// from queuing downloads again.
	    		if (adItem != null && adItem.GetLocal()) {
	    			adUpdated = true;
	    		}
	    		// Increment the ad's view count
	    		UserProfileHelper.incrementViewed(App.data().getUserProfile(), "privt", "ad", adId);
	        	mAdView = NorbeRaViewFactory.CreateAdCell(
	    				context,
	    				imgUrl,
	    				iColor,
	    				width,
	    				height,
	    				this);
	        	return mAdView;
	    		
	    	}
	    	return new View(context);
	}

	@Override
	public View createBannerView(Context context, MediaData mediaData) {
		// Unlike createAdView, this is not cached: each call builds a new cell and starts a
		// download when the image is not yet local.
		String imgUrl = mediaData.GetImg();
		String color = mediaData.GetColor();
		int iColor = Color.WHITE;
		// A missing, empty or non-"#" colour leaves the background white, and a malformed "#"
		// value is logged and reset to white.
		if (color != null && !color.equals("")) {
			if (color.startsWith("#"))
    		{
        		try {
        			iColor = Color.parseColor(color);
        		}
        		catch (IllegalArgumentException e) 
        		{ 
        			LogUtil.e(TAG, "IllegalArgumentException: " + e.getLocalizedMessage());
        			iColor = Color.WHITE;
        		}
    		}
		}
		int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		int height = EPUtility.DP(80);
		DownloadLibrary adLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
		DownloadLibraryItem adItem = adLibrary.GetItem(imgUrl);
		// A new image URL is added to the library and downloaded first; the cell is returned
		// straight away and redraws through onIconImageViewUpdate when the image arrives.
		if (adItem == null) {
			adLibrary.AddItem(imgUrl);
			adLibrary.GetItem(imgUrl).Download();
			return NorbeRaViewFactory.CreateAdCell(
					context,
					imgUrl,
					iColor,
					width,
					height,
					this);
		}
		else if (adItem.GetLocal() == false) {
			adItem.Download();
			return NorbeRaViewFactory.CreateAdCell(
					context,
					imgUrl,
					iColor,
					width,
					height,
					this);			
		}
		else if (adItem.GetLocal()) {
			return NorbeRaViewFactory.CreateAdCell(
					context,
					imgUrl,
					iColor,
					width,
					height,
					this);	
		}	
		else
		{
			return new View(context);
		}
	}
	
	@Override
	public boolean HashCodeReplace(HashMap<String, String> hashCodes, ArrayList<String> keys, ArrayList<String> values) {
		// Delegates placeholder replacement to the inherited dataMgr, returning false when there
		// is none.
		if(dataMgr!=null)
			return dataMgr.HashCodeReplace(hashCodes, keys, values);
		return false;
	}
	
	@Override
	public void onIconImageViewUpdate(String id) {
		// A finished image download redraws the whole list so the new image appears.
		notifyDataSetChanged();
	}

	@Override
	public void onDefinesImageViewUpdate(String key) {
	}

	@Override
	public void onMessageItemClick(int pos) {
		// Opens commenting on this agenda item under the current user's profile id.
		NorbeRaLaunchFactory.LaunchEPCommentingActivity(mActivity, App.data().getUserProfile().GetMyId(), "agenda", mTid);
	}
	
	@Override
	public void HeightUpdated(int height) {
	}

}
