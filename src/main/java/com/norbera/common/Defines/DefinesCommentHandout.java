/*
 * Describes the discussion handout button: it hands its listener and enabled flag to the base
 * handout button and supplies the icon names for the enabled, disabled and selected looks.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPUtility;

public class DefinesCommentHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface
{
	//Member variables
	boolean bHasComments = false;
	
	//Constructor
	public DefinesCommentHandout(DefinesHandoutButtonHandler l, boolean isEnabled, boolean hasComments)
	{
		super(l, isEnabled, "comment", 0, true);
		
		//Save state
		bHasComments = hasComments;
		talkBack = "Discussion";
	}
	
	/**
	 * All three icon names here ignore state; the _2x names are picked when
	 * EPUtility.useHighDensity() is true.
	 */
	public String GetIconEnabledName(int state)
	{
		if (EPUtility.useHighDensity())
			return "ep_commentxml_2x";
		else
			return "ep_commentxml";
	}

	public String GetIconDisabledName(int state)
	{
		if (EPUtility.useHighDensity())
			return "ep_comment_dis_2x";
		else
			return "ep_comment_dis";
	}

	public String GetIconSelName(int state)
	{
		if (EPUtility.useHighDensity())
			return "ep_comment_sel_2x";
		else
			return "ep_comment_sel";
	}
}
