/*
 * Fills one ParsedOpfDataSet as the SAX parser streams events: startElement records image items
 * and counts itemrefs, and title text is gathered between the start and end of a title element.
 * Names are compared after dropping any namespace prefix, so dc:title matches title.
 */
package com.norbera.common;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

// SAX handler for an OPF package: <metadata><dc:title>, <manifest><item id href media-type>, <spine><itemref idref>
public class ParseOpfHandler extends DefaultHandler {

	private final ParsedOpfDataSet data = new ParsedOpfDataSet();
	private StringBuilder titleText = null;

	public ParsedOpfDataSet getParsedData() {
		return data;
	}

	private static String name(String localName, String qName) {
		String n = (localName != null && localName.length() > 0) ? localName : qName;
		// indexOf gives -1 when there is no colon, so substring(0) keeps the whole name;
		// "dc:title" becomes "title".
		return n.substring(n.indexOf(':') + 1);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		String n = name(localName, qName);
		// Collection starts only while no non-empty title is stored, so the first title with text
		// wins.
		if (n.equals("title") && data.title.length() == 0) {
			titleText = new StringBuilder();
		} else if (n.equals("item")) {
			String href = atts.getValue("href");
			String type = atts.getValue("media-type");
			if (href != null && type != null) {
				// jpeg and jpg both go to one list; any other media type, such as xhtml, is
				// ignored.
				if (type.equals("image/jpeg") || type.equals("image/jpg"))
					data.jpgFiles.add(href);
				else if (type.equals("image/png"))
					data.pngFiles.add(href);
			}
		} else if (n.equals("itemref")) {
			data.itemRefCnt++;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text node into several chunks, so they are appended until the end tag.
		if (titleText != null)
			titleText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (titleText != null && name(localName, qName).equals("title")) {
			data.title = titleText.toString().trim();
			titleText = null;
		}
	}
}
