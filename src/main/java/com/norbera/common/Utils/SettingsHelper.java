/*
 * App-specific preference keys layered on the `SharedPreferences` helpers from `SettingsUtil`,
 * mostly stored in the "NorbeRa" file. Rating prompts work in two steps: `promptForRating` decides
 * whether to show one, and `promptedForRating` records that it was shown, in order. "Did you know"
 * toasts and single URN launches use separate preference files with one flag per id, so each fires
 * once per install.
 */
package com.norbera.common.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.NorbeRaLaunchFactory;

/**
 * Extends `SettingsUtil` only to reach its protected static helpers; the private constructor
 * blocks instances.
 */
public class SettingsHelper extends SettingsUtil {
    private static final String TAG = "SettingsUtil";
    private static final String CONFID = "confid";
    private static final String PREFS_SINGLE_LAUNCH = "SingleLaunchPrefs";
    private static final String RATE_KEY_RATED = "RatingAgreed";
    private static final String RATE_KEY_PROMPT_1 = "RatingPrompt1";
    private static final String RATE_KEY_PROMPT_2 = "RatingPrompt2";
    private static final int RATE_NUM_STARTS_1 = 5;
    private static final int RATE_NUM_STARTS_2 = 10;
    private static final String MINIMUM_VERSION_FOR_UPDATE = "MINIMUM_VERSION_FOR_UPDATE";
    private static final String LOCATION_PERMISSION_DENIED = "LOCATION_PERMISSION_DENIED";
    private static final String PROMPTED_FOR_CELL_DATA_UPDATES = "PROMPTED_FOR_CELL_DATA_UPDATES";
    private static final String UPDATE_OVER_CELL_DATA = "UPDATE_OVER_CELL_DATA";
    public static final String PREFS_MAIN = "NorbeRa";

    private static final String PREFS_DID_YOU_KNOW = "DidYouKnowPrefs";

    public static boolean setConfid(String confid) {
        return setSettingString(PREFS_MAIN, CONFID, confid);
    }

    public static String getConfid() {
        return getSettingString(PREFS_MAIN, CONFID);
    }

    /**
     * Returns false when prompts are disabled, the download link is empty, or the user already
     * agreed to rate. Otherwise it compares the "app"/"restart" counter from the user profile with
     * the two thresholds.
     */
    public static boolean promptForRating() {

        // Check whether rating prompts are enabled and not yet agreed to
        if (App.data().defines().EP_DISABLE_PROMPT_RATE_APP) return false;
        if (App.data().getDefine("ANDROID_DL_LINK").length() == 0) return false;
        if (getSettingBool(PREFS_MAIN, RATE_KEY_RATED)) return false;

        // Convert counter to int
        UserProfileItem item = App.data().getUserProfile().GetItem("app", "restart", "", App.data().getUserProfile().GetUID(), false);
        if (item == null) return false;
        // The profile value must be a decimal integer, or `parseInt` throws.
        int counter = Integer.parseInt(item.GetVal());

        // Check if threshold is passed and prompt hasn't already been shown.
        if (counter >= RATE_NUM_STARTS_1 && !getSettingBool(PREFS_MAIN, RATE_KEY_PROMPT_1))
            return true;
        if (counter >= RATE_NUM_STARTS_2 && !getSettingBool(PREFS_MAIN, RATE_KEY_PROMPT_2))
            return true;

        // Otherwise don't prompt
        return false;
    }

    /**
     * Marks the first unset prompt flag on each call, so it should be called once per prompt
     * actually shown. Two calls in a row mark both.
     */
    public static void promptedForRating() {
        // Check if first prompt not shown yet
        if (!getSettingBool(PREFS_MAIN, RATE_KEY_PROMPT_1)) {
            setSettingBool(PREFS_MAIN, RATE_KEY_PROMPT_1, true);
            return;
        }

        // Check if second prompt not shown yet
        if (!getSettingBool(PREFS_MAIN, RATE_KEY_PROMPT_2)) {
            setSettingBool(PREFS_MAIN, RATE_KEY_PROMPT_2, true);
        }
    }

