/*
 * Holds one status entry for SystemStatusManager: its source key, its priority and its display
 * fields, serialised once in the constructor into a one-element JSON array string. Each shorter
 * constructor fills in defaults and ends in the full constructor, so every instance has its JSON
 * built. The string constants are the icon names, colours, action URNs and texts that callers pass
 * in.
 */
package com.norbera.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemStatusMessage
{
    //Icons
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusIcon {}
    /**
     * Icon names are plain strings; the StatusIcon marker on constructor parameters documents them
     * but restricts no value.
     */
    public static final String  ICON_EMPTY = "", ICON_ALERT = "alert",
                                ICON_DOWNLOAD = "download", ICON_REBOOT = "reboot",
                                ICON_WIFI = "wifi", ICON_AIRPLANE = "airplane", ICON_NO_WIFI = "nowifi";

    //Priority
    public static final int     PRIORITY_HIGH = 8, PRIORITY_DEFAULT = 5, PRIORITY_LOW = 2;

    //Download States
    public static final int     DOWNLOAD_COMPLETE = 1,
                                DOWNLOADING = 2;

    //Error Codes
    public static final int     ERROR_CODE_CORRUPT_DOWNLOAD = -3,
                                ERROR_CODE_INSUFFICIENT_MEMORY = -2,
                                ERROR_CODE_LOW_STORAGE = -1;

    //Colors
    public static final String  COLOR_RED = "#de1623", COLOR_GREEN = "#0b8e2c";

    //URNs
    public static final String  URN_HELP_PAGE = "urn:norbera:all:custom:id:statushelp",
            URN_HELP_PAGE_CONNECT_TO_WIFI = "urn:norbera:all:custom:id:statushelp#connecttowifi",
            URN_HELP_PAGE_DOWNLOAD_FAILED = "urn:norbera:all:custom:id:statushelp#downloadfailed",
            URN_HELP_PAGE_INSUFFICIENT_MEMORY = "urn:norbera:all:custom:id:statushelp#insufficientmemory",
            URN_HELP_PAGE_INSUFFICIENT_STORAGE = "urn:norbera:all:custom:id:statushelp#insufficientstorage",
            URN_HELP_PAGE_INTERNET_OFFLINE = "urn:norbera:all:custom:id:statushelp#internetoffline",
            URN_SOFTBOOT = "urn:norbera:all:system:softboot:",
            URN_WIFISETTINGS = "urn:norbera:all:system:wifisettings:",
            URN_APPSETTINGS = "urn:norbera:all:system:appsettings:";

    //Messages
    public static final String  MESSAGE_UPDATE_AVAILABLE = "Data update available - tap here",
            MESSAGE_DOWNLOAD_FAILED = "Data update failed - bad connection?",
            MESSAGE_CONNECT_TO_WIFI = "Connect to WiFi for updates",
            MESSAGE_AIRPLANE_MODE = "Airplane mode - cannot update",
            MESSAGE_NO_NETWORK = "Network unavailable - cannot update",
            MESSAGE_LOW_MEMORY = "Insufficient memory - learn more",
            MESSAGE_LOW_STORAGE = "Insufficient storage - learn more",
            MESSAGE_DOWNLOADING = "Downloading data update";

    /**
     * Has the same one-element array shape as the createJSON output, but event_code and event_data
     * are empty strings here rather than a number and an object; the manager returns it when there
     * is no message.
     */
    public static final String EMPTY_JSON_STRING =
            "[{\"message\":\"\",\"icon\":\"\",\"color\":\"\",\"urn\":\"\",\"event_code\":\"\",\"event_data\":\"\"}]";

    /**
     * mSource is the map key in SystemStatusManager; mJSONString is cached and never rebuilt,
     * since no field changes after construction.
     */
    private String mSource, mMessage, mIcon, mColor, mActionURN, mJSONString;
    /**
     * mEventCode is written into the JSON; SystemStatusManager passes 1 and 2, matching
     * DOWNLOAD_COMPLETE and DOWNLOADING.
     */
    private int mPriority, mEventCode = 0;
    /**
     * Must be JSON object text for event_data to appear in the output.
     */
    private String mEventData = "";


    public SystemStatusMessage(String source, String message, int priority, String color, @StatusIcon String iconName, String actionURN, int messageCode, String eventData)
    {
        mSource = source;
        mMessage = message;
        mPriority = priority;
        mIcon = iconName;
        mColor = color;
        mActionURN = actionURN;
        mEventCode = messageCode;
        mEventData = eventData;
        createJSON();
    }

    /**
     * The chain fills in default priority, green colour, no icon, no URN, event code 0 and empty
     * event data.
     */
    public SystemStatusMessage(String source, String message)
    {
        this(source, message, PRIORITY_DEFAULT);
    }

    public SystemStatusMessage(String source, String message, int priority)
    {
        this(source, message, priority, COLOR_GREEN);
    }

    public SystemStatusMessage(String source, String message, int priority, String color)
    {
        this(source, message, priority, color, "");
    }

    public SystemStatusMessage(String source, String message, int priority, String color, @StatusIcon String iconName)
    {
        this(source, message, priority, color, iconName, "");
    }

    public SystemStatusMessage(String source, String message, int priority, String color, @StatusIcon String iconName, String actionURN)
    {
        this(source, message, priority, color, iconName, actionURN, 0, "");
    }


    private void createJSON()
    {
        JSONObject message = new JSONObject();

        try
        {
            message.put("message", mMessage);
            message.put("icon", mIcon);
            message.put("color", mColor);
            message.put("urn", mActionURN);
            message.put("event_code", mEventCode);

            // Parsing happens last, so if mEventData is not valid JSON object text the exception
            // skips only event_data; the other five keys are already set.
            message.put("event_data", new JSONObject(mEventData));

        } catch (JSONException e){/*NOP*/}

        // Wrapping the object in an array matches the shape of EMPTY_JSON_STRING.
        JSONArray jarray = new JSONArray();
        jarray.put(message);
        mJSONString = jarray.toString();
    }

    public String getSource()
    {
        return mSource;
    }

    public int getPriority()
    {
        return mPriority;
    }

    /**
     * SystemStatusManager uses this both as the broadcast payload and to compare statuses, so two
     * messages with identical fields compare equal.
     */
    public String getJSONString()
    {
        return mJSONString;
    }
}
