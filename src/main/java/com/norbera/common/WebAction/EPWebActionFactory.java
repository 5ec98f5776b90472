/*
 * Resolves a web view URN to the handler object that serves it, in two steps: URN to action name,
 * then action name to a new handler instance. GetEPWebActionNameFromURN looks up an exact-match
 * table first and falls back to a table of URN prefixes. CreateEPWebActionHandlerByName turns the
 * name into a handler by string comparison, and CreateEPWebActionHandlerByURN chains the two
 * steps. Both static tables are filled lazily by Init, which every name lookup calls first.
 */
package com.norbera.common.WebAction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

public class EPWebActionFactory {
    private static final String TAG = "EPWebActionFactory";

    private static final boolean INTENSE_DEBUG = false;

    /**
     * Exact URN to action name. Several URNs share one name, so pages and actions that belong
     * together get the same handler type.
     */
    static private HashMap<String,String> urnMap;
    /**
     * URN prefix to action name, used only when the exact table has no entry.
     */
    static private HashMap<String,String> urnPrefixMap;
    /**
     * Fills both tables on the first call only, using a null urnMap as the sign that they are not
     * yet built; later calls return at once.
     */
    static public void Init()
    {
        if(EPWebActionFactory.urnMap == null) {
            EPWebActionFactory.urnMap = new HashMap<String, String>();
            EPWebActionFactory.urnPrefixMap = new HashMap<>();

            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:link:login_nothanks.html", "kickoff");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:link:login_kickoff.html", "kickoff");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_up_later", "kickoff");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_up_nothanks", "kickoff");

            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:link:about.html", "about");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_about", "about");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_map_debug", "about");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_log_debug", "about");

            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_up_login_no_cancel", "login_nocancel");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:link:page_nointernet_nocancel.html", "login_nocancel");

            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:link:page_nointernet.html", "no_internet");

            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_up_login", "login");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:link:login_login.html", "login");

            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:link:login_loggingin.html", "logging_in");

            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:link:login_success.html", "login_success");

            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_up_registration", "registration");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:link:login_registration.html", "registration");

            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:link:login_regconfirm.html", "reg_confirm");

            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_up_logout_sync", "logout");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_up_logout","logout");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:sso_logout","sso_logout");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:link:login_logout.html", "logout");

            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_up_switch", "switch_user");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:link:login_switchuser.html", "switch_user");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_up_switchuser", "switch_user");

            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_twitter_settings", "settings");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_ics_settings", "settings");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_slide_settings", "settings");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_slide_settings", "settings");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_pdf_settings", "settings");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_up_settings", "settings");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:link:page_settings.html", "settings");

            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:link:oso_settings.html", "oso_settings");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:ep_oso_settings", "oso_settings");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:launch_notification_settings", "oso_settings");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:launch_data_settings", "oso_settings");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:setting_data_use_low", "oso_settings");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:setting_data_use_high","oso_settings");

            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:private", "sso");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:google", "sso");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:twitter", "sso");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:doximity","sso");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:linkedin","sso");

            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:link:ep_map_view.html", "map");

            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:map_resize", "map");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:map_click", "map");
            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:action:map_pindrop", "map");

            EPWebActionFactory.urnMap.put("urn:norbera:all:webview:link:ep_map_index.html", "map_index");
            // Matches only the bare mapview URN. URNs with a type after the colon, such as
            // location:, fall through to the prefix table.
            EPWebActionFactory.urnMap.put("urn:norbera:all:mapview::" ,"map_index");

            EPWebActionFactory.urnMap.put("urn:norbera:all:maps::", "map_index");

            // Prefixes of specific map targets lead to the "map" handler, while venue and
            // exhibitor listings lead to "map_index".
            EPWebActionFactory.urnPrefixMap.put("urn:norbera:all:mapview:location:", "map");
            EPWebActionFactory.urnPrefixMap.put("urn:norbera:all:mapview:exh_location:", "map");
            EPWebActionFactory.urnPrefixMap.put("urn:norbera:all:mapview:agenda_location:", "map");
            EPWebActionFactory.urnPrefixMap.put("urn:norbera:all:mapview:map:", "map");
            EPWebActionFactory.urnPrefixMap.put("urn:norbera:all:mapview:mapid:" ,"map");
            EPWebActionFactory.urnPrefixMap.put("urn:norbera:all:mapview:venue:", "map_index");

            EPWebActionFactory.urnPrefixMap.put("urn:norbera:all:mapview:exhibitors:", "map_index");
            // Because this entry is a prefix, any URN that starts with the email log action,
            // including ones with a suffix, resolves to "email_log".
            EPWebActionFactory.urnPrefixMap.put( "urn:norbera:all:webview:action:ep_email_log", "email_log");
        }
    }

    static public String GetEPWebActionNameFromURN(@NonNull String urn, @NonNull String urnArgs, @Nullable String state)
    {
        String actionName;
        Init();

        // The login page with "hide_cancel" anywhere in its arguments overrides the table and
        // resolves to "login_nocancel". For example, urnArgs "hide_cancel=1" gives
        // "login_nocancel", while empty args give "login".
        if(urn.equals("urn:norbera:all:webview:link:login_login.html") && urnArgs.contains("hide_cancel"))
            actionName = "login_nocancel";
        else
            actionName = EPWebActionFactory.urnMap.get(urn);

        if(actionName == null)
        {
            // Linear scan over the prefixes. None of the listed prefixes is a prefix of another,
            // so at most one can match, and HashMap iteration order doesn't change the result.
            Object [] keys =  EPWebActionFactory.urnPrefixMap.keySet().toArray();
            Object key;
            for(int i = 0; i < keys.length; i++) {
                key = keys[i];

                if(urn.startsWith((String) key)) {
                    actionName = EPWebActionFactory.urnPrefixMap.get(key);
                    break;
                }
            }
        }

        // Null when neither the exact nor the prefix table matches.
        return actionName;
    }

    /**
     * The name must be one of the strings produced by the URN tables. Only the map handlers also
     * receive the full urn, and only the login handlers receive state.
     */
    static public @Nullable
    EPWebActionHandler CreateEPWebActionHandlerByName(@NonNull String name, @NonNull String urn, @NonNull String urnArgs, @Nullable String state)
    {
        if(name.equals("kickoff"))
            return new UPKickoffWebAction(urnArgs);

        else if(name.equals("login_nocancel"))
            return new UPLoginNoCancelWebAction(urnArgs);

        else if(name.equals("about"))
            return new AboutWebAction(urnArgs);

        else if(name.equals("no_internet"))
        {
            // "sso" below creates the same login handler as "login", "sso_logout" the same handler
            // as "logout", and "email_log" the same handler as "about".
            return new UPNoInternetWebAction(urnArgs);
        }
        else if(name.equals("login"))
            return new UPLoginWebAction(urnArgs, state);
        else if(name.equals("logging_in"))
            return new UPLoggingInWebAction(urnArgs);
        else if(name.equals("login_success"))
            return new UPLogInSuccessWebAction(urnArgs);
        else if(name.equals("registration"))
            return new UPRegistrationWebAction(urnArgs);
        else if(name.equals("reg_confirm"))
            return new UPRegConfirmWebAction(urnArgs);
        else if(name.equals("logout"))
            return new UPLogoutWebAction(urnArgs);
        else if(name.equals("switch_user"))
            return new UPSwitchUserWebAction(urnArgs);
        else if(name.equals("settings"))
            return new SettingsWebAction(urnArgs);
        else if(name.equals("oso_settings"))
            return new EPOSOSettingsWebAction(urnArgs);
        else if(name.equals("sso"))
            return new UPLoginWebAction(urnArgs, state);
        else if(name.equals("sso_logout"))
            return new UPLogoutWebAction(urnArgs);
        else if(name.equals("map"))
            return new MapEPWebAction(urnArgs,urn);
        else if(name.equals("map_index"))
            return new MapIndexWebAction(urnArgs,urn);
        else if(name.equals( "email_log" ))
            return new AboutWebAction(urnArgs);
        // An unrecognised name returns null instead of throwing.
        return null;
    }

    static public @Nullable
    EPWebActionHandler CreateEPWebActionHandlerByURN(@NonNull String urn, @NonNull String urnArgs, @Nullable String state) {
        // A URN with no table entry and no matching prefix yields null without reaching the name
        // switch.
        String actionName = GetEPWebActionNameFromURN(urn,urnArgs,state);
        if(actionName != null)
            return CreateEPWebActionHandlerByName(actionName, urn,urnArgs,state);
        else
            return null;
    }
}
