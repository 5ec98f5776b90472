/*
 * Adapts an expandable list to a handler that supplies group and child counts and builds every
 * group and child view. It also records each group's expanded state as last drawn. All groups
 * start as expanded when the group count is first read, and getGroupView overwrites a group's
 * entry each time that group is drawn.
 */
package com.norbera.common.Journal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.norbera.common.Defines.DefinesExpListView;

import java.util.ArrayList;

public class ExpListAdapter extends BaseExpandableListAdapter {
   private DefinesExpListView.DefinesExpListViewHandler handler;
   /**
    * Filled only while still empty, so groups added after the first fill have no entry:
    * getGroupIsExpanded reports false for them and getGroupView does not record them.
    */
   private ArrayList<Boolean> expListItemExpanded = new ArrayList<Boolean>();
   
   public ExpListAdapter (DefinesExpListView.DefinesExpListViewHandler deh) {
      handler = deh;
   }
   
   @Override
   public Object getChild(int groupPosition, int childPosition) {
      return null;
   }

   @Override
   public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
   }

   @Override
   public int getChildrenCount(int groupPosition) {
      return handler.NumDefinesExpListViewItems(groupPosition);
   }

   @Override
   public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      return handler.DefinesExpListViewItemView(convertView, groupPosition, childPosition, isLastChild);
   }
   
   public boolean getGroupIsExpanded (int groupPosition) {
      if (groupPosition < expListItemExpanded.size())
         return expListItemExpanded.get(groupPosition);
      else
         return false;
   }

   @Override
   public Object getGroup(int groupPosition) {
      return null;
   }

   @Override
   public int getGroupCount() {
 	  int rv = 0;
 	  rv = handler.NumDefinesExpListViewGroupItems();
      // If the first call sees zero groups, nothing is added and the fill runs again on the next
      // call.
      if (expListItemExpanded.size() == 0)
         for (int idx = 0; idx < rv; idx++)
            expListItemExpanded.add(true);
      return rv;
   }

   @Override
   public long getGroupId(int groupPosition) {
      return groupPosition;
   }

   @Override
   public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      if (groupPosition < expListItemExpanded.size())
         expListItemExpanded.set(groupPosition, isExpanded);
      return handler.DefinesExpListViewGroupItemView(convertView, groupPosition, isExpanded);
   }

   @Override
   public boolean hasStableIds() {
      return true;
   }

   @Override
   public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
   }
}
