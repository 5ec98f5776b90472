/*
 * Holds one category row, read both into named fields by column position and into the shared map
 * through InitHelper. It also builds the URL or local resource reference for the category's
 * background image from its version numbers.
 */
package com.norbera.common.Data;

import android.database.Cursor;

import com.norbera.common.App;
import com.norbera.common.Utils.EPUtility;

public class CategoriesData extends TableData {
	private String idVal = "";
	private String name = "";
	private String color = "";
	private String position = "";
	private String active = "";
	private String version = "";
	private String proof_version = "";

	// Values in database table
	private String vals[] = {
			"confid", "categoryid", "name", "color", "position", "active", "version", "proof_version"
	};

	// List values in database table
	private String listVals[] = {
	};


	public CategoriesData copy() {
		CategoriesData ad = new CategoriesData();

		// Copy all the attributes into the new class
		ad.idVal = idVal;
		ad.name = name;
		ad.color = color;
		ad.position = position;
		ad.active = active;
		ad.version = version;
		ad.proof_version = proof_version;

		return ad;
	}

	@Override
	public boolean Init(Cursor c) {
		if (c == null) {
			return false;
		}

		idVal = c.getString(1);
		name = c.getString(2);
		color = c.getString(3);
		position = c.getString(4);
		active = c.getString(5);
		version = c.getString(6);
		proof_version = c.getString(7);

		// Initialize all the values in the hashmap
		InitHelper(c, vals, listVals);

		// Init reports failure for a row with an empty category id.
		if (GetId() == null || GetId().equals("")) {
			return false;
		}

		return true;
	}

	@Override
	public String GetId() {
		return idVal;
	}

	@Override
	public String GetTitle() {
		return name;
	}

	@Override
	public String GetDesc() {
		return "";
	}

	public String GetColor() {
		return color;
	}

	public String GetVersion() {
		return version;
	}

	public String GetProofVersion() {
		return proof_version;
	}

	public String GetImage() {
		// Proof builds use proof_version and other builds use version. An empty version leaves ver
		// at "0" and still builds the remote URL. A version of zero or less returns the local
		// resource reference instead.
		String ver = "0";
		// Get the version
		if (App.data().defines().isProof()) {
			if (proof_version.length() > 0) {
				// If the value is zero, exit
				if (Integer.parseInt(proof_version) <= 0) {
					return "urn:norbera:all:file:res:cat_bg_" + idVal;
				}

				ver = proof_version;
			}
		} else {
			if (version.length() > 0) {
				// If the value is zero, exit
				if (Integer.parseInt(version) <= 0) {
					return "urn:norbera:all:file:res:cat_bg_" + idVal;
				}

				ver = version;
			}
		}

		// Build the URL
		String url = App.data().defines().getDomain() + "doc/clients";
		url += "/" + App.data().getDefine("EP_ORG_NAME");
		url += "/" + App.data().getDefine("EP_PROJECT_NAME");
		url += "/event_images/";

		if (EPUtility.useHighDensity()) {
			url += "cat_bg_" + idVal + "@2x.png?" + ver;
		} else {
			url += "cat_bg_" + idVal + ".png?" + ver;
		}

		return url;
	}
}
