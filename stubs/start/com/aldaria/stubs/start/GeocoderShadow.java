/*
 * The phone's geocoder, a host service: answers every reverse lookup with the place the host
 * set (Robolectric's own shadow keeps its answer per Geocoder object, and the app makes its own).
 */
package com.aldaria.stubs.start;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderShadow {
    static List<Address> place = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(place.subList(0, Math.min(maxResults, place.size())));
    }
}
