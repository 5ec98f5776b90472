/*
 * Maintains an XML document whose children are Item elements, each describing one library entry by
 * type, local and download flags, url and path. AddLibraryItem creates the document on first use
 * and hands the new element to the inherited InsertElement. DeleteLibraryItem and SetLibraryItem
 * look up an existing item by its url attribute among the children of the single root element. The
 * url attribute is the lookup key, and both lookups expect a document that already has a root.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LibraryXml extends NorbeRaXml {

    /**
     * The comma-separated text is split into element names for the superclass; with one name it
     * gives a list holding just "Item".
     */
    private static String elemNameArray = "Item";

    public LibraryXml(String name) {
        super(name, "Library", Arrays.asList(elemNameArray.split(",")), false);
    }

    public void SetFilePath(String file) {
        fileNamePath = file;
    }

    /**
     * The booleans are stored as the strings "true" or "false". A NorbeRaElement wrapper is
     * returned only when InsertElement accepts the element; otherwise the result is null.
     */
    public NorbeRaElement AddLibraryItem(String type, boolean local, boolean download, String url, String filepath) {

        if (doc == null) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder newDocumentBuilder = factory.newDocumentBuilder();
                doc = newDocumentBuilder.newDocument();
            }
            catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
        }
        Element elem = (Element) doc.createElement("Item");
        elem.setAttribute("path", name);
        elem.setAttribute("type", type);
        if (local) {
            elem.setAttribute("local", "true");
        }
        else {
            elem.setAttribute("local", "false");
        }
        if (download) {
            elem.setAttribute("download", "true");
        }
        else {
            elem.setAttribute("download", "false");
        }
        elem.setAttribute("url", url);
        elem.setAttribute("path", filepath);
        if (InsertElement(elem)) {
            return new NorbeRaElement(elem);
        }
        return null;
    }

    /**
     * Searches only the direct children of the root, and only when the document has exactly one
     * top-level node. The first Item whose url matches is removed and any later duplicates stay.
     * Returns false when nothing matches.
     */
    public boolean DeleteLibraryItem(String url) {

        // Will only find and delete elements from the root
        NodeList root = doc.getChildNodes();
        if (root.getLength() == 1) {
            Element library = (Element) root.item(0);
            NodeList list = library.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                Node childNode = list.item(i);

                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) childNode;
                    if (child.getAttribute("url").equals(url)) {
                        // Found it, delete it
                        library.removeChild(childNode);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the same search as DeleteLibraryItem. On the first url match, local, download and path
     * are written exactly as the given strings, and the type attribute is left as it was.
     */
    public boolean SetLibraryItem(String url, String local, String download, String path) {

        // Will only find and update elements from the root
        NodeList root = doc.getChildNodes();
        if (root.getLength() == 1) {
            Element library = (Element) root.item(0);
            NodeList list = library.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                Node childNode = list.item(i);

                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) childNode;
                    if (child.getAttribute("url").equals(url)) {
                        // Found it, update it
                        child.setAttribute("local", local);
                        child.setAttribute("download", download);
                        child.setAttribute("path", path);
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
