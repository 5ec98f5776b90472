/*
 * Holds one exhibitor category row. Each column is read by position into a named field and also
 * into the shared map by column name through InitHelper. Init reports failure when the category id
 * is empty.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class ExhCategoriesData extends TableData {
    private String idVal = "";
    private String name = "";
    private String type = "";
    private String position = "";
    private String active = "";
    private String version = "";
    private String proof_version = "";

    // Values in database table
    private String vals[] = {
            "confid", "categoryid", "name", "type", "position", "active", "version", "proof_version"
    };

    // List values in database table
    private String listVals[] = {
    };


    /**
     * Copies only the named fields; the values InitHelper put into the map are not set on the copy
     * here.
     */
    public ExhCategoriesData copy() {
        ExhCategoriesData ad = new ExhCategoriesData();

        // Copy all the attributes into the new class
        ad.idVal = idVal;
        ad.name = name;
        ad.type = type;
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

        // The positional reads follow the order listed in vals, from categoryid at position 1
        // through proof_version at position 7.
        idVal = c.getString(1);
        name = c.getString(2);
        type = c.getString(3);
        position = c.getString(4);
        active = c.getString(5);
        version = c.getString(6);
        proof_version = c.getString(7);

        // Initialize all the values in the hashmap
        InitHelper(c, vals, listVals);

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

    public String GetType() {
        return type;
    }

    public String GetVersion() {
        return version;
    }

    public String GetProofVersion() {
        return proof_version;
    }
}
