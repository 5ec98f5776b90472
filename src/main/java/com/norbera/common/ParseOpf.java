/*
 * Parses an OPF XML file with a SAX reader and a ParseOpfHandler, then keeps the handler's result
 * and its item-reference count. Input comes either from a URL given to the constructor or from a
 * local path given to Parse. External entity resolution is switched off before each parse. The
 * getters delegate to the parsed data set; title and chapter count fall back to "" and 0 when
 * nothing has been parsed yet.
 */
package com.norbera.common;

import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ParseOpf {

	/**
	 * Null until a parse succeeds; a later failed parse leaves the previous result in place.
	 */
	private ParsedOpfDataSet opfData;

	/**
	 * Copied from the data set after each successful parse and reset to 0 by Clear.
	 */
	public int itemRefCnt;

	/**
	 * Any failure is only logged, leaving opfData null and itemRefCnt 0; callers must check the
	 * getters.
	 */
	ParseOpf(String fileUrl) {
		
		try {
			URL url = new URL(fileUrl);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			disableExternalEntities(xr);
			
			ParseOpfHandler sbpxmlhandler = new ParseOpfHandler();
			xr.setContentHandler(sbpxmlhandler);
			
			
			xr.parse(new InputSource(url.openStream()));

			opfData = sbpxmlhandler.getParsedData();
			itemRefCnt = opfData.itemRefCnt;

		} catch (Exception e) {
			LogUtil.e("ParseOpf", e.getLocalizedMessage());
		} 
	}

	ParseOpf() {
	}

	// Keeps the parser from resolving external entities where it supports that
	private static void disableExternalEntities(XMLReader xr) {
		try {
			// Unsupported features raise SAXException subclasses, which are logged, and parsing
			// still goes ahead.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			LogUtil.e("ParseOpf", e.getLocalizedMessage());
		}
	}

	public boolean Parse(String fname) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Must run before parse, because the reader's features are fixed once parsing starts.
			disableExternalEntities(xr);

			ParseOpfHandler sbpxmlhandler = new ParseOpfHandler();
			xr.setContentHandler(sbpxmlhandler);

			File file = new File(fname);
			FileInputStream fs = new FileInputStream(file);

			xr.parse(new InputSource(fs));

			opfData = sbpxmlhandler.getParsedData();
			itemRefCnt = opfData.itemRefCnt;

			// True only after the handler's data has been taken; every exception path returns
			// false.
			return true;
		} catch (SAXException e) {
			LogUtil.e("ParseOpf", e.getLocalizedMessage());
		} catch (IOException e) {
			LogUtil.e("ParseOpf", e.getLocalizedMessage() + "  " + fname);
		} catch (Exception e) {
			LogUtil.e( "ParseOpf", e.getLocalizedMessage());
		} 

		return false;
	}

	void Clear() {
	
		if (null != opfData) {
			// The cleared data set is kept rather than dropped, so the getters read from the
			// emptied set afterwards.
			opfData.Clear();
		}

		itemRefCnt = 0;
	}

	ParsedOpfDataSet GetOpfData() {
		return opfData;

	}

	public String GetTitle() {
		if (null != opfData) {
			return opfData.GetTitle();
		}

		return "";
	}

	public int GetNumChapters() {
		if (null != opfData) {
			return opfData.GetNumChapters();

		}

		return 0;
	}

	/**
	 * Delegates with no null check, so call this and GetJpgFile only after a successful parse.
	 */
	public String GetPngFile(int idx) {
		return opfData.GetPngFile(idx);
	}

	public String GetJpgFile(int idx) {
		return opfData.GetJpgFile(idx);
	}

}
