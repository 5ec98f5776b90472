/*
 * Schedule variant of the handout button. It passes the "schedule" key and a false last flag to
 * the parent and sets talkBack from EPLocal.getString(98). It also names the icon for each button
 * state, choosing the _2x file when EPUtility.useHighDensity returns true.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

// ============================================================================
public class DefinesScheduleHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface {

    // ============================================================================
    public DefinesScheduleHandout(DefinesHandoutButtonHandler h, boolean simpleButton, int scale) {
        super(h, simpleButton, "schedule", scale, false);

        this.talkBack = EPLocal.getString(98);
    }

    // ============================================================================
    public String GetIconEnabledName(int iconType) {
        // iconType 0 selects the add-to-schedule icon, and any other value selects the
        // remove-from-schedule icon.
        if (iconType == 0) {
            if (EPUtility.useHighDensity()) {
                return "ep_addtoschedulexml_2x";
            }
            return "ep_addtoschedulexml";
        }

        if (EPUtility.useHighDensity()) {
            return "ep_removefromschedulexml_2x";
        }
        return "ep_removefromschedulexml";
    }

    // ============================================================================
    public String GetIconDisabledName(int iconType) {
        // iconType is ignored here and in GetIconSelName, so the disabled and selected states
        // always use the add-to-schedule images.
        if (EPUtility.useHighDensity()) {
            return "ep_addtoschedule_dis_2x";
        }
        return "ep_addtoschedule_dis";
    }

    // ============================================================================
    public String GetIconSelName(int iconType) {
        if (EPUtility.useHighDensity()) {
            return "ep_addtoschedule_sel_2x";
        }
        return "ep_addtoschedule_sel";
    }

}
