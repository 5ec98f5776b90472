/*
 * Records the user's answer on the login prompt page. ActionSubmitDict captures the submitted
 * "urn" and posts mRunInUI to the UI thread. mRunInUI stores a kickoff value of "later",
 * "nothanks" or "login" in the user profile and closes the activity for the first two.
 * ReplaceInPage fills the page's placeholders with localized text in a single pass.
 */
package com.norbera.common.WebAction;

import com.norbera.common.App;
import com.norbera.common.EPWebView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UPKickoffWebAction extends EPWebActionHandler {
    /**
     * Written by ActionSubmitDict and read on the UI thread; it keeps its earlier value when a
     * submission lacks "urn".
     */
    String urn = null;

    final Runnable mRunInUI = new Runnable() {
        @Override
        public void run() {
            if (urn != null) {
                if (urn.equals("urn:norbera:all:webview:action:ep_up_later")) {
                    // Stores the choice in the profile entry system/uplogin/kickoff, then closes
                    // the prompt activity.
                    App.data().getUserProfile().AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "later");
                    epWebView.activity.finish();
                }
                else if (urn.equals("urn:norbera:all:webview:action:ep_up_nothanks")) {
                    App.data().getUserProfile().AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "nothanks");
                    epWebView.activity.finish();
                }
                else {
                    // Any other urn is recorded as "login", and the activity stays open so the
                    // login flow can go on.
                    App.data().getUserProfile().AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "login");
                }
            } else LogUtil.e("UPKickoffWebAction", "URN Not found");
        }
    };

    UPKickoffWebAction(String name) {
        super(name);
    }

    @Override
    public boolean ActionSubmitDict(JSONObject data, EPWebView epWebView)
    {
        // Kept so that mRunInUI can reach the activity to finish it.
        this.epWebView = epWebView;

        try {
            urn = data.getString("urn");
        } catch (JSONException e) {
            LogUtil.e("UPLoginWebAction", "JSONException: " + e.getLocalizedMessage());
        }

        this.epWebView.activity.runOnUiThread(mRunInUI);

        return false;
    }

    @Override
    public String ReplaceInPage(EPWebView wv, String instr) {
        // Merge all the replacements into search/replace arrays
        final List<String> search = new ArrayList<>();
        final List<String> replace = new ArrayList<>();

        search.add("##ONREADY##");
        // The ready-script marker is cleared, so this page runs no extra script.
        replace.add("");

        search.add("##TITLE##");
        replace.add(EPLocal.getString(394));

        search.add("##EP_LOGIN##");
        // With single sign-on enabled, the login button text comes from a define rather than from
        // the localized string.
        if (App.data().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true"))
            replace.add(App.data().getDefine("EP_ONE_SIGN_ON_DESCRIPTION"));
        else
            replace.add(EPLocal.getString(400));

        search.add("##LOG_IN##");
        replace.add(EPLocal.getString(345));

        search.add("##REGISTER##");
        replace.add(EPLocal.getString(401));

        search.add("##LATER##");
        replace.add(EPLocal.getString(264));

        search.add("##DONTASK##");
        replace.add(EPLocal.getString(402));

        search.add("##TIP##");
        replace.add(EPLocal.getString(403));

        search.add("##TIP_TEXT##");
        replace.add(EPLocal.getString(404));

        search.add("##OK##");
        replace.add(EPLocal.getString(82));

        // replaceEach swaps all markers in one pass, so text put in for one marker is not searched
        // again for later markers.
        return (StringUtils.replaceEach(instr, search.toArray(new String[0]), replace.toArray(new String[0])));
    }
}
