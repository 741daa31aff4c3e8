/*
 * Stand-in for the Google Maps library, which no registry serves here: see GoogleMap.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