    /**
     * Returns true when the toast was shown now, or when the feature is hidden by the define. It
     * returns false when this `unique_id` was already shown.
     */
    public static boolean didYouKnow(Context context, String unique_id, String msg) {
        if (App.data().defines().EP_HIDE_DID_YOU_KNOW) return true;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_DID_YOU_KNOW, 0);

        if (!prefs.getBoolean(unique_id, false)) {
            //first time seen this "did you know" message
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(unique_id, true);
            // `commit` writes synchronously, so a quick second call already sees the flag.
            editor.commit();
            return true;
        }

        return false;
    }

    public static boolean launchUrnFirstTimeOnly(Activity activity, String uniqueid, String urn) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_SINGLE_LAUNCH, 0);

        // The flag is saved before launching, so the URN launches at most once even if `LaunchURN`
        // throws.
        if (!prefs.getBoolean(uniqueid, false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(uniqueid, true);
            editor.apply();
            NorbeRaLaunchFactory.LaunchURN(activity, urn);
            return true;
        }

        return false;
    }

    public static int getMinimumManifestForUpdate() {
        // -1 means no minimum has been stored.
        return getSettingInt(PREFS_MAIN, MINIMUM_VERSION_FOR_UPDATE, -1);
    }

    public static boolean setMinimumManifestForUpdate(int manifest) {
        return setSettingInt(PREFS_MAIN, MINIMUM_VERSION_FOR_UPDATE, manifest);
    }

    public static boolean setLocationPermissionDenied() {
        return setSettingBool(PREFS_MAIN, LOCATION_PERMISSION_DENIED, true);
    }

    public static boolean locationPermissionDenied() {
        return getSettingBool(PREFS_MAIN, LOCATION_PERMISSION_DENIED);
    }

    public static boolean setPromptedForCellData() {
        return setSettingBool(PREFS_MAIN, PROMPTED_FOR_CELL_DATA_UPDATES, true);
    }

    public static boolean getPromptedForCellData() {
       return getSettingBool(PREFS_MAIN, PROMPTED_FOR_CELL_DATA_UPDATES);
    }

    public static boolean setUpdateOverCellData(boolean allow) {
        return setSettingBool(PREFS_MAIN, UPDATE_OVER_CELL_DATA, allow);
    }

    public static boolean getUpdateOverCellData() {
        // Defaults to true, so updates over cellular data are allowed until the user turns them
        // off.
        return getSettingBool(PREFS_MAIN, UPDATE_OVER_CELL_DATA, true);
    }

    ////////////////////////
    // MAIN SETTINGS FUNCTIONS

    public static boolean removeSetting(String settingName) {
        return removeSetting(PREFS_MAIN, settingName);
    }
    public static boolean setMainSettingBool(String s, boolean b) {
        return setSettingBool(PREFS_MAIN, s, b);
    }

    public static boolean getMainSettingBool(String s) {
        return getSettingBool(PREFS_MAIN, s);
    }

    public static boolean setMainSettingString(String s, String value) { return setSettingString(PREFS_MAIN, s, value); }

    public static String getMainSettingString(String s) { return getSettingString(PREFS_MAIN, s); }

    public static String createAppAuthenticatedIdentifier (String SID) {
        // One main-settings key per SID; for SID "abc" the key is
        // "urn:norbera:udent:app_auth:abc".
        String oIdentifier = "urn:norbera:udent:app_auth:" + SID;
        return oIdentifier;
    }
    public static void setAppAuthenticatedBool(String SID, boolean b) {
        String oIdentifier = createAppAuthenticatedIdentifier(SID);
        setMainSettingBool(oIdentifier, b);
    }
     /**
      * Returns false for an SID that was never set.
      */
     public static boolean getAppAuthenticatedBool(String SID) {
            String oIdentifier = createAppAuthenticatedIdentifier(SID);
            return getMainSettingBool(oIdentifier);
        }

    private SettingsHelper() {}
}
