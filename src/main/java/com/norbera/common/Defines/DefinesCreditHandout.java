/*
 * Describes the credit handout button: the credit status passed in becomes its state, and when the
 * button is enabled its icon name switches between an off and an on look by that state.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

public class DefinesCreditHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface
{
	//Constructor
	public DefinesCreditHandout(DefinesHandoutButtonHandler l, boolean isEnabled, int creditStatus)
	{
		super(l, isEnabled, "credit", creditStatus, false);
		talkBack = EPLocal.getString(557);
	}

	public String GetIconEnabledName(int state)
	{
		// State 0 picks the off icon; any other value, such as 1 or -1, picks the on icon.
		if (state == 0)
		{
			//Off
			if (EPUtility.useHighDensity())
				return "ep_cme_2x";
			else
				return "ep_cmexml";
		}
		else
		{
			//On
			if (EPUtility.useHighDensity())
				return "ep_cmeon_2x";
			else
				return "ep_cmeonxml";
		}
	}

	public String GetIconDisabledName(int state)
	{
		//Note: If the handout is disabled, the state is kept hidden as it is not available
		if (EPUtility.useHighDensity())
			return "ep_cmeon_dis_2x";
		else
			return "ep_cmeon_dis";
	}

	/**
	 * The selected look ignores state too, and high-density screens get the _2x name.
	 */
	public String GetIconSelName(int state)
	{
		if (EPUtility.useHighDensity())
			return "ep_cmeon_sel_2x";
		else
			return "ep_cmeon_sel";
	}
}
