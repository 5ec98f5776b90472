/*
 * Wraps an activity element from the manifest. When the element has sub-items, it asks the view
 * factory for a DefinesView chosen by the first sub-element's tag name.
 */
package com.norbera.common.Defines;

import android.app.Activity;

import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.NorbeRaXml;
import com.norbera.common.Utils.LogUtil;

public class DefinesActivity extends NorbeRaXml {
    private static final String TAG = "DefinesActivity";
    private DefinesView definesView = null;

    public DefinesActivity(NorbeRaElement element,
                           Activity actvt) {
        super(element);
        if (getNumSubItems(0) > 0) {
            definesView = NorbeRaViewFactory.CreateDefinesView(actvt, this.GetElement(0).GetTagName());
            // definesView stays null when creation fails or there are no sub-items, so
            // GetDefinesView can return null.
            if (definesView == null) {
                LogUtil.e(TAG, "Unable to create definesView");
            }
        } else {
            LogUtil.i(TAG, "No DefinesView associated with this Activity");
        }
    }

    public DefinesView GetDefinesView() {
        return definesView;
    }
}
