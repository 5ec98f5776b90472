/*
 * Fills the login-success page with a localized title, message and OK label. While building the
 * page it also starts a profile sync when the user is logged in, so the sync runs each time the
 * page is rendered.
 */
package com.norbera.common.WebAction;

import com.norbera.common.App;
import com.norbera.common.EPWebView;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UPLogInSuccessWebAction extends EPWebActionHandler {
    UPLogInSuccessWebAction(String name) {
        super(name);
    }

    @Override
    public String ReplaceInPage(EPWebView wv, String instr) {
        // Merge all the replacements into search/replace arrays
        final List<String> search = new ArrayList<>();
        final List<String> replace = new ArrayList<>();

        search.add("##TITLE##");
        replace.add(EPLocal.getString(394));

        search.add("##MSG##");
        replace.add(EPLocal.getString(406));

        search.add("##OK##");
        replace.add(EPLocal.getString(82));

        // The substituted page is kept in out so the sync below runs before the page is returned.
        String out = (StringUtils.replaceEach(instr, search.toArray(new String[0]), replace.toArray(new String[0])));

        UserProfile up = App.data().getUserProfile();

        if (up.IsLoggedIn()) {
            // Sync is called only for a logged-in profile; for a logged-out user the page is
            // returned without it.
            up.Sync("");
        }

        return (out);
    }
}
