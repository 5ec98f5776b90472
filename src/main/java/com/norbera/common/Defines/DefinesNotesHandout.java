/*
 * Supplies the icon names and spoken label for the notes handout button. For the enabled icon,
 * index 0 selects the compose image and any other index selects the notes image. The disabled and
 * selected names do not depend on the index. High-density screens add "_2x", and enabled names
 * also insert "xml" before that suffix.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

public class DefinesNotesHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface {

	public DefinesNotesHandout(DefinesHandoutButton.DefinesHandoutButtonHandler _handler, boolean bEnabled, int index) {
		super(_handler, bEnabled, "notes", index, false);
		talkBack = EPLocal.getString(40);
	}

	public String GetIconEnabledName(int index) {
		String enabled;
		if(index == 0) {
			enabled = "ep_compose";
            if (EPUtility.useHighDensity()) {
				enabled = enabled + "xml" + "_2x";
            } else {
				enabled = enabled + "xml";
            }
		} else {
			enabled = "ep_notes";
            if (EPUtility.useHighDensity()) {
				enabled = enabled + "xml" + "_2x";
            } else {
				enabled = enabled + "xml";
            }
		}
		return enabled;
	}
	
	public String GetIconDisabledName(int index) {
		String disabled = "ep_compose_dis";
        if (EPUtility.useHighDensity()) {
			disabled = disabled + "_2x";
        }
		return disabled;
	}
	
	public String GetIconSelName(int index) {
		String selected = "ep_notes_sel";
        if (EPUtility.useHighDensity()) {
			selected = selected + "_2x";
        }
		return selected;
	}
}
