/*
 * A HashMap from String keys to EPPoint values, adding no behaviour of its own.
 */
package com.norbera.common;

import java.util.HashMap;

public class TStrPointMap extends HashMap<String, EPPoint>
{

    public TStrPointMap() {
        super();
    }
}
