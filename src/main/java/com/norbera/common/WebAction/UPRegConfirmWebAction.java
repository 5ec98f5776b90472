/*
 * Fills the registration confirmation page template in a single replaceEach pass. Its title,
 * message, log-in and OK placeholders are replaced with localized strings fetched by id.
 */
package com.norbera.common.WebAction;

import com.norbera.common.EPWebView;
import com.norbera.common.Utils.EPLocal;

import org.apache.commons.lang3.StringUtils;

// Confirmation page (login_regconfirm.html) shown after a registration was accepted
public class UPRegConfirmWebAction extends EPWebActionHandler {
    UPRegConfirmWebAction(String name) {
        super(name);
    }

    @Override
    public String ReplaceInPage(EPWebView wv, String instr) {
        return StringUtils.replaceEach(instr,
                new String[] { "##TITLE##", "##MSG##", "##LOG_IN##", "##OK##" },
                new String[] { EPLocal.getString(447), EPLocal.getString(448), EPLocal.getString(345), EPLocal.getString(82) });
    }
}
