package com.norbera.common;

import android.webkit.JavascriptInterface;

import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Utils.EPTime;

import java.util.ArrayList;
import java.util.Map;

/**
 * Script bridge for the page's epConnect object. Methods return nothing; each answers by
 * evaluating an epConnect callback on the UI thread.
 */
public class EPConnectListener {
    protected EPWebView2 epWebView2;
    protected LaunchInterface launchInterface;


    public EPConnectListener(EPWebView2 epwv2, LaunchInterface li) {
        epWebView2 = epwv2;
        launchInterface = li;
    }

    // Escape text for use inside a single-quoted javascript string literal.
    private static String js(String s) {
        return CustomIntHtmlViewActivity.escapeJs(s);
    }



    //
    // Webclient calls this method specifying where to add/update the data to persist.  The persistant data is used by the
    //  webprogram to store and retrieve reoccurring values.
    //
    // [section] - The section anchor.
    // [group] - The group identifier.
    // [name] - Group specific value identifier.
    // [key] - Filename/database key.
    // [index] - The index for the specific values in the key.
    // [val] - The actual value. Any ' is replaced by `
    @JavascriptInterface
    public void Set(String cid, String section, String group, String name, String key, String index, String val) {
        // Single quotes in the value are stored as backticks, so a stored value never holds a '
        // and the response echoes the replaced text, e.g. it's comes back as it`s.
        val = val.replace("'", "`");
        // Both branches send the same arguments and differ only in the last flag, which reports
        // whether Add accepted the value. The index is not echoed.
        if (App.data().getUserProfile().Add(section, group, name, key, index, val)) {
            String code = "epConnect.SetResponse('" + js(cid) + "', '" + js(section) + "', '" + js(group) + "', '" + js(name) + "', '" + js(key) + "', '" + js(val) + "', true);";
            launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
        } else {
            String code = "epConnect.SetResponse('" + js(cid) + "', '" + js(section) + "', '" + js(group) + "', '" + js(name) + "', '" + js(key) + "', '" + js(val) + "', false);";
            launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
        }
    }



    //
    // Webclient calls this method to specify a key to return a specific index, or the last updated index if index is null.
    //
    @JavascriptInterface
    public void Get(String cid, String section, String group, String name, String index) {
        // With an explicit index the requested index is echoed back; without one, the index of the
        // item GetLastItem chose is sent instead.
        if (index != null) {
            UserProfileItem up = App.data().getUserProfile().GetItem(section, group, name, index);
            if (up != null) {
                String code = "epConnect.GetResponse('" + js(cid) + "', '" + js(section) + "', '" + js(group) + "', '" + js(name) + "', '" + js(index) + "', '" + js(up.GetVal()) + "', true);";
                launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
            } else {
                String code = "epConnect.GetResponse('" + js(cid) + "', '" + js(section) + "', '" + js(group) + "', '" + js(name) + "', '" + js(index) + "', '', false);";
                launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
            }
        } else {
            UserProfileItem up = App.data().getUserProfile().GetLastItem(section, group, name, true);
            if (up != null) {
                String val = up.GetVal();
                String code = "epConnect.GetResponse('" + js(cid) + "', '" + js(section) + "', '" + js(group) + "', '" + js(name) + "', '" + js(up.GetIdx()) + "', '" + js(val) + "', true);";
                launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
            } else {
                // When nothing is stored, both index and value come back as empty strings with
                // false.
                String code = "epConnect.GetResponse('" + js(cid) + "', '" + js(section) + "', '" + js(group) + "', '" + js(name) + "', '', '', false);";
                launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
            }
        }
    }




    //
    // Return the user id of the logged in user.
    //
    @JavascriptInterface
    public void GetUserId(final String cid) {
        String id = App.data().getUserProfile().GetMyId();
        // An empty id counts as failure, and the empty id is still sent. This response carries no
        // cid.
        if (!"".equals(id)) {
            String code = "epConnect.GetUserIdResponse('" + id + "', true);";
            launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
        } else {
            String code = "epConnect.GetUserIdResponse('" + id + "', false);";
            launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
        }
    }




