/*
 * Share button for a handout bar: passes "share" and fixed settings to DefinesHandoutButton and
 * sets a localized TalkBack label. Icon names switch to the _2x drawables when EPUtility reports
 * high density, and the size argument is ignored.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

public class DefinesShareHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface {

    public DefinesShareHandout(DefinesHandoutButtonHandler h, boolean bM) {
        super(h, bM, "share", 0, true);
        talkBack = EPLocal.getString(109);
    }

    public String GetIconEnabledName(int size) {
        return (EPUtility.useHighDensity()) ? "ep_sharethisxml_2x" : "ep_sharethisxml";
    }

    public String GetIconDisabledName(int size) {
        return (EPUtility.useHighDensity()) ? "ep_sharethis_dis_2x" : "ep_sharethis_dis";
    }

    public String GetIconSelName(int size) {
        return (EPUtility.useHighDensity()) ? "ep_sharethis_sel_2x" : "ep_sharethis_sel";
    }
}
