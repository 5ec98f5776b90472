/*
 * Supplies the icon names and spoken label for the near-me handout button. The index argument is
 * ignored. High-density screens add "_2x", and enabled names also insert "xml", giving
 * "ep_nearmexml" or "ep_nearmexml_2x".
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

public class DefinesNearMeHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface {
	public DefinesNearMeHandout(DefinesHandoutButton.DefinesHandoutButtonHandler _handler, boolean bEnabled) {
		super(_handler, bEnabled, "nearme", 0, true);
		talkBack = EPLocal.getString(135);
	}
	
	public String GetIconEnabledName(int index){
		String enabled = "ep_nearme";
        if (EPUtility.useHighDensity()) {
			enabled = enabled + "xml" + "_2x";
        } else {
			enabled = enabled + "xml";
        }
		return enabled;
	}

	public String GetIconDisabledName(int index){
		String disabled = "ep_nearme_dis";
        if (EPUtility.useHighDensity()) {
			disabled = disabled + "_2x";
        }
		return disabled;
	}
	
	public String GetIconSelName(int index){
		String selected = "ep_nearme_sel";
        if (EPUtility.useHighDensity()) {
			selected = selected + "_2x";
        }
		return selected;
	}
}
