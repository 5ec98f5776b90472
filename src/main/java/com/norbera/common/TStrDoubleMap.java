/*
 * A HashMap from String keys to Double values, adding no behaviour of its own.
 */
package com.norbera.common;

import java.util.HashMap;

public class TStrDoubleMap extends HashMap<String, Double>
{

    public TStrDoubleMap() {
        super();
    }
}
