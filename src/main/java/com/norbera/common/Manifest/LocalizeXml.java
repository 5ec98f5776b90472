/*
 * Reads localization strings from an XML file handled by the NorbeRaXml superclass, whose element
 * names come from the single name "String". GetStrings turns each element child of the inherited
 * elem into a row of text values.
 */
package com.norbera.common.Manifest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocalizeXml extends NorbeRaXml {

    private static final String elemNameArray = "String";

    public LocalizeXml(String filename, String localPath) {
        super(filename, localPath, "Localization", Arrays.asList(elemNameArray.split(",")), false);
    }

    /**
     * Each element child becomes one array holding the text of its own element children in order,
     * with "" for an empty child; for <String><a>Hi</a><b/></String> the row is ["Hi", ""]. Text
     * and whitespace nodes at either level are skipped.
     */
    public List<String[]> GetStrings() {
        List<String[]> strings = new ArrayList<>();
        NodeList childNodes = elem.getChildNodes();
        int size = childNodes.getLength();
        for (int i = 0; i < size; ++i) {
            Node child = childNodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                List<String> node = new ArrayList<>();
                NodeList items = child.getChildNodes();
                int itemSize = items.getLength();
                for (int j = 0; j < itemSize; ++j) {
                    Node item = items.item(j);
                    if (item.getNodeType() == Node.ELEMENT_NODE) {
                        Node first = item.getFirstChild();
                        node.add(first != null ? first.getNodeValue() : "");
                    }
                }
                strings.add(node.toArray(new String[node.size()]));
            }
        }
        return strings;
    }
}
