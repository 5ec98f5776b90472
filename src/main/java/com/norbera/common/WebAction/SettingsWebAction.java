/*
 * Runs the settings page's actions and fills its template. ActionSubmitDict stores the web view
 * and the submitted "urn", then posts mRunInUI to the UI thread. mRunInUI opens the matching
 * credential dialog or user-profile page and then stops the activity indicator. Each credential
 * dialog sets the shared identifier, edit-field and dialog fields, and onClick reads them when OK
 * or cancel is tapped, so a Show method must run before its dialog's clicks arrive. ReplaceInPage
 * builds a script that shows or hides page sections according to app defines, and puts localized
 * labels in place.
 */
package com.norbera.common.WebAction;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.EPWebView;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsWebAction extends EPWebActionHandler implements View.OnClickListener {

    /**
     * Dialog created by the most recent Show method; onClick dismisses it, so it must be set
     * before any button tap arrives.
     */
    protected AlertDialog alertDialog;
    protected AlertDialog.Builder builder;
    /**
     * Fields the current dialog shows; a field is null when that dialog has no such input, and
     * onClick checks for null before reading it.
     */
    protected EditText badgeEdit = null, userEdit = null, passEdit = null;
    /**
     * Key under which onClick stores the username and password; each Show method sets it before
     * building its dialog.
     */
    protected String identifier;
    /**
     * Set by ActionSubmitDict and read later on the UI thread by mRunInUI; if a submission has no
     * "urn" string, the earlier value remains (null before the first one).
     */
    String urn = null;

    /**
     * Builds dialogs and launches activities, so it is posted to the UI thread; an unknown or null
     * urn opens nothing.
     */
    final Runnable mRunInUI = new Runnable() {
        @Override
        public void run() {
            if ((urn != null) && (urn.equals("urn:norbera:all:webview:action:ep_up_settings")))
                ShowUserProfileSettings();
            else if ((urn != null) && (urn.equals("urn:norbera:all:webview:action:ep_twitter_settings")))
                ShowTwitterSettings();
            else if ((urn != null) && (urn.equals("urn:norbera:all:webview:action:ep_ics_settings")))
                ShowScheduleSettings();
            else if ((urn != null) && (urn.equals("urn:norbera:all:webview:action:ep_slide_settings")))
                ShowSlideSettings();
            else if ((urn != null) && (urn.equals("urn:norbera:all:webview:action:ep_pdf_settings")))
                ShowPdfSettings();

            // Runs after every branch, including when no urn matches, so the indicator is stopped
            // either way.
            epWebView.StopActivityIndicator();
        }
    };

    SettingsWebAction(String name) {
        super(name);
    }

    @Override
    public String GetRunningMessage(String base) {
        // The base message passed in is ignored; the same localized text plus " ..." is always
        // returned.
        return EPLocal.getString(108) + " ...";
    }

    @Override
    public String ReplaceInPage (EPWebView wv, String instr) {
        String onready = "";

        // Only the exact value "true" shows the user-profile section; any other value hides it.
        if (!App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) {
            onready += "$('#USERPROFILE').hide();";
        }
        else {
            onready += "$('#USERPROFILE').show();";
        }

        // The schedule section is hidden only when the define is exactly "Disabled"; every other
        // value shows it.
        if (App.data().getDefine("EP_ICS_ENABLED").equals("Disabled")) {
            onready += "$('#SCHEDULE').hide();";
        }
        else {
            onready += "$('#SCHEDULE').show();";
        }

        // The slides row is shown only when the define is neither "Disabled" nor "Enabled"; the
        // PDF row below follows the same rule with its own define.
        if (App.data().getDefine("EP_SECURE_PPT_FILES_SETTING").equals("Disabled") ||
            App.data().getDefine("EP_SECURE_PPT_FILES_SETTING").equals("Enabled")) {
            onready += "$('#SLIDES').hide();";
        }
        else {
            onready += "$('#SLIDES').show();";
        }

        if (App.data().getDefine("EP_SECURE_PDF_FILES_SETTING").equals("Disabled") ||
            App.data().getDefine("EP_SECURE_PDF_FILES_SETTING").equals("Enabled")) {
            onready += "$('#PDF').hide();";
        }
        else {
            onready += "$('#PDF').show();";
        }

        // Hide the Twitter option if all Twitter features are hidden
        if (App.data().getDefine("EP_HIDE_ALL_TWITTER").equals("true")) {
            onready += "$('#TWITTER').hide();";
        }

        // The script fragments are joined in order into one string, e.g.
        // "$('#USERPROFILE').show();$('#SCHEDULE').hide();…", and put in place of the ##ONREADY##
        // marker.
        instr = instr.replace("##ONREADY##", onready);
        // Each String.replace swaps every occurrence of its marker; the replacements run one after
        // another on the result of the previous one.
        instr = instr.replace("##DATASYNC##", EPLocal.getString(449));
        instr = instr.replace("##SLIDEAUTH##", EPLocal.getString(217));
        instr = instr.replace("##PDFAUTH##", EPLocal.getString(450));
        instr = instr.replace("##TWITTER##", EPLocal.getString(121));
        instr = instr.replace("##SCHEDSETTINGS##", EPLocal.getString(255));

        return instr;
    }

    /**
     * Dispatches on the view's tag: "user:ok" saves the credentials under identifier,
     * "user:cancel" only closes the dialog.
     */
    public void onClick (View view) {
        if (view.getTag().equals("user:ok")) {
            // With a non-empty ID field and no password, the ID text is stored as the username (ID
            // "1234", no password field: username "1234", password ""). Otherwise the username
            // field is stored, or "" when that field is absent.
            if ((badgeEdit != null) && (badgeEdit.getText().toString().length() > 0)) {
                if ((passEdit == null) || (passEdit.getText().toString().length() == 0))
                    App.data().setUsername(identifier, badgeEdit.getText().toString());
                else
                    App.data().setUsername(identifier, userEdit.getText().toString());
            } else
                App.data().setUsername(identifier, (userEdit != null) ? userEdit.getText().toString() : "");

            // When the dialog has no password field, an empty password is stored, which replaces
            // any password saved earlier under this identifier.
            if ( passEdit != null) {
                App.data().setPassword(identifier, passEdit.getText().toString());
            } else
                App.data().setPassword(identifier, "");

            alertDialog.dismiss();
        } else if (view.getTag().equals("user:cancel")) {
            alertDialog.dismiss();
        } else
            LogUtil.e("SettingsWebAction", "Invalid tag");
    }

    /**
     * Opens a username/password dialog prefilled with the credentials stored under the Twitter
     * identifier.
     */
    public void ShowTwitterSettings() {
        identifier = "urn:norbera:udent:twitter";
        String prev_user = App.data().getUsername(identifier);
        String prev_passwd = App.data().getPassword(identifier);

        builder = new AlertDialog.Builder(epWebView.activity, App.data().GetDialogTheme());

        // Cleared so that an ID field left over from the schedule dialog does not change which
        // text onClick stores.
        badgeEdit = null;
        userEdit = new EditText(epWebView.activity);
        userEdit.setText(prev_user);
        passEdit = new EditText(epWebView.activity);
        passEdit.setText(prev_passwd);

        View view = NorbeRaViewFactory.CreateUsernameDialogView(epWebView.activity, this, "nav_twitter", "Twitter Authentication", "", null, null, userEdit, passEdit);
        builder.setView(view);

        alertDialog = builder.create();
        alertDialog.show();
    }

    public void ShowScheduleSettings() {
        identifier = "urn:norbera:udent:ics";
        String prev_user = App.data().getUsername(identifier);
        String prev_passwd = App.data().getPassword(identifier);

        builder = new AlertDialog.Builder(epWebView.activity, App.data().GetDialogTheme());

        // The ICS login type decides which fields appear: a value containing "Username" adds user
        // and password fields, and one containing "ID" adds the ID field. Both can appear
        // together.
        String conf = App.data().getDefine("EP_ICS_USER_DLG_ID_HINT");
        String subtitle = App.data().getDefine("EP_ICS_USER_DLG_SUBTITLE");
        String ics_login_type = App.data().getDefine("EP_ICS_LOGIN_TYPE");

        if (ics_login_type.contains("Username")) {
            userEdit = new EditText(epWebView.activity);
            // The username field is prefilled only when a stored username exists.
            if (prev_user.length() > 0)
                userEdit.setText(prev_user);

            passEdit = new EditText(epWebView.activity);
            passEdit.setText(prev_passwd);
        } else {
            userEdit = null;
            passEdit = null;
        }

        if (ics_login_type.contains("ID")) {
            badgeEdit = new EditText(epWebView.activity);

            // The stored username goes into the ID field only when no password is stored, matching
            // onClick, which saves the ID as the username when the password is empty.
            if (prev_passwd.length() == 0)
                badgeEdit.setText(prev_user);
        } else {
            badgeEdit = null;
        }

        String message = App.data().getDefine("EP_ICS_USER_DLG_MSG");
        View view = NorbeRaViewFactory.CreateUsernameDialogView(epWebView.activity, this, "ep_addtoschedule", message, subtitle, conf, badgeEdit, userEdit, passEdit);
        builder.setView(view);

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same username/password dialog as Twitter, storing under the slide identifier.
     */
    public void ShowSlideSettings() {
        identifier = "urn:norbera:udent:xpub";
        String prev_user = App.data().getUsername(identifier);
        String prev_passwd = App.data().getPassword(identifier);

        builder = new AlertDialog.Builder(epWebView.activity, App.data().GetDialogTheme());

        badgeEdit = null;
        userEdit = new EditText(epWebView.activity);
        userEdit.setText(prev_user);
        passEdit = new EditText(epWebView.activity);
        passEdit.setText(prev_passwd);

        View view = NorbeRaViewFactory.CreateUsernameDialogView(epWebView.activity, this, "ep_slides", "Slide Authentication", "", null, null, userEdit, passEdit);
        builder.setView(view);

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same username/password dialog, storing under the PDF identifier.
     */
    public void ShowPdfSettings() {
        identifier = "urn:norbera:udent:pdf";
        String prev_user = App.data().getUsername(identifier);
        String prev_passwd = App.data().getPassword(identifier);

        builder = new AlertDialog.Builder(epWebView.activity, App.data().GetDialogTheme());

        badgeEdit = null;
        userEdit = new EditText(epWebView.activity);
        userEdit.setText(prev_user);
        passEdit = new EditText(epWebView.activity);
        passEdit.setText(prev_passwd);

        View view = NorbeRaViewFactory.CreateUsernameDialogView(epWebView.activity, this, "ep_slides", "PDF Authentication", "", null, null, userEdit, passEdit);
        builder.setView(view);

        alertDialog = builder.create();
        alertDialog.show();
    }

    public void ShowUserProfileSettings() {
        // The login state is read from the profile item system/uplogin/status; a missing item
        // counts as not logged in.
        UserProfileItem logged_in = App.data().getUserProfile().GetItem("system", "uplogin", "status");

        // A logged-in user gets the logout page; otherwise the login page opens when the device is
        // online, and the no-internet page when it is not.
        if ((logged_in != null) && (logged_in.GetVal().equals("loggedin")))
            NorbeRaLaunchFactory.LaunchEPWebActivity(epWebView.activity, "urn:norbera:all:webview:link:login_logout.html", "");
        else if (ConnectivityUtil.isOnline())
            NorbeRaLaunchFactory.LaunchEPWebActivity(epWebView.activity, "urn:norbera:all:webview:link:login_login.html", "display_register");
        else
            NorbeRaLaunchFactory.LaunchEPWebActivity(epWebView.activity, "urn:norbera:all:webview:link:page_nointernet.html", "");
    }

    @Override
    public boolean ActionSubmitDict(JSONObject data, EPWebView epWebView)
    {
        // Stored before posting because mRunInUI uses epWebView for the activity, the dialogs and
        // the indicator.
        this.epWebView = epWebView;

        try {
            urn = data.getString("urn");
        } catch (JSONException e) {
            LogUtil.e("UPLoginWebAction", "JSONException: " + e.getLocalizedMessage());
        }

        // Returns right away; the dialog or page is opened later on the UI thread.
        this.epWebView.activity.runOnUiThread(mRunInUI);

        return false;
    }
}
