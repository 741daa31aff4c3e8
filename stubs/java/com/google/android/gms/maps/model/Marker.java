/*
 * Stand-in for the Google Maps library, which no registry serves here: see GoogleMap.
 */
package com.google.android.gms.maps.model;

/**
 * A marker put on a map.
 */
public final class Marker {

    private final LatLng mPosition;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
