/*
 * Fills the no-internet page template by replacing each ## placeholder with a localized string
 * fetched by id. replaceEach does all the swaps in one pass, so replacement text is never scanned
 * again for placeholders.
 */
package com.norbera.common.WebAction;

import com.norbera.common.EPWebView;
import com.norbera.common.Utils.EPLocal;

import org.apache.commons.lang3.StringUtils;

// "No internet" page (page_nointernet.html) shown instead of pages that need the server
public class UPNoInternetWebAction extends EPWebActionHandler {
    UPNoInternetWebAction(String name) {
        super(name);
    }

    @Override
    public String ReplaceInPage(EPWebView wv, String instr) {
        return StringUtils.replaceEach(instr,
                new String[] { "##NOINTERNET##", "##NOINTERNETTRYLATER##", "##OK##" },
                new String[] { EPLocal.getString(457), EPLocal.getString(458), EPLocal.getString(82) });
    }
}
