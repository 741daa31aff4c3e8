/*
 * Stand-in for the Google Maps library, which no registry serves here: see GoogleMap.
 */
package com.google.android.gms.maps.model;

/**
 * What a new marker is made of.
 */
public final class MarkerOptions {

    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
