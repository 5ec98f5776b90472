/*
 * Builds per-day lists of agenda session ids for a tabbed agenda view, where each tab is one date
 * and the current tab decides which list the single list group shows. setupPreFilters reads the
 * URN and picks a mode: on-demand, explicit id list, personal schedule, URN filter, a time of day,
 * venue/map/location, or credit. buildIdList then reads the distinct dates from table 0 and fills
 * mIdListList with one ordered id list per date. Day, time and location filter items live in
 * mMetaFilterItems and are mirrored into the AgendaSelectorSet extended modes. When bStoreSettings
 * is true they are also written to the user profile. mDateArray, mIdListList and the
 * mCurrentTabInt/mCurrentTabStr pair are shared state that must stay index-aligned.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.R;
import com.norbera.common.SelectorVal;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.CategoriesTable;
import com.norbera.common.Table.EPTableFactory;
import com.norbera.common.Table.MapFilesTable;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.Table.VenuesTable;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.View.AgendaTabBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionTabDataSource extends EPFilterDataSource implements AgendaTabBar.AgendaTabBarInterface {
  /**
   * Index into both mDateArray and mIdListList, so it is only meaningful while those two lists are
   * aligned.
   */
  private int mCurrentTabInt;
  /**
   * Date of the selected tab, kept so setCurrentTab() can reselect the same date after a rebuild
   * even if its position changed. It is "" when no real date is selected.
   */
  private String mCurrentTabStr;
  /**
   * Set for agenda/id and credit URNs; setShowSubsessions then clears the parent selector instead
   * of limiting to sessions with an empty parent.
   */
  private boolean bIdList = false;
  /**
   * Set only by the agenda/ondemand URN. In that mode buildIdList does not requery dates, and
   * getDateArray yields a single "" tab.
   */
  protected boolean bOnDemand = false;
  /**
   * One entry per tab, compared against today's date formatted as EPTime.FORMAT_YYYY_MM_DD; null
   * values are stripped after every query.
   */
  protected ArrayList<String> mDateArray = new ArrayList<String>();
  /**
   * Only the agenda/schedule branch of setupPreFilters assigns these; in every other mode both
   * getters return null.
   */
  protected String onEmptyDataTitle = null;
  protected String onEmptyDataMsg = null;
  
  protected SessionTabDataSource(final Context context, String urn, final EPFilterDataSourceInterface epfdsi){
    super(context, urn, epfdsi);
    // Date is applied per tab in buildIdList, matching excludeFieldsFromFiltering, so it is marked
    // as the selector field to ignore.
    mIgnoreSelectorField = "date";
  };
  
  /**
   * The constructor is protected, so this is the entry point; init() has to run on the new object
   * before it is used.
   */
  static public SessionTabDataSource create(final Context context, String urn, final EPFilterDataSourceInterface epfdsi) {
    SessionTabDataSource dsObj = new SessionTabDataSource(context, urn, epfdsi);
    dsObj.init();
    return dsObj;
  }

  public String GetOnEmptyTitle(){
    return onEmptyDataTitle;
  }
  
  public String GetOnEmptyMsg(){
    return onEmptyDataMsg;
  }
  
  public boolean GetOnDemand(){
    return bOnDemand;
  }
  
  /**
   * Picks the tab in three steps: keep the previously selected date if it is still present, else
   * today's date, else tab 0. Example: with [d1, d2, d3] and mCurrentTabStr d2 the result is index
   * 1; if d2 vanished and today is d3 the result is index 2.
   */
  private void setCurrentTab() {
      // Today is taken in the EPTime.LOC_CONF zone in the same format as the dates in mDateArray,
      // so indexOf can match it.
      String today = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);

      // With no dates there is no tab to select, so the pair is reset to 0 and "".
      if(mDateArray == null || mDateArray.size() == 0) {
          mCurrentTabInt = 0;
          mCurrentTabStr = "";
          return;
      }

      if(mCurrentTabStr != null) {
          int index = mDateArray.indexOf(mCurrentTabStr);
          if(index != -1) {
              mCurrentTabInt = index;
              mCurrentTabStr = mDateArray.get(index);
              return;
          }
      }

      int index = mDateArray.indexOf(today);
      if(index != -1) {
          mCurrentTabInt = index;
          mCurrentTabStr = mDateArray.get(index);
          return;
      }

      // default to first tab
      mCurrentTabInt = 0;
      mCurrentTabStr = "";
  }

  @Override
  protected ArrayList<String> excludeFieldsFromFiltering() {
      ArrayList<String> al = new ArrayList<String>();
      al.add("date");
      return al;
  }

  @Override
  public boolean preFiltersHidden()
  {
    return mPreFilterHidden;
  }

  @Override
  public String getPreFilterString()
  {
    return mPrefilterStr;
  }

  @Override
  public String getPreFilterColor(){
    // A colour is only used when the prefilter is exactly one categoryid; any other key count or
    // key falls back to the default.
    if(mPrefilterMap != null && mPrefilterMap.size() == 1 && mPrefilterMap.containsKey("categoryid")) {
      String category = mPrefilterMap.get("categoryid");
      String color = EPUtility.getTrackColor(category);
      // Only a "#RRGGBB"-shaped value is accepted. Example: "#1A2B3C" is returned, while "#FFF" or
      // null gives "#555555".
      if(color != null && color.length() == 7 && color.startsWith("#")){
        return color;
      }
    }
    return "#555555";
  }

  @Override
  public TableData getTableData(int pos, int count) {
      // categoryid is handed to the inherited loader as an extra field list for each row.
      ArrayList<String> al = new ArrayList<String>();
      al.add("categoryid");
      return super.getTableData(pos, count, al);
  }

  @Override
  protected int GetAuxFilterIndex() {
    return 0;
  }

  @Override
  protected int GetPrimaryFilterIndex() {
    return 1;
  }

  @Override
  protected int GetSecondaryFilterIndex() {
    return 2;
  }

  @Override
  public int getGroupCount() { return 1; }

  @Override
  public int getChildrenCount(int group) {
    // Guards the case where mIdListList is shorter than the tab index, for example after an empty
    // build cleared it, and reports no children instead of failing.
    if(mIdListList.size() > mCurrentTabInt) {
        return mIdListList.get(mCurrentTabInt).size();
    }

    return 0;
  }

  @Override
  public String getId(int group, int child) {
    // No bounds check: child must be below getChildrenCount() for the current tab.
    return mIdListList.get(mCurrentTabInt).get(child);
  }

  public int getCurrentTab(){
    return mCurrentTabInt;
  }

  /**
   * tab must be a valid index of mDateArray, otherwise get() throws; the string is synced from it
   * so setCurrentTab() keeps this choice on rebuild.
   */
  public void setCurrentTab(int tab) {
      mCurrentTabInt = tab;
      mCurrentTabStr = mDateArray.get(mCurrentTabInt);
  }

  /**
   * Slot 0 of the override array is created lazily. In override mode the array is registered with
   * table 0 on every call and slot 0 is returned; otherwise the table's global set is returned,
   * which must be an AgendaSelectorSet for the cast to succeed.
   */
  protected AgendaSelectorSet getSelectorSet(){
      if(mOverrideSelectorSet[0] == null){
        mOverrideSelectorSet[0] = new AgendaSelectorSet();
      }

      if(bUseOverrideSelectorSet) {
          getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);
          return (AgendaSelectorSet)mOverrideSelectorSet[0];
      }
      else
      {
          return (AgendaSelectorSet)getTable(0).getGlobalSelectorSet();
      }
  }

  @Override
  protected String getIdListQuery() {
      // No single id-list query is supplied; ids come from the per-date lists that buildIdList
      // produces.
      return null;
  }

  @Override
  public void setSearchResults(ArrayList<String> results){
      super.setSearchResults(results);
      // The stored query is cleared so that later buildIdList() calls run against the search
      // results rather than the old text.
      sCurrentSearchQuery = "";

      // With no results, a clause selecting an empty set of session ids is passed as the query;
      // otherwise the cleared sCurrentSearchQuery is used.
      if(results.size() == 0){
        buildIdList(" a.sessionid IN () ");
      } else {
        buildIdList();
      }
  }

  @Override
  public void clearAllFilters() {
      // Stored day, time (mae), location and location-display filters are dropped from the profile
      // only when this view persists its settings.
      if(bStoreSettings) {
        UserProfile profile = App.data().getUserProfile();
        profile.Remove(getTable(0).getTableName(), "filter", "day");
        profile.Remove(getTable(0).getTableName(), "filter", "mae");
        profile.Remove(getTable(0).getTableName(), "filter", "loc");
        profile.Remove(getTable(0).getTableName(), "filter", "locdisplay");
      }
      super.clearAllFilters();
  }

  public void buildIdList() {
      buildIdList(sCurrentSearchQuery);
  }

  /**
   * The parent and where-in setup must be in place before applyPreFilters and the date query,
   * because both query table 0 under the current selectors.
   */
  public void buildIdList(String query) {
      prepBuildIdList(query);
      // This runs first, and the where-in branches below may still override the parent selector it
      // set.
      setShowSubsessions();

      if(bUseWhereIn) {
          getSelectorSet().Clear("parent");
          // An empty id list means nothing can match, so tabs and lists are cleared and the build
          // finishes early. onDataEmpty is not called on this path.
          if(mWhereInList.size() == 0) {
              mDateArray.clear();
              mIdListList.clear();
              finishBuildIdList();
              return;
          }
          getTable(0).setWhereIn(mWhereInList);
      }
      else if(getTable(0).isWhereInSet() || getTable(0).isAdditionalWhereInSet() || !mSearchQuery.isEmpty()) {
        getSelectorSet().Remove("parent");
      }
      else {
        getSelectorSet().Add("parent","");
      }
      applyPreFilters();

      // if doing ondemand we want all the dates - with just the one value
      if(!bOnDemand) {
          // The date selector is removed first so the value list covers every date allowed by the
          // other selectors.
          getSelectorSet().Remove("date");
          mDateArray = new ArrayList<String>(getTable(0).getValueListFromCurrentSelectors("date"));
          // removeAll with a singleton null list removes every null entry, not just the first one.
          mDateArray.removeAll(Collections.singletonList(null));
      }

      // With no dates the lists are cleared. onDataEmpty is suppressed while searching, so an
      // empty search result does not trigger the empty-data handling.
      if(mDateArray.size() == 0) {
          mIdListList.clear();
          if(!bSearching) mEpFilterDataSourceInterface.onDataEmpty();
          finishBuildIdList();
          return;
      }

    // The tab is resolved before the loop because it only depends on mDateArray; the loop then
    // appends lists in the same order as the dates.
    setCurrentTab();
    // For each date the date selector is set, the ordered ids are fetched, and the selector is
    // removed again. This keeps mIdListList.get(i) paired with mDateArray.get(i) and leaves no
    // date selector behind.
    for(int i = 0; i < mDateArray.size(); i++){
      getTable(0).clearTableData();
      getSelectorSet().Add("date", mDateArray.get(i));

      String col1 = "title";
      String col2 = "sessnum";
      // EP_SESSION_ORDERING "Title" orders ties on start by title then sessnum; any other value
      // swaps them. getDefine must not return null here, or equals() throws.
      if(!App.data().getDefine("EP_SESSION_ORDERING").equals("Title")) {
          col1 = "sessnum";
          col2 = "title";
      }

      ArrayList<String> list = new ArrayList<String>();
      list.addAll(getTable(0).GetIdListBlankLast("start", col1, col2));
      mIdListList.add(list);
      getSelectorSet().Remove("date");
    }
    // Every exit path of the build, including the early returns, ends with finishBuildIdList.
    finishBuildIdList();
  }

  /**
   * In id-list mode, or when no primary filter is active, the parent selector is cleared; with an
   * active primary filter only sessions with an empty parent value remain.
   */
  public void setShowSubsessions() {
    if(bIdList){
      getSelectorSet().Clear("parent");
    } else if(getActivePrimaryFilter() != null) {
      getSelectorSet().Add("parent", "");
    } else {
      getSelectorSet().Clear("parent");
    }
  }

  protected void setupPreFilters(){
      // The whole setup runs only when override slot 0 is still empty, so once a URN mode has
      // installed its set, later calls leave it alone until nullifyOverrideSelectorSet resets it.
      if(mOverrideSelectorSet == null || mOverrideSelectorSet.length != 1 || mOverrideSelectorSet[0] == null) {
          bUseWhereIn = false;
          mWhereInList.clear();
          getTable(0).clearWhereIn();

          mPrefilterMap = new HashMap<String, String>();
          mPreFilterHidden = true;
          getTable(0).clearOverrideSelectorSet();
          // The call is made for its side effect of creating an empty override set in slot 0 for
          // the branches below.
          getSelectorSet();

          ArrayList<String> ids = new ArrayList<String>();
          String[] type = new String[1];
          String[] activity = new String[1];
          // Each recognised URN mode below sets bStoreSettings false, so URN-driven views do not
          // write their filter state into the user profile.
          if (EPUtility.ParseURNForTypeAndActivity(mUrn, type, activity, ids)) {
              // On-demand uses a "" date selector, which later yields the single empty-date tab.
              if (type[0].equals("agenda") && activity[0].equals("ondemand")) {
                  bOnDemand = true;
                  bUseOverrideSelectorSet = true;
                  bStoreSettings = false;
                  getSelectorSet().Add("date", "");
              } else if (type[0].equals("agenda") && activity[0].equals("id") && ids.size() > 0) {
                  bIdList = true;
                  bUseOverrideSelectorSet = true;
                  bStoreSettings = false;
                  bUseWhereIn = true;
                  mWhereInList.clear();
                  for (int i = 0; i < ids.size(); i++) {
                      mWhereInList.add(ids.get(i));
                  }
                  bUseOverrideSelectorSet = true;
                  mOverrideSelectorSet[0] = new AgendaSelectorSet();
                  getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);
              } else if (type[0].equals("agenda") && activity[0].equals("schedule")) {

                  ArrayList<String> scheduledSessions = new ArrayList<String>();
                  App.data().getUserProfile().GetFieldArrayFromType("agenda","schedule",scheduledSessions);
                  // A placeholder id keeps the where-in list non-empty. buildIdList then does not
                  // take its silent early return; it finds no dates and calls onDataEmpty, so the
                  // schedule's empty message from onEmptyDataMsg can be shown.
                  if(scheduledSessions.size() == 0){
                    scheduledSessions.add("NOTAVALIDIDTOUSE");
                  }
                  bUseWhereIn = true;
                  mWhereInList = scheduledSessions;
                  bUseWhereIn = true;
                  bStoreSettings = false;
                  bUseOverrideSelectorSet = true;
                  mOverrideSelectorSet[0] = new AgendaSelectorSet();
                  getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);
                  onEmptyDataTitle = "";
                  onEmptyDataMsg = EPLocal.getString(99);
              } else if (type[0].equals("agenda") && activity[0].equals("filter")) {
                  // The override set is filled from the URN for the table's filterable fields, and
                  // each resulting key/value is copied into mPrefilterMap, which getPreFilterColor
                  // inspects.
                  bUseOverrideSelectorSet = true;
                  bStoreSettings = false;
                  mOverrideSelectorSet[0] = new AgendaSelectorSet();
                  ((AgendaSelectorSet)mOverrideSelectorSet[0]).initWithURN(mUrn, getTable(0).filterableFieldList(), true);
                  getDisabledMetafilters();
                  for(Map.Entry<String, SelectorVal> item : ((AgendaSelectorSet)mOverrideSelectorSet[0]).GetMap().entrySet()) {
                      mPrefilterMap.put(item.getKey().toString(), item.getValue().GetValue().toString());
                  }

                  mPreFilterHidden = false;
                  // The visible label is localized string 540, then ": ", then the selector values
                  // as one string.
                  mPrefilterStr = EPLocal.getString(540) + ": " + ((AgendaSelectorSet)mOverrideSelectorSet[0]).GetValueListAsString();

                  getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);
              } else if (type[0].equals("agenda") && activity[0].equals("morning")) {
                  // Time ranges use the "start##-##end" form that the day/time filter items also
                  // use, so stored and URN values compare equal.
                  SetMaeOverride(EPLocal.getString(505), "00:00:00##-##11:59:59");
              } else if (type[0].equals("agenda") && activity[0].equals("afternoon")) {
                  SetMaeOverride(EPLocal.getString(506), "12:00:00##-##16:59:59");
              } else if (type[0].equals("agenda") && activity[0].equals("evening")) {
                  SetMaeOverride(EPLocal.getString(538), "17:00:00##-##23:59:59");
              } else if (activity[0].equals("venue") || activity[0].equals("map") || activity[0].equals("location")) {
                  SetLocOverride(activity[0], ids);
              } else if (EPUtility.ParseURN(mUrn, "agenda", "credit", ids)) {
                  bIdList = true;
                  bStoreSettings = false;
                  ArrayList<String> creditSchedule = new ArrayList<String>();
                  App.data().getUserProfile().GetFieldArrayFromType("agenda","credit",creditSchedule);
                  bUseWhereIn = true;
                  mWhereInList = creditSchedule;
              }
          }
      }
  }

  /**
   * Installs a new override set holding only the given mae time range and shows a label with the
   * given title.
   */
  protected void SetMaeOverride(String title, String timeSet){
    bUseOverrideSelectorSet = true;
    bStoreSettings = false;
    mOverrideSelectorSet[0] = new AgendaSelectorSet();
    ((AgendaSelectorSet)mOverrideSelectorSet[0]).clearExtendedMode("mae");
    ((AgendaSelectorSet)mOverrideSelectorSet[0]).addExtendedMode("mae", timeSet);

    mPreFilterHidden = false;
    mPrefilterStr = EPLocal.getString(540) + ": " + title;

    getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);
  }

  /**
   * Builds a location override. Display names are joined with "," into mPrefilterStr and ids are
   * joined with ";" into the loc extended mode.
   */
  protected void SetLocOverride(String activity, ArrayList<String>ids){
      mPreFilterHidden = false;
      mPrefilterStr = EPLocal.getString(540) + ": ";
      bStoreSettings = false;
      bUseOverrideSelectorSet = true;
      mOverrideSelectorSet[0] = new AgendaSelectorSet();
      getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);
      // Each venue is expanded into its map ids through CreateSeparatedString, with ";" between
      // venues; the label gets the venue names.
      if(activity.equals("venue")) {
          VenuesTable t = (VenuesTable)App.data().getTable("venues");
          String locIds = "";
          for(int i=0; i < ids.size(); i++){
              if(i > 0){
                locIds += ";";
                mPrefilterStr += ",";
              }
             String name = t.GetVenueNameFromId(ids.get(i));
             mPrefilterStr += name;
             ArrayList<String> mapIds = new ArrayList<String>();
             t.GetMapIdsForVenueIdByTable(ids.get(i), mapIds, "");
             locIds += EPUtility.CreateSeparatedString(mapIds, ";", false);
          }
          ((AgendaSelectorSet)mOverrideSelectorSet[0]).addExtendedMode("loc", locIds);
      } else if(activity.equals("map")) {
          // Map ids are used as given. Example: ids [a, b] give the loc value "a;b" and a label
          // ending in the two map names joined by ",".
          MapFilesTable t = (MapFilesTable)App.data().getTable("mapfiles");
          String locIds = "";
          for(int i=0; i < ids.size(); i++){
              if(i > 0){
                locIds += ";";
                mPrefilterStr += ",";
              }
             locIds += ids.get(i);
             String name = t.GetMapNameFromMapId(ids.get(i));
             mPrefilterStr += name;
          }
          ((AgendaSelectorSet)mOverrideSelectorSet[0]).addExtendedMode("loc", locIds);
      } else if(activity.equals("location")) {
          // Room ids go into the loc mode and are also set as the loc rooms value of the override
          // set.
          MapsTable t = (MapsTable)App.data().getTable("maps");
          String roomIds = "";
          for(int i=0; i < ids.size(); i++){
              if(i > 0){
                  roomIds += ";";
                  mPrefilterStr += ",";
              }
              roomIds += ids.get(i);
              String name = t.GetRoomnameFromMapId(ids.get(i));
              mPrefilterStr += name;
          }
          ((AgendaSelectorSet)mOverrideSelectorSet[0]).addExtendedMode("loc", roomIds);
          ((AgendaSelectorSet)mOverrideSelectorSet[0]).SetLocRoomsValue(roomIds);
      }
  }

  protected void initFilters()
  {
      // Prefilters are set up before the inherited filter setup, so that setup already sees the
      // override set and mode flags.
      setupPreFilters();
      super.initFilters();
  }

  protected void applyFilters()
  {
      ArrayList<String> ids = new ArrayList<String>();
      String[] type = new String[1];
      String[] activity = new String[1];

      // if the urn carries no prefilter then restore the stored filters
      if(!EPUtility.ParseURNForTypeAndActivity(mUrn, type, activity, ids)){
          restoreFilters();
      }
      super.applyFilters();
  }

  /**
   * A non-empty mDateArray is returned as cached. An empty one is recomputed: on-demand gives
   * [""]; otherwise dates are queried as in buildIdList and the current tab is reset.
   */
  public ArrayList<String> getDateArray(){
      if (mDateArray.size() == 0) {
          if (bOnDemand) {
              getSelectorSet().Add("date", "");
              mDateArray.add("");
              return mDateArray;
          } else {
              // this is for users of this call to be able to determine which tabs they want to display
              getSelectorSet().Remove("date");
              boolean parentSet = false;
              // During a search with results, the search ids replace the parent selector as the
              // where-in restriction on table 0.
              if (bSearching && mSearchIdList != null && mSearchIdList.size() > 0) {
                  getTable(0).clearSelector("parent");
                  getTable(0).setWhereIn(mSearchIdList);
              } else {
                  setShowSubsessions();
                  if (bUseWhereIn) {
                      // The table's parent selector is cleared just for the date query and set
                      // back to "" afterwards when it had been set.
                      if (getTable(0).isSelectorSet("parent")) {
                          parentSet = true;
                          getTable(0).clearSelector("parent");
                      }
                      getTable(0).setWhereIn(mWhereInList);
                  }
                  // Same rule as in buildIdList: a where-in restriction allows any parent,
                  // otherwise only sessions with an empty parent value count.
                  if (getTable(0).isWhereInSet())
                      getSelectorSet().Remove("parent");
                  else {
                      getSelectorSet().Add("parent","");
                  }
              }

              mDateArray = new ArrayList<String>(getTable(0).getValueListFromCurrentSelectors("date"));
              mDateArray.removeAll(Collections.singletonList(null));

              setCurrentTab();
              if(parentSet){
                  getTable(0).setSelectorValue("parent","");
              }
              return mDateArray;
          }
      }
      return mDateArray;
  }

  /**
   * True under exactly the condition that puts setupPreFilters into id-list mode: an agenda/id URN
   * with at least one id.
   */
  public boolean hasCuratedList(){
      String[] type = new String[1];
      String[] activity = new String[1];
      ArrayList<String> IdArr = new ArrayList<String>();
      if (EPUtility.ParseURNForTypeAndActivity(mUrn, type, activity, IdArr)) {
          if(type[0].equals("agenda") && activity[0].equals("id") && IdArr.size() > 0){
              return true;
          }
      }
      return false;
  }
  public void setSearching(boolean searching, String text) {
      // A rebuild happens only when searching switches from true to false. Example: true then
      // false rebuilds, while false then false or false then true does not.
      boolean refresh = (bSearching != searching) ? true : false;
      super.setSearching(searching, text);
      if(refresh && !searching) buildIdList();
  }

  /**
   * The day filter is hidden for on-demand and for URNs that already fix a time of day or the
   * personal schedule.
   */
  protected boolean includeDayFilter(){
    if(bOnDemand){
      return false;
    }
    // if entered directly into a time period or my schedule then there's no reason to display day
    if(mUrn != null && mUrn.length() != 0){
        String[] type = new String[1];
        String[] actv = new String[1];
        ArrayList<String> ids = new ArrayList<String>();
        if(EPUtility.ParseURNForTypeAndActivity(mUrn, type, actv, ids)) {
            if(type[0].equals("agenda") && (actv[0].equals("morning") || actv[0].equals("afternoon") || actv[0].equals("evening"))){
                return false;
            } else if(type[0].equals("agenda") && actv[0].equals("schedule")){
                return false;
            } 
        }
    }
    return true;
  }

  protected boolean includeLocFilter()
  {
      // The location filter is turned off by the define being exactly "false", and it is also
      // hidden when the URN already fixes a venue, map or location.
      if(App.data().getDefine("EP_ENABLE_LOCATION_FILTER").equals("false")) return false;

      if(mUrn == null || mUrn.length() == 0) return true;
      String[] type = new String[1];
      String[] activity = new String[1];
      ArrayList<String> ids = new ArrayList<String>();
      if(EPUtility.ParseURNForTypeAndActivity(mUrn, type, activity, ids)) {
          if (activity[0].equals("venue") || activity[0].equals("map") || activity[0].equals("location")) return false;
      }

     return true;
    }

  @Override
  protected List<FilterItem> setupSecondaryFilters() {
      List<FilterItem> primary = new ArrayList<FilterItem>();
      if(includeDayFilter()) primary.add(new FilterItem("day", EPLocal.getString(498), R.drawable.menu_schedule_sel, FilterItem.Type.SECONDARY));
      if(includeLocFilter()) primary.add(new FilterItem("loc", EPLocal.getString(554), R.drawable.menu_location, FilterItem.Type.SECONDARY));

      List<FilterItem> secondary = super.setupSecondaryFilters();
      if(secondary != null) {
          primary.addAll(secondary);
      }

      if(primary.size() > 0) return primary;
      return null;
  }

    /**
     * Stored mae values are ";"-separated and matched exactly. Example: a stored
     * "00:00:00##-##11:59:59;17:00:00##-##23:59:59" marks morning and evening active. Nothing
     * counts as active when settings are not stored.
     */
    protected boolean timeFilterIsActive(String key) {
      if(bStoreSettings) {
        List<String> splitList;
        UserProfileItem profileItem = App.data().getUserProfile().GetItem(getTableName(0), "filter", "mae");
        if(profileItem != null) {
          splitList = Arrays.asList(profileItem.GetVal().split(";"));
          if(splitList.contains(key)) return true;
        }
      }

      return false;
    }
  
    protected boolean dayFilterIsActive(String key) {
    if(bStoreSettings) {
      List<String> splitList;
      UserProfileItem profileItem = App.data().getUserProfile().GetItem(getTableName(0), "filter", "day");
      if(profileItem != null) {
        splitList = Arrays.asList(profileItem.GetVal().split(";"));
        if(splitList.contains(key)) return true;
      }
    }

    return false;
  }

  /**
   * loc holds ";"-separated map ids and locdisplay holds ","-separated names, so a key counts as
   * active if it is either a stored id or a stored display name.
   */
  protected boolean locFilterIsActive(String key) {
      if(bStoreSettings) {
          List<String> splitList;
          UserProfileItem profileItem = App.data().getUserProfile().GetItem(getTableName(0), "filter", "loc");
          if(profileItem != null) {
              splitList = Arrays.asList(profileItem.GetVal().split(";"));
              if(splitList.contains(key)) return true;
          }

          profileItem = App.data().getUserProfile().GetItem(getTableName(0), "filter", "locdisplay");
          if(profileItem != null) {
              splitList = Arrays.asList(profileItem.GetVal().split(","));
              if(splitList.contains(key)) return true;
          }
      }

      return false;
  }

  /**
   * Builds the rows of choices for the categoryid, day and loc filters into mMetaFilterItems and
   * hands any other field to the inherited code.
   */
  protected void setupMetaFilters(FilterItem item) {
    String display;
    String fieldName;

    fieldName = item.mId;
    if(fieldName.equals("categoryid")) {
      CategoriesTable ct = (CategoriesTable)EPTableFactory.getTable("categories");
      List<List<FilterItem>> filters = new ArrayList<List<FilterItem>>();
      filters.add(new ArrayList<FilterItem>());
      ArrayList<String> ids = new ArrayList<String>();
      if(ct.GetCategories(ids)) {
          for(int i=0; i < ids.size(); i++) {
              String catid = ids.get(i);
              // Null or empty category ids get no item.
              if(catid == null || catid.equals("")) continue;
              display = ct.GetFullNameFromFieldItem(fieldName, catid);
              FilterItem filter = new TrackFilterItem(catid, display, FilterItem.Type.META);
              filters.get(0).add(filter);
          }
      }
      mMetaFilterItems.put(fieldName, filters);
    } else if(fieldName.equals("day")) {
      // Row 0 holds the three time-of-day items; row 1, added only when the table has days, holds
      // one item per non-empty day.
      List<List<FilterItem>> filters = new ArrayList<List<FilterItem>>();
      filters.add(new ArrayList<FilterItem>());
      filters.get(0).add(new TimeFilterItem("mae", "Morning", R.drawable.menu_coffee_sel, "00:00:00##-##11:59:59",
        timeFilterIsActive("00:00:00##-##11:59:59")));
      filters.get(0).add(new TimeFilterItem("mae", "Afternoon", R.drawable.menu_sun_sel, "12:00:00##-##16:59:59",
        timeFilterIsActive("12:00:00##-##16:59:59")));
      filters.get(0).add(new TimeFilterItem("mae", "Evening", R.drawable.menu_moon_sel, "17:00:00##-##23:59:59",
        timeFilterIsActive("17:00:00##-##23:59:59")));

      ArrayList<String> dates = ((AgendaTable) getTable(0)).GetDays();

      // The pattern that parses stored days; dayFormatter turns each one into a short label such
      // as weekday, month and day.
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
      SimpleDateFormat dayFormatter = new SimpleDateFormat("EEE MMM dd");

      if(dates.size() > 0) filters.add(new ArrayList<FilterItem>());

      for (int i = 0; i < dates.size(); i++) {
        Date date;
        String day, monthname;

        day = dates.get(i);
        if (day.isEmpty()) continue;

        try
        {
          date = formatter.parse(day);
        } catch(Exception e){
          date = new Date();
        }

       monthname = dayFormatter.format(date);
       filters.get(1).add(new TimeFilterItem(day, monthname, R.drawable.menu_schedule_sel, day,
         dayFilterIsActive(day)));
      }

      mMetaFilterItems.put(fieldName, filters);
    } else if(fieldName.equals("loc")) {
      // A single row is built in a fixed order: maps that pass the "no venue" lookup, then venues
      // with exactly one map, then each venue with several maps followed directly by its maps.
      // addSelectorLoc, removeSelector, MapVenueSelected and UpdateLocSelectors rely on maps
      // sitting right after their venue entry.
      List<List<FilterItem>> filters = new ArrayList<List<FilterItem>>();
      filters.add(new ArrayList<FilterItem>());

      VenuesTable vt = (VenuesTable)App.data().getTable("venues");
      MapFilesTable mf = (MapFilesTable)App.data().getTable("mapfiles");

      ArrayList<String> loneMaps = new ArrayList<String>();
      mf.GetMapFilesIdsNoVenueBasedOnTable(loneMaps, null);

      ArrayList<String> mapIds = new ArrayList<String>();
      mf.GetMapIdsWithSessions(loneMaps, mapIds);

      for(int i=0; i < mapIds.size(); i++)
      {
        String mapName = mf.GetMapNameFromMapId(mapIds.get(i));
        LocFilterItem filter = new LocFilterItem("loc", mapName, FilterItem.Type.META,
          LocFilterItem.LocMapType.mt_map, locFilterIsActive(mapIds.get(i)));
        filter.SetId(mapIds.get(i));
        filters.get(0).add(filter);
      }

      // create a list of Venue where the venue has 1 map
      ArrayList<String> venueIds = new ArrayList<String>();
      vt.GetAllVenueIds(venueIds);

      for(int i=0; i < venueIds.size(); i++)
      {
        ArrayList<String> mapList = new ArrayList<String>();
        vt.GetMapIdsForVenueIdByTable(venueIds.get(i), mapList, null);
        ArrayList<String> unusedMaps = new ArrayList<String>();
        mf.GetMapIdsWithSessions(mapList, unusedMaps);
        // A venue with one map behaves like that map: mNumMaps is 1 and its map id is kept in
        // mMapId and mFieldValue. Its active state is looked up by name, as stored in locdisplay.
        if(unusedMaps.size() == 1){
          String name = vt.GetVenueNameFromId(venueIds.get(i));
          LocFilterItem filter = new LocFilterItem("loc", name , FilterItem.Type.META,
            LocFilterItem.LocMapType.mt_venue, locFilterIsActive(name));
          filter.mId = venueIds.get(i);
          filter.mNumMaps = 1;
          filter.mMapId = unusedMaps.get(0);
          filter.mFieldValue = unusedMaps.get(0);
          filters.get(0).add(filter);
        }
      }

      // now have banners with maps under them
      for(int m=0; m < venueIds.size(); m++) {
        ArrayList<String> mapList = new ArrayList<String>();
        vt.GetMapIdsForVenueIdByTable(venueIds.get(m), mapList, null);
        ArrayList<String> venueMapIds = new ArrayList<String>();
        mf.GetMapIdsWithSessions(mapList, venueMapIds);
        // Venues with several maps become a header entry followed by one mt_venue_map entry per
        // map.
        if (venueMapIds.size() > 1) {
          String venueName = vt.GetVenueNameFromId(venueIds.get(m));
          LocFilterItem filter = new LocFilterItem("loc", venueName, FilterItem.Type.META,
            LocFilterItem.LocMapType.mt_venue, locFilterIsActive(venueName));
          filter.mId = venueIds.get(m);

          filter.SetMaps(venueMapIds);
          filters.get(0).add(filter);
          for (int n = 0; n < venueMapIds.size(); n++) {
            String mapName = mf.GetMapNameFromMapId(venueMapIds.get(n));
            filter = new LocFilterItem("loc", mapName, FilterItem.Type.META,
              LocFilterItem.LocMapType.mt_venue_map, locFilterIsActive(venueMapIds.get(n)));
            filter.SetId(venueMapIds.get(n));
            filters.get(0).add(filter);
          }
        }
      }

      mMetaFilterItems.put(fieldName, filters);
    } else {
      super.setupMetaFilters(item);
    }
  }
    
  /**
   * Now is offered only when today's date is one of the table's days.
   */
  private boolean canDisplayNow()
  {
    String dateStr = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
    return( ((AgendaTable)getTable(0)).GetDays().contains(dateStr) ? true : false);
  }
    
  private boolean canDisplayFuture(){
      String nowStr = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
      ArrayList<String> dates = ((AgendaTable)getTable(0)).GetDays();
      // Future is offered when today compares earlier, by CompareDate2, than the last entry
      // returned by GetDays.
      return (dates.size() > 0 && EPUtility.CompareDate2(nowStr, dates.get(dates.size()-1)) < 0) ? true : false; 
  }
    
  private boolean canDisplayOnDemand(){
    return( ((AgendaTable)getTable(0)).GetNumOnDemandSessions() > 0 ? true : false);
  }
  
  /**
   * Now, future and on-demand are mutually exclusive. For each one, the stored state is read only
   * when settings persist, the item is disabled if its data is not available, and activating it
   * switches the other two off.
   */
  protected void processPrimaryFilters(FilterItem fi) {
    if(fi.mId.equals("now")) {
      if(canDisplayNow()) {
        if(bStoreSettings) {
          UserProfileItem item = App.data().getUserProfile().GetItem("agenda", "filter", "now");
          if(item != null && item.GetVal().equals("true")) {
            setNowActive(true);
          } else {
            setNowActive(false);
          }
        }
      } else {
        fi.disable();
      }

      // Whenever the item is active, now ends up on and future and on-demand are switched off.
      if(fi.mActive) {
        String today = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
        ArrayList<String> dates = getDateArray();
        if(!dates.contains(today)) setNowActive(false);
          setNowActive(true);
          setFutureActive(false);
          setOnDemandActive(false);
      } else {
        setNowActive(false);
      }
    } else if(fi.mId.equals("future")) {
      if(canDisplayFuture()) {
        if(bStoreSettings) {
          UserProfileItem item = App.data().getUserProfile().GetItem("agenda", "filter", "future");
          if(item != null && item.GetVal().equals("true")) {
            setFutureActive(true);
          } else {
            setFutureActive(false);
          }
        }
      } else {
        fi.disable();
      }

      if(fi.mActive) {
        setNowActive(false);
        setFutureActive(true);
        setOnDemandActive(false);
      } else {
        setFutureActive(false);
      }    
    } else if(fi.mId.equals("ondemand")) {
      if(canDisplayOnDemand()) {
        if(bStoreSettings) {
          UserProfileItem item = App.data().getUserProfile().GetItem("agenda", "filter", "ondemand");
          if (item != null && item.GetVal().equals("true")) {
            setOnDemandActive(true);
          } else {
            setOnDemandActive(false);
          }
        }
      } else {
        fi.disable();
      }

      if(fi.mActive) {
        setNowActive(false);
        setFutureActive(false);
        setOnDemandActive(true);
      } else {
        setOnDemandActive(false);
      }
    } else {
      super.processPrimaryFilters(fi);
    }
  }

  /**
   * The now mode is cleared before adding, so it holds exactly one timestamp, the current time at
   * conference location. The profile entry is written with store permission or removed when
   * settings persist.
   */
  protected void setNowActive(boolean bActive) {
    AgendaSelectorSet as = getSelectorSet();
    if(bActive) {
      as.clearExtendedMode("now");
      as.addExtendedMode("now", EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS));
      if(bStoreSettings) {
        App.data().getUserProfile().AddWithPerm("priv", getTable(0).getTableName(), "filter", "now", "0", "store", "true");
      }
    } else {
      as.clearExtendedMode("now");
      as.removeExtendedMode("now", null);
      if(bStoreSettings) {
        App.data().getUserProfile().Remove(getTable(0).getTableName(), "filter", "now");
      }
    }
  }

  protected void setFutureActive(boolean bActive) {
    AgendaSelectorSet as = getSelectorSet();
    if(bActive) {
      as.clearExtendedMode("future");
      as.addExtendedMode("future", EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS));
      if(bStoreSettings) {
        App.data().getUserProfile().AddWithPerm("priv", getTable(0).getTableName(), "filter", "future", "0", "store", "true");
      }
    } else {
      as.clearExtendedMode("future");
      as.removeExtendedMode("future", null);
      if(bStoreSettings) {
        App.data().getUserProfile().Remove(getTable(0).getTableName(), "filter", "future");
      }
    }
  }

  protected void setOnDemandActive(boolean bActive) {
    AgendaSelectorSet as = getSelectorSet();
    if(bActive) {
      // On-demand is added with an empty value and, unlike now and future, without clearing first.
      as.addExtendedMode("ondemand", "");
      if(bStoreSettings) {
        App.data().getUserProfile().AddWithPerm("priv", getTable(0).getTableName(), "filter", "ondemand", "0", "store", "true");
      }
    } else {
      as.clearExtendedMode("ondemand");
      as.removeExtendedMode("ondemand", null);
      if(bStoreSettings) {
        App.data().getUserProfile().Remove(getTable(0).getTableName(), "filter", "ondemand");
      }
    }
  }
  
  /**
   * True when either a day or a time-of-day (mae) extended mode is present; removeSelector uses it
   * to decide whether the day secondary filter is still on.
   */
  protected boolean DayTimeActive() {
    ArrayList<String> exModes = getSelectorSet().getExtendedModes();
    for(int i=0; i < exModes.size(); i++) {
      if(exModes.get(i).equals("day")) {
        return true;
      } else if(exModes.get(i).equals("mae")) {
        return true;
      }
    }
    
    return false;
 }

  /**
   * For time items the value is the time range and the key is mae; for day items the value is the
   * item's id, a date. Both turn on the "day" secondary filter. The state stored afterwards is the
   * full extended mode value read back from the selector set.
   */
  protected void addSelectorDayTime(AgendaSelectorSet as, String id, FilterItem fi) {
        String itemId = fi.mId;
        String key;
        if(itemId.equals("mae")) {
          itemId = ((TimeFilterItem) fi).mTimeValue;
          key = "mae";
        } else if(itemId.equals("day")) {
          itemId = ((TimeFilterItem) fi).mId;
          key = "day";
        } else {
          key = id;
        }

        String mTimeVal;
        // The current value comes from the selector set when settings are not stored, and from the
        // profile otherwise; an absent profile item counts as "".
        if(!bStoreSettings) {
          mTimeVal = as.GetValue(key);
        } else {
          UserProfileItem item = App.data().getUserProfile().GetItem(getTable(0).getTableName(), "filter", key);
          if(item !=null) {
            mTimeVal = item.GetVal();
          } else {
            mTimeVal = "";
          }
        }

        fi.mActive = true;
        ArrayList<String> vals = new ArrayList<String>(Arrays.asList(mTimeVal.split(";")));
        vals.remove("");
        if(!vals.contains(itemId)) vals.add(itemId);

        as.addExtendedMode(key, itemId);
        if(bStoreSettings) storeSecondaryFilterState(getTable(0).getTableName(), "filter", key, as.getExtendedMode(key));

        setSecondaryFilter("day", true);
  }

  protected void addSelectorLoc(AgendaSelectorSet as, String id, FilterItem fi) {
    fi.mActive = true;
    LocFilterItem lfi = (LocFilterItem)fi;
    // Activating a venue header with several maps also activates each following entry up to the
    // next venue entry. Example: [V, m1, m2, W] with V chosen marks m1 and m2 active.
    if(lfi.mLocType == LocFilterItem.LocMapType.mt_venue && lfi.mNumMaps > 1) {
      List<List<FilterItem>> filters = mMetaFilterItems.get("loc");
      ArrayList<FilterItem> logItems = (ArrayList<FilterItem>) filters.get(0);
      int lfiStart = 0;
      for(int i=0; i < logItems.size(); i++) {
       FilterItem altfi = logItems.get(i);
        // The header is found by title, and the first entry with that title wins.
        if(altfi.mTitle.equals(fi.mTitle)) {
          lfiStart = i+1;
          break;
        }
      }

      for(int i=lfiStart; i < logItems.size(); i++) {
        LocFilterItem altfi = (LocFilterItem)logItems.get(i);
        if(altfi.mLocType == LocFilterItem.LocMapType.mt_venue) {
          break;
        }

        altfi.mActive = true;
      }
    }

    UpdateLocSelectors(as);
  }

  protected void addSelector(String id, FilterItem item) {
        String itemId = item.mId;
        // Day, time and location choices are handled here; everything else goes to the inherited
        // code. Choosing a day or time switches the now filter off.
        if(id.equals("day") || itemId.equals("mae") || itemId.equals("loc")) {
            AgendaSelectorSet as = getSelectorSet();

            if(itemId.equals("mae")) {
              addSelectorDayTime(as, id, item);
              setNowActive(false);
            } else if (id.equals("day")) {
              addSelectorDayTime(as, id, item);
              setNowActive(false);
            } else if (id.equals("loc")) {
              addSelectorLoc(as, id, item);
            }
        } else {
          super.addSelector(id, item);
        }
  }

  protected void removeSelector(String id, FilterItem item) {
      String itemId = item.mId;

    // Removing a day or time removes that value from the selector set but drops the whole stored
    // profile key. The day secondary filter stays on while any day or mae mode remains.
    if (id.equals("day") || itemId.equals("mae")) {
      AgendaSelectorSet as = getSelectorSet();

      if (itemId.equals("mae")) {
        as.removeExtendedMode("mae", ((TimeFilterItem) item).mTimeValue);
        if (bStoreSettings) {
          App.data().getUserProfile().Remove(getTable(0).getTableName(), "filter", "mae");
        }
      } else if (id.equals("day")) {
        as.removeExtendedMode("day", ((TimeFilterItem) item).mId);
        if (bStoreSettings) {
          App.data().getUserProfile().Remove(getTable(0).getTableName(), "filter", "day");
        }
      }

      if (!DayTimeActive()) {
        setSecondaryFilter("day", false);
      }
    } else if(id.equals("loc")) {
        AgendaSelectorSet as = getSelectorSet();
        item.mActive = false;
        LocFilterItem lfi = (LocFilterItem)item;

        // Removing a venue header deactivates its maps, stopping at the next venue entry.
        if(lfi.mLocType == LocFilterItem.LocMapType.mt_venue && lfi.mNumMaps > 1) {
            List<List<FilterItem>> filters = mMetaFilterItems.get("loc");
            ArrayList<FilterItem> logItems = (ArrayList<FilterItem>) filters.get(0);
            int lfiStart = 0;
            for(int i=0; i < logItems.size(); i++) {
                FilterItem altfi = logItems.get(i);
                if(altfi.mTitle.equals(item.mTitle)) {
                    lfiStart = i+1;
                    break;
                }
            }

            for(int i=lfiStart; i < logItems.size(); i++) {
                LocFilterItem altfi = (LocFilterItem)logItems.get(i);
                if(altfi.mLocType == LocFilterItem.LocMapType.mt_venue) {
                    break;
                }

                altfi.mActive = false;
            }
        } else if(lfi.mLocType == LocFilterItem.LocMapType.mt_venue_map) {
            List<List<FilterItem>> filters = mMetaFilterItems.get("loc");
            ArrayList<FilterItem> logItems = (ArrayList<FilterItem>) filters.get(0);
            int lfiStart = 0;
            for(int i=0; i < logItems.size(); i++) {
                FilterItem altfi = logItems.get(i);
                if(altfi.mTitle.equals(item.mTitle)) {
                    // If no title matches, lfiStart stays 0 and only entry 0 is checked.
                    lfiStart = i-1;
                    break;
                }
            }

            for(int i=lfiStart; i >= 0; i--) {
              LocFilterItem altfi = (LocFilterItem)logItems.get(i);
              if(altfi.mLocType == LocFilterItem.LocMapType.mt_venue) {
                altfi.mActive = false;
                break;
              }
            }
        }

        UpdateLocSelectors(as);
    } else {
        super.removeSelector(id, item);
    }
  }

  /**
   * Walks back from the given index to the nearest venue entry and reports whether it is active;
   * with no venue entry before it, the result is false.
   */
  protected boolean MapVenueSelected(int item){

    List<List<FilterItem>> filters = mMetaFilterItems.get("loc");
    ArrayList<FilterItem> logItems = (ArrayList<FilterItem>) filters.get(0);
    for(int i=item; i >= 0; i--){
      LocFilterItem fi = (LocFilterItem)logItems.get(i);
      if(fi.mLocType == LocFilterItem.LocMapType.mt_venue){
        return fi.mActive;
      }
    }
    return false;
  }

  /**
   * Rebuilds the loc mode from scratch out of the active entries. Example: header V with maps m1
   * and m2 all active gives ids "m1;m2" and display "V"; with only m1 active the ids are "m1" and
   * the display is m1's own title.
   */
  protected void UpdateLocSelectors(AgendaSelectorSet as)
  {
    List<List<FilterItem>> filters = mMetaFilterItems.get("loc");

    // gather all the active items
    ArrayList<FilterItem> logItems = (ArrayList<FilterItem>) filters.get(0);

    String locIds = "";
    String locDisplays = "";

    for(int i=0; i < logItems.size(); i++)
    {
      if(logItems.get(i).mId.equals("loc")){
        LocFilterItem lfi =(LocFilterItem)logItems.get(i);

        if(lfi.mActive) {
          if(lfi.mLocType == LocFilterItem.LocMapType.mt_venue)
          {
            if(locDisplays.length() > 0){
              locDisplays += ",";
            }
            locDisplays += lfi.mTitle;
            // A single-map venue contributes its map id; a multi-map header contributes only its
            // name, because its maps add their own ids.
            if(lfi.mNumMaps == 1){
            if(locIds.length() > 0){
              locIds += ";";
            }
            locIds += lfi.mMapId;
          }
          } else if(lfi.mLocType == LocFilterItem.LocMapType.mt_venue_map){
            if(locIds.length() > 0){
              locIds += ";";
            }
            locIds +=  lfi.mId;
            // if the venue isn't displayed in locDisplays then need to set it
            if(!MapVenueSelected(i)) {
              if(locDisplays.length() > 0){
                locDisplays += ",";
              }
              locDisplays += lfi.mTitle;
            }
          } else if(lfi.mLocType == LocFilterItem.LocMapType.mt_map){
            if(locDisplays.length() > 0){
              locDisplays += ",";
            }
            if(locIds.length() > 0){
              locIds += ";";
            }
            locDisplays += lfi.mTitle;
            locIds += lfi.mId;
          }
        }
      }
    }

    // Clearing first means the added value replaces the old one rather than adding to it. With no
    // ids, the loc filter is switched off and its stored keys are removed.
    as.clearExtendedMode("loc");
    if(locIds.length() == 0) {
      setSecondaryFilter("loc", false);
      as.SetLocDisplayValue("");
      if(bStoreSettings) {
        App.data().getUserProfile().Remove(getTable(0).getTableName(), "filter", "loc");
        App.data().getUserProfile().Remove(getTable(0).getTableName(), "filter", "locdisplay");
      }
      
    } else {
      setSecondaryFilter("loc", true);
      as.addExtendedMode("loc", locIds);
      as.SetLocDisplayValue(locDisplays);
      if(bStoreSettings) {
        storeSecondaryFilterState(getTable(0).getTableName(), "filter", "loc", locIds);
        storeSecondaryFilterState(getTable(0).getTableName(), "filter", "locdisplay", locDisplays);
      }
    }
  }

  /**
   * Emptying slot 0 lets the next setupPreFilters run its full reset, and getSelectorSet will
   * create a new empty set.
   */
  public void nullifyOverrideSelectorSet() {
      if(mOverrideSelectorSet == null) return;
      if(mOverrideSelectorSet[0] != null){
        mOverrideSelectorSet[0] = null;
      }
    }

  @Override
  public String getTableName(int index) {
    return "agenda";
  }
}
