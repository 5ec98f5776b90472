/*
 * Looks up an activity definition by its name attribute and wraps it.
 */
package com.norbera.common.Defines;

import android.app.Activity;

import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.NorbeRaXml;
import com.norbera.common.Utils.LogUtil;

public class DefinesActivityList extends NorbeRaXml {
  private static final String TAG = "DefinesActivityList";

  public DefinesActivityList(NorbeRaElement ep) {
    super(ep);
  }

  public DefinesActivity GetActivity(String name, Activity actvt) {
    // The first element whose name matches wins, and each call builds a new DefinesActivity; null
    // means there was no match.
    for (int i = 0, sz = getNumSubItems(0); i<sz; i++) {
      if (GetElement(i).GetAttribute("name").equals(name)) {
         return new DefinesActivity(GetElement(i), actvt);
      }
    }
    LogUtil.i(TAG, "GetActivity not found");
    return null;
  }
}
