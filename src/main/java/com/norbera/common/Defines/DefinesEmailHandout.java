/*
 * Defines the email handout button: the base class is set up with the "email" name, and the three
 * icon getters return the enabled, disabled and selected drawable names, switching to the _2x
 * variants when high density is in use. The spoken accessibility label comes from a localized
 * string.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

public class DefinesEmailHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface
{
    public DefinesEmailHandout(DefinesHandoutButtonHandler handler, boolean defaultEnabled)
    {
        super(handler, defaultEnabled,"email", 0, true);

        talkBack = EPLocal.getString(360);
    }

    @Override
    public String GetIconEnabledName(int priority)
    {
        if(EPUtility.useHighDensity())
            return "ep_emailxml_2x";

        return "ep_emailxml";
    }

    @Override
    public String GetIconDisabledName(int priority)
    {
        if(EPUtility.useHighDensity())
            return "ep_email_dis_2x";

        return "ep_email_dis";
    }

    @Override
    public String GetIconSelName(int priority)
    {
        if(EPUtility.useHighDensity())
            return "ep_email_sel_2x";

        return "ep_email_sel";
    }
}
