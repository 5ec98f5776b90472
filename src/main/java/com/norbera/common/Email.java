/*
 * Builds an HTML email body by appending markup fragments to one shared string field and then
 * handing back the finished text. InitEmail must be called first, because it replaces the field
 * with the document head and heading instead of appending to it. Table sections then go between
 * InitTable and FinishTable, with StartColumn and EndColumn wrapping each row of PushColumn cells.
 * FinishEmail appends a footer and closing tags, and GetEmail returns whatever has been built so
 * far.
 */
package com.norbera.common;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

public class Email {

	/**
	 * HTML numeric character reference for the star; the thumb, star and row methods write the
	 * same text inline rather than reading this constant.
	 */
	public static final String EMAIL_STAR_CHAR              = "&#9733";
	
	/**
	 * Accumulated markup. Every Push, Break, Init and Finish method appends to it except
	 * InitEmail, which overwrites it, so calling InitEmail again discards earlier content.
	 */
	String body = "";
	
	/**
	 * Writes two rows that span all three columns: the title inside an h3 on a blue cell, then the
	 * subtitle followed by a line break.
	 */
	void PushTableHeader(String title, 
						String titleColor, 
						String subtitle){
		body += "<tr>\n";
		body += "  <td colspan=\"3\" bgcolor=\"#3399CC\" class=\"ItemTitle\">\n";
		body += "<h3><color=\"#3399CC\">";
		body += title;
		body += "</color></h3></td>\n";
		body += "</tr>\n";
		
		body += "<tr>\n";
		body += "  <td colspan=\"3\" class=\"subheader\">\n";
		body += subtitle;
		body += "  <br/>\n";
		body += "  </td>\n";
		body += "</tr>\n";
	}
	
	void PushTableContact(String  addr1,
						  String  addr2,
						  String  email,
						  String  phone,
						  String  Website,
						  String  notes){
		
		body += "<tr>\n";
		body += "  <td colspan=\"3\" class=\"subheader\"><b>\n";
		if ( addr1 != null ) {
			body += addr1;
		}
		body += "  <br/></td>\n";
		body += "</tr>\n";
		body += "<tr>\n";
		body += "  <td colspan=\"3\" class=\"subheader\"><b>\n";
		if ( addr2 != null ) {
			body += addr2;
		}
		body += "  <br/></td>\n";
		body += "</tr>\n";
		body += "<tr>\n";
		body += "  <td colspan=\"3\" class=\"subheader\"><b>\n";
		if ( phone != null ) {
			body += "  <div style=\"color:#505050;font-style:italic;text-decoration:none;\">";
			body += "    <a href=\"";
			body +=  "tel://";
			body +=  phone;
			body += "\">";
			body +=  phone;
			body += "\n";
			body += "    </a>";
			body += "  </div>";
		}
		if ( email != null ) {
			body += "  <div style=\"color:#505050;font-style:italic;text-decoration:none;\">";
			body += "    <a href=\"";
			body +=  "mailto:";
			body +=  email;
			body += "\">";
			body +=  email;
			body += "\n";
			body += "    </a>";
			body += "  </div>";
		}
		if ( Website != null ) {
			body += "  <div style=\"color:#505050;font-style:italic;text-decoration:none;\">";
			body += "    <a href=\"";
			body +=  "http://";
			body +=  Website;
			body += "\">";
			body +=  Website;
			body += "\n";
			body += "    </a>";
			body += "  </div>";
		}
		if ( notes != null ) {
			body += "  <div style=\"color:#505050;font-style:italic;text-decoration:none;\">";
			body +=  notes;
			body += "\n";
			body += "  </div>";
		}

		body += "  </b></td>\n";
		body += "</tr>\n";
	}
	
	
	void PushRow(String notes){
		body += "<tr colspan=\"3\">\n";
		body += "  <td>";
		body +=  notes;
		body += "  </td>\n";
		body += "</tr>\n";
	}

