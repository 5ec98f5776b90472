/*
 * Static checks of what the device allows for location, all made through the application context.
 * The GPS and network checks ask `LocationManager` whether each provider is enabled and treat any
 * exception as "not available". The permission check passes automatically below API 23, where
 * permissions are granted at install time. Opt-out and Bluetooth always return false.
 */
package com.norbera.common.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import com.norbera.common.App;

public class LocationUtil {

    private static final String TAG = "LocationUtil";

    public static boolean locationServicesOptOut() {
        return false;
    }

    public static boolean locationServicesGpsAvailable() {
        boolean canUseGPS;
        // `getSystemService` runs outside the try block, so only the `isProviderEnabled` call is
        // guarded.
        LocationManager locManager = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            canUseGPS = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ignored) {
            canUseGPS = false;
        }
        return canUseGPS;
    }

    public static boolean locationServicesNetworkAvailable() {
        boolean canUseNetwork;
        LocationManager locManager = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            canUseNetwork = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ignored) {
            canUseNetwork = false;
        }
        return canUseNetwork;
    }

    public static boolean locationPermissionGranted() {
        // Short-circuit order matters: `checkSelfPermission` exists only from API 23, so it must
        // not run on older versions.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                App.getApp().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean locationServicesBluetoothAvailable() {
        return false;
    }

    private LocationUtil() {}
}
