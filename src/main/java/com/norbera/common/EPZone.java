/*
 * Pairs a zone id with a rectangle inside that zone. The copy constructor and init store the given
 * rect reference, so copies share one EPRect.
 */
package com.norbera.common;

public class EPZone {
    public String zoneid;
    public EPRect rect;  // A rect within the zone

    public EPZone() {}


    public EPZone(EPZone other) {
        zoneid = other.zoneid;
        rect = other.rect;
    }

    public EPZone(String zone, EPRect r) {
        zoneid = zone;
        rect = r;
    }

    public void init(String zone, EPRect r) {
        zoneid = zone;
        rect = r;
    }
}
