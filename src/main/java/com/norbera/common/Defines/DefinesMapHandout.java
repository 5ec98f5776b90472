/*
 * Map handout button: passes fixed arguments to the base class, sets talkBack from a localized
 * string, and returns icon resource names for the enabled, disabled and selected states, choosing
 * the 2x names on high-density screens.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

public class DefinesMapHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface {

	public DefinesMapHandout(DefinesHandoutButtonHandler handler, boolean lastInGroup) {
		
		super(handler, lastInGroup, "map",0,true);
		
		talkBack = EPLocal.getString(554);
		
	}
	
	@Override
	public String GetIconEnabledName(int order) { 
		if(EPUtility.useHighDensity()) {
			return "ep_mapxml_2x";
		} 
		else {
			return "ep_mapxml";
		}
	}
	
	@Override
	public String GetIconDisabledName(int order) {
		if(EPUtility.useHighDensity()) {
			return "ep_map_dis_2x";
		}
		else {
			return "ep_map_dis";
		}		
	}
	@Override
	public String GetIconSelName(int order) {
		if(EPUtility.useHighDensity()) {
			return "ep_map_sel_2x";
		}
		else {
			return "ep_map_dis";
		}		
	}
	
}
