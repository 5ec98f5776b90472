/*
 * Holds a "ScheduleSync" XML document. Header attributes on the root are confid, ts, lastTs and
 * err, and each child "Item" records one operation through its oper, ts and id attributes. Header
 * getters read the element named by the inherited top field, and return "" unless exactly one such
 * element exists. Item getters return "" when the item element is missing. GetItem turns an item
 * into a UserProfileItem for an agenda schedule entry.
 */
package com.norbera.common.Manifest;

import com.norbera.common.Data.UserProfileItem;

import java.util.Arrays;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScheduleSyncXml extends NorbeRaXml
{
  private static String elemNameArray  = "Item";
  
  public ScheduleSyncXml(String xmlfile)
  {
    super(xmlfile, "ScheduleSync", Arrays.asList(elemNameArray.split(",")), false);
  }
   
/*******************************************************************************
 * Getters and setters. */

  public boolean SetHeader(String confid, String ts, String lastTs)
  {
    // Writes to the document root and returns true in every case.
    doc.getDocumentElement().setAttribute("confid", confid);
    doc.getDocumentElement().setAttribute("ts", ts);
    doc.getDocumentElement().setAttribute("lastTs", lastTs);
    return true;
  }

  public String GetComment()
  {
    // Only the document's very first child is checked. A comment anywhere else is not found, and
    // "" is returned.
    Node child = doc.getFirstChild();
    if (child.getNodeType() == Node.COMMENT_NODE)
    {
      Comment comment = (Comment) child;
      String data = comment.getData();
      return data;
    }
    return "";      
  }

  public String GetConfid()
  {
    String confid="";
    final NodeList list = doc.getElementsByTagName(top);
    final int length = list.getLength();

    if(length==1)
    {
      final Element e = (Element) list.item(0);
      confid = e.getAttribute("confid");
    }
    return confid;
  }

  public String GetTs()
  {
    String ts="";
    final NodeList list = doc.getElementsByTagName(top);
    final int length = list.getLength();

    if(length==1)
    {
      final Element e = (Element) list.item(0);
      ts = e.getAttribute("ts");
    }
    return ts;    
  }

  /**
   * err is read here but never written by SetHeader.
   */
  public String GetError()
  {
    String err="";
    final NodeList list = doc.getElementsByTagName(top);
    final int length = list.getLength();

    if(length==1)
    {
      final Element e = (Element) list.item(0);
      err = e.getAttribute("err");
    }
    return err;    
  }

  public String GetLastTS()
  {
    String lastTS="";
    final NodeList list = doc.getElementsByTagName(top);
    final int length = list.getLength();

    if(length==1)
    {
      final Element e = (Element) list.item(0);
      lastTS = e.getAttribute("lastTs");
    }
    return lastTS;    
  }

/******************************************************************************
 * Item Getters */
  
  public String GetItemId(int itemIndex)
  {
    final Element e = getElem(itemIndex);
    if(e != null)
    {
      final String id = e.getAttribute("id");
      if(id != null)
        return id;
    }
    return "";
  }

  public String GetItemOper(int itemIndex)
  {
    final Element e = getElem(itemIndex);
    if(e != null)
    {
      final String oper = e.getAttribute("oper");
      if(oper != null)
        return oper;
    }
    return "";
  }

  public String GetItemTs(int itemIndex)
  {
    final Element e = getElem(itemIndex);
    if(e != null)
    {
      final String ts = e.getAttribute("ts");
      if(ts != null)
        return ts;
    }
    return "";
  }

/******************************************************************************
 * Item Setters */
  
  public boolean AddItem(String ts, String oper, String id)
  {
    // The new element is not attached until InsertElement places it. Its result is the return
    // value.
    Element item = doc.createElement("Item");

    item.setAttribute("oper", oper);
    item.setAttribute("ts", ts);
    item.setAttribute("id", id);
    return InsertElement(item);
  }
  
  public UserProfileItem GetItem(int i)
  {
    Element e = getElem(i);
    UserProfileItem upItem = new UserProfileItem();
    // The fixed values are privacy "privt", section "agenda", type "schedule" and value "0". The
    // item id fills both the id and the last argument.
    upItem.Init("", "", "privt", "agenda", "schedule", e.getAttribute("id"), "0", e.getAttribute("ts"), e.getAttribute("oper"), e.getAttribute("id"));
    //sessionId, sessionConfid, privacy, section, type, id, value, ts, opr, bm
    return upItem;
  }
}
