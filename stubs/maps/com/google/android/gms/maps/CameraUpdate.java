/*
 * Stand-in for Google Maps Android API v2, which needs the Google Play services app that this host
 * lacks: only the members this app calls. It draws no map; it lists what a map would show.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new target (or none, to keep it) and a zoom. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
