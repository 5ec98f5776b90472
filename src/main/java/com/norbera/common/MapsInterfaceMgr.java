/*
 * Decides which JavaScript bridge names map pages may register, accepting only epMapsListener,
 * epViewListener and epSearchListener. It supplies three template tokens, each replaced by script
 * tags that load a bundled interface script and call Init on a new object bound to the bridge of
 * the matching name.
 */
package com.norbera.common;

import java.util.ArrayList;

public class MapsInterfaceMgr extends InterfaceMgr {

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public MapsInterfaceMgr(LaunchInterface launchInterface) {
        super(launchInterface);
    }

    /**
     * Exact, case-sensitive comparison; any other name returns false, and interfaceName must be
     * non-null.
     */
    @Override
    public boolean IsOkToAdd(String interfaceName) {
        boolean bReturn = false;

        if (interfaceName.equals("epMapsListener")){
            // maps interface
            bReturn = true;

        } else if (interfaceName.equals("epViewListener")){
            // map viewer
            bReturn =  true;

        } else if (interfaceName.equals("epSearchListener")){
            // searching
            bReturn =  true;

        }

        return bReturn;
    }

    @Override
    public void GetReplacementStrings(ArrayList<String> stringsLocal, ArrayList<String> stringsTemplate) {

        // create the maps javascript interface
        stringsLocal.add("##CREATEEPMAP##");
        // Each Init call passes a bridge name accepted by IsOkToAdd, so the two lists of names
        // must stay in step.
        stringsTemplate.add( "<script src=\"file:///android_asset/jquery/EPMapsInterface.js\"></script>\n" +
                "<script>var epMap = new EPMapsInterface();\n" +
                "epMap.Init(epMapsListener);</script>");

        // create the map viewer javascript interface
        stringsLocal.add("##CREATEEPVIEW##");
        stringsTemplate.add( "<script src=\"file:///android_asset/jquery/EPViewInterface.js\"></script>\n" +
                "<script>var epView = new EPViewInterface();\n" +
                "epView.Init(epViewListener);</script>");

        // create the search javascript interface
        stringsLocal.add("##CREATEEPSEARCH##");
        stringsTemplate.add( "<script src=\"file:///android_asset/jquery/EPSearchInterface.js\"></script>\n" +
                "<script>var epSearch = new EPSearchInterface();\n" +
                "epSearch.Init(epSearchListener);</script>");

    }
}
