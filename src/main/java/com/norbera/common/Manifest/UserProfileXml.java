/*
 * Wraps a DOM document of user profile entries, both to build one and to read one back. SetHeader
 * and AddItem write: the header values become attributes on the root element, and each AddItem
 * call creates one Item element carrying eight attributes plus escaped text, then hands it to the
 * inherited InsertElement. The Get methods read: header-style values come from the single element
 * whose tag is held in top, GetLog returns a leading comment, and GetItem turns the Item at a
 * given index back into a UserProfileItem.
 */
package com.norbera.common.Manifest;

import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Utils.EPUtility;

import java.util.Arrays;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserProfileXml extends NorbeRaXml {

    /**
     * Split on commas in the constructor, this single name becomes the one-entry list [Item]
     * passed to the base class; the same string is also the tag AddItem creates.
     */
    private static String elemNameArray = "Item";

    public UserProfileXml(String name) {
        super(name, "UserProfile", Arrays.asList(elemNameArray.split(",")), false);
    }

    /**
     * Writes each value as an attribute of the document's root element, replacing any earlier
     * value under the same name; the result is always true.
     */
    public boolean SetHeader(String confID, String queueTS, String ts, String lastTS, String rate) {
        doc.getDocumentElement().setAttribute("confid", confID);
        doc.getDocumentElement().setAttribute("ts", ts);
        doc.getDocumentElement().setAttribute("lastTs", lastTS);
        doc.getDocumentElement().setAttribute("rate", rate);
        doc.getDocumentElement().setAttribute("queue", queueTS);
        return true;
    }

    public boolean AddItem(String user, String perms, String tbl, String typeVal, String tid,
                           String idx, String ts, String op, String addlData) {
        Element newMediaElement = doc.createElement(elemNameArray);
        newMediaElement.setAttribute("user", user);
        newMediaElement.setAttribute("perm", perms);
        newMediaElement.setAttribute("table", tbl);
        newMediaElement.setAttribute("type", typeVal);
        newMediaElement.setAttribute("tid", tid);
        newMediaElement.setAttribute("idx", idx);
        newMediaElement.setAttribute("ts", ts);
        newMediaElement.setAttribute("oper", op);
        // The extra data becomes the element's text content after passing through
        // EPUtility.ReplaceXmlText; GetItem later reads it back trimmed.
        newMediaElement.appendChild(doc.createTextNode(EPUtility.ReplaceXmlText(addlData)));
        return InsertElement(newMediaElement);
    }

    public String GetUser() {
        // Reads the attribute only when exactly one element with the tag held in top exists; zero
        // or several matches give an empty string, as does a missing attribute, since DOM
        // getAttribute returns an empty string then. GetErr, GetRate, GetQueue and GetLastTS
        // follow the same pattern.
        NodeList nodeElements = doc.getElementsByTagName(top);
        if (nodeElements.getLength() == 1) {
            Element el = (Element) nodeElements.item(0);
            return el.getAttribute("user");
        }
        return "";
    }

    public String GetLog() {
        NodeList nodeElements = doc.getElementsByTagName(top);
        if (nodeElements.getLength() == 1) {
            // Looks in two places: the document's first child, for a comment placed before the
            // root, and otherwise the first child of that node, for a comment as the root's first
            // content. Any other first node, or a root with no children, yields an empty string.
            Node node = doc.getFirstChild();
            if (node.getNodeType() == Node.COMMENT_NODE) {
                Comment comment = (Comment) node;
                return comment.getData();
            } else {
                node = node.getFirstChild();
                if (node != null && node.getNodeType() == Node.COMMENT_NODE) {
                    Comment comment = (Comment) node;
                    return comment.getData();
                }
            }
        }
        return "";
    }

    public String GetErr() {
        NodeList nodeElements = doc.getElementsByTagName(top);

        if (nodeElements.getLength() == 1) {
            Element el = (Element)nodeElements.item(0);
            return el.getAttribute("err");
        }
        return "";
    }

    public String GetRate() {
        NodeList nodeElements = doc.getElementsByTagName(top);

        if (nodeElements.getLength() == 1) {
            Element el = (Element)nodeElements.item(0);
            return el.getAttribute("rate");
        }
        return "";
    }

    public String GetQueue() {
        NodeList nodeElements = doc.getElementsByTagName(top);

        if (nodeElements.getLength() == 1) {
            Element el = (Element)nodeElements.item(0);
            return el.getAttribute("queue");
        }
        return "";
    }

    public String GetLastTS() {
        NodeList nodeElements = doc.getElementsByTagName(top);

        if (nodeElements.getLength() == 1) {
            Element el = (Element)nodeElements.item(0);
            return el.getAttribute("lastTs");
        }
        return "";
    }

    /**
     * Returns null when getElem finds no element for idx; otherwise the first Init argument is
     * always empty and the last is the element's text content.
     */
    public UserProfileItem GetItem(int idx) {

        Element element = getElem(idx);
        if (element != null) {
            UserProfileItem upi = new UserProfileItem();
            Node node = element.getFirstChild();
            if (node != null) {
                String text = "";
                // Only a text node as first child supplies the data; a comment or element there
                // leaves it empty. Example: text "  abc " is stored as "abc".
                if (node.getNodeType() == Node.TEXT_NODE) {
                    text = node.getNodeValue();
                }
                upi.Init("", element.getAttribute("user"), element.getAttribute("perm"), element.getAttribute("table"),
                        element.getAttribute("type"), element.getAttribute("tid"), element.getAttribute("idx"),
                        element.getAttribute("ts"), element.getAttribute("oper"),
                        text.trim());
            }
            else {
                upi.Init("", element.getAttribute("user"), element.getAttribute("perm"), element.getAttribute("table"),
                        element.getAttribute("type"), element.getAttribute("tid"), element.getAttribute("idx"),
                        element.getAttribute("ts"), element.getAttribute("oper"), "");
            }
            return upi;
        }
        return null;
    }
}
