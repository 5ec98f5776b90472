/*
 * Reads an XML file with a "journal" root in deep mode, so "issue" elements are grouped under each
 * "vol" element.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

public class JournalXml extends NorbeRaXml {
    private static String elemNameArray = "vol,issue";

    public JournalXml(String fileNamePathIn) {
        super(fileNamePathIn, "journal", Arrays.asList(elemNameArray.split(",")), true);
    }
}
