/*
 * Wraps the layout table, loaded in full on construction, and answers index-based questions about
 * its rows: ids, labels, images, URLs, activity names and a localized title. Construction also
 * registers the instance with App.data(). The attribute lookups check indices against numItems,
 * which only GetNumLayoutItems refreshes. It must therefore be called first, or those lookups
 * return an empty string.
 */
package com.norbera.common.Defines;

import com.norbera.common.App;
import com.norbera.common.Data.LayoutData;
import com.norbera.common.Table.LayoutTable;
import com.norbera.common.Utils.EPLocal;

import org.w3c.dom.Element;

public class DefinesLayout {
  
  @SuppressWarnings("unused")
  private static final String TAG = "DefinesLayout";
  
  private LayoutTable layoutTable = null;
  private int numItems;
  
  public DefinesLayout() {
    layoutTable = (LayoutTable) App.data().getTable("layout");
    layoutTable.LoadAllItems();
    App.data().SetDefinesLayout(this);
  }
  
  public int GetNumLayoutItems() {
    numItems = layoutTable.GetNumItems();
    return numItems;
  }
  
  public boolean InsertTestItem() {
    layoutTable.InsertTestItem();
    return true;
  }
  
  /**
   * Reads the row directly, without the numItems bound used by the attribute lookups.
   */
  public boolean ItemMatchesUserType(int i, String user) {
    LayoutData item = layoutTable.GetItem(i);
    return item.MatchesUserType(user);
  }
  
  private LayoutData GetLayout(int i) {
    if (i >= numItems)
      return null;
    return layoutTable.GetItem(i);
  }
  
  /**
   * Indices at or past numItems give an empty string instead of reading the table.
   */
  private String GetLayoutAttr(int i, String attr) {
    if (i < numItems) {
      LayoutData item = layoutTable.GetItem(i);
      return item.Get(attr);
    }
    return "";
  }
  
  public String GetLayoutId(int i) {
    return GetLayoutAttr(i, "layoutid");
  }
  
  public String GetLayoutName(int i) {
    return GetLayoutAttr(i, "label");
  }
  
  /**
   * Scans localized entries 0 through 592 and returns getString(index) for the first index whose
   * getString(index, 0) equals the label; with no match, the raw label comes back.
   */
  public String GetLayoutTitle(int i) {
    String id = GetLayoutAttr(i, "label");
    // Map the label to its localized string when it matches a known entry
    for (int index = 0; index < 593; index++) {
      String s = EPLocal.getString(index, 0);
      if (s != null && s.equals(id))
        return EPLocal.getString(index);
    }
    return id;
  }
  
  /**
   * Refreshes numItems, then returns the title of the first row whose activity equals
   * activityName, or an empty string when none does; activityName must not be null.
   */
  public String GetLayoutTitleFromActivityName(String activityName) {
    int count = GetNumLayoutItems();
    for (int index = 0; index < count; index++) {
      String id = GetLayoutActivity(index);
      if (activityName.equals(id)) {
        return GetLayoutTitle(index);
      }
    }
    return "";
  }
  
  public String GetLayoutImg(int i) {
    return GetLayoutAttr(i, "image");
  }
  
  public String GetLayoutURL(int i) {
    return GetLayoutAttr(i, "url");
  }
  
  public String GetLayoutActivity(int i) {
    return GetLayoutAttr(i, "activity");
  }
  
  private String GetSubLayoutAttr(int i, int j, String attr) {
    Element layout = GetSubLayout(i, j);
    return layout.getAttribute(attr);
  }
  
  public String GetSubLayoutType(int i, int j) {
    Element layout = GetSubLayout(i, j);
    return layout.getNodeName();
  }
  
  public String GetSubLayoutName(int i, int j) {
    return GetSubLayoutAttr(i, j, "label");
  }
  
  public String GetSubLayoutTitle(int i, int j) {
    return GetSubLayoutAttr(i, j, "label");
  }
  
  public String GetSubLayoutImg(int i, int j) {
    return GetSubLayoutAttr(i, j, "image");
  }
  
  public String GetSubLayoutActivity(int i, int j) {
    return GetSubLayoutAttr(i, j, "activity");
  }
  
  private Element GetSubLayout(int i, int j) {
    return null;
  }
  
  public int GetNumSubLayout(int i) {
    return 0;
  }
  
}
