/*
 * Stand-in for the Google Maps library, which no registry serves here: a map that keeps its
 * markers and draws no tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a {@link SupportMapFragment}. Instead of drawing, it lists the markers it shows
 * ({@link #getMarkers()}), and {@link #click(Marker)} stands for a tap on one.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private OnMarkerClickListener mOnMarkerClickListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /**
     * A tap on the marker: the click listener gets it.
     * @return true if the listener handled it
     */
    public boolean click(Marker marker) {
        return mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
    }

    /**
     * @return the markers shown, in the order they were added
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }
}
