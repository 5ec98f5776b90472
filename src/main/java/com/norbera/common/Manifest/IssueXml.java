/*
 * Reads an XML file with an "issue" root in deep mode, so "item" elements are grouped under each
 * "category" element.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

public class IssueXml extends NorbeRaXml {
    private static String elemNameArray = "category,item";

    public IssueXml(String fileNamePathIn) {
        super(fileNamePathIn, "issue", Arrays.asList(elemNameArray.split(",")), true);
    }
}
