/*
 * Stand-in for Google Maps Android API v2, which needs the Google Play services app that this host
 * lacks: only the members this app calls. It draws no map; it lists what a map would show.
 */
package com.google.android.gms.maps.model;

/** A marker icon, here the drawable resource it comes from. */
public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
