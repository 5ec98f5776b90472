/*
 * Shows events from a projects.xml feed in an expandable list with ongoing, upcoming and past
 * sections, and opens the one tapped by launching a URN built from its confid.
 * BeforeActivityCreated builds an optional confid filter from the intent URN or from local folders
 * holding getManifest.xml, parses whatever project data is already available, and requests
 * projects.xml when online behind a progress dialog. When the request returns, ProjectsDataUpdate
 * re-runs ParseProjectData, which filters projects and splits them into three sorted index lists.
 * The list callbacks map group and child positions back to project indices through those lists,
 * using section numbers that NumDefinesExpListViewGroupItems assigns; until it runs, all four
 * section fields are zero.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesEventView;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Journal.ExpListAdapter;
import com.norbera.common.Manifest.BaseManifest;
import com.norbera.common.Manifest.ProjectsXml;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.XmlData.ProjectsData;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EventSelectionActivity extends NorbeRaDefinesActivity implements
                                  DefinesExpListView.DefinesExpListViewHandler,
                                  ProjectsData.ProjectsDataHandler,
                                  DefinesEventView.DefinesEventViewHandler,
                                  DownloadLibraryItem.DownloadLibraryHandler {

  private static final String TAG = "EventSelectionActivity";

  /**
   * Set to false only when the intent URN carries the "nosearch" qualifier; SetHandler reads it to
   * decide whether the header shows a search button.
   */
  private boolean showSearch = true;
  private String  title = "";
  private String  url = "";
  private ProjectsData projectsData = null;
  private String primaryConfid = "";
  private ProgressDialog progressBar = null;

  /**
   * These lists hold positions into ProjectsXml entries, not confids. ParseProjectData rebuilds
   * all three each time it runs.
   */
  private ArrayList<Integer> ongoingConfidIndexList = new ArrayList<Integer>();
  private ArrayList<Integer> upcomingConfidIndexList = new ArrayList<Integer>();
  private ArrayList<Integer> pastConfidIndexList = new ArrayList<Integer>();
  private int bgColor = 0xffeeeeee;
  /**
   * Assigned in NumDefinesExpListViewGroupItems. When there are no ongoing events
   * ONGOING_EVENT_SECTION becomes 100 so that no real group index matches it.
   */
  private int ONGOING_EVENT_SECTION, UPCOMING_EVENT_SECTION, PAST_EVENT_SECTION, NUM_EVENT_SECTIONS;
  private DefinesExpListView expListView = null;
  private ExpListAdapter expListViewAdapter = null;
  /**
   * Confid filter. When it is non-empty, only listed projects are shown; when it is empty,
   * projects are filtered by organisation instead.
   */
  private ArrayList<String> confidList = new ArrayList<String>();
  /**
   * Month/day/year pattern that getDate uses to turn start dates into Date values for sorting.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
  
  /**
   * Creates the spinner dialog on first run and reuses it on later runs, showing it each time.
   */
  final Runnable mRunProgInUI = new Runnable() {
	    public void run() {
	      if (progressBar == null) {
	        progressBar = new ProgressDialog(EventSelectionActivity.this);
	        progressBar.setTitle(EPLocal.getString(184));
	        progressBar.setCancelable(true);
	        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);    
	      }
	      progressBar.show();
	    }
  };
    
  @Override
  protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
	  Bundle bundle;
	  
	  // Without extras, title stays empty and confidList stays empty, so the organisation filter
	  // applies.
	  if ((bundle = this.getIntent().getExtras())!=null) {
		  if((title = bundle.getString("title"))==null) {
			  title = "Events";
		  }
		  url = bundle.getString("url");

		  // The URN is tried first with an empty qualifier and then with "nosearch". If neither
		  // matches, showSearch keeps its default of true.
		  if(url!=null && !url.equals("") && url.startsWith("urn:norbera:")) {
			  if(EPUtility.ParseURN(url, "event", "", confidList)) {
				  showSearch = true;
			  } else if(EPUtility.ParseURN(url, "event", "nosearch", confidList)) {
				  showSearch = false;
			  }
			  // A single empty confid means no filter. Clearing it makes HasList return false so
			  // that IsFromOrg is used.
			  if(confidList.size()==1) {
				  if(confidList.get(0).equals("")) {
					  confidList.clear();
				  }
			  }
		  } else {
			  
			  // Without a URN, the filter is built from downloaded events: each subfolder that
			  // contains getManifest.xml adds its folder name as a confid.
			  if(App.data().defines().EP_ENABLE_DOWNLOADABLE_APP) {
			  	  String rootOfDir = FilesUtil.getDir();  
				  File[] f = new File(rootOfDir).listFiles();
				  for (File folder : f) {  //test for manifest existance
					  String manifestPath=folder.getAbsolutePath()+"/getManifest.xml";
					  File manifest=new File(manifestPath);
					  if(folder.isDirectory() && manifest.exists()) {                	 
							  confidList.add(folder.getName());
					  }
				  }               
			  }
		  }
	  }
	  
	  // IsPrimary compares against this value so that the primary event is left out of every
	  // section.
	  primaryConfid = App.data().getPrimaryConfid();
	  // This local url shadows the field and points at the shared projects feed.
	  String url = App.data().defines().getDomain() + "doc/clients/projects.xml";

	  projectsData = new ProjectsData(this);
	  // Parses whatever the new ProjectsData already exposes. If GetProjectsXml returns null, the
	  // three lists are left empty.
	  ParseProjectData();
	
	  this.runOnUiThread(mRunProgInUI);
	  if (ConnectivityUtil.isOnline()) {
		  projectsData.Request(url);
		  
		  // The spinner from mRunProgInUI is replaced by a titled dialog with a message. The
		  // replacement is the one that ProjectsDataUpdate and ProjectsDataUpdateFailed dismiss.
		  if(progressBar!=null) {
			  progressBar.dismiss();
		  }
		  String message = EPLocal.getString(182) + " " + "...";
	      progressBar = ProgressDialog.show(this, EPLocal.getString(181), message);
	      progressBar.setCancelable(true);
		  
		  
		  
	  } else {
	    // Offline, no request is made. The list shows only what the earlier ParseProjectData call
	    // found.
	    Toast.makeText(this, EPLocal.getString(183), Toast.LENGTH_LONG).show();
	    if(progressBar!=null) {
		  progressBar.dismiss();
	    }
	  }
	  return true;
  }

  /**
   *  Called after the Activity Views are created so they can be accessed.
   *
   *@return    true
   */
  @Override
  protected boolean BuildActivityAfterViewsCreated() {
    return true;
  }

  @Override
  protected boolean HasHandler() {
    return true;
  }

  @Override
  protected DefinesView SetHandler(DefinesView screenView) {

    expListView = new DefinesExpListView();
    expListView.SetBackgroundColor(bgColor);
    expListView.SetHandler(this);
    expListView.HideDividers();

    DefinesLinearView root = new DefinesLinearView(false);
    root.SetWidthWrap(false);
    
    mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
    
    // The search button appears only when downloadable apps are enabled and showSearch is true;
    // otherwise the slot gets an empty image.
    if(App.data().defines().EP_ENABLE_DOWNLOADABLE_APP) {
    	if(showSearch) {
    		mDefinesTitleButtonHeaderView.SetButtonImg("search", "menuab_search_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
    	} else {
            mDefinesTitleButtonHeaderView.SetButtonImg("", "", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
        }
    } else {
        mDefinesTitleButtonHeaderView.SetButtonImg("", "", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
    }
    mDefinesTitleButtonHeaderView.SetTitle(title);  
    root.AddDefinesView(mDefinesTitleButtonHeaderView);
    root.AddDefinesView(expListView);
    
    return root;
  }


    /**
	 * Gets the adapter of the expandable list, creating it on first use.
	 *
	 *@return    The ExpListViewAdapter value
	 */
	@Override
	public ExpListAdapter GetExpListViewAdapter() {
		// Created on first use. onResume and the update callbacks all reach the adapter through
		// this getter.
		if (expListViewAdapter == null) {
			expListViewAdapter = new ExpListAdapter(this);
		}
		return expListViewAdapter;
		
	}
	
	@Override
	public View DefinesExpListViewGroupItemView(View groupView, int groupIndex, boolean inflatedFromXML) {
		
		View convertView;
		if(groupView==null) {
			convertView = NorbeRaViewFactory.CreateGroupView(this);
		} else {
			convertView = groupView;
		}

		// The label is chosen by comparing against the section fields. With no ongoing events
		// ONGOING is 100, so group 0 gets the upcoming label (179) and group 1 gets the past label
		// (180).
		String text = (groupIndex==ONGOING_EVENT_SECTION ? EPLocal.getString(185) : ( groupIndex==UPCOMING_EVENT_SECTION ? EPLocal.getString(179) : (groupIndex==PAST_EVENT_SECTION ? EPLocal.getString(180): "") ));
		convertView =  NorbeRaViewFactory.FillGroupView(this, convertView, text);
		
		
		return convertView;
	}
  
  @Override
  public View DefinesExpListViewItemView(View view, int groupIndex, int childIndex, boolean isLastChild) {	  
	
	// Translates the section's child position into a ProjectsXml index. For a group index that
	// matches no section, index stays 0.
	int index = 0;
	
	if(groupIndex==ONGOING_EVENT_SECTION) {
		index = ongoingConfidIndexList.get(childIndex);	
	} else if(groupIndex==UPCOMING_EVENT_SECTION) {
		index = upcomingConfidIndexList.get(childIndex);
	} else if(groupIndex==PAST_EVENT_SECTION) {
		index = pastConfidIndexList.get(childIndex);
	}
	
	// A fresh DefinesEventView is built on every call, and the view passed in is overwritten.
	DefinesEventView defineseventView = new DefinesEventView(this, EPUtility.useHighDensity());
	defineseventView.setStoreImages(true);
	defineseventView.setRegisterHandler(false);
	view = defineseventView.BuildView(this);
	
	ProjectsXml projectsXml = projectsData.GetProjectsXml();
	String eventName = projectsXml.GetProjectAppName(index);
	String eventDate = projectsXml.GetProjectStart(index) + " - " + projectsXml.GetProjectStop(index);
	// Primary status here comes from the saved "confid" setting, not from the primaryConfid field.
	boolean isPrimary = SettingsHelper.getMainSettingString("confid").equals(projectsXml.GetProjectConfid(index));
	String eventStatus = "";
	String textColor = "#FFFFFF";
	String buttonColor = "#FFFFFF";
	BaseManifest baseManifest = new BaseManifest(projectsXml.GetProjectConfid(index));
	// If a manifest exists, the primary event gets status 190 with a green button and other events
	// get status 177 with a dark button. If there is no manifest, status 191 is shown with black
	// text on a white button.
	if(baseManifest.manifestExists()) {
		if(isPrimary) {
			defineseventView.SetBackgroundColor(0xFFFFFFFF);
			eventStatus = EPLocal.getString(190);
			buttonColor = "#11CC11";
		} else {
			defineseventView.SetBackgroundColor(0xFFFFFFFF);
			eventStatus = EPLocal.getString(177);
			buttonColor = "#1D2321";
		}
	} else {
		defineseventView.SetBackgroundColor(0xFFFFFFFF);
		eventStatus = EPLocal.getString(191); 		              
		textColor = "#000000";
		buttonColor = "#FFFFFF";
	}
	
	String projectURL = App.data().defines().getDomain() + "doc/clients/";
	String iconUrl;
	if(EPUtility.useHighDensity()) {
		iconUrl = projectURL + projectsXml.GetProjectPath(index) + "/" + "event_static_images/icon@2x.png";
	} else {
		iconUrl = projectURL + projectsXml.GetProjectPath(index) + "/" + "event_static_images/icon.png";
	}
	defineseventView.setStoreImages(true);
	defineseventView.SetIconImage(iconUrl);
	defineseventView.SetParameters(eventName, eventDate, eventStatus, buttonColor, textColor, true);
	view = defineseventView.BuildViewFromTags(this, view);
    
	return view;
  }

  @Override
  public void DefinesExpListViewOnItemClick(View view, int groupIndex, int childIndex) {
		
	int index = 0;
	String tempConfid = "";
	ProjectsXml projectsXml = projectsData.GetProjectsXml();

	if(groupIndex==ONGOING_EVENT_SECTION) {
		index = ongoingConfidIndexList.get(childIndex);	
		tempConfid = projectsXml.GetProjectConfid(index);
	} else if(groupIndex==UPCOMING_EVENT_SECTION) {
		index = upcomingConfidIndexList.get(childIndex);
		tempConfid = projectsXml.GetProjectConfid(index);
	} else if(groupIndex==PAST_EVENT_SECTION) {
		index = pastConfidIndexList.get(childIndex);
		tempConfid = projectsXml.GetProjectConfid(index);
	}
	
	// The tapped row's confid goes into an event URN. For an unmatched group the confid stays
	// empty.
	mUrn = "urn:norbera:all:event:id:" + tempConfid;
    NorbeRaLaunchFactory.LaunchURN(this, mUrn);
    return;
  }

  @Override
  public void DefinesExpListViewOnItemLongClick(View view, int groupIndex, int childIndex) {
    // Do Nothing
  }

  @Override
  public int NumDefinesExpListViewGroupItems() {
	
	  // Example: with no ongoing events this returns 2, with upcoming as group 0 and past as group
	  // 1. Otherwise it returns 3, with ongoing at 0, upcoming at 1 and past at 2.
	  if(ongoingConfidIndexList.size()==0) {
		  ONGOING_EVENT_SECTION = 100;
		  UPCOMING_EVENT_SECTION = 0;
		  PAST_EVENT_SECTION = 1;
		  NUM_EVENT_SECTIONS = 2;
	  } else {
		  ONGOING_EVENT_SECTION = 0;
		  UPCOMING_EVENT_SECTION = 1;
		  PAST_EVENT_SECTION = 2;
		  NUM_EVENT_SECTIONS = 3;
	  }
	  
	  return NUM_EVENT_SECTIONS;
  }

  @Override
  public int NumDefinesExpListViewItems(int groupIndex) {	
	  // Returns 0 for any group index that matches no section.
	  return (groupIndex==ONGOING_EVENT_SECTION ? ongoingConfidIndexList.size() : (groupIndex==UPCOMING_EVENT_SECTION ? upcomingConfidIndexList.size() : (groupIndex==PAST_EVENT_SECTION ? pastConfidIndexList.size() : 0) ));
  }
	 
  @Override
  public void onPause() {
    super.onPause();
    // Stops image-library callbacks while paused. Clearing progressBar makes the null checks in
    // the update callbacks skip dismiss.
    App.data().getDownloadLibraryManager().getImageLibrary().UnRegister(this);   
    progressBar = null;
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Re-registering lets DownloadLibraryUpdate refresh the rows when event icons finish
    // downloading.
    App.data().getDownloadLibraryManager().getImageLibrary().Register(this);
    
    if(expListView!=null) {
    	expListView.ExpandAll();
    }     
    this.GetExpListViewAdapter().notifyDataSetChanged();
  }
	
  /**
   * Linear scan over the filter; duplicate confids in the list do not change the result.
   */
  boolean IsFromList(int i) {
	  ProjectsXml pi = projectsData.GetProjectsXml();
	  
	  String confid = pi.GetProjectConfid(i);
	  for(int j = 0; j < confidList.size(); j++) {
		  if(confidList.get(j).equals(confid)) {
			  return true;
		  }
	  }
	  
	  return false;
  }
  
  boolean HasList() {
	 return (confidList.size()>0 ? true : false);
  }
  
	
  /**
   * Matches the project's organisation against the app's EP_ORG_NAME define by exact string
   * equality.
   */
  boolean IsFromOrg(int i) {
	  ProjectsXml pi = projectsData.GetProjectsXml();
	 
	  String app_org = App.data().getDefine("EP_ORG_NAME");
	  if(app_org.equals(pi.GetProjectOrg(i))) {
		  return true;
	  }
	  
	  return false;
  }
  
  
  /**
   * Proof builds accept master state "proof" or "published"; other builds accept only "published".
   * In the Express edition, express must also be "1". Example: a published, active (1), non-hidden
   * (0), event (1) project with version "2" passes in a non-proof, non-Express build.
   */
  boolean IsValidState(int i) {
	  ProjectsXml pi = projectsData.GetProjectsXml();
	  
	  String master_state = pi.GetProjectMasterState(i);
	  String version = pi.GetProjectVersion(i);
	  String active = pi.GetProjectActive(i);
	  String hidden = pi.GetProjectHidden(i);
	  String express = pi.GetProjectExpress(i);
	  String event = pi.GetProjectEvent(i);
	  
	  String state_cmp = "";
	  int state_ok = 0;
	  int express_ok = 1;
	  
	  if (App.data().defines().isProof()) {
	    state_cmp = "proof";
	  } else {
	    state_cmp = "published";
	  }
	  if(state_cmp.equals("published") && master_state.equals(state_cmp)) {
	    	state_ok = 1;
	  } else if(state_cmp.equals("proof") && (master_state.equals("proof") || master_state.equals("published"))) {
		    state_ok = 1;
		}
	  
	  
	  if (App.data().getDefine("EP_EDITION").equals("Express") && !express.equals("1")) {
		  express_ok = 0;
	  }
	  
	  if (state_ok!=0 && 
	      !version.equals("0") && 
		  active.equals("1") &&
		  hidden.equals("0") &&
		  express_ok!=0 &&
		  event.equals("1")
		  ) {
		 return true; 
	  }
	  
	  return false;
  }
  
  /**
   * Compares start and stop with today's date in the conference's time. Returns -1 when both
   * comparisons are negative, 0 when start is at or below zero and stop at or above zero, and 1
   * otherwise, for example when start is positive.
   */
  int IsCurrent(int i) {
	ProjectsXml pi = projectsData.GetProjectsXml();
		
	String start = pi.GetProjectStart(i);
	String stop = pi.GetProjectStop(i);
		
	String confid = pi.GetProjectConfid(i);
		
	int start_ret = EPUtility.CompareDate(start, EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_MM_DD_YYYY));
	int stop_ret = EPUtility.CompareDate(stop, EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_MM_DD_YYYY));
	LogUtil.i(TAG, "confid: " + confid + " start: " + start_ret + " stop: " + stop_ret);
	
	if (start_ret < 0 && stop_ret < 0) {
		return -1; // Completed
	} else if (start_ret <= 0 && stop_ret >= 0) {
		return 0; // Current
	} else {
		return 1; // Future
	}  
  }
	  
  boolean IsPrimary(int i) {
    ProjectsXml pi = projectsData.GetProjectsXml();
      
	String confid = pi.GetProjectConfid(i);	  
	if(primaryConfid.equals(confid)) {
	  return true;
	}
	  
	return false;
  }
	  
  /**
   * An unparseable date falls back to the current time, so that entry sorts as if it started now.
   */
  private Date getDate(String dateStr) {
    try {
      return dateFormat.parse(dateStr);
    } catch (ParseException e) {
    	LogUtil.e(TAG,"Date could not be parsed as MM/dd/yyyy: " + dateStr);
    	return new Date();
    }
  }
  
  /**
   * Pairs each index with its project's start string and sorts by the parsed date. Ties are broken
   * by app name in ascending order in both directions. The index list is then rewritten in place
   * in the new order.
   */
  private void sortByDate(ProjectsXml projectsXml, ArrayList<Integer> confidIndexList, final boolean ascending) {
	  List<Pair<String, Integer>> result = new ArrayList<Pair<String, Integer>> ();
	  for (int i = 0; i < confidIndexList.size(); i++) {
		  result.add(new Pair<String, Integer>((projectsXml.GetProjectStart(confidIndexList.get(i))), confidIndexList.get(i)));
	  }
	  Collections.sort(result, new Comparator<Pair<String, Integer>>() {

		@Override
		public int compare(
				Pair<String, Integer> lhs,
				Pair<String, Integer> rhs) {
			if (ascending) {
				int compareValue = getDate(lhs.first).compareTo(getDate(rhs.first));
				if (compareValue == 0) {
					ProjectsXml delegateProjectsXml = projectsData.GetProjectsXml();
					return delegateProjectsXml.GetProjectAppName(lhs.second).compareTo(delegateProjectsXml.GetProjectAppName(rhs.second));
				} else {
					return compareValue;
				}
			} else {
				int compareValue = getDate(rhs.first).compareTo(getDate(lhs.first));
				if (compareValue == 0) {
					ProjectsXml delegateProjectsXml = projectsData.GetProjectsXml();
					return delegateProjectsXml.GetProjectAppName(lhs.second).compareTo(delegateProjectsXml.GetProjectAppName(rhs.second));
				} else {
					return compareValue;
				}
			}
		}
			  
	  });
	  confidIndexList.clear();
	  for (int i = 0; i < result.size(); i++) {
		  confidIndexList.add(result.get(i).second);
	  }
  }
  
  /**
   * Projects must pass IsValidState and then either the confid filter or the organisation check.
   * The primary event is skipped, and the rest go to a section by IsCurrent. Returns true whenever
   * ProjectsXml exists with at least one item, even if every item is filtered out.
   */
  public boolean ParseProjectData() { 
	boolean found = false;  
	  
	ongoingConfidIndexList.clear();
	upcomingConfidIndexList.clear();
	pastConfidIndexList.clear();
	  
	ProjectsXml pi = projectsData.GetProjectsXml();  
	if(pi!=null) {
		int index0Items = pi.getNumSubItems(0);
		if(pi!=null && index0Items>0) {  
			//build the List
			for(int i = 0; i < index0Items; i++) {
				if(IsValidState(i)) {
					if (HasList()) {
	  	        		if (IsFromList(i)) {
	  	        			int current = IsCurrent(i);
	  	        			
	  	        			//adjust for Primary
	  	        			if (!IsPrimary(i)) {
	  	        				if (current == 0) {
			  	        				ongoingConfidIndexList.add(i);
			  	        		} else if (current > 0) {
			  	        				upcomingConfidIndexList.add(i);
			  	        		} else {
			  	        				pastConfidIndexList.add(i);
			  	        		}
	  	        			}
	  	        		}
		  	         } else {
		  	        	 if (IsFromOrg(i)) {
		  	        		int current = IsCurrent(i);
		  	        			
		  	        		//adjust for Primary
		  	        		if (!IsPrimary(i)) {
		  	        			if(current==0) {
		  	        				ongoingConfidIndexList.add(i);
		  	        			}  else if(current>0) {
		  	        				upcomingConfidIndexList.add(i);
		  	        			}  else {
		  	        				pastConfidIndexList.add(i);
		  	        			}
		  	        		}
	  	        		}
		  	         }
				}
			}
			found = true;
		}
	}
	  
	// Ongoing and upcoming events are sorted earliest start first; past events are sorted latest
	// start first.
	sortByDate(pi, ongoingConfidIndexList, true);
	sortByDate(pi, upcomingConfidIndexList, true);
	sortByDate(pi, pastConfidIndexList, false);
	
	return found;	
  }// ParseProjectData
   
  /**
   * Callback after projects.xml arrives. A false result from parsing means no project data, which
   * shows the same message (183) as being offline.
   */
  public void ProjectsDataUpdate() {	
	if(ParseProjectData()) {
	   this.GetExpListViewAdapter().notifyDataSetChanged();
	} else {			
	   Toast.makeText(this, EPLocal.getString(183), Toast.LENGTH_LONG).show();
	}
	
	// Dismissal and ExpandAll run whether or not parsing found data.
	if (progressBar != null) {
      progressBar.dismiss();
	}
    if (expListView != null) {
      expListView.ExpandAll();
    }
  }


  /**
   * The request failed, so the lists keep what the earlier parse produced and the waiting dialog
   * is closed.
   */
  public void ProjectsDataUpdateFailed() {
	  Toast.makeText(this, EPLocal.getString(183), Toast.LENGTH_LONG).show();
	  
	  if(progressBar!=null) {
		  progressBar.dismiss();
	  }
  }
  
  /**
   * The "search" tag launches the event finder URN and "HomeButton" goes to the base class. Views
   * with any other tag do nothing.
   */
  public void onClick(View v) {
	  
	  if(v.getTag().equals("search")) {
	      NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:event:find:cancel");
	  } else if(v.getTag().equals("HomeButton")) {
		  super.onClick(v);
	  }
  }
  
  /**
   * A row's event view reported new data, so every row is rebuilt to pick up the change.
   */
  @Override
  public void OnDefinesEventViewUpdate(String confid) {
	  this.GetExpListViewAdapter().notifyDataSetChanged();
  }
  
  @Override
  public void OnDefinesEventViewUpdateFailed(String msg) {
  }
  
  @Override
  public void DownloadLibraryUpdate(String libUrl) {
	  // Called for each finished image download while registered in onResume, so the icons appear
	  // in their rows.
	  expListViewAdapter.notifyDataSetChanged();
  }

  @Override
  public void DownloadLibraryUpdateFailed(String url, boolean fatalError) {}

  @Override
  public void DownloadLibraryUpdatePercent(String libUrl, int percentCompleted) {}
  
  @Override
  public void DownloadLibraryAuthenticationError(String url) {}
  
  @Override
  public void DownloadLibraryPermissionError(String url) {}
  
  @Override
  public void DownloadLibraryFileNotFoundError(String url) {}
}
