/*
 * An EPPoint tagged with the zone it lies in; the constructor taking a plain EPPoint copies only x
 * and y, leaving zoneid null.
 */
package com.norbera.common;

public class EPZonePoint extends EPPoint {
    public String zoneid; // Zone in which point lies

    public EPZonePoint() {
        super();
    }

    public EPZonePoint(String zone, int xin, int yin) {
        zoneid = zone;
        x = xin;
        y = yin;
    }

    public EPZonePoint(EPPoint other) {
        x = other.x;
        y = other.y;
    }

    public EPZonePoint(EPZonePoint origin) {
        zoneid = origin.zoneid;
        x = origin.x;
        y = origin.y;
    }
}