    //
    // Return the full name for the logged in user.
    //
    @JavascriptInterface
    public void GetUserName(final String cid) {
        // Fixed identifier that selects the logged in user for getUsername.
        String urn = "urn:norbera:udent:userprofile";    // Specify the logged in user identifier
        String name = App.data().getUsername(urn);
        if (!"".equals(name)) {
            String code = "epConnect.GetUserNameResponse('" + js(name) + "', true);";
            launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
        } else {
            String code = "epConnect.GetUserNameResponse('" + js(name) + "', false);";
            launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
        }
    }



    //
    //  Get the user type id for the logged in user.
    //
    @JavascriptInterface
    public void GetUserType() {
        String type = App.data().getUserProfile().GetUserType();
        if (!"".equals(type)) {
            String code = "epConnect.GetUserTypeResponse('" + type + "', true);";
            launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
        } else {
            String code = "epConnect.GetUserTypeResponse('', false);";
            launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
        }
    }




    //
    //  Get the last Item in the persistant store for the given section and group.
    //
    @JavascriptInterface
    public void GetLastItem(final String cid, String section, String group) {
        ArrayList<Map<String, String>> itemInfoList = new ArrayList<Map<String, String>>();
        // Only a count of exactly 1 is success; the first map in the list then supplies tid, idx,
        // ts and val. Any other count returns empty fields and false.
        if (App.data().getUserProfile().GetLastItem(section, group, itemInfoList) == 1) {
            String code = "epConnect.GetLastItemResponse('" + js(cid)
                    + "', '" + js(section)
                    + "', '" + js(group)
                    + "', '" + js(itemInfoList.get(0).get("tid"))
                    + "', '" + js(itemInfoList.get(0).get("idx"))
                    + "', '" + js(itemInfoList.get(0).get("ts"))
                    + "', '" + js(itemInfoList.get(0).get("val"))
                    + "', true);";
            launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
        } else {
            String code = "epConnect.GetLastItemResponse('" + js(cid) + "', '" + js(section) + "', '" + js(group) + "', '', '', '', '', false);";
            launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
        }
    }





    //
    // Returns the conference local datetime string (YYYY-MM-DD HH:MM:SS) together with the user profile time.
    //
    @JavascriptInterface
    public void GetTime(final String cid) {
        String dn = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);
        // If no datetime string is produced, no response is sent at all, so the page callback
        // never runs.
        if (dn != null) {
            String code = "epConnect.GetTimeResponse('" + js(cid) + "', '" + dn + "', '" + UserProfile.GetTime() + "');";
            launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
        }
    }





    //
    //  Login to Norbera.
    //
    @JavascriptInterface
    public void Login() {
        launchInterface.Launch("urn:norbera:all:login::");
    }




    //
    //  Determine if logged in or not. Values returned are: false, true
    //
    @JavascriptInterface
    public void GetLoggedIn(final String cid) {
        // The logged in state is passed as the quoted string 'true' or 'false', not as a boolean.
        String code = "epConnect.GetLoggedInResponse('" + js(cid) + "', '" + (App.data().getUserProfile().IsLoggedIn() ? "true" : "false") + "');";
        launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
    }





    //
    //  Get login block status for logged in user.
    //
    @JavascriptInterface
    public void IsUserBlocked(final String cid) {
        // Starts as not blocked. Only a cached "loggedin" status together with a name that is
        // empty after trimming sets it to true. The success flag of the response is always true.
        String blocked = "false";

        // Cache application user profile
        UserProfile up = App.data().getUserProfile();

        // Attempt to retrieve the login status
        UserProfileItem status = up.GetItem("system", "uplogin", "status");
        if (status != null && status.GetVal().equals("loggedin")) {     // Cached data has a valid logged in status
            // The login status was valid, check for name trimmed
            UserData ud = new UserData();
            // If the user data cannot be fetched, the user is reported as not blocked.
            if (up.GetUserDataFromId(up.GetMyId(), ud) && ud.GetName().trim().length() == 0) {      // Got the data and
                blocked = "true";                                       // name is zero length when trimmed
            }
        }

        String code = "epConnect.IsUserBlockedResponse('" + blocked + "', true);";
        launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
    }


}
