// Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api.location). The served SDK
// never calls back here without its servers, so this plain stand-in answers from the phone
// itself: the newest last known location of any of Android's LocationManager providers, and the
// city for it from Android's Geocoder. Only the members MainActivity calls.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption;
    private AMapLocationListener mListener;

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /**
     * Looks the location up on a worker thread (the Geocoder may block) and answers the listener
     * once, on the main thread: error code 0 with the coordinates and city, or a non-zero code
     * when no provider has a location.
     */
    public void startLocation() {
        new Thread("AMapLocationClient") {
            @Override
            public void run() {
                final AMapLocation result = locate();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onLocationChanged(result);
                        }
                    }
                });
            }
        }.start();
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return new AMapLocation(AMapLocation.ERROR_CODE_NO_LOCATION);
        }
        Location best = null;
        boolean denied = false;
        List<String> providers = manager.getAllProviders();
        if (providers != null) {
            for (String provider : providers) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    denied = true;
                } catch (IllegalArgumentException e) {
                    // provider gone meanwhile
                }
            }
        }
        if (best == null) {
            return new AMapLocation(denied ? AMapLocation.ERROR_CODE_NO_PERMISSION
                    : AMapLocation.ERROR_CODE_NO_LOCATION);
        }
        AMapLocation result = new AMapLocation(typeOf(best.getProvider()), best.getLatitude(), best.getLongitude());
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    String city = address.getLocality();
                    if (city == null) {
                        city = address.getSubAdminArea();
                    }
                    result.setCity(city);
                    result.setAdCode(address.getPostalCode());
                }
            } catch (Exception e) {
                // no geocoder answer: the fix stands, without a city
            }
        }
        return result;
    }

    private static int typeOf(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            return AMapLocation.LOCATION_TYPE_GPS;
        }
        if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
            return AMapLocation.LOCATION_TYPE_NETWORK;
        }
        return AMapLocation.LOCATION_TYPE_OTHER;
    }
}
