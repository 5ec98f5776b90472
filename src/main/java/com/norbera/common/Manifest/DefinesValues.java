/*
 * Keeps each define twice, in insertion order for index access and in a map for lookup by name;
 * add feeds both, so they stay in step.
 */
package com.norbera.common.Manifest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The ordered name/value pairs of a defines file
public class DefinesValues {
    private final List<String> names = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();
    private final Map<String, String> map = new HashMap<String, String>();

    void add(String name, String value) {
        names.add(name);
        values.add(value);
        // A repeated name adds a second pair to the lists, but the map keeps only the last value,
        // so get returns the latest while indexes see every pair.
        map.put(name, value);
    }

    String get(String name) {
        String value = map.get(name);
        return (value != null) ? value : "";
    }

    public int getNumValuesItems() {
        return names.size();
    }

    public String getValuesName(int index) {
        return names.get(index);
    }

    public String getValuesValue(int index) {
        return values.get(index);
    }
}
