/*
 * Base list screen that stacks a title header, a filter action bar, an optional search bar and an
 * expandable list, then adds a filter popover next to them. Subclasses supply sections, rows, the
 * table and which filter options appear by overriding hook methods that return empty defaults
 * here. The list adapter asks this activity for counts and views, and each view goes through
 * NeedsNewView, a Create step only when needed, then a Fill step. Popover and action bar filter
 * changes go through UpdateList, which refreshes the filter button, the adapter and group
 * expansion. Scroll position is saved with the instance state and reapplied at the end of
 * onResume.
 */
package com.norbera.common.Journal;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.EPPopoverView;
import com.norbera.common.NorbeRaDefinesActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.PopoverView;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.SettingsHelper;

import java.util.ArrayList;

public class NorbeRaListActivity extends NorbeRaDefinesActivity
      implements
      DefinesExpListView.DefinesExpListViewHandler,
      View.OnClickListener,
      PopoverView.PopoverViewHandler,
      DefinesActionBarView.DefinesActionBarViewHandler, DefinesSearchBarView.DefinesSearchBarViewHandler {
   protected String title = "";
   /**
    * Taken from the "url" extra; while it is empty the secondary filter option is shown.
    */
   protected String urn = "";
   protected DefinesEPPopoverView popover = null;
   protected DefinesActionBarView actionBar = null;
   protected DefinesExpListView expListView = null;
   protected ExpListAdapter expListViewAdapter = null;
   protected DefinesSearchBarView searchBar = null;
   
   private static final String LIST_STATE_KEY = "listState";
   private static final String LIST_POSITION_KEY = "listPosition";
   private static final String ITEM_POSITION_KEY = "itemPosition";
   /**
    * Stays null until onRestoreInstanceState or onSaveInstanceState sets it; while null, onResume
    * leaves the list scroll alone.
    */
   private Parcelable storeListState = null;
   private int storeListPosition = 0;
   /**
    * Pixel offset of the first visible child's top, passed to setSelectionFromTop; zero when the
    * list had no children.
    */
   private int storeItemPosition = 0;

   /**
    * Puts the header, action bar, optional search bar and list into a vertical linear view inside
    * a relative view, then adds the filter popover to the relative view after the linear view. The
    * popover is given the header's height, so the header must be built first.
    */
   @Override
   protected DefinesView SetHandler (DefinesView paramHandler) {
      DefinesRelativeView rv = null;
      DefinesLinearView lv = null;
      Context context = this.getBaseContext();
      rv = new DefinesRelativeView();
      lv = new DefinesLinearView(false);
      lv.SetHeightWrap(false);
      
      mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
      mDefinesTitleButtonHeaderView.SetTitle(title);
      lv.AddDefinesView(mDefinesTitleButtonHeaderView);
      
      actionBar = new DefinesActionBarView(this);
      lv.AddDefinesView(actionBar);
      
      // searchBar stays null unless one of the two search modes is on.
      if (ShowQuickSearch() || ShowFullSearch()) {
         searchBar = new DefinesSearchBarView(this, false);
         searchBar.SetBackgroundColor(App.data().defines().BANNER_COLOR);
         lv.AddDefinesView(searchBar);
      }
      
      expListView = new DefinesExpListView();
      expListView.SetHandler(this);
      
      View emptyView = EmptyView();
      if (emptyView != null) {
         expListView.SetEmptyView(emptyView);
      }
      
      lv.AddDefinesView(expListView);
      
      rv.AddDefinesView(lv, context);
      
      // Parallel lists: index i of keys, titles and icons describes one filter; checked starts
      // empty and goes to FillFilters with the others.
      ArrayList<String> keys = new ArrayList<String>();
      ArrayList<String> titles = new ArrayList<String>();
      ArrayList<String> icons = new ArrayList<String>();
      ArrayList<Boolean> checked = new ArrayList<Boolean>();
      
      /// @cond
      keys.add("like");
      titles.add(EPLocal.getString(556));
      icons.add("menu_star");
      
      keys.add("note");
      titles.add(EPLocal.getString(145));
      icons.add("menu_note");
      
      if ( ShowScheduleFilterOption() ) {
         keys.add("schedule");
         titles.add(EPLocal.getString(311));
         icons.add("menu_schedule");
      }
      
      if ( ShowEmailFilterOption() ) {
         keys.add("email");
         titles.add(EPLocal.getString(37));
         icons.add("menu_send");
      }
      
      if ( ShowCreditFilterOption() ) {
         // Shadows the title field; the label is a localized prefix plus the credit caption
         // define, each followed by a space.
         String title = EPLocal.getString(312) + " ";
         title += App.data().getDefine("EP_CREDIT_TRACKING_CAPTION") + " ";
         keys.add("credit");
         titles.add(title);
         icons.add("menu_credits");
      }
      
      // Everything added so far counts as a primary filter; for example with schedule and email
      // shown this is 4 (like, note, schedule, email). The date filter and anything FillFilters
      // appends come after.
      int numPrimaryKeys = keys.size();
      
      if ( ShowDateFilterOption() ) {
         keys.add("date");
         titles.add(EPLocal.getString(498));
         icons.add("menu_filter");
      }

      
      /// @endcond
      
      EPPopoverView.FillFilters(
            GetTableName(),
            keys,
            titles,
            icons,
            checked,
            ShowSecondaryFilterOption(),
            ShowSecondaryFilterOption());
      // keys.size() is read after FillFilters ran, so it is the total count including appended
      // filters.
      popover = new DefinesEPPopoverView(this, keys, titles, icons, checked, numPrimaryKeys, keys.size(), mDefinesTitleButtonHeaderView.GetHeight(), GetTableName(), ShowSecondaryFilterOption(), this);
      rv.AddDefinesView(popover, context);
      
      // Must follow the popover's creation, since SetFilterButton does nothing while popover is
      // null.
      SetFilterButton();
      
      
	   return rv;
	}
   
   protected boolean ShowSecondaryFilterOption () {
      // True only when no urn was given.
      return (urn.length() > 0) ? false : true;
   }

   /**
    * A missing title falls back to a localized default and a missing url to empty; with no extras
    * at all both keep their empty initial values.
    */
   @Override
   protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
      Bundle b = getIntent().getExtras();
      if (b != null) {
         title = b.getString("title");
         if (title == null)
            title = EPLocal.getString(107);
         
         urn = b.getString("url");
         if (urn == null)
            urn = "";
      }
      
      return true;
   }
   
   @Override
   protected boolean BuildActivityAfterViewsCreated() {
      return true;
   }

   /**
    * Only the filter and home tags are handled; any other tag is ignored.
    */
   @Override
   public void onClick(View view) {
      Object t = view.getTag();
      if (t.equals("results:filter")) {
         popover.GetPopover().Show();
         SettingsHelper.didYouKnow(this, "FilterClick", EPLocal.getString(207));
      }
      else if (t.equals("HomeButton")) {
         super.onClick(view);
      }
   }
   
   @Override
   protected boolean HasHandler() {
      return true;
   }
   
   protected View EmptyView () {
      return null;
   }
   
   /**
    * Created lazily once and reused, so onResume, UpdateList and the list share one adapter.
    */
   @Override
   public ExpListAdapter GetExpListViewAdapter () {
      if (expListViewAdapter == null)
         expListViewAdapter = new ExpListAdapter(this);
      
      return expListViewAdapter;
   }
   
   /**
    * Reuses the recycled view unless NeedsNewView asks for a new one, then fills it in every case,
    * so all per-group data belongs in the Fill step.
    */
   @Override
   public View DefinesExpListViewGroupItemView (View paramView, int groupPosition, boolean paramIsExpanded) {
      View view = null;
      if (NeedsNewView(groupPosition, 0, paramView))
         view = CreateGroupView(groupPosition, paramIsExpanded);
      else
         view = paramView;
      
      return FillGroupView(groupPosition, view, paramIsExpanded);
   }
   
   protected View CreateGroupView (int groupPosition, boolean paramIsExpanded) {
      return NorbeRaViewFactory.CreateGroupView(NorbeRaListActivity.this.getBaseContext());
   }
   
   protected View FillGroupView (int groupPosition, View paramView, boolean paramIsExpanded) {
      // The header text is the section title with its row count as a string, for example a section
      // holding 3 rows shows "3".
      return NorbeRaViewFactory.FillGroupView(NorbeRaListActivity.this.getBaseContext(), paramView, GetSectionTitle(groupPosition), String.valueOf(GetNumberOfRows(groupPosition)));
   }
   
   /**
    * Group views are checked with child position 0; by default a new view is made only when none
    * was recycled.
    */
   protected boolean NeedsNewView (int groupPosition, int childPosition, View paramView) {
      //  don't need to check groupPosition or childPosition but this way the two functions take the same arguments...
      return paramView == null;
   }
   
   @Override
   public View DefinesExpListViewItemView (View paramView, int groupPosition, int childPosition, boolean paramIsLastChild) {
      View view = null;
      if (NeedsNewView(groupPosition, childPosition, paramView))
         view = CreateRowView(groupPosition, childPosition);
      else
         view = paramView;
      
      return FillRowView(groupPosition, childPosition, view);
   }
   
   /**
    * A bare placeholder view; subclasses that show rows override this together with FillRowView.
    */
   protected View CreateRowView (int groupPosition, int childPosition) {
      return new View(this);
   }
   
   protected View FillRowView (int groupPosition, int childPosition, View paramView) {
      //  derived classes do something here!
      return paramView;
   }
 
   @Override
   public void DefinesExpListViewOnItemClick (View paramView, int groupPosition, int childPosition) {
      OnRowSelect(groupPosition, childPosition);
   }
   
   protected void OnRowSelect (int groupPosition, int childPosition) {  
      //  derived classes do something
   }

   @Override
   public void DefinesExpListViewOnItemLongClick (View view, int groupPosition, int childPosition) {
     OnRowLongPress(groupPosition, childPosition);
   }
   
   protected void OnRowLongPress (int groupPosition, int childPosition) {
	  //  derived classes do something
   }

   @Override
   public int NumDefinesExpListViewGroupItems() {
      return GetNumberOfSections();
   }
   
   /**
    * Returns the section count, not a row total; PopoverButtonPress treats zero here as an empty
    * result.
    */
   public int NumDefinesExpListViewItemsAllGroups () {
      return GetNumberOfSections();
   }
   
   @Override
   public int NumDefinesExpListViewItems (int groupPosition) {
      return GetNumberOfRows(groupPosition);
   }

   protected int GetNumberOfSections () {
      //  derived classes do something here!
      return 0;
   }
   
   protected String GetSectionTitle (int groupPosition) {
      //  derived classes do something here!
      return "";
   }
   
   protected int GetNumberOfRows (int groupPosition) {
      //  derived classes do something here!
      return 0;
   }
   
   /**
    * Order: filter button, primary filter state, adapter notify, then expanding every group so
    * refreshed groups are open. expListView must already exist when this runs.
    */
   protected void UpdateList () {
      SetFilterButton();
      if ( popover != null && popover.GetPopover() != null )
         popover.GetPopover().PrimaryFilterActive();
      GetExpListViewAdapter().notifyDataSetChanged();
      expListView.ExpandAll();
   }
   
   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   @Override
   protected void onPause()   {
      super.onPause();
   }

   /**
    * The popover's filter state is refreshed before UpdateList so the button and list reflect it,
    * and the saved scroll is applied last, after the adapter was notified.
    */
   @Override
   protected void onResume() {
      super.onResume();
      if (popover != null)
         popover.GetPopover().UpdateFilterState();
      UpdateList();
      
      SetFilterButton();
      
      if (actionBar != null)
         actionBar.UpdateActionBar();
      
      // Nothing here clears storeListState, so once a state is saved or restored every later
      // resume reapplies it.
      if (storeListState != null) {
    	  expListView.GetLv().onRestoreInstanceState(storeListState);
		  expListView.GetLv().setSelectionFromTop(storeListPosition, storeItemPosition);
      }
   }
   
   protected boolean StorePopoverSetting () {
      return true;
   }
   
   protected boolean ShowScheduleFilterOption () {
      return false;
   }
   
   protected boolean ShowEmailFilterOption () {
      return false;
   }
   
   protected boolean ShowCreditFilterOption () {
      return false;
   }
   
   protected boolean ShowDateFilterOption () {
      return false;
   }
   
   protected boolean ShowQuickSearch () {
      return false;
   }
   
   protected boolean ShowFullSearch () {
      return false;
   }
   
   protected EPTable GetTable () {
      return null;
   }
   
   protected String GetTableName () {
      return "";
   }
   
   /**
    * Runs once: it sets the main setting it checks, so later calls do nothing. A non-empty hint is
    * shown as two long toasts in a row before the popover opens.
    */
   public void PopoverHint (String paramHint) {
      if ( ! SettingsHelper.getMainSettingBool("urn:norbera:all:agenda:hide:popover") ) {
         if ( paramHint.length() > 0 ) {
            for (int idx = 0; idx < 2; idx++)
               Toast.makeText(this, paramHint, Toast.LENGTH_LONG).show();
         }
         popover.GetPopover().Show();
         SettingsHelper.setMainSettingBool("urn:norbera:all:agenda:hide:popover", true);
      }
   }
   
   /**
    * Puts the filter label on the right header button and passes whether any filter is active;
    * skipped until the popover exists.
    */
   void SetFilterButton () {
      if (popover != null) {
         String str = EPLocal.getString(321);
         mDefinesTitleButtonHeaderView.SetButtonTxt("results:filter", str, DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, popover.GetPopover().FilterActive());
      }
   }
   
   /**
    * Applies the pressed filter and refreshes the list. If that leaves no sections, it undoes the
    * filter: clears the table's where-in, turns the key off, removes it from the stored profile
    * filters, shows the no-match dialog and refreshes again.
    */
   @Override
   public boolean PopoverButtonPress (String paramKey, boolean paramDeactivatingOtherFilters) {
      boolean active = popover.GetPopover().ButtonPress(this, paramKey, paramDeactivatingOtherFilters);
      
      UpdateList();
      actionBar.UpdateActionBar();
      
      if (NumDefinesExpListViewItemsAllGroups() == 0) {
         if ( GetTable() != null )
            GetTable().clearWhereIn();
         EPPopoverView pv = popover.GetPopover();
         pv.SetState(paramKey, false);
         App.data().getUserProfile().Remove(GetTableName(), "filter", paramKey);
         pv.NoMatchingItemsDialog(this);
         
         // make it so the just-removed filter does not show as active
         UpdateList();
      }
      
      return active;
   }

   /**
    * Clearing from the action bar removes every filter, not only the last one, then refreshes the
    * button, list and bar.
    */
   @Override
   public void onActionBarClick() {
      if (popover != null) {
         popover.ClearAllFilters();
         popover.UpdateFilterState();
         SetFilterButton();
      }
      UpdateList();
      actionBar.UpdateActionBar();
   }

   @Override
   public boolean isActionBarHidden() {
      // Hidden when there is no popover or no filter is active.
      return popover != null ? (!popover.GetPopover().FilterActive()) : true;
   }

   @Override
   public String getActionBarTitleText() {
      return EPLocal.getString(257) + ": ";
   }
   
   @Override
   public String getActionBarCenterText() {
      return "";
   }

   @Override
   public String getActionBarText() {
      return (popover != null) ? popover.GetCurrentFilterString("") : "";
   }

   @Override
   public String getActionBarIcon() {
      return "delete_x_b_xml";
   }
   
   @Override
   public int getActionBarHeight() {
      return 50;
   }
   
   /**
    * Android calls this before onResume, which then applies these values to the list.
    */
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      storeListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
      storeListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
      storeItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
   }
   
   /**
    * Saves the list's own state plus the first visible position and its top offset; for example if
    * item 12 is first with its top 30 pixels above the list, 12 and -30 are saved and
    * setSelectionFromTop(12, -30) puts it back.
    */
   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      storeListState = expListView.GetLv().onSaveInstanceState();
      outState.putParcelable(LIST_STATE_KEY, storeListState);
      storeListPosition = expListView.GetLv().getFirstVisiblePosition();
      outState.putInt(LIST_POSITION_KEY, storeListPosition);
      View itemView = expListView.GetLv().getChildAt(0);
      storeItemPosition = itemView == null ? 0 : itemView.getTop();  
      outState.putInt(ITEM_POSITION_KEY, storeItemPosition);
  }

   /**
    * Acts only when quick search is on: it clears the table's where-in filter first and then opens
    * the search overlay for this table.
    */
   @Override
   public void onSearchBarSelect(String key) {
  	 if ( ShowQuickSearch() ) {
         if ( GetTable() != null )
            GetTable().clearWhereIn();
  		 NorbeRaLaunchFactory.launchSearchOverlay(this, GetTableName());
  	 }
   }

   @Override
   public void CallDidYouKnow(Context context, int msgID) {
      
   }
   
   /**
    * Search bar button presses are ignored here and report 0.
    */
   @Override
   public int onSearchBarButtonClick(String buttonTag, String text) {
      return 0;
   }
   
   /**
    * Search bar key input is ignored here and reports 0.
    */
   @Override
   public int onSearchBarButtonKeyInput(String text) {
      return 0;
   }
}
