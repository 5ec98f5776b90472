/*
 * Wraps a DOM element with getters that tolerate a null element: string getters return an empty
 * string, GetSubElement returns null and the list methods return the list unchanged. The element
 * comes either from an existing node or from parsing a standalone fragment, where a parse failure
 * is logged and leaves elem null rather than throwing.
 */
package com.norbera.common.Manifest;

import com.norbera.common.Utils.LogUtil;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NorbeRaElement {
    private static final String TAG = "NorbeRaElement";

    public Element elem;

    public NorbeRaElement(Element element) {
        elem = element;
    }

    // Parses a stand-alone xml fragment (one element) read from an index
    public NorbeRaElement(InputStream in) {
        try {
            // The fragment's root element becomes elem; its Document is reachable only through it.
            elem = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            LogUtil.e(TAG, "Unable to parse element: " + e.getLocalizedMessage());
        }
    }

    public String GetAttribute(String name) {
        // The DOM also returns an empty string for an absent attribute; use elem.hasAttribute
        // where missing and empty must differ, as DefinesXml does.
        return (elem != null) ? elem.getAttribute(name) : "";
    }

    public String GetTagName() {
        return (elem != null) ? elem.getTagName() : "";
    }

    public String GetText() {
        // getTextContent joins all descendant text, CDATA included, not just the element's own
        // text.
        return (elem != null) ? elem.getTextContent() : "";
    }

    // First descendant with the given tag, or null
    public NorbeRaElement GetSubElement(String name) {
        if (elem == null)
            return null;
        // The search covers the whole subtree in document order, so a nested descendant of an
        // earlier child is found before a later direct child.
        NodeList nodes = elem.getElementsByTagName(name);
        return (nodes.getLength() > 0) ? new NorbeRaElement((Element) nodes.item(0)) : null;
    }

    // All descendants with the given tag, appended to list
    public List<NorbeRaElement> GetSubElements(String name, List<NorbeRaElement> list) {
        if (elem != null) {
            NodeList nodes = elem.getElementsByTagName(name);
            for (int i = 0; i < nodes.getLength(); i++)
                list.add(new NorbeRaElement((Element) nodes.item(i)));
        }
        return list;
    }

    // Direct children with the given tag, appended to list
    public List<NorbeRaElement> GetSubElementsNonRecursive(String name, List<NorbeRaElement> list) {
        if (elem != null) {
            for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
                // getNodeName is the qualified name, so a prefixed tag matches only when name
                // includes the prefix.
                if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
                    list.add(new NorbeRaElement((Element) n));
            }
        }
        return list;
    }
}
