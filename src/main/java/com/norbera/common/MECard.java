/*
 * Holds contact fields and converts them to and from MECARD text, which is a "MECARD:" prefix
 * followed by KEY:value pairs ended by semicolons. Decode fills the fields from a string, and
 * Encode builds one, stopping once a length limit is passed.
 */
package com.norbera.common;

import com.norbera.common.Utils.LogUtil;

public class MECard {
	/**
	 * Set by each Encode call.
	 */
	int 	max = 0;
	String	firstName = "";
	String 	lastName = "";
	String 	email = "";
	String 	org = "";
	String 	phone = "";
	String 	title = "";
	String 	url = "";
	String 	note = "";
	
	public static final int MECARD_MAX_CHAR_LIMIT = 512; 
	
	public void SetFirstName(String str) {
		firstName = str;
	}
	public void SetLastName(String str) {
		lastName = str;
	}
	public void SetOrg(String str) {
		org = str;
	}
	public void SetTitle(String str) {
		title = str;
	}
	public void SetEmail(String str) {
		email = str;
	}
	public void SetPhone(String str) {
		phone = str;
	}
	public void SetURL(String str) {
		url = str;
	}
	public void SetNote(String str) {
		note = str;
	}
	
	public String GetFirstName() {
		return firstName;
	}
	public String GetLastName() {
		return lastName;
	}
	public String GetOrg() {
		return org;
	}
	public String GetTitle() {
		return title;
	}
	public String GetEmail() {
		return email;
	}
	public String GetPhone() {
		return phone;
	}
	public String GetURL() {
		return url;
	}
	public String GetNote() {
		return note;
	}
	
	public boolean Decode(String str) {
		int i, j;
		// Splits on every ':' or ';' except those preceded by "http" or "https", so a colon in a
		// URL scheme stays inside the value.
		String tmp[] = str.split("(?<!http|https)[:;]");
		if (tmp.length > 0) {
			if (!tmp[0].equals("MECARD")) {
				LogUtil.e("MECard", "Invalid format, MECARD missing");
				return false;
			}
			j = tmp.length;
			// key at i-1, value at i; advances by two per pair
			for (i = 1; i < j-1; i++) {
				if ((++i) >= tmp.length) {
					break;
				}
				if (tmp[i-1].equals("N")) {
					// The -1 limit keeps empty parts, so "Doe," still gives two fields.
					String name[] = tmp[i].split(",", -1);
					if (name.length != 2) {
						LogUtil.e("MECard", "Invalid name, requires two fields");
						return false;
					}
					// Apostrophes in names are replaced with backticks.
					lastName = name[0].replace("'", "`");
					firstName = name[1].replace("'", "`");
				} else if (tmp[i-1].equals("ORG")) {
					org = tmp[i];
				} else if (tmp[i-1].equals("TEL")) {
					phone = tmp[i];
				} else if (tmp[i-1].equals("EMAIL")) {
					email = tmp[i];
				} else if (tmp[i-1].equals("TITLE")) {
					title = tmp[i];
				} else if (tmp[i-1].equals("URL")) {
					url = tmp[i];
				} else if (tmp[i-1].equals("NOTE")) {
					note = tmp[i];
				}
			}
			return true;
		}
				
		// Reached only when the split gives no tokens, as with input made only of separators. No
		// fields are changed.
		return true;
	}
	
	public String Encode(int max) {
		// A max of zero or less uses the 512 default.
		this.max = MECARD_MAX_CHAR_LIMIT;
		
		if (max > 0) {
			this.max = max;
		}
		
		String str = "MECARD:";
		str += "N:" + lastName;
		str += ",";
		str += firstName;
		str += ";";
		
		str += "EMAIL:" + email;
		if (str.length() > this.max) {
			str += ";;";
			return str;
		}
		str += ";";
		
		str += "ORG:" + org;
		if (str.length() > this.max) {
			str += ";;";
			return str;
		}
		str += ";";
		
		str += "TEL:" + phone;
		if (str.length() > this.max) {
			str += ";;";
			return str;
		}
		str += ";";
		
		str += "TITLE:" + title;
		if (str.length() > this.max) {
			str += ";;";
			return str;
		}
		str += ";";
		
		str += "URL:" + url;
		if (str.length() > this.max) {
			str += ";;";
			return str;
		}
		str += ";";
		
		str += "NOTE:" + note;
		if (str.length() > this.max) {
			str += ";;";
			return str;
		}
		str += ";;";
		
		return str;
	}
}
