package com.norbera.common.Manifest;

import android.graphics.Color;

import com.norbera.common.App;
import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.EPPopoverView;
import com.norbera.common.Utils.SettingsHelper;

/**
 * Typed view of the event defines; every member comes from the define of the same name.
 */
public class Defines {

    // Logging switches, read by LogUtil before any event is loaded
    public static boolean EP_DEBUG = false;
    public static boolean EP_SQL_DEBUG = false;

    public static String HEADER_COLOR = "#000000";

    public int BANNER_COLOR;
    public String EP_BACKGROUND_COLOR;
    public String EP_FOREGROUND_COLOR;

    public boolean bWarningMessagesEnabled;

    public boolean EP_HIDE_ALL_NOTE_HANDOUTS;
    public boolean EP_HIDE_ALL_LIKE_HANDOUTS;
    public boolean EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE;
    public boolean EP_ENABLE_SPEAKERS_FILTERING;
    public boolean EP_ENABLE_MEMBERS_FILTERING;
    public boolean EP_HIDE_SCHEDULE_BUTTON;
    public boolean EP_HIDE_NEAR_ME;
    public boolean EP_ENABLE_DOWNLOADABLE_APP;
    public boolean EP_APP_TESTMODE;
    public boolean EP_HIDE_DID_YOU_KNOW;
    public boolean EP_ENABLE_PERSONALIZED_SCHEDULE;
    public boolean EP_DISABLE_PROMPT_RATE_APP;

    public String EP_SUBSESSION_TITLE;
    public String EP_SESSION_FILTER_URN;

    // EP_APP_PW_SETTING: "Disabled" (or unset), "Login" (user profile login), anything else: app password (EP_APP_PW)
    public static final String APP_PW_DISABLED = "Disabled";
    public static final String APP_PW_LOGIN = "Login";

    private final DefinesXml xml;

    Defines(DefinesXml definesXml) {
        xml = definesXml;

        EP_DEBUG = flag("EP_DEBUG");
        EP_SQL_DEBUG = flag("EP_SQL_DEBUG");
        bWarningMessagesEnabled = EP_DEBUG;

        BANNER_COLOR = Color.parseColor(color("BANNER_COLOR", "#000000"));
        HEADER_COLOR = color("HEADER_COLOR", color("BANNER_COLOR", "#000000"));
        EP_BACKGROUND_COLOR = color("EP_BACKGROUND_COLOR", "#FFFFFF");
        EP_FOREGROUND_COLOR = color("EP_FOREGROUND_COLOR", "#000000");

        EP_HIDE_ALL_NOTE_HANDOUTS = flag("EP_HIDE_ALL_NOTE_HANDOUTS");
        EP_HIDE_ALL_LIKE_HANDOUTS = flag("EP_HIDE_ALL_LIKE_HANDOUTS");
        EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE = flag("EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE");
        EP_ENABLE_SPEAKERS_FILTERING = flag("EP_ENABLE_SPEAKERS_FILTERING");
        EP_ENABLE_MEMBERS_FILTERING = flag("EP_ENABLE_MEMBERS_FILTERING");
        EP_HIDE_SCHEDULE_BUTTON = flag("EP_HIDE_SCHEDULE_BUTTON");
        EP_HIDE_NEAR_ME = flag("EP_HIDE_NEAR_ME");
        EP_ENABLE_DOWNLOADABLE_APP = flag("EP_ENABLE_DOWNLOADABLE_APP");
        EP_APP_TESTMODE = flag("EP_APP_TESTMODE");
        EP_HIDE_DID_YOU_KNOW = flag("EP_HIDE_DID_YOU_KNOW");
        EP_ENABLE_PERSONALIZED_SCHEDULE = flag("EP_ENABLE_PERSONALIZED_SCHEDULE");
        EP_DISABLE_PROMPT_RATE_APP = flag("EP_DISABLE_PROMPT_RATE_APP");

        EP_SUBSESSION_TITLE = xml.getDefine("EP_SUBSESSION_TITLE");
        EP_SESSION_FILTER_URN = xml.getDefine("EP_SESSION_FILTER_URN");
    }

    private boolean flag(String key) {
        return xml.getDefine(key).trim().equalsIgnoreCase("true");
    }

    // "#RRGGBB" (a leading '#' is optional in the define); def when unset or invalid
    private String color(String key, String def) {
        String value = xml.getDefine(key).trim();
        if (value.length() == 0)
            return def;
        if (!value.startsWith("#"))
            value = "#" + value;
        try {
            Color.parseColor(value);
            return value;
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    // ROOT_DOMAIN, ending with '/'
    public String getDomain() {
        String domain = xml.getDefine("ROOT_DOMAIN").trim();
        if (domain.length() > 0 && !domain.endsWith("/"))
            domain += "/";
        return domain;
    }

    // MANIFEST_URL_LOCATION (absolute, or relative to the domain); the default is the event's data folder
    public String getManifestUrl() {
        String location = xml.getDefine("MANIFEST_URL_LOCATION").trim();
        if (location.length() == 0)
            location = "doc/clients/" + xml.getDefine("EP_ORG_NAME") + "/" + xml.getDefine("EP_PROJECT_NAME") + "/data/";
        String url = location.startsWith("http") ? location : getDomain() + location;
        if (!url.endsWith(".xml"))
            url += (url.endsWith("/") ? "" : "/") + "manifest.xml";
        return url;
    }

    public boolean isProof() {
        return xml.getDefine("MANIFEST_URL_LOCATION").contains("proof");
    }

    public boolean isEvent() {
        return xml.getDefine("EP_PROJECT_TYPE").equals("Event");
    }

    // The tab label of the layout item showing the named activity, else the name itself
    public String getActivityTitle(String activityName) {
        DefinesLayout layout = App.data().GetDefinesLayout();
        String title = (layout != null) ? layout.GetLayoutTitleFromActivityName(activityName) : "";
        return (title == null || title.length() == 0) ? activityName : title;
    }

    public boolean tableHasFilterUrn(String tableName, String[] filterUrn) {
        return EPPopoverView.FILTER_URN(tableName, filterUrn);
    }

    private boolean appAuthenticated() {
        return SettingsHelper.getAppAuthenticatedBool(SettingsHelper.getConfid());
    }

    private String appPasswordSetting() {
        String setting = xml.getDefine("EP_APP_PW_SETTING").trim();
        return setting.length() == 0 ? APP_PW_DISABLED : setting;
    }

    // The event requires a user profile login before the app can be used
    public boolean userMustLogin() {
        return appPasswordSetting().equals(APP_PW_LOGIN) && !appAuthenticated()
                && !App.data().getUserProfile().IsLoggedIn();
    }

    // The event requires the app password (checked by AppPasswordHandler) before the app can be used
    public boolean userMustAuthenticate() {
        String setting = appPasswordSetting();
        return !setting.equals(APP_PW_DISABLED) && !setting.equals(APP_PW_LOGIN) && !appAuthenticated();
    }
}
