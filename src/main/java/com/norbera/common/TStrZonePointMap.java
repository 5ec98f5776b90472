/*
 * A HashMap from String keys to EPZonePoint values, adding no behaviour of its own.
 */
package com.norbera.common;

import java.util.HashMap;

public class TStrZonePointMap extends HashMap<String, EPZonePoint>
{

    public TStrZonePointMap() {
        super();
    }
}
