/*
 * Holds one user-profile record as ten plain string fields, filled either from a cursor by column
 * name or directly through the ten-argument Init. GetFieldList and GetValList return column names
 * and current values in the same order, and the table field is stored under the column name
 * "eptable". These fields live outside the inherited TableData maps, so the base Get and Set
 * neither read nor change them.
 */
package com.norbera.common.Data;

import android.database.Cursor;

import java.util.ArrayList;

public class UserProfileItem extends TableData
{
    String confid = "";
    String user = "";
    String perm = "";
    String table = "";
    String type = "";
    String tid = "";
    String idx = "";
    String ts = "";
    String oper = "";
    String val = "";

    @Override
    public boolean Init(Cursor c)
    {
        // Each column is looked up by name, so column order in the cursor does not matter; the
        // table field comes from the column "eptable".
        confid = c.getString(c.getColumnIndex("confid"));
        user = c.getString(c.getColumnIndex("user"));
        perm = c.getString(c.getColumnIndex("perm"));
        table = c.getString(c.getColumnIndex("eptable"));
        type = c.getString(c.getColumnIndex("type"));
        tid = c.getString(c.getColumnIndex("tid"));
        idx = c.getString(c.getColumnIndex("idx"));
        ts = c.getString(c.getColumnIndex("ts"));
        oper = c.getString(c.getColumnIndex("oper"));
        val = c.getString(c.getColumnIndex("val"));

        // The record is valid only with a non-empty confid, and all ten fields are assigned before
        // this check regardless.
        if(confid == null || confid.equals(""))
        {
            return false;
        }else
        {
            return true;
        }
    }

    /// Initializes a User Profile Item with the values specified in the parameter list
    public void Init(String confid_, String user_, String perm_, String table_, String type_, 
        String tid_, String idx_, String ts_, String oper_, String val_)
    {
        // Unlike the cursor version, no validity check is made and nothing is returned; each
        // argument is stored as given, null included.
        confid = confid_;
        user = user_;
        perm = perm_;
        table = table_;
        type = type_;
        tid = tid_;
        idx = idx_;
        ts = ts_;
        oper = oper_;
        val = val_;
    }

    @Override
    public String GetId()
    {
        // The record's id is its tid field, not confid or idx.
        return GetTid();
    }

    @Override
    public String GetTitle()
    {
        return "";
    }

    @Override
    public String GetDesc()
    {
        return "";
    }

    public String GetConfid()
    {
        return confid;
    }

    public String GetUser()
    {
        return user;
    }

    public String GetPerm()
    {
        return perm;
    }

    public String GetTable()
    {
        return table;
    }

    public String GetType()
    {
        return type;
    }

    public String GetTid()
    {
        return tid;
    }

    public String GetIdx()
    {
        return idx;
    }

    public String GetTS()
    {
        return ts;
    }

    public String GetOper()
    {
        return oper;
    }

    public String GetVal()
    {
        return val;
    }

    /**
     * Only confid, user, perm, ts and val have setters; the other five fields change only through
     * one of the Init methods.
     */
    public void SetConfid(String newVal)
    {
        confid = newVal;
    }

    public void SetUser(String newVal)
    {
        user = newVal;
    }

    public void SetPerm(String newVal)
    {
        perm = newVal;
    }

    public void SetTS(String newVal)
    {
        ts = newVal;
    }

    public void SetVal(String newVal)
    {
        val = newVal;
    }

    @Override
    public ArrayList<String> GetFieldList()
    {
        // The order matches GetValList entry for entry, so index i here names the value at index i
        // there.
        ArrayList<String> fields = new ArrayList<String>();
        fields.add("confid");
        fields.add("user");
        fields.add("perm");
        fields.add("eptable");
        fields.add("type");
        fields.add("tid");
        fields.add("idx");
        fields.add("ts");
        fields.add("oper");
        fields.add("val");

        return fields;
    }

    @Override
    public ArrayList<String> GetValList()
    {
        // Values that were null in the cursor are added as null.
        ArrayList<String> vals = new ArrayList<String>();
        vals.add(confid);
        vals.add(user);
        vals.add(perm);
        vals.add(table);
        vals.add(type);
        vals.add(tid);
        vals.add(idx);
        vals.add(ts);
        vals.add(oper);
        vals.add(val);

        return vals;
    }
}
