/*
 * Wraps a "feed" XML document whose repeated elements are "entry", adding no accessors of its own.
 */
package com.norbera.common.Manifest;

import java.util.Arrays;

public class TwitterXml extends NorbeRaXml
{
  private static String elemNameArray = "entry";
  
  public TwitterXml(String appConfid, String xmlfile) {
      super(appConfid, xmlfile, "feed", Arrays.asList(elemNameArray.split(",")), false);
    }
}