	/**
	 * href must not be null because its length is read. An empty href leaves out the link cell,
	 * while a non-empty one adds a 90-pixel cell linking to name, with empty link text when name
	 * is null. The star goes in a 20-pixel cell, and showLink puts a star reference before note.
	 */
	void PushTableRow(String  star,
				      String	href,
				      String	desc,
				      String	name,
				      String	note,
				      boolean	showLink ){
		body += "  <tr>\n";

		body += "  <td width=\"20\" align=\"left\">";
		body +=  star;
		body += "  </td>\n";

		if ( href.length() > 0 ) {
			body += "  <td width=\"90\"><p><a href=\"";
			body +=  href;
			body += "\">";
			if (name != null) {
				body += name;
			}
			body += "</a></p>";
			body += "  <td >\n";
		}

		if ( showLink ) {
			body += "&#9733 \n";
		}
		body +=  note;
		body += "  </td>\n";
		body += "</tr>\n";
	}

	void Break(){
		body += "<br/>\n";
	}
	
	void BreakWithLine(){
		body += "------------------------------------<br/>";
	}
	
	void StartColumn(){
		body += "<tr>\n";
	}

	void PushColumnString(String name){
		body += "  <td align=\"left\" valign=\"top\">\n";
		body +=  name;
		body += "  </td>\n";
	}

	void PushColumnImg(String url, String title, String link){
		body += "  <td width=\"90\" valign=\"top\"><a href=\"";
		body +=  url;
		body += "\">";
		body +=  link;
		body += "</a><br/>";
	}

	void PushColumnThumb(){
		body += "  <td width=\"30\" valign=\"top\">\n";
		body += "&#9733 \n";
		body += "  </td>\n";
	}

	void PushColumnNoThumb(){
		body += "  <td width=\"30\" valign=\"top\">\n";
		body += "  </td>\n";
	}

	void PushColumnStar(){
		body += "  <td valign=\"top\">\n";
		body += "&#9733 \n";
		body += "  </td>\n";
	}
	
	void EndColumn(){
		body += "</tr>\n";
	}
	
	/**
	 * Starts a new document, discarding any previous body, with the XHTML doctype, an empty style
	 * block and value as the top heading.
	 */
	void InitEmail(String value){
		body  = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
		body += "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";
		body += "<head>\n";
		body += "<style type=\"text/css\">\n";
		
		body += "</style>\n";
		body += "</head>\n";
		body += "<body>\n";
		body += "<br />\n";
		body += " <h1 style=\"color:#3399CC;\">";
		body +=  value;
		body += "</h1>\n";
	}

	void InitTable(String value){
		body += "<br/><h1 style=\"color:#505050;font-style:italic;\">";
		body +=  value;
		body += "</h1>\n";
		body += "------------------------------------<br/>";
		body += "<table width=\"100%\" border=\"0\" cellspacing=\"2\">\n";
	}

	void FinishTable(){
		body += "</table>\n";
		body += "<hr style=\"color:#c00;background-color:#c00;height:1px;border:none;\" /><br />\n";
	}
	
	/**
	 * Closes the document with the powered-by text read from the app defines, logs the whole body
	 * and returns it.
	 */
	String FinishEmail(){
		body += "<p align=\"right\"><font color=\"gray\">";
		body += "--------------------<br/>\n";
		body += App.data().getDefine("EP_USERPROFILE_POWERED_BY");
		body += "</font></p>\n";
		body += "</body>\n";
		body += "</html>\n";
		LogUtil.i("Email", body);
		return body;
	}

	/**
	 * If either argument is null, the body is returned unchanged, without the footer or closing
	 * tags. Otherwise the footer links appName to appUrl after a localized prefix string.
	 */
	String FinishEmail(String appName, String appUrl){
		if( appName == null || appUrl == null ) {
			return body;
		}
		body += "<p align=\"right\"><font color=\"gray\">";
		body += EPLocal.getString(96);
		body += " <a href=\"";
		body += appUrl;
		body += "\">";
		body += appName;
		body += "</a></font></p>\n";
		body += "</body>\n";
		body += "</html>\n";
		return body;
	}
	
	String GetEmail(){
		return body;
	}
}
