/*
 * A HashMap from String keys to EPZone values, adding no behaviour of its own.
 */
package com.norbera.common;

import java.util.HashMap;

public class TStrZoneMap extends HashMap<String, EPZone>
{

    public TStrZoneMap() {
        super();
    }
}
