/*
 * Fills the logging-in page's title and message placeholders with localized strings in one
 * replaceEach pass and performs no other action.
 */
package com.norbera.common.WebAction;

import com.norbera.common.EPWebView;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UPLoggingInWebAction extends EPWebActionHandler {
    UPLoggingInWebAction(String name) {
        super(name);
    }

    @Override
    public String ReplaceInPage(EPWebView wv, String instr) {
        // Merge all the replacements into search/replace arrays
        final List<String> search = new ArrayList<>();
        final List<String> replace = new ArrayList<>();

        search.add("##TITLE##");
        replace.add(EPLocal.getString(382));

        search.add("##MSG##");
        replace.add(EPLocal.getString(405));

        return (StringUtils.replaceEach(instr, search.toArray(new String[0]), replace.toArray(new String[0])));
    }
}
