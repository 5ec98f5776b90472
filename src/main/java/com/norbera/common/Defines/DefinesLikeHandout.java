/*
 * Like button for handouts: passes the "like" name to DefinesHandoutButton and returns drawable
 * names for its states. It picks the _2x variant whenever EPUtility.useHighDensity() is true.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

public class DefinesLikeHandout extends DefinesHandoutButton implements
        DefinesHandoutButton.DefinesHandoutButtonInterface {

    public DefinesLikeHandout(DefinesHandoutButton.DefinesHandoutButtonHandler h,
            boolean isActive, int tag) {
        super(h, isActive, "like", tag, false);
        // The spoken accessibility text comes from the localized string table.
        talkBack = EPLocal.getString(556);
    }

    @Override
    public String GetIconEnabledName(int airplay) {
        // Zero selects the ep_likexml icons; any other airplay value selects ep_likeon.
        if (airplay == 0) {
            if (EPUtility.useHighDensity()) 
                return "ep_likexml_2x";
            else 
                return "ep_likexml";
        }
        else {
            if (EPUtility.useHighDensity()) 
                return "ep_likeon_2x";
            else 
                return "ep_likeon";
        } 
    }

    @Override
    public String GetIconDisabledName(int airplay) {
        if (EPUtility.useHighDensity()) 
            return "ep_like_dis_2x";
        else 
            return "ep_like_dis";
    }

    @Override
    public String GetIconSelName(int airplay) {
        if (EPUtility.useHighDensity()) 
            return "ep_like_sel_2x";
        else 
            return "ep_like_sel";
    }

}
