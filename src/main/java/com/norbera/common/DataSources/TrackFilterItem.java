/*
 * A filter item with no id whose colour comes from the track colour looked up for its value.
 */
package com.norbera.common.DataSources;

import android.graphics.Color;

import com.norbera.common.Utils.EPUtility;

public class TrackFilterItem extends FilterItem {
    public int mColor = 0;

    public TrackFilterItem(String _name, String _val, Type type) {
        super(_name, _val, -1, type);
        // mColor stays 0 when the value is null or no colour is found for it.
        if(_val != null) {
            String trackColor = EPUtility.getTrackColor(_val);
            if (trackColor != null) {
                mColor = Color.parseColor(trackColor);
            }
        }
    }
}
