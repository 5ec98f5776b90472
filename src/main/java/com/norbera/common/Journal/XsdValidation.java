/*
 * Parses an issue file into a DOM and walks it top-down, stopping at the first broken rule: the
 * root must be issue, its element children category, theirs item, each item needs a non-empty src,
 * and any author or tag child of an item needs a name attribute. Every failure, including a parse
 * or IO exception, goes through invalid, which logs the path and reason and returns false, so
 * callers only ever see a boolean.
 */
package com.norbera.common.Journal;

import com.norbera.common.Utils.LogUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

// Checks an issue.xml against the issue schema: <issue> of <category name> of
// <item title type src auth_expires> with <author name>, <tag name> and <summary> children.
// Android has no W3C XML Schema validator, so the schema's rules are checked here.
public class XsdValidation {

    private static final String TAG = "XsdValidation";

    public static boolean ValidateIssue(String path) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references stay as separate nodes instead of being expanded in place;
            // children keeps only element nodes, so anything beneath such a reference is not
            // checked.
            factory.setExpandEntityReferences(false);
            Element root = factory.newDocumentBuilder().parse(new File(path)).getDocumentElement();
            if (!root.getTagName().equals("issue"))
                return invalid(path, "root is not <issue>");
            for (Element category : children(root)) {
                if (!category.getTagName().equals("category"))
                    return invalid(path, "unexpected <" + category.getTagName() + "> in <issue>");
                for (Element item : children(category)) {
                    if (!item.getTagName().equals("item"))
                        return invalid(path, "unexpected <" + item.getTagName() + "> in <category>");
                    // getAttribute returns an empty string for an absent attribute, so this one
                    // test rejects both a missing and an empty src.
                    if (item.getAttribute("src").length() == 0)
                        return invalid(path, "<item> without src");
                    for (Element meta : children(item)) {
                        String tag = meta.getTagName();
                        // Unlike src, name is tested for presence only, so name="" passes; any
                        // other child tag, such as summary, is accepted without checks.
                        if ((tag.equals("author") || tag.equals("tag")) && !meta.hasAttribute("name"))
                            return invalid(path, "<" + tag + "> without name");
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return invalid(path, e.getLocalizedMessage());
        }
    }

    /**
     * Direct element children only, in document order; text, whitespace and comment nodes between
     * them are dropped.
     */
    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                list.add((Element) nodes.item(i));
        return list;
    }

    private static boolean invalid(String path, String why) {
        LogUtil.e(TAG, "Invalid issue " + path + ": " + why);
        return false;
    }
}
