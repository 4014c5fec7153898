// Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location). Only the members
// MainActivity reads. Built by the stand-in AMapLocationClient from Android's last known location
// and Geocoder.
package com.amap.api.location;

public class AMapLocation {

    /** The fix was found. */
    public static final int ERROR_CODE_OK = 0;
    /** No provider had a last known location. */
    public static final int ERROR_CODE_NO_LOCATION = 1;
    /** The app may not read the location. */
    public static final int ERROR_CODE_NO_PERMISSION = 2;

    /** The fix came from the GPS provider. */
    public static final int LOCATION_TYPE_GPS = 1;
    /** The fix came from the network provider. */
    public static final int LOCATION_TYPE_NETWORK = 2;
    /** The fix came from any other provider (passive, fused, ...). */
    public static final int LOCATION_TYPE_OTHER = 3;

    private int errorCode;
    private int locationType;
    private double latitude;
    private double longitude;
    private String city;
    private String cityCode = "";
    private String adCode = "";

    AMapLocation(int errorCode) {
        this.errorCode = errorCode;
    }

    AMapLocation(int locationType, double latitude, double longitude) {
        this.errorCode = ERROR_CODE_OK;
        this.locationType = locationType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * 0 when the fix was found, non-zero otherwise.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public int getLocationType() {
        return locationType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The city Android's Geocoder gives for the fix, or null when it gives none.
     */
    public String getCity() {
        return city;
    }

    /**
     * Android's Geocoder has no city code, so this stays empty.
     */
    public String getCityCode() {
        return cityCode;
    }

    /**
     * The postal code Android's Geocoder gives for the fix (its nearest to an area code), or "".
     */
    public String getAdCode() {
        return adCode;
    }

    void setCity(String city) {
        this.city = city;
    }

    void setAdCode(String adCode) {
        this.adCode = adCode == null ? "" : adCode;
    }
}
