/*
 * Static helpers that read and write `SharedPreferences` files by name, opened in private mode
 * through the application context. Every setter and `removeSetting` uses `commit`, which writes
 * synchronously and returns whether it succeeded. Missing keys read as false, "", or a default the
 * caller supplies.
 */
package com.norbera.common.Utils;

import android.content.SharedPreferences;

import com.norbera.common.App;

public abstract class SettingsUtil {
    // static functions

    protected static SharedPreferences.Editor getEditor(String preferencesName) {
        SharedPreferences s = getSettings(preferencesName);
        return s.edit();
    }

    protected static SharedPreferences getSettings(String preferencesName) {
        // Mode 0 is `MODE_PRIVATE`, so only this app can read the file.
        return App.getAppContext().getSharedPreferences(preferencesName, 0);
    }

    public static boolean getSettingBool(String preferencesName, String key) {
        SharedPreferences s = getSettings(preferencesName);
        return s.getBoolean(key, false);
    }

    protected static boolean getSettingBool(String preferencesName, String key, boolean defaultVal) {
        SharedPreferences s = getSettings(preferencesName);
        return s.getBoolean(key, defaultVal);
    }

    public static boolean setSettingBool(String preferencesName, String key, boolean newVal) {
        SharedPreferences.Editor editor = getEditor(preferencesName);
        editor.putBoolean(key, newVal);
        // `commit` blocks until the write finishes and returns false if it fails.
        return editor.commit();
    } 

     protected static int getSettingInt(String preferencesName, String key, int defaultVal) {
        SharedPreferences s = getSettings(preferencesName);
        return s.getInt(key, defaultVal);
    }

    protected static boolean setSettingInt(String preferencesName, String key, int newVal) {
        SharedPreferences.Editor editor = getEditor(preferencesName);
        editor.putInt(key, newVal);
        return editor.commit();
    } 

    protected static String getSettingString(String preferencesName, String key) {
        SharedPreferences s = getSettings(preferencesName);
        // A missing key reads as "", so an unset value cannot be told apart from a stored empty
        // string.
        return s.getString(key, "");
    }
    
    protected static boolean removeSetting(String preferencesName, String key) {
    
        boolean removed = false;
    
        SharedPreferences.Editor editor = getEditor(preferencesName);
        // Removing a key that does not exist still commits.
        editor.remove(key);
        
        removed = editor.commit();
        return removed;        
    
    }
     
    protected static boolean setSettingString(String preferencesName, String key, String newVal) {
        SharedPreferences.Editor editor = getEditor(preferencesName);
        editor.putString(key, newVal);
        return editor.commit();
    }

}
