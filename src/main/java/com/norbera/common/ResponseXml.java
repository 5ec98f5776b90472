/*
 * Parses the web API reply envelope with a DOM parser and keeps the trimmed text of the first
 * status and data elements found anywhere under the root. Parse must run first. IsSuccess then
 * compares status with "success" ignoring case, and GetData returns the payload. Both stay empty
 * strings when no parse has succeeded.
 */
package com.norbera.common;

import com.norbera.common.Utils.LogUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

// The web API's reply envelope:
// <response><status>success</status><data><![CDATA[...payload, usually JSON...]]></data></response>
public class ResponseXml {

    private static final String TAG = "ResponseXml";

    private String status = "";
    public String data = "";

    public boolean Parse(InputStream is) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references are left unexpanded in the built tree.
            factory.setExpandEntityReferences(false);
            Element root = factory.newDocumentBuilder().parse(is).getDocumentElement();
            status = childText(root, "status");
            data = childText(root, "data");
            // If parsing throws, status and data keep their earlier values.
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "Parse: " + e.getLocalizedMessage());
            return false;
        }
    }

    public boolean IsSuccess() {
        return status.equalsIgnoreCase("success");
    }

    public String GetData() {
        return data;
    }

    private static String childText(Element root, String name) {
        NodeList list = root.getElementsByTagName(name);
        // A missing element gives an empty string; getTextContent includes the CDATA payload.
        return list.getLength() > 0 ? list.item(0).getTextContent().trim() : "";
    }
}
