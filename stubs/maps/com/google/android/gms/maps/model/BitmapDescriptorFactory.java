/*
 * Stand-in for Google Maps Android API v2, which needs the Google Play services app that this host
 * lacks: only the members this app calls. It draws no map; it lists what a map would show.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
