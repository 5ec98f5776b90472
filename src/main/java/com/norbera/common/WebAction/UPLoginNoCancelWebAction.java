/*
 * Login action that does not let the user leave without logging in. A cancel request reloads the
 * login page instead of closing it, the cancel button is hidden, and the URN and URLs point to
 * no-cancel pages. When a profile sync succeeds, the app is marked authenticated for the current
 * configuration before the parent's success handling runs. ReplaceInPage applies the parent's
 * substitutions first and then the no-internet and OK texts.
 */
package com.norbera.common.WebAction;

import com.norbera.common.EPWebView;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UPLoginNoCancelWebAction extends UPLoginWebAction implements UserProfile.UserProfileHandler {
    UPLoginNoCancelWebAction(String name) {
        super(name, "");
    }

    // Do not allow cancel to occur
    @Override
    public boolean CancelActionRequested(EPWebView wv) {
        // Reloads the login page instead of cancelling, and returns false.
        epWebView.RequestLoadURN("urn:norbera:all:webview:link:login_login.html", CreateErrorString(""));
        return false;
    }

    @Override
    public void UserProfileSyncSuccess() {
        // The authenticated flag is set before the parent's success handling runs.
        SettingsHelper.setAppAuthenticatedBool(SettingsHelper.getConfid(), true);
        super.UserProfileSyncSuccess();
    }

    @Override
    public String ReplaceInPage(EPWebView wv, String instr) {
        // Parent markers are replaced first; the list below then fills markers the parent left in
        // the page.
        instr = super.ReplaceInPage(wv, instr);
        List<String> search = new ArrayList<>();
        List<String> replace = new ArrayList<>();

        search.add("##NOINTERNET##");
        replace.add(EPLocal.getString(457));

        search.add("##NOINTERNETTRYLATER##");
        replace.add(EPLocal.getString(458));

        search.add("##OK##");
        replace.add(EPLocal.getString(82));
        return (StringUtils.replaceEach(instr, search.toArray(new String[0]), replace.toArray(new String[0])));
    }

    // Do not allow cancel
    @Override
    protected boolean DisplayCancel() {
        return false;
    }

    @Override
    protected String LoginUrn() {
        return("urn:norbera:all:webview:action:ep_up_login_no_cancel");
    }

    @Override
    protected String LoginUrl() {
        return("urn:norbera:all:webview:link:login_login.html");
    }

    @Override
    protected String NoInternetUrl() {
        return("urn:norbera:all:webview:link:page_nointernet_nocancel.html");
    }

}
