/*
 * Reads a "Media" XML document whose entries are "Item" elements. It returns their start, stop,
 * description, type, name and image attributes by position.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

public class MediaXml extends NorbeRaXml
{
  private static String elemNameArray = "Item";
  /**
   * Protected static, so changing it affects UsesIndex for every instance.
   */
  protected static boolean useIndex = true;

  @Override
  protected boolean UsesIndex()
  {
    return useIndex;
  }

  protected MediaXml(String confid, String xmlFile) {
    // Splitting on commas yields the one-element list ["Item"].
    super(confid, xmlFile, "Media", Arrays.asList(elemNameArray.split(",")), false);
  }
  
/*******************************************************************************
 * getters */

  public String GetStart(int index)
  {
    // Uses the flat index when bUseIndex is set, and otherwise the index-th child of the first
    // group.
    if (bUseIndex)
        return GetElement(index).GetAttribute("start");
    
    return GetElement(0, index).GetAttribute("start");
  }

  public String GetStop(int index)
  {
    if (bUseIndex)
      return GetElement(index).GetAttribute("stop");
    
    return GetElement(0, index).GetAttribute("stop");
  }

  public String GetDescriptionFirst(int index)
  {
    
    NorbeRaElement elem;
    if (bUseIndex)
        elem = GetElement(index);
    else
        elem = GetElement(0, index);
    
    return elem.GetAttribute("Desc");
  }

  /**
   * Type and name always use the flat index, whatever the addressing mode.
   */
  public String GetType(int index)
  {  
    return GetElement(index).GetSubElement("Type").GetAttribute("s");
  }

  public String GetName(int index)
  {
    return GetElement(index).GetSubElement("Name").GetAttribute("s");
  }
  
  /**
   * Returns "" rather than null when the item has no Img sub-element.
   */
  public String GetImg(int index)
  {
    NorbeRaElement img =  GetElement(index).GetSubElement("Img");
    
    if (img != null)
      return img.GetAttribute("s");
    else
      return "";
  }

  public NorbeRaElement GetMediaElem(int index)
  {
    return GetElement(index);
  }
  
  public int GetMediaIndex(String itemId)
  {
    return GetElementIndex(itemId);
  }
}
