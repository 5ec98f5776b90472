/*
 * Resolves localised strings by numeric id from two sources with lazy caching. The event strings
 * are re-parsed only when the manifest hands back a different localisation object, while the
 * shipped defaults are read once, on first need. All state lives in static fields that only the
 * synchronized getters reach, and each getter runs loadEventStrings before reading the cache.
 */
package com.norbera.common.Utils;

import com.norbera.common.App;
import com.norbera.common.Manifest.ElementList;
import com.norbera.common.Manifest.LocalizeXml;
import com.norbera.common.Manifest.NorbeRaElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

/**
 * Localised strings by id (see EPLocal). The event's localisation (manifest item "localize":
 * <Localization><String><en>..</en><de>..</de></String>...</Localization>, one String per id)
 * comes first, in the column of the device language or else column 0; the English defaults
 * shipped as the asset strings_en.txt ("id=text" lines) fill the rest.
 */
public class AtivLocal {
    private static final String TAG = "AtivLocal";
    private static final String DEFAULTS_ASSET = "strings_en.txt";

    /**
     * Null until the first defaultString call, then kept for the life of the process.
     */
    private static String[] sDefaults = null;
    /**
     * Compared by identity to detect that the manifest now holds a different localisation.
     */
    private static LocalizeXml sEventSource = null;
    private static List<String[]> sEventStrings = null;
    /**
     * Index of the device language within each row; 0 when no language tag matches.
     */
    private static int sColumn = 0;

    public static synchronized String getString(int id) {
        loadEventStrings();
        // Tries the device column, then column 0, then the defaults. defaultString never returns
        // null, so neither does this method.
        String s = eventString(id, sColumn);
        if (s == null)
            s = eventString(id, 0);
        return (s != null) ? s : defaultString(id);
    }

    // The string in the given column of the event localisation; column 0 falls back to the default
    public static synchronized String getString(int id, int column) {
        loadEventStrings();
        String s = eventString(id, column);
        // For a column other than 0, a missing entry returns null rather than the default.
        return (s != null || column != 0) ? s : defaultString(id);
    }

    private static String eventString(int id, int column) {
        if (sEventStrings == null || id < 0 || id >= sEventStrings.size())
            return null;
        String[] row = sEventStrings.get(id);
        // Empty cells count as missing, so they fall through to the next source.
        return (column >= 0 && column < row.length && row[column].length() > 0) ? row[column] : null;
    }

    private static void loadEventStrings() {
        LocalizeXml xml = null;
        try {
            xml = App.getManifest().getLocalizeXml();
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "No manifest: " + e.getLocalizedMessage());
        }
        // Same object as last time, including both null: the cache is kept.
        if (xml == sEventSource)
            return;

        sEventSource = xml;
        sEventStrings = null;
        // Reset before parsing, so a failure leaves only the defaults in use.
        sColumn = 0;
        if (xml == null)
            return;
        try {
            sEventStrings = xml.GetStrings();
            // The children of the first element list the language tags in column order. For
            // example, children en and de with device language "de" give sColumn 1. The loop keeps
            // the last match.
            NorbeRaElement first = xml.GetElement(0);
            if (first.elem != null) {
                ElementList languages = new ElementList(first.elem);
                String language = Locale.getDefault().getLanguage();
                for (int i = 0; i < languages.getLength(); i++) {
                    if (languages.item(i).getNodeName().equals(language))
                        sColumn = i;
                }
            }
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "Invalid localisation: " + e.getLocalizedMessage());
            sEventStrings = null;
        }
    }

    private static String defaultString(int id) {
        if (sDefaults == null)
            sDefaults = readDefaults();
        return (id >= 0 && id < sDefaults.length && sDefaults[id] != null) ? sDefaults[id] : "";
    }

    private static String[] readDefaults() {
        // Sized by EPLocal.NUM_LOC_MACROS; ids outside that range are dropped.
        String[] strings = new String[EPLocal.NUM_LOC_MACROS];
        try (BufferedReader in = new BufferedReader(new InputStreamReader(App.getAppContext().getAssets().open(DEFAULTS_ASSET), "UTF-8"))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                int eq = line.indexOf('=');
                try {
                    // A line without '=' gives eq -1, so the key is "" and the parse throws, which
                    // skips the line. A line "12=Hello\nWorld" sets id 12, with the escaped \n
                    // turned into a real line break.
                    int id = Integer.parseInt(line.substring(0, Math.max(eq, 0)).trim());
                    if (id >= 0 && id < strings.length)
                        strings[id] = line.substring(eq + 1).replace("\\n", "\n");
                } catch (NumberFormatException e) {
                    // comment or blank line
                }
            }
        } catch (IOException e) {
            // On a read failure the array holds whatever was read so far, and missing ids yield
            // "".
            LogUtil.e(TAG, "Unable to read " + DEFAULTS_ASSET + ": " + e.getLocalizedMessage());
        }
        return strings;
    }
}
