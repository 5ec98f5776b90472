/*
 * Slides button for a handout bar: passes "slides" and fixed settings to DefinesHandoutButton and
 * sets a localized TalkBack label. Icon names switch to the _2x drawables when EPUtility reports
 * high density, and the size argument is ignored.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

public class DefinesSlidesHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface {

    public DefinesSlidesHandout(DefinesHandoutButtonHandler h, boolean bM) {
        super(h, bM, "slides", 0, true);
        talkBack = EPLocal.getString(111);
    }

    public String GetIconEnabledName(int size) {
        return (EPUtility.useHighDensity()) ? "ep_slidesxml_2x" : "ep_slidesxml";
    }

    public String GetIconDisabledName(int size) {
        return (EPUtility.useHighDensity()) ? "ep_slides_dis_2x" : "ep_slides_dis";
    }

    public String GetIconSelName(int size) {
        return (EPUtility.useHighDensity()) ? "ep_slides_sel_2x" : "ep_slides_sel";
    }
}
