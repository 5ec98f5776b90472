/*
 * Drives a login page: it fills the page's placeholders with localized texts and the current error
 * state, and takes the submitted credentials or an sso provider's url. Submitted credentials are
 * stored under IDENT, and a user profile sync is started with this object registered as its
 * handler; the sync callbacks then either finish the activity or reload the page with an error. A
 * failure always goes through Failed, which reloads the login urn with an error argument that
 * ReplaceInPage later turns into shown page elements. epWebView is set only by ReplaceInPage and
 * ActionSubmitDict, so Login, Failed and the callbacks depend on one of them having run first.
 */
package com.norbera.common.WebAction;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.EPWebView;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

// Login page (login_login.html) and the sso buttons: the credentials are stored for the user profile,
// whose sync with the server logs the user in.
public class UPLoginWebAction extends EPWebActionHandler implements UserProfile.UserProfileHandler {
    private static final String TAG = "UPLoginWebAction";
    /**
     * Key for the stored username and password in App.data(); the logout handler reads and clears
     * the same key.
     */
    protected static final String IDENT = "urn:norbera:udent:userprofile";

    /**
     * The state is kept through SetOpt, and ReplaceInPage shows the page elements whose class
     * equals it.
     */
    UPLoginWebAction(String name, String state) {
        super(name);
        SetOpt(state);
    }

    /**
     * When this returns false, the cancel button is hidden on the first render and on every
     * reload, because CreateErrorString adds the hide marker.
     */
    protected boolean DisplayCancel() {
        return true;
    }

    protected String LoginUrn() {
        return "urn:norbera:all:webview:action:ep_up_login";
    }

    protected String LoginUrl() {
        return "urn:norbera:all:webview:link:login_login.html";
    }

    protected String NoInternetUrl() {
        return "urn:norbera:all:webview:link:page_nointernet.html";
    }

    // Error argument for reloading a page; keeps the page without cancel when cancel is not allowed
    protected String CreateErrorString(String err) {
        // Example: with cancel not allowed, "display_not_set" becomes
        // "display_not_set:hide_cancel", and an empty error becomes ":hide_cancel".
        return DisplayCancel() ? err : err + ":hide_cancel";
    }

    /**
     * Maps each error key the page can be reloaded with to its localized message; any other key,
     * "hide_cancel" included, gives "".
     */
    private static String ErrorMessage(String err) {
        switch (err) {
            case "error_logintoaccess": return EPLocal.getString(513);
            case "display_invalid_login": return EPLocal.getString(420);
            case "display_connection_error": return EPLocal.getString(378);
            case "display_not_set": return EPLocal.getString(421);
            case "display_loggedout": return EPLocal.getString(414);
            case "display_deleted": return EPLocal.getString(415);
            default: return "";
        }
    }

    @Override
    public String GetRunningMessage(String urn) {
        // Only the credentials submit gets a progress text; an sso url submit gets none.
        return urn.equals(LoginUrn()) ? EPLocal.getString(382) + " ..." : "";
    }

