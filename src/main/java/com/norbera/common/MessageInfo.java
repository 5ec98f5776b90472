/*
 * Holds one message's text, sender names, icon, numeric timestamp and index, plus display flags
 * for own-message, inverted, new and drop-shadow rendering. Values are set together through Init,
 * either from the full constructor or on an existing object, and read back through getters.
 */
package com.norbera.common;

public class MessageInfo {

    /**
     * String fields default to "" so a default-constructed object returns empty strings rather
     * than null.
     */
    protected String  msg = "";
    protected String  name = "";
    protected String  first = "";
    protected String  last = "";
    protected String  icon = "";

    protected int     ts = 0;
    /**
     * -1 marks an object whose index has not been set through Init.
     */
    protected int     index = -1;

    protected boolean bIsMyMessage = false;
    protected boolean bInvert = false;
    protected boolean bIsNew = false;
    protected boolean bShowDropShadow = false;

    public MessageInfo(){

    }

    public MessageInfo(String msg, String name, String first, String last, String icon, int ts, int index, boolean bIsMyMessage, boolean bInvert, boolean bIsNew, boolean bShowDropShadow){

        // Delegates to Init so that building a new object and refilling an existing one set fields
        // the same way.
        Init(msg, name, first, last, icon, ts, index, bIsMyMessage, bInvert, bIsNew, bShowDropShadow);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void Init(String msg, String name, String first, String last, String icon, int ts, int index, boolean bIsMyMessage, boolean bInvert, boolean bIsNew, boolean bShowDropShadow){

        this.msg = msg;

        this.name = name;
        this.first = first;
        this.last = last;
        this.icon = icon;

        this.ts = ts;
        this.index = index;

        this.bIsMyMessage = bIsMyMessage;
        this.bInvert = bInvert;
        this.bIsNew = bIsNew;
        this.bShowDropShadow = bShowDropShadow;
    }

    public String GetMsg() {
        return msg;
    }

    public int GetIndex() {
        return index;
    }

    public String GetName() {
        return name;
    }

    public String GetFirst() {
        return first;
    }

    public String GetLast() {
        return last;
    }

    public String GetIcon() {
        return icon;
    }

    public int GetTs() {
        return ts;
    }

    public boolean GetIsMyMessage(){
        return bIsMyMessage;
    }

    public boolean GetInverted() {
        return bInvert;
    }

    public boolean GetIsNew() {
        return bIsNew;
    }

    public boolean GetHasDropShadow() {
        return bShowDropShadow;
    }
}
