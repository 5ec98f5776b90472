/*
 * Renders the logout page and logs the user out, either at once or, for a submitted urn ending in
 * "_sync" while the profile is logged in, after a user profile sync. Both sync callbacks end in
 * the same Logout, so a failed sync still logs the user out. Logout records a logged-out status in
 * the profile, clears only the password kept under the login handler's IDENT, and loads the login
 * page with "display_loggedout", which that page's handler maps to a message. The handler is
 * registered with the profile only while that sync is pending.
 */
package com.norbera.common.WebAction;

import android.text.TextUtils;

import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.EPWebView;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

// Logout page (login_logout.html) and the logout actions; ep_up_logout_sync sends pending changes first
public class UPLogoutWebAction extends EPWebActionHandler implements UserProfile.UserProfileHandler {
    private static final String TAG = "UPLogoutWebAction";

    UPLogoutWebAction(String name) {
        super(name);
    }

    @Override
    public String GetRunningMessage(String urn) {
        // Only the sync-then-logout action gets a progress text.
        return urn.endsWith("_sync") ? EPLocal.getString(383) + " ..." : "";
    }

    @Override
    public String ReplaceInPage(EPWebView wv, String instr) {
        List<String> search = new ArrayList<>();
        List<String> replace = new ArrayList<>();
        // A non-empty error is used as a CSS class whose elements are shown when the page is
        // ready.
        search.add("##ONREADY##");      replace.add(error != null && error.length() > 0 ? "$('." + error + "').show();" : "");
        search.add("##TITLE##");        replace.add(EPLocal.getString(346));
        search.add("##MSG##");          replace.add(EPLocal.getString(356));
        search.add("##SYNC_MSG##");     replace.add(EPLocal.getString(437));
        String user = App.data().getUsername(UPLoginWebAction.IDENT);
        // The HTML-encoded username is shown; a null one leaves the placeholder, because
        // replaceEach skips null replacements.
        search.add("##USER##");         replace.add(user == null ? null : TextUtils.htmlEncode(user));
        search.add("##LOG_OUT##");      replace.add(EPLocal.getString(346));
        search.add("##SYNCHRONIZE##");  replace.add(EPLocal.getString(438));
        search.add("##CANCEL##");       replace.add(EPLocal.getString(13));
        return StringUtils.replaceEach(instr, search.toArray(new String[0]), replace.toArray(new String[0]));
    }

    @Override
    public boolean ActionSubmitDict(JSONObject dict, EPWebView wv) {
        epWebView = wv;
        UserProfile up = App.data().getUserProfile();
        // Without a login there is nothing to send, so the logout happens at once.
        if (dict.optString("urn").endsWith("_sync") && up.IsLoggedIn()) {
            up.Register(this);
            up.Sync("normal");
        } else {
            Logout();
        }
        return false;
    }

    private void Logout() {
        // Logout is also reached from the sync callbacks; unregistering here ends that
        // registration.
        App.data().getUserProfile().UnRegister(this);
        // The username is kept and only the password cleared, so the login page loaded next can
        // prefill the name.
        App.data().getUserProfile().AddWithPerm("priv", "system", "uplogin", "status", "0", "store", "loggedout");
        App.data().setPassword(UPLoginWebAction.IDENT, "");
        LogUtil.i(TAG, "Logged out");
        App.data().CheckTabBarStatusDelayed();
        epWebView.StopActivityIndicator();
        epWebView.RequestLoadURN("urn:norbera:all:webview:link:login_login.html", "display_loggedout");
    }

    @Override
    public void Destroy() {
        App.data().getUserProfile().UnRegister(this);
    }

    // UserProfileHandler: log out once the pending changes were sent (or could not be)
    @Override
    public void UserProfileSyncSuccess() {
        Logout();
    }

    @Override
    public void UserProfileSyncFailure(int code, String msg) {
        // A failed sync is only logged, and the logout goes ahead anyway.
        LogUtil.w(TAG, "Sync before logout failed: " + msg);
        Logout();
    }

    @Override
    public void UserProfileUpdate(UserProfileItem item) {
    }
}
