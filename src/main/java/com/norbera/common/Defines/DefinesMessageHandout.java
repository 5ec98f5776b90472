/*
 * Message button for the handout bar that picks icon resource names by state. The enabled icon
 * switches to a new-message variant when newMsg was passed as true, and each icon has a _2x
 * variant chosen when EPUtility.useHighDensity() returns true. All three name methods ignore their
 * selected argument.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

public class DefinesMessageHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface
{
	boolean newMessages = false;
	public DefinesMessageHandout(DefinesHandoutButtonHandler b, boolean enabled, boolean newMsg)
	{
		super(b,enabled,"message", 0, true);
		newMessages = newMsg;
		// The TalkBack text is taken from the localized string table.
		this.talkBack = EPLocal.getString(293);
	}

    public String GetIconEnabledName(int selected)
    {
    	if (newMessages)
    	{
	    	if (EPUtility.useHighDensity())
	    		return "ep_newmessagexml_2x";
	    	else
	    		return "ep_newmessagexml";
    	}
    	else
    	{
	    	if (EPUtility.useHighDensity())
	    		return "ep_messagexml_2x";
	    	else
	    		return "ep_messagexml";
    	}
    }
    public String GetIconDisabledName(int selected)
    {
    	if (EPUtility.useHighDensity())
    		return "ep_message_dis_2x";
    	else
    		return "ep_message_dis";
    }       
    public String GetIconSelName(int selected)
    {
    	if (EPUtility.useHighDensity())
    		return "ep_message_sel_2x";
    	else
    		return "ep_message_sel";
    }   	
}
