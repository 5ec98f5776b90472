/*
 * Builds the settings page by filling the HTML template's ## markers according to login status,
 * connectivity and app defines, and carries out the setting actions that the page submits.
 * ReplaceInPage keeps the EPWebView for later use and starts a profile sync when the user is
 * logged in and online. ActionSubmitDict stores the submitted URN and schedules mRunInUI, which
 * runs the matching action. Resume registers this handler for profile sync callbacks and Pause
 * unregisters it. Those callbacks reload the page at most once per Resume, tracked by
 * bReloadedOnSync. ShowScheduleSettings and onClick share the dialog fields and identifier: the
 * first builds the credential dialog and the second saves what was typed.
 */
package com.norbera.common.WebAction;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;

import com.norbera.common.App;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.EPWebView;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class EPOSOSettingsWebAction extends EPWebActionHandler implements View.OnClickListener, UserProfile.UserProfileHandler
{
    private static final String TAG = "EPOSOSettingsWebAction";
    private static final boolean INTENSE_DEBUG = false;

    /**
     * Dialog state shared between ShowScheduleSettings, which creates it, and onClick, which reads
     * the fields and dismisses the dialog; any of the three EditTexts may be null, depending on
     * the configured login type.
     */
    protected AlertDialog.Builder builder;
    protected AlertDialog alertDialog;
    protected EditText userEdit;
    protected EditText passEdit;
    protected EditText badgeEdit;
    /**
     * Credential key that onClick saves the username and password under; ShowScheduleSettings sets
     * it.
     */
    protected String identifier;

    /**
     * Set by the first sync callback that reloads the page and cleared by Resume, so a sync
     * success or failure triggers at most one LoadPage per Resume.
     */
    protected boolean bReloadedOnSync = false;
    EPOSOSettingsWebAction(String name)
    {
        super(name);
    }

    @NonNull
    @Override
    public String GetRunningMessage(String htmlText) {
        // Ignores htmlText and returns localized string 108 followed by " ...".
        return EPLocal.getString(108) + " ...";
    }

    @Override
    @UiThread
    public void UserProfileSyncFailure(int errorcode, @NonNull String errorMsg)
    {
        UserProfile userProfile = App.data().getUserProfile();
        // Reloads only for a logged-in user, only when ReplaceInPage or ActionSubmitDict has
        // supplied the web view, and only if no sync callback has reloaded since the last Resume.
        if(userProfile.IsLoggedIn() && epWebView != null && bReloadedOnSync == false) {
            bReloadedOnSync = true;
            epWebView.LoadPage();
        }
    }

    @Override
    @UiThread
    public void UserProfileSyncSuccess() {
        UserProfile userProfile = App.data().getUserProfile();

        if (userProfile.IsLoggedIn()) {
            if(bReloadedOnSync == false) {
                bReloadedOnSync = true;
                if(this.epWebView != null) {
                    // Unlike the failure path, the reload is posted to the view's queue, so it
                    // runs after this callback has returned.
                    epWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            epWebView.LoadPage();
                        }
                    });
                }
            }
        }
    }

    @Override
    @Nullable
    @AnyThread
    public String ReplaceInPage(@NonNull EPWebView epWebView, @NonNull String htmlPage) {
        LogUtil.d(TAG, "ReplaceInPage, htmlPage length: " + htmlPage.length());
        // Kept so that the sync callbacks, Resume and the delayed actions can reach this page
        // later.
        this.epWebView = epWebView;

        UserProfile userProfile = App.data().getUserProfile();
        String allOSOData;

        // Logged-in state is read from the profile item system/uplogin/status; any value other
        // than "loggedin", or a missing item, takes the logged-out branch.
        UserProfileItem upitem = userProfile.GetItem("system", "uplogin", "status");
        if(upitem != null && upitem.GetVal().equals("loggedin"))
        {
            if(ConnectivityUtil.isOnline())
            {
                // Requests a fresh sync, whose result arrives through UserProfileSyncSuccess or
                // UserProfileSyncFailure.
                userProfile.Sync("");
            }

            allOSOData = htmlPage.replace("##EP_ONE_SIGN_ON_DESCRIPTION##","")
                    .replace("##EP_ONE_SIGN_ON_BUTTON_LABEL##", EPLocal.getString(346));

            String personalButtonHTML = "";
            // The personal settings button appears only if commenting or messaging is enabled by
            // define; otherwise its marker is replaced by an empty string.
            if(App.data().getDefine("EP_USERPROFILE_ENABLE_COMMENTING").equals("true") ||
                    App.data().getDefine("EP_USERPROFILE_ENABLE_MESSAGING").equals("true") )
            {
                personalButtonHTML  = "<p align=\"center\"><a href=\"urn:norbera:all:userprofile::\" class=\"ep_button_confirm settings_btn\" " +
                        "onclick=\"javascript: return retrieve('false');\">";
                personalButtonHTML +=  "<img src=\"file:///android_asset/html/nav_settings.png\" >";
                personalButtonHTML += EPLocal.getString(294);
                personalButtonHTML += " ";
                personalButtonHTML += EPLocal.getString(108);
                personalButtonHTML += "</a></p>";
            }

            allOSOData = allOSOData.replace("##EP_PERSONAL_SETTINGS_BUTTON##", personalButtonHTML );

            UserData userData = new UserData();
            if(userProfile.GetUserDataFromId(userProfile.GetMyId(), userData))
            {
                String badgeID = App.data().getUsername("urn:norbera:udent:userprofile");
                String onlineStatus;
                String onlineStatusColor;
                // Status colour: online with last error code 0 gives green and string 455; online
                // with a non-zero code, e.g. 3, gives orange with the stored error message;
                // offline gives red and string 148.
                if(ConnectivityUtil.isOnline())
                {
                    if(userProfile.GetLastErrCode() == 0)
                    {
                        onlineStatusColor = "green";
                        onlineStatus = EPLocal.getString(455);
                    }
                    else
                    {
                        onlineStatusColor = "orange";
                        onlineStatus = userProfile.GetLastErrMsg();
                    }
                }
                else
                {
                    onlineStatusColor = "red";
                    onlineStatus = EPLocal.getString(148);
                }
                String replaceHTML="";

                // A blank or whitespace-only profile name gives a red heading that shows the badge
                // ID stored for the userprofile key instead of a name.
                if(userData.GetName().trim().length() == 0)
                {
                    replaceHTML  = "<h1 align='center' style=\"text-align:center;color:red;font-weight:normal;border-bottom:thin #CCC solid;padding-bottom:0.8em;\">";
                    replaceHTML += EPLocal.getString(451);
                    replaceHTML += "</h1>";
                    replaceHTML += EPLocal.getString(453);
                    replaceHTML += " <b>";
                    replaceHTML += badgeID;
                    replaceHTML += "</b>.<p> ";
                    replaceHTML += EPLocal.getString(454);
                    replaceHTML += "<span style=\"color:" + onlineStatusColor;
                    replaceHTML += "\"> ";
                    replaceHTML += onlineStatus + "</span>.</p>";
                }
                else
                {
                    replaceHTML  = "<h1 align='center' style=\"text-align:center;color:green;font-weight:normal;border-bottom:thin #CCC solid;padding-bottom:0.8em;\">";
                    replaceHTML += EPLocal.getString(452);
                    replaceHTML += "</h1>";
                    replaceHTML += EPLocal.getString(453);
                    replaceHTML += "<b> ";
                    replaceHTML += userData.GetName();
                    replaceHTML += "</b>.<p> ";
                    replaceHTML += EPLocal.getString(454);
                    replaceHTML += "<span style=\"color:" + onlineStatusColor;
                    replaceHTML += "\"> " + onlineStatus + "</span>.</p>";
                }
                allOSOData = allOSOData.replace("##LOGGEDIN_USER_MESSAGE##",replaceHTML);
            }
            else
            {
                // The profile for the current ID could not be read, so a neutral heading replaces
                // the user message and the status line is left out.
                LogUtil.e(TAG,"Could not load user profile for " + userProfile.GetMyId());
                String replaceHTML;
                replaceHTML  = "<h2 align='center' style=\"text-align:center;color:black;font-weight:normal;border-bottom:thin #CCC solid;padding-bottom:0.8em;\">";
                replaceHTML += EPLocal.getString(152);
                replaceHTML += " ";
                replaceHTML += EPLocal.getString(465);
                replaceHTML += "</h2>";
                allOSOData = allOSOData.replace("##LOGGEDIN_USER_MESSAGE##",replaceHTML);
            }

        }
        else
        {
            // Logged out: the description comes from the EP_ONE_SIGN_ON_DESCRIPTION define, and
            // the user message and personal button markers are cleared.
            allOSOData = htmlPage.replace("##EP_ONE_SIGN_ON_DESCRIPTION##",App.data().getDefine("EP_ONE_SIGN_ON_DESCRIPTION"))
                    .replace("##EP_ONE_SIGN_ON_BUTTON_LABEL##", EPLocal.getString(394))
                    .replace("##LOGGEDIN_USER_MESSAGE##","")
                    .replace("##EP_PERSONAL_SETTINGS_BUTTON##","");
        }

        // The ##SETTINGS## marker is first wrapped in a link, then the marker inside the link gets the label
        allOSOData = allOSOData.replace("##APP_SETTINGS##", EPLocal.getString(532).toUpperCase())
                .replace("##NOTIFICATIONS##", EPLocal.getString(533))
                .replace("##OPEN_SETTINGS##", EPLocal.getString(537))
                .replace("##NOTIFICATIONS_DESCRIPTION##", EPLocal.getString(534))
                .replace("##CELLULAR_DATA_USE##",EPLocal.getString(535))
                .replace("##CELLULAR_DATA_USE_DESCRIPTION##", EPLocal.getString(536))
                .replace("##MINIMIZE_DATE_USE_BOOLEAN##", SettingsHelper.getUpdateOverCellData() ? "false" : "true" )
                .replace("##SETTINGS##", "<a href='urn:norbera:all:webview:action:launch_data_settings'                   "+
                        "onclick=\"javascript: settype('launch_data_settings'); return retrieve(false);\">##SETTINGS##</a>")
                .replace("##SETTINGS##", EPLocal.getString(108))
                .replace("##LOC_SEND_INDOOR_POS_DATA##","")
                .replace("##LOC_POS_DATA##","")
                .replace("##MAP_TRACKING_BOOLEAN##","false")
                .replace("##PLATFORM##","Android");

        return allOSOData;

    }

    /**
     * Every clicked view must carry a tag, because getTag() is compared without a null check.
     */
    @AnyThread
    @Override
    public void onClick(View view) {
            if (view.getTag().equals("user:ok")) {
                // If a badge was typed and a password is present, the username field is saved;
                // otherwise the badge is saved as the username. For example, an ID-only login with
                // badge "1234" stores "1234" and an empty password.
                if(this.badgeEdit != null && this.badgeEdit.getText().toString().length() > 0) {
                    // passEdit and userEdit are always created or nulled together in
                    // ShowScheduleSettings, so userEdit exists whenever passEdit is non-null.
                    if(this.passEdit != null && this.passEdit.getText().toString().length() != 0)
                        App.data().setUsername(this.identifier, this.userEdit.getText().toString());
                    else
                        App.data().setUsername(this.identifier, this.badgeEdit.getText().toString());
                } else {
                    App.data().setUsername(this.identifier, this.userEdit != null ? this.userEdit.getText().toString() : "");
                }

                if(this.passEdit != null)
                    App.data().setPassword(this.identifier,this.passEdit.getText().toString());
                else
                    App.data().setPassword(this.identifier, "");

                this.alertDialog.dismiss();
            } else if (view.getTag().equals("user:cancel")) {
                this.alertDialog.dismiss();
            } else {
                LogUtil.e("TAG", "Invalid tag");
            }
    }

    /**
     * Needs epWebView to be set already, by ReplaceInPage or ActionSubmitDict, because its
     * activity hosts the dialog.
     */
    public void ShowScheduleSettings() {
        this.identifier = "urn:norbera:udent:ics";

        String user,pass;

        user = App.data().getUsername(this.identifier);
        pass = App.data().getPassword(this.identifier);

        this.builder = new AlertDialog.Builder(epWebView.activity, App.data().GetDialogTheme());
        String badgeDialogTitle,dlgSubTitle,userDialogMsg,loginType;

        badgeDialogTitle = App.data().getDefine("EP_ICS_USER_DLG_ID_HINT");
        dlgSubTitle = App.data().getDefine("EP_ICS_USER_DLG_SUBTITLE");
        userDialogMsg = App.data().getDefine("EP_ICS_USER_DLG_MSG");
        loginType = App.data().getDefine("EP_ICS_LOGIN_TYPE");

        // The EP_ICS_LOGIN_TYPE define is checked by substring, so a value containing both
        // "Username" and "ID" shows all three fields.
        if(loginType.contains("Username"))
        {
            this.userEdit = new EditText(epWebView.activity);
            if(user.length() > 0)
                this.userEdit.setText(user);
            this.passEdit = new EditText(epWebView.activity);
            this.passEdit.setText(pass);
        }
        else
        {
            this.userEdit = null;
            this.passEdit = null;
        }

        if(loginType.contains("ID")) {
            this.badgeEdit = new EditText(epWebView.activity);
            // The stored user is put in the badge field only when no password is stored, which is
            // how onClick saves a badge login.
            if(pass.length() == 0)
                this.badgeEdit.setText(user);
        }
        else
        {
            this.badgeEdit = null;
        }

        // Passes this handler, which implements View.OnClickListener, along with whichever fields
        // were created; null fields are passed through as they are.
        View dialog = NorbeRaViewFactory.CreateUsernameDialogView(epWebView.activity, this, "ep_addtoschedule", userDialogMsg, dlgSubTitle, badgeDialogTitle, this.badgeEdit, this.userEdit, this.passEdit);

        this.builder.setView(dialog);
        this.alertDialog = this.builder.create();

        this.alertDialog.show();
    }

    /**
     * Logged-in users go to the logout page; otherwise the login page opens when online and the
     * no-internet page opens when offline.
     */
    void upButtonPressed(EPWebView epWebView) {
        UserProfile userProfile = App.data().getUserProfile();
        UserProfileItem upitem = userProfile.GetItem("system", "uplogin", "status");
        if (upitem != null && upitem.GetVal().equals("loggedin")) {
            NorbeRaLaunchFactory.LaunchEPWebActivity(epWebView.activity, "urn:norbera:all:webview:link:login_logout.html", "");
        } else {
            if(ConnectivityUtil.isOnline())
                NorbeRaLaunchFactory.LaunchEPWebActivity(epWebView.activity,"urn:norbera:all:webview:link:login_login.html","");
            else
                NorbeRaLaunchFactory.LaunchEPWebActivity(epWebView.activity,"urn:norbera:all:webview:link:page_nointernet.html","");
        }
    }

    /**
     * Written by ActionSubmitDict and read later by mRunInUI. If the JSON has no "urn", it keeps
     * whatever value it held before.
     */
    String urn = null;


    @Override
    public boolean ActionSubmitDict( @NonNull JSONObject json, @NonNull EPWebView epWebView) {
        this.epWebView = epWebView;
        try {
            // getString throws JSONException when the key is absent; the exception is only logged,
            // and the action is still scheduled.
            urn = json.getString("urn");
        }catch (JSONException ex)
        {
            LogUtil.e("EPOSOSettingsWebAction","JSONException: " + ex.getLocalizedMessage());
        }
        // The action runs later through runOnUIThreadDelayed rather than inside this call.
        this.epWebView.runOnUIThreadDelayed(this.mRunInUI);
        return false;
    }

    /**
     * Runs the action stored in urn. A URN that matches none of the branches does nothing except
     * stop the activity indicator.
     */
    final Runnable mRunInUI = new Runnable() {
        @Override
        public void run() {
            if(urn != null && urn.equals("urn:norbera:all:webview:action:ep_up_logout"))
            {
                // After logout the login page is loaded with the "display_loggedout" argument.
                epWebView.LoadURN("urn:norbera:all:webview:link:login_login.html","display_loggedout");
            }
            else if(urn != null && urn.equals("urn:norbera:all:webview:action:ep_oso_settings"))
            {
                // With user profiles enabled, the settings action opens the login or logout page;
                // otherwise it shows the schedule credential dialog.
                if(App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) {
                    upButtonPressed(epWebView);
                } else {
                    ShowScheduleSettings();
                }
            }
            else if(urn != null && urn.equals("urn:norbera:all:webview:action:launch_notification_settings"))
            {
                // If the platform settings screen can't be launched, a simple dialog says so.
                if(!NorbeRaLaunchFactory.LaunchAndroidNotificationSettings(epWebView.activity))
                    EPUtility.SimpleDialog(epWebView.activity, "Note", "Unable to launch the settings view on this device.");
            }
            else if(urn != null && urn.equals( "urn:norbera:all:webview:action:launch_data_settings" ))
            {
                if(!NorbeRaLaunchFactory.LaunchAndroidDataSettings(epWebView.activity))
                    EPUtility.SimpleDialog(epWebView.activity, "Note", "Unable to launch the settings view on this device.");
            }
            else if(urn != null && urn.equals("urn:norbera:all:webview:action:setting_data_use_low"))
            {
                // Both data-use choices also record that the user has been prompted about cellular
                // data.
                SettingsHelper.setUpdateOverCellData(false);
                SettingsHelper.setPromptedForCellData();
            }
            else if(urn != null && urn.equals("urn:norbera:all:webview:action:setting_data_use_high"))
            {
                SettingsHelper.setUpdateOverCellData(true);
                SettingsHelper.setPromptedForCellData();
            }
            // Runs after every branch, including unmatched URNs.
            EPOSOSettingsWebAction.this.epWebView.StopActivityIndicator();
        }
    };

    public void Pause()
    {
        super.Pause();

        // Stops sync callbacks while paused; Resume registers again.
        App.data().getUserProfile().UnRegister(this);
    }

    public void Resume()
    {
        super.Resume();
        // Clearing the flag lets the next sync callback reload the page once more.
        this.bReloadedOnSync = false;
        UserProfile userProfile = App.data().getUserProfile();
        // Registers and syncs only for a logged-in user, so the sync callbacks are never received
        // while logged out.
        if (userProfile.IsLoggedIn()) {
            userProfile.Register(this);

            userProfile.Sync("");
        }
        // The page is reloaded on every Resume, whatever the login state, once a web view is
        // known.
        if(this.epWebView != null) {
            this.epWebView.LoadPage();
        }
    }

    @Override
    public void UserProfileUpdate(UserProfileItem item) {
    }

}
