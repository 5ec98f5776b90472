/*
 * Handout button for URL entries. Its talkBack label is a localized string, and its icon names
 * switch to "_2x" variants on high-density screens.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

public class DefinesUrlHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface
{
    public DefinesUrlHandout( DefinesHandoutButtonHandler handler, boolean bEnabled )
    {
        super( handler, bEnabled, "url", 0, true );
        // This replaces the "url" placeholder passed to super. It must run after the super call,
        // which would otherwise leave the placeholder.
        this.talkBack = EPLocal.getString(558);
    }

    @Override
    public String GetIconEnabledName( int showTypeOverride )
    {
        // Each icon getter checks density on every call and returns the "_2x" name when high
        // density is in use, otherwise the base name.
        if( EPUtility.useHighDensity() )
            return "ep_wwwxml_2x";

        return "ep_wwwxml";
    }

    @Override
    public String GetIconDisabledName( int showTypeOverride )
    {
        if( EPUtility.useHighDensity() )
            return "ep_www_dis_2x";

        return "ep_www_dis";
    }

    @Override
    public String GetIconSelName( int showTypeOverride )
    {
        if( EPUtility.useHighDensity() )
            return "ep_www_sel_2x";

        return "ep_www_sel";
    }
}
