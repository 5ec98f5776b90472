/*
 * Describes one layout entry filled from a Cursor by InitHelper and read back by column name
 * through Get. When the app version check for 830 passes, the usertype column becomes a list that
 * MatchesUserType checks against. Below that version, every entry matches any user type.
 */
package com.norbera.common.Data;

import android.database.Cursor;

import com.norbera.common.App;

public class LayoutData extends TableData {
    private TableDataListItem usertypeList;

    private String[] vals = {"confid", "layoutid", "label", "url", "image", "activity", "usertype", "position"};
    private String[] listVals = {};

    public boolean Init(Cursor cursor) {
        if (cursor == null)
            return false;

        InitHelper(cursor, vals, listVals);
        if (App.data().AppVersionGreaterThanOrEqualTo830()) {
            usertypeList = new TableDataListItem(Get("usertype"));
        }
        // The entry is valid only when layoutid is non-null and non-empty.
        return (GetId() != null) && (!GetId().equals(""));
    }

    public String GetId() {
        return Get("layoutid");
    }

    public String GetTitle() {
        return Get("label");
    }

    public String GetDesc() {
        return "";
    }

    /**
     * Returns true when no usertype list was built or the list is empty. Otherwise usertype must
     * equal one listed value exactly.
     */
    public boolean MatchesUserType(String usertype) {
        if (App.data().AppVersionGreaterThanOrEqualTo830()) {
            if (usertypeList == null) {
                return true;
            }
            if (usertypeList.GetNum() == 0) {
                return true;
            }

            for (int i = 0; i < usertypeList.GetNum(); i++) {
                if (usertype.equals(usertypeList.Get(i))) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    /**
     * Sets fixed values for a test entry, with layoutid "-1", position "1000" and an empty url.
     */
    public void SetAsTestItem() {
        Set("label", "Test");
        Set("image", "tab_checkbox");
        Set("activity", "UnitTest");
        Set("layoutid", "-1");
        Set("position", "1000");
        Set("url", "");
    }
}
