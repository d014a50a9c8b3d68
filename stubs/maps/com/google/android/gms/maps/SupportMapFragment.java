/*
 * Stand-in for Google Maps Android API v2, which needs the Google Play services app that this host
 * lacks: only the members this app calls. It draws no map; it lists what a map would show.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment whose view is its one GoogleMap's list. */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        return map.view;
    }

    public GoogleMap getMap() {
        return map;
    }
}
