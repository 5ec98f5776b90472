package com.norbera.common;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

// Handler for the SAX pass that checks a downloaded XML file is well formed: any parse error fails it
public class SAXHandler extends DefaultHandler {

    @Override
    public void error(SAXParseException e) throws SAXException {
        throw e;
    }
}
