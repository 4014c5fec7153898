package com.aldaria.app.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {

    /**
     * True when the GPS or the network location provider is on; BLE scans find nothing on
     * Android 6 and later while both are off.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