    @Override
    public String ReplaceInPage(EPWebView wv, String instr) {
        epWebView = wv;

        String onready = "";
        String message = "";
        // hideCancel starts from DisplayCancel() so a page without cancel stays that way even when
        // errorList has no "hide_cancel" entry.
        boolean hideCancel = !DisplayCancel();
        for (String e : errorList) {
            if (e.equals("hide_cancel")) {
                hideCancel = true;
            } else if (e.length() > 0) {
                // Each error key is also a CSS class, and every element with that class is
                // revealed. The message comes from the first entry whose ErrorMessage is
                // non-empty; an unmapped first entry leaves it for a later one.
                onready += "$('." + e + "').show();";
                if (message.length() == 0)
                    message = ErrorMessage(e);
            }
        }
        if (hideCancel)
            onready += "$('.cancel').hide();";
        if (opt != null && opt.length() > 0)
            onready += "$('." + opt + "').show();";

        List<String> search = new ArrayList<>();
        List<String> replace = new ArrayList<>();
        search.add("##ONREADY##");          replace.add(onready);
        search.add("##ERROR##");            replace.add(message);
        search.add("##TITLE##");            replace.add(EPLocal.getString(394));
        search.add("##EP_LOGIN##");
        // With one sign-on enabled, the heading uses the configured description instead of the
        // localized text.
        if (App.data().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true"))
            replace.add(App.data().getDefine("EP_ONE_SIGN_ON_DESCRIPTION"));
        else
            replace.add(EPLocal.getString(393));
        search.add("##USERNAME##");         replace.add(EPLocal.getString(133));
        search.add("##PASSWORD##");         replace.add(EPLocal.getString(85));
        String user = App.data().getUsername(IDENT);
        // The username is HTML-encoded because it lands inside the page markup. A null user gives
        // a null replacement, which replaceEach skips, so the placeholder is left in the page.
        search.add("##USER##");             replace.add(user == null ? null : TextUtils.htmlEncode(user));
        search.add("##LOG_IN##");           replace.add(EPLocal.getString(345));
        search.add("##LOGIN_URN##");        replace.add(LoginUrn());
        search.add("##REGISTER##");         replace.add(EPLocal.getString(401));
        search.add("##NOT_YET_REGISTERED##"); replace.add(EPLocal.getString(428));
        search.add("##SHOW_PASSWORD##");    replace.add(EPLocal.getString(581));
        search.add("##CANCEL##");           replace.add(EPLocal.getString(13));

        // Back from an sso login (norbera<confid>://<url>, stored by NorbeRaActivity): its credentials log in
        UserProfile up = App.data().getUserProfile();
        UserProfileItem sso = up.GetItem("system", "urlscheme", "data");
        // The stored sso data is removed before logging in, so a later render of this page does
        // not log in again. Login runs only when a username parameter is present. A missing
        // password arrives as null and ends in "display_not_set".
        if (sso != null && sso.GetVal().length() > 0) {
            up.Remove("system", "urlscheme", "data");
            Uri uri = Uri.parse(sso.GetVal());
            if (uri.getQueryParameter("username") != null)
                Login(uri.getQueryParameter("username"), uri.getQueryParameter("password"));
        }

        // search and replace must stay in pairs of equal length, or replaceEach throws. The
        // replacement is a single pass, so a username containing a placeholder is not expanded
        // again.
        return StringUtils.replaceEach(instr, search.toArray(new String[0]), replace.toArray(new String[0]));
    }

    @Override
    public boolean ActionSubmitDict(JSONObject dict, EPWebView wv) {
        epWebView = wv;
        String urn = dict.optString("urn");

        if (urn.equals(LoginUrn())) {
            // Only the username is trimmed; the password is passed exactly as typed.
            Login(dict.optString("username").trim(), dict.optString("password"));
        } else if (dict.optString("url").length() > 0) {
            // sso provider: its login page opens in a custom tab and returns through the app's url scheme
            final String url = dict.optString("url");
            // The custom tab is opened on the activity's UI thread.
            epWebView.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openCustomTab(url);
                }
            });
        } else {
            LogUtil.e(TAG, "Unhandled action: " + urn);
            epWebView.StopActivityIndicator();
        }
        // Every branch returns false.
        return false;
    }

    private void Login(String user, String pass) {
        // Missing credentials reload the page with an error and leave the stored username and
        // password untouched.
        if (user == null || user.length() == 0 || pass == null || pass.length() == 0) {
            Failed("display_not_set");
        } else if (!ConnectivityUtil.isOnline()) {
            epWebView.StopActivityIndicator();
            // When offline, the no-internet page is loaded instead, carrying only the cancel
            // marker, if any.
            epWebView.RequestLoadURN(NoInternetUrl(), CreateErrorString(""));
        } else {
            // The credentials are stored before Sync, and the handler is registered before it, so
            // the sync can use them and its result reaches this object.
            App.data().setUsername(IDENT, user);
            App.data().setPassword(IDENT, pass);
            UserProfile up = App.data().getUserProfile();
            up.Register(this);
            up.Sync("normal");
        }
    }

    private void Failed(final String err) {
        epWebView.StopActivityIndicator();
        epWebView.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(epWebView.activity, ErrorMessage(err), Toast.LENGTH_LONG).show();
            }
        });
        // Reloading with the error lets ReplaceInPage show that error's class and message; the
        // toast shows the same message at once.
        epWebView.RequestLoadURN(LoginUrl(), CreateErrorString(err));
    }

    @Override
    public void Destroy() {
        // Ends the registration so a sync finishing after the page is gone does not call back into
        // it.
        App.data().getUserProfile().UnRegister(this);
    }

    // UserProfileHandler
    @Override
    public void UserProfileSyncSuccess() {
        UserProfile up = App.data().getUserProfile();
        up.UnRegister(this);
        // A successful sync alone does not mean a valid login, so the profile's login state
        // decides. On a rejected login only the password is cleared, and the username stays to
        // prefill the field.
        if (!up.IsLoggedIn()) {
            App.data().setPassword(IDENT, "");
            Failed("display_invalid_login");
            return;
        }

        LogUtil.i(TAG, "Logged in: " + up.GetMyId());
        // On success the tab bar is rechecked, and the toast and finish run on the UI thread so
        // the login screen closes.
        App.data().CheckTabBarStatusDelayed();
        epWebView.StopActivityIndicator();
        epWebView.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(epWebView.activity, EPLocal.getString(406), Toast.LENGTH_SHORT).show();
                epWebView.activity.finish();
            }
        });
    }

    @Override
    public void UserProfileSyncFailure(int code, String msg) {
        App.data().getUserProfile().UnRegister(this);
        App.data().setPassword(IDENT, "");
        // Unregisters and clears the password on any failure. HTTP 401 is reported as an invalid
        // login; any other code is reported as a connection error.
        Failed(code == HttpURLConnection.HTTP_UNAUTHORIZED ? "display_invalid_login" : "display_connection_error");
    }

    @Override
    public void UserProfileUpdate(UserProfileItem item) {
    }
}
