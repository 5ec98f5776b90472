/*
 * Adds table-aware filtering to the generic popover. The static helpers build the filter name, id,
 * with and state lists from defines, the user profile and table selectors. The instance methods
 * keep the view's state list, the table's where-in id restriction and the profile's "filter"
 * entries in step. Primary filters are the first mNumPrimaryFilters entries and restrict the table
 * by ids taken from the user profile. Entries after them come from the table's filter URN and work
 * through selectors. ButtonPress handles taps: a primary name clears the other primaries before
 * applying its own ids, and any other name launches a selector URN.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

// The PopoverView subclass includes elements specific to the platform (DataModel, table,  primary filters concept, etc).
public class EPPopoverView extends PopoverView
{
    /**
     * Log tag used when a filter URN does not split into triples.
     */
    private static final String TAG = "EPPopoverView";
    protected String tableName; // table name that PopoverView is attached to
    protected boolean bStoreSettings = true; // When false, filter selections are not stored in the UserProfile
    /**
     * Gates NoMatchingItemsDialog; with the default true, every ProcessIdList call that finds no
     * ids shows the dialog.
     */
    boolean bEnableDialog = true;

    /**
     * Lets ButtonPress turn "newmsg" off instead of applying an empty id list. It is reset to
     * false the first time it takes effect, so it works once per setNewMsgAutoUnfilter(true).
     */
    private boolean bAllowNewMsgAutoUnfilter = false;

    public EPPopoverView(Context context, ArrayList<String> nameList, ArrayList<String> idList, ArrayList<String> withList,
        ArrayList<Boolean> stateList, int numPrimaryFilters, int popoverviewPrimaryFilter, int getViewNumPrimaryFilters,
        String tableName, PopoverViewHandler handler)
    {
        super(context, nameList, idList, withList, stateList, EPLocal.getString(164), numPrimaryFilters, popoverviewPrimaryFilter, getViewNumPrimaryFilters, handler);
        // Instance methods re-resolve the table by this name through App.data() each time instead
        // of caching it.
        this.tableName = tableName;
    }

    //***************************************************************************************
    public void SetStoreSettings(boolean bStoreSettings) {
        // With false, SetState and both clear methods leave the profile untouched, and
        // UpdateFilterState derives non-primary states from table selectors.
        this.bStoreSettings = bStoreSettings;
    }

    //***************************************************************************************
    // Enable or disable dialogs informing when no matching items are found.
    public void EnableDialog(boolean bEnableDialog) {
        this.bEnableDialog = bEnableDialog;
    }

    //***************************************************************************************
    // Look up the filter urn define for the given table
    public static boolean FILTER_URN(String tableName, String[] outUrn)
    {
        // "agenda" maps to the SESSION prefix and other tables use their upper-cased name, e.g.
        // "exhibitor" gives "EP_EXHIBITOR_FILTER_URN".
        String defineStr = tableName.equals("agenda") ? "EP_SESSION" : "EP_" + tableName.toUpperCase();
        defineStr += "_FILTER_URN";
        String urn = App.data().getDefine(defineStr);

        // A missing or empty define counts as absent. outUrn[0] is written on both paths, so
        // outUrn must have at least one slot.
        if(urn != null && !urn.equals(""))
        {
            outUrn[0] = urn;
            return true;
        }

        outUrn[0] = "";
        return false;
    }

    //***************************************************************************************
    // Return whether filtering is enabled for the given table, based on its define
    public static boolean FILTERING_ENABLED(String tableName)
    {
        // e.g. "agenda" gives "EP_ENABLE_SESSION_FILTERING" and "speaker" gives
        // "EP_ENABLE_SPEAKER_FILTERING".
        String defineStr = tableName.equals("agenda") ? "EP_ENABLE_SESSION" : "EP_ENABLE_" + tableName.toUpperCase();

        defineStr += "_FILTERING";
        String s = App.data().getDefine(defineStr);

        // Only the exact text "true" enables filtering; "TRUE" or "1" do not.
        return(s != null && s.equals("true")) ? true : false;
    }

    //***************************************************************************************
    // Fill platform specific list of filters (for each tableName) for popover to display
    public static void FillFilters(String tableName, ArrayList<String> nameList, ArrayList<String> idList,
            ArrayList<String> withList, ArrayList<Boolean> stateList)
    {
        // Defaults: append the URN-defined filters and read states from the user profile.
        EPPopoverView.FillFilters(tableName, nameList, idList, withList, stateList,
                true /*fillF*/, true /*usePriv*/);
    }

    /**
     * On entry nameList holds the primary names. One state is appended per name, so stateList
     * should start empty for the indices to line up. When fillF is set, URN filters are appended
     * to all four lists.
     */
    public static void FillFilters(String tableName, ArrayList<String> nameList, ArrayList<String> idList,
            ArrayList<String> withList, ArrayList<Boolean> stateList, boolean fillF, boolean usePriv)
    {
        int i;
        int r;
        EPTable table = App.data().getTable(tableName);

        for(i = 0; i < nameList.size(); i++)
        {
            // Determine if filters are active from UserProfile
            r = 0;

            // usePriv reads state from the profile's "filter" entries; otherwise a filter is on
            // when the table has a non-empty selector value for it.
            if(usePriv)
            {
                if(App.data().getUserProfile().ItemExists(tableName, "filter", nameList.get(i)))
                    r = 1;
            }
            else
            {
                String s = table != null ? table.GetSelectorValue(nameList.get(i)) : null;
                if(s != null && !s.equals(""))
                    r = 1;
            }
            stateList.add(r == 1 ? true : false);
        }

        // Apply the active like/note/schedule filter to the table
        for(i = 0; i < nameList.size(); i++)
        {
            // The first active like/note/schedule filter with ids restricts the table and ends the
            // loop. One with no ids clears the where-in and the loop goes on to the next.
            if (stateList.get(i))
            {
                String item = nameList.get(i);
                if (item.equals("like") || item.equals("note") || item.equals("schedule"))
                {
                    ArrayList<String> ldata = new ArrayList<>();
                    App.data().getUserProfile().GetFieldArrayFromType(tableName, nameList.get(i), ldata);

                    if (table != null) {
                        if (ldata.size() != 0) {
                            table.setWhereIn(ldata);
                            break;
                        }
                        table.clearWhereIn();
                    }
                }
            }
        }

        {
            if (FILTERING_ENABLED(tableName) && fillF)
            {
                String urn_str[] = new String[1];
                ArrayList<String> fData = new ArrayList<>();

                if (FILTER_URN(tableName, urn_str))
                {
                    EPUtility.ParseURN(urn_str[0], "selections", tableName, fData);
                    // The URN parse yields flat triples: id at i, name at i+1, and a third value
                    // not used here. For example, 6 values add two filters, while 5 values log an
                    // error and add none.
                    if (fData.size() % 3 == 0 && fData.size() > 0)
                    {
                        for (i = 0; i < fData.size(); i += 3)
                        {
                            nameList.add(fData.get(i + 1)); /* name */
                            idList.add(fData.get(i)); /* How field works with other fields in this filter */
                            // The "menu_filter" tag sets these apart from the primary entries,
                            // whose with values the caller supplies.
                            withList.add("menu_filter");
                            /* Determine if filters are active from UserProfile */
                            stateList.add(App.data().getUserProfile().ItemExists(tableName, "filter", fData.get(i + 1)));
                        }
                    } else
                        LogUtil.e(TAG, "Invalid URN, incorrect number of values should be mulitple of 3");
                }
            }
        }
    }

    // ****************************************************************************** //
    public boolean GetActivePrimaryFilter(String[] str)
    {
        // Writes the name of the first active primary filter into str[0]. str is left untouched
        // when none is active, so callers must check the return value.
        boolean fnd = false;
        int i;

        // Bounded by both the list size and mNumPrimaryFilters, so a short name list cannot
        // overrun.
        for(i = 0; i<mNameList.size() && i<mNumPrimaryFilters; i++)
        {
            if(mStateList.get(i))
            {
                fnd = true;
                str[0] = mNameList.get(i);
                break;
            }
        }
        return fnd;
    }
    // ****************************************************************************** //
    public boolean PrimaryFilterActive()
    {
        boolean fnd = false;
        int i;

        for(i = 0; i<mNameList.size() && i<mNumPrimaryFilters; i++)
        {
            if(mStateList.get(i))
            {
                fnd = true;
                break;
            }
        }
        return fnd;
    }
    // ****************************************************************************** //
    public boolean FilterActive()
    {
        int i;

        // Unlike PrimaryFilterActive, this scans URN filters too.
        for(i = 0; i<mNameList.size(); i++)
        {
            if(mStateList.get(i))
            {
                return true;
            }
        }
        return false;
    }
    // ****************************************************************************** //
    public String GetCurrentFilterString(String sFilter)
    {
        // Appends a label for each active filter to sFilter. The six primary names get fixed
        // localized text, and any other name gets its selector values through
        // GetCurrentTableFilterString. bAppended records whether a ", " separator is due.
        int i;
        boolean bAppended = false;
        String sName = "";

        for(i = 0; i < mNameList.size(); i++)
        {
            boolean cont = true;
            sName = mNameList.get(i);

            if (mStateList.get(i))
            {
                if (sName.equals("like")) {
                    if (mStateList.get(i)) {
                        sFilter += EPLocal.getString(556);
                        cont = false;
                    } else
                        cont = false;
                } else if (sName.equals("note")) {
                    if (mStateList.get(i)) {
                        if (bAppended)
                            sFilter += ", ";
                        sFilter += EPLocal.getString(145);
                        cont = false;
                    } else
                        cont = false;
                } else if (sName.equals("schedule")) {
                    if (mStateList.get(i)) {
                        if (bAppended)
                            sFilter += ", ";
                        sFilter += EPLocal.getString(98);
                        cont = false;
                    } else
                        cont = false;
                } else if (sName.equals("credit")) {
                    if (mStateList.get(i)) {
                        if (bAppended)
                            sFilter += ", ";
                        // The credit label joins a localized word with the
                        // EP_CREDIT_TRACKING_CAPTION define.
                        sFilter += EPLocal.getString(312) + " " + App.data().getDefine("EP_CREDIT_TRACKING_CAPTION");
                        cont = false;
                    } else
                        cont = false;
                } else if (sName.equals("msg")) {
                    if (mStateList.get(i)) {
                        if (bAppended)
                            sFilter += ", ";
                        sFilter += EPLocal.getString(292);
                        cont = false;
                    } else
                        cont = false;
                } else if (sName.equals("newmsg")) {
                    if (mStateList.get(i)) {
                        if (bAppended)
                            sFilter += ", ";
                        sFilter += EPLocal.getString(293);
                        cont = false;
                    } else
                        cont = false;
                }

                // cont stays true only for names outside the six handled above.
                if (cont)
                {
                    String[] sf = {sFilter};
                    bAppended = GetCurrentTableFilterString(sf, i, bAppended);
                    sFilter = sf[0];
                }
                else
                    bAppended = true;
            }
        }

        // Keeps the label short. For example, a 50-character string becomes its first 42
        // characters plus " ...", 46 in all.
        if (sFilter.length() > 42)
            sFilter = sFilter.substring(0, 42) + " ...";

        return sFilter;
    }

    public String GetCurrentMetafilterString() {
        // A one-slot array lets GetCurrentTableFilterString append in place.
        String str[] = new String[1];
        str[0] = "";
        // Covers only the non-primary entries and reads their selector values whatever their
        // state. Unlike GetCurrentFilterString, it does no truncation.
        for (int i = mNumPrimaryFilters; i < mNameList.size(); i++)
            GetCurrentTableFilterString(str, i, false);
        return str[0];
    }

    /**
     * sFilter[0] is read and extended in place, and the updated separator flag is returned. The
     * agenda table supplies two parallel lists, day values and display labels, that share indices.
     */
    boolean GetCurrentTableFilterString(String sFilter[], int i, boolean bAppended) {
        EPTable table = App.data().getTable(tableName);
        AgendaTable aTable = (AgendaTable)App.data().getTable("agenda");
        if(table == null)
            return bAppended;
        ArrayList<String> displayList = new ArrayList<>();
        aTable.getAgendaDayDisplayList(displayList);
        String name = mNameList.get(i);
        String[] sValue = null;

        String str = table.GetSelectorValue(name);
        if (str != null) {
            // Selector values are ";"-separated, so "a;b" gives two entries.
            sValue = str.split(";");
        }

        // For the date filter, each "start" selector value is matched against the agenda day
        // values, and the display label at the same index is appended.
        if (name.equals("date")) {
            ArrayList<String> dateList = new ArrayList<>();
            aTable.getAgendaDayValueList(dateList);
            String startStr = table.GetSelectorValue("start");
            if (startStr != null) {
                String[] startValues = startStr.split(";");
                for (int k = 0; k < startValues.length; k++) {
                    // A separator comes before every value except the first one, unless text was
                    // already appended.
                    if (k != 0 || bAppended)
                        sFilter[0] += ", ";
                    for (int n = 0; n < dateList.size(); n++) {
                        if (dateList.get(n).equals(startValues[k])) {
                            sFilter[0] += displayList.get(n);
                            bAppended = true;
                        }
                    }
                }
            }
        }

        if (sValue == null)
            return bAppended;

        for (int k = 0; k < sValue.length; k++) {
            if (k != 0 || bAppended)
                sFilter[0] += ", ";
            // Date values are reformatted as weekday plus short date, and other values are
            // appended as stored.
            if (name.equals("date"))
                sFilter[0] += EPUtility.ConvertDateToDayOfWeekPlusShortDate(sValue[k]);
            else
                sFilter[0] += sValue[k];
            bAppended = true;
        }
        return bAppended;
    }

    /* ****************************************************************************** */
    /* ****************************************************************************** */
    public boolean UpdateFilterState()
    {
        // Re-syncs the state list, then reapplies the id restriction of each active primary filter
        // to the table. Returns whether any filter, primary or not, is active.
        int i;
        boolean bFiltersActive = false;
        EPTable table = App.data().getTable(tableName);

        for(i = 0; i<mNameList.size(); i++)
        {
            // When settings are stored, the profile's "filter" entries decide every state.
            // Otherwise only non-primary states are recomputed and primary states keep their
            // current values.
            if(bStoreSettings)
            {
                // Determine if filters are active from UserProfile
                if(App.data().getUserProfile().ItemExists(tableName, "filter", mNameList.get(i)))
                    SetStateByIndex(i, true);
                else
                    SetStateByIndex(i, false);
            }
            else
            {
                // A non-primary filter is active when the table has a selector value for it
                if(!IsPrimaryFilter(mNameList.get(i)))
                {
                    String s = table != null ? table.GetSelectorValue(mNameList.get(i)) : null;
                    if(s == null || s.equals(""))
                        SetStateByIndex(i, false);
                    else
                        SetStateByIndex(i, true);
                }
            }

            if(mStateList.get(i))
            {
                // ids from UserProfile must be combined with table
                if(IsPrimaryFilter(mNameList.get(i)))
                {
                    ArrayList<String> ldata = new ArrayList<>();

                    /* Determine associated table */
                    String filterTable = tableName;
                    String tableID = mNameList.get(i);

                    // "msg" takes the distinct "from" values of the message profile entries.
                    // "newmsg" narrows them with the "nfrom" perm argument. Other primaries read
                    // ids of their own type from this table.
                    if(mNameList.get(i).equals("msg"))
                    {
                        filterTable = "message";
                        App.data().getUserProfile().GetDistinctFieldArrayFromType(filterTable, "from", ldata);
                    }
                    else if(mNameList.get(i).equals("newmsg"))
                    {
                        filterTable = "message";
                        App.data().getUserProfile().GetDistinctFieldArrayFromTypeAndPerm(filterTable, "from", "nfrom", ldata);
                    }
                    else
                        App.data().getUserProfile().GetFieldArrayFromType(filterTable, tableID, ldata);

                    // With ids, the table gets a where-in restriction. With none, the where-in is
                    // cleared, the filter is turned off and the no-match dialog may show.
                    ProcessIdList(ldata, table, "filter", tableID);
                }

                bFiltersActive = true;
            }
        }
        return bFiltersActive;
    }
    /* ****************************************************************************** */
    public boolean IsPrimaryFilter(String idName)
    {
        boolean fnd = false;
        int i;

        // True if any entry with this name sits below index mNumPrimaryFilters, even when the name
        // also appears later.
        for( i = 0; i<mNameList.size(); i++)
        {
            if(mNameList.get(i).equals(idName) && i<mNumPrimaryFilters)
            {
                fnd = true;
                break;
            }
        }
        return fnd;
    }
    /* ****************************************************************************** */
    /* ****************************************************************************** */
    /* ****************************************************************************** */
    public void NoMatchingItemsDialog(Context context) {
        if (bEnableDialog) {
            // The dialog cannot be cancelled by back or an outside tap. The button has a null
            // listener, so pressing it just dismisses the dialog.
            AlertDialog.Builder dialog = new AlertDialog.Builder(context, App.data().GetDialogTheme());
            String msg = EPLocal.getString(236);
            dialog.setMessage(msg).setCancelable(false).setTitle(EPLocal.getString(235))
                    .setPositiveButton(EPLocal.getString(82), null);

            dialog.create().show();
        }
    }

    // Stores the filter state in the UserProfile when enabled, then updates the view state
    void SetState(String subtype, String nameStr, boolean state) {
        // Only when settings are stored is a "priv" profile entry added for
        // tableName/subtype/nameStr, or removed when turning off.
        if (bStoreSettings) {
            if (state)
                App.data().getUserProfile().AddWithPerm("priv", tableName, subtype, nameStr, "0", "store", "true");
            else
                App.data().getUserProfile().Remove(tableName, subtype, nameStr);
        }
        // The two-argument overload updates only the view state, whether or not the profile was
        // written.
        SetState(nameStr, state);
    }

    // ****************************************************************************** */
    public boolean ClearPrimaryFilters()
    {
        // Returns true only when a stored profile entry was removed. Without stored settings the
        // primary states are reset, but selectors and the profile stay as they are.
        EPTable table = App.data().getTable(tableName);
        int i;
        Boolean no = false;
        boolean cleared =false;

        for(i = 0; i<mNameList.size() && i<mNumPrimaryFilters; i++)
        {
            if (bStoreSettings) {
                // Determine if filters are active from UserProfile
                if (table != null && App.data().getUserProfile().ItemExists(tableName, "filter", mNameList.get(i))) {
                    mStateList.set(i, no);
                    table.clearSelector(mNameList.get(i));
                    App.data().getUserProfile().Remove(tableName, "filter", mNameList.get(i));
                    cleared = true;
                }
            } else
                mStateList.set(i, no);
        }
        // The where-in restriction is dropped in both modes, so the table shows unrestricted rows.
        if(table != null)
            table.clearWhereIn();
        return cleared;
    }

    /* ****************************************************************************** */
    /* ****************************************************************************** */
    /* ****************************************************************************** */
    public boolean ProcessIdList(ArrayList<String> ids, EPTable table, String permName, String tableID)
    {
        // An empty id list returns false. When the table exists, it also clears the restriction,
        // turns the filter off and may show the dialog. A null table changes no state.
        if(ids.size() == 0)
        {
            if(table != null)
            {
                table.clearWhereIn();
                SetState(tableID, false);
                NoMatchingItemsDialog(mContext);
            }
            return false;
        }
        
        if(table != null)
        {
            table.setWhereIn(ids);
            // Uses the two-argument SetState, so this path writes nothing to the profile.
            SetState(tableID, true);
        }
        return true;
    }
    // ****************************************************************************** //
    // Retrieve platform specific (table-derived) list for filter application
    protected void GetFilteredList(String tableName, String field, ArrayList<String> list)
    {
        // Ids of the given field type from the user profile. Subclasses may override where ids
        // come from.
        App.data().getUserProfile().GetFieldArrayFromType(tableName, field, list);
    }
    protected void GetFilteredList(String tableName, String field, String perm, ArrayList<String> list)
    {
        // Distinct values of field, narrowed by perm.
        App.data().getUserProfile().GetDistinctFieldArrayFromTypeAndPerm(tableName, field, perm, list);
    }

    /* ****************************************************************************** */
    /* ****************************************************************************** */
    /* ****************************************************************************** */
    public boolean ButtonPress(Activity activity, String filter, boolean bSet) {
        // Returns true when the name was handled: a primary filter was applied or cleared, or a
        // URN filter's selector was launched.
        EPTable table = App.data().getTable(tableName);

        if (filter != null) {
            ArrayList<String> fData = new ArrayList<>();
            {
                if (filter.equals("like") || filter.equals("note") || filter.equals("schedule")) {
                    // Primary filters are exclusive, so all of them are cleared before one is set.
                    ClearPrimaryFilters();
                    if (bSet) {
                        GetFilteredList(tableName, filter, fData);
                        // The stored state follows ProcessIdList's result, so an empty id list is
                        // stored as off.
                        SetState("filter", filter, ProcessIdList(fData, table, "filter", filter));
                    } else {
                        table.clearWhereIn();
                        SetState("filter", filter, false);
                    }
                    return true;
                }

                if (filter.equals("msg")) {
                    ClearPrimaryFilters();
                    if (bSet) {
                        String filterTable = "message";
                        GetFilteredList(filterTable, "from", fData);
                        App.data().getUserProfile().GetDistinctFieldArrayFromType(filterTable, "from", fData);
                        SetState("filter", filter, ProcessIdList(fData, table, "filter", filter));
                    } else {
                        table.clearWhereIn();
                        SetState("filter", filter, false);
                    }
                    return true;
                }
                if (filter.equals("newmsg")) {
                    ClearPrimaryFilters();
                    if (bSet) {
                        GetFilteredList("message", "from", "nfrom", fData);
                        // If nothing matches and auto-unfilter is allowed, turn the filter off
                        if (bAllowNewMsgAutoUnfilter && fData.size() == 0) {
                            SetState("filter", filter, false);
                            // One-shot: later taps with no matches apply the empty list through
                            // ProcessIdList.
                            bAllowNewMsgAutoUnfilter = false;
                        } else
                            SetState("filter", filter, ProcessIdList(fData, table, "filter", filter));
                    } else {
                        table.clearWhereIn();
                        SetState("filter", filter, false);
                    }
                    return true;
                }

                if (filter.equals("credit")) {
                    ClearPrimaryFilters();
                    if (bSet) {
                        // Credit ids come from this table's profile entries narrowed by the
                        // "privt" perm.
                        GetFilteredList(tableName, "credit", "privt", fData);
                        SetState("filter", filter, ProcessIdList(fData, table, "filter", filter));
                    } else {
                        table.clearWhereIn();
                        SetState("filter", filter, false);
                    }
                    return true;
                }

                // Any other name is looked up among the URN triples by the name at i+1.
                ArrayList<String> urn_fields = new ArrayList<>();
                String u;
                String defineStr = tableName.equals("agenda") ? "EP_SESSION" : "EP_" + tableName.toUpperCase();
                defineStr += "_FILTER_URN";
                u = App.data().getDefine(defineStr);
                EPUtility.ParseURN(u, "selections", tableName, urn_fields);

                if (urn_fields.size() % 3 == 0) {
                    for (int i = 0; i < urn_fields.size(); i += 3) {
                        if (urn_fields.get(i + 1).equals(filter)) {
                            // Build the selector urn and launch it
                            String url_bld = "urn:norbera:all:selector:";
                            url_bld += tableName;
                            url_bld += ":";
                            url_bld += urn_fields.get(i);
                            url_bld += "|";
                            url_bld += urn_fields.get(i + 1);
                            url_bld += "|";
                            url_bld += urn_fields.get(i + 2);

                            NorbeRaLaunchFactory.LaunchURN(activity, url_bld);
                            return true;
                        }
                    }
                } else
                    LogUtil.e(TAG, "Invalid URN, incorrect number of values should be mulitple of 3");
            }
        }
        // Reached when filter is null or no URN triple carries that name.
        return false;
    }

    public void setNewMsgAutoUnfilter(boolean bAllowNewMsgAutoUnfilter)
    {
        this.bAllowNewMsgAutoUnfilter = bAllowNewMsgAutoUnfilter;
    }

    public boolean ClearAllFilters()
    {
        EPTable table = App.data().getTable(tableName);
        int i;
        boolean bCleared = false;

        // Covers every entry, primaries included: each selector is cleared and each state set to
        // false. Returns true only if a stored profile entry was removed.
        for(i = 0; i < mNameList.size(); i++)
        {
            if(table != null) {
                table.clearSelector(mNameList.get(i));
                // Date filter also uses start parameter
                if(mNameList.get(i).equals("date"))
                    table.clearSelector("start");

            }
            SetStateByIndex(i, false);

            if(bStoreSettings && App.data().getUserProfile().ItemExists(tableName, "filter", mNameList.get(i)))
            {
                App.data().getUserProfile().Remove(tableName, "filter", mNameList.get(i));
                bCleared = true;
            }
        }
        if(table != null)
            table.clearWhereIn();
        return bCleared;
    }
}
