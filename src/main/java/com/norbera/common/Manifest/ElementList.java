/*
 * Takes a snapshot of a parent's direct element children at construction, so later DOM changes are
 * not reflected; a null parent gives an empty list.
 */
package com.norbera.common.Manifest;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// The direct child elements of one element, as a NodeList
public class ElementList implements NodeList {
    private final List<Node> nodes = new ArrayList<Node>();

    public ElementList(Element parent) {
        if (parent == null)
            return;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE)
                nodes.add(n);
        }
    }

    @Override
    public Node item(int index) {
        // Out-of-range indexes return null instead of throwing, as the NodeList contract requires.
        return (index >= 0 && index < nodes.size()) ? nodes.get(index) : null;
    }

    @Override
    public int getLength() {
        return nodes.size();
    }
}
