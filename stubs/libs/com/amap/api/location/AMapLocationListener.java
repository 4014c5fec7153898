// Stand-in for the AMap location SDK's AMapLocationListener (com.amap.api.location). The served
// SDK never answers without its servers, so the app gets this plain stand-in; see
// AMapLocationClient. Only the member MainActivity implements.
package com.amap.api.location;

public interface AMapLocationListener {

    /**
     * Called on the main thread with the result of one startLocation().
     */
    void onLocationChanged(AMapLocation location);
}
