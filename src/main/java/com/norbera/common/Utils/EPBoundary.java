/*
 * Parses a GPS region out of a location string once, in the constructor, then tests the device's
 * last known fix against it. inRegion compares the newer of the GPS and network fixes by distance
 * to the centre, and isActive combines that result with the inside flag.
 */
package com.norbera.common.Utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.norbera.common.App;

// A GPS region from a location URN: urn:norbera:all:location:gps:lat=<deg>|lon=<deg>|radius=<m>|inside=<true|false>
// "inside" tells whether the alert holds inside the region (default) or outside it.
public class EPBoundary {

    private static final String TAG = "EPBoundary";
    private static final String GPS_URN = "urn:norbera:all:location:gps:";

    private double latitude;
    private double longitude;
    private float radius;
    private boolean inside = true;

    public EPBoundary(String location, String id) {
        // Any other string leaves radius 0, so inRegion returns false.
        if (location == null || !location.startsWith(GPS_URN))
            return;
        try {
            // For example, "lat=48.1|lon=11.5|radius=200|inside=false" gives 48.1, 11.5, a 200 m
            // radius and inside false. Items without '=' are skipped and unknown keys are ignored.
            for (String item : location.substring(GPS_URN.length()).split("\\|")) {
                int eq = item.indexOf('=');
                if (eq < 0)
                    continue;
                String key = item.substring(0, eq).trim();
                String val = item.substring(eq + 1).trim();
                if (key.equals("lat"))
                    latitude = Double.parseDouble(val);
                else if (key.equals("lon"))
                    longitude = Double.parseDouble(val);
                else if (key.equals("radius"))
                    radius = Float.parseFloat(val);
                else if (key.equals("inside"))
                    inside = !val.equalsIgnoreCase("false");
            }
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "Alert " + id + ": bad location " + location);
            // A bad number zeroes the radius, which turns off the region test; values parsed
            // before it stay set.
            radius = 0.f;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public boolean getInside() {
        return inside;
    }

    // Whether the last known location lies within the region
    public boolean inRegion() {
        if (radius <= 0.f || !LocationUtil.locationPermissionGranted())
            return false;
        LocationManager lm = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        Location best;
        try {
            Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location ntw = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Picks the more recent fix by getTime; a tie goes to the network fix.
            best = (gps != null && (ntw == null || gps.getTime() > ntw.getTime())) ? gps : ntw;
        } catch (SecurityException e) {
            return false;
        }
        if (best == null)
            return false;
        float[] dist = new float[1];
        Location.distanceBetween(latitude, longitude, best.getLatitude(), best.getLongitude(), dist);
        // Distance in metres, with the boundary itself counting as inside.
        return dist[0] <= radius;
    }

    // Whether the alert's condition (inside or outside the region) holds now
    public boolean isActive() {
        // For example, with inside=false and the device 500 m from a 200 m region, inRegion is
        // false, so the alert is active.
        return inRegion() == inside;
    }
}
