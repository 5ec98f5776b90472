/*
 * Toolbar button whose enabled, selected and disabled icon names are fixed at construction. All
 * three getters ignore showTypeOverride and return the stored names.
 */
package com.norbera.common.Defines;

public class DefinesToolbarButton extends DefinesHandoutButton
{
    String icon_sel = "";
    String icon= "";
    String icon_dis= "";

    public DefinesToolbarButton( DefinesHandoutButtonHandler handler, boolean bEnabled,
                                 String talkBack, String icon, String icon_sel, String icon_dis )
    {
        // Only the handler, enabled flag and talkBack text reach the parent; the icon names stay
        // in this class.
        super( handler, bEnabled, talkBack, 0, false );
        this.icon = icon;
        this.icon_sel = icon_sel;
        this.icon_dis = icon_dis;
    }

    @Override
    public String GetIconEnabledName( int showTypeOverride )
    {
        return icon;
    }

    @Override
    public String GetIconDisabledName( int showTypeOverride )
    {
        return icon_dis;
    }

    @Override
    public String GetIconSelName( int showTypeOverride )
    {
        return icon_sel;
    }
}
