package com.dornelix.sdk.api.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Locale;

/**
 * Finds the device location for requests. On the first {@link #getLocation()} with a location
 * permission granted it listens to the enabled providers; until a fix arrives it answers with the
 * newest last known location. {@link #stop()} ends the listening for good.
 */
public class LocationFinder {

    private static final long MIN_TIME = 60 * 1000;
    private static final float MIN_DISTANCE = 50;

    private final Context mContext;
    private Location mLocation;
    private boolean isListening = false;
    private boolean isStopped = false;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            synchronized (LocationFinder.this) {
                mLocation = location;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * @param context any context; null gives a finder that never finds a location.
     */
    public LocationFinder(Context context) {
        mContext = context != null ? context.getApplicationContext() : null;
    }

    /**
     * @return the latest known location, or null when none is known or no permission is granted.
     */
    @SuppressWarnings("MissingPermission")
    public synchronized Location getLocation() {
        if (!hasPermission()) {
            return mLocation;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return mLocation;
        }
        boolean startListening = !isListening && !isStopped;
        for (String provider : manager.getProviders(true)) {
            if (startListening) {
                manager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, mListener, Looper.getMainLooper());
                isListening = true;
            }
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (mLocation == null || last.getTime() > mLocation.getTime())) {
                mLocation = last;
            }
        }
        return mLocation;
    }

    /**
     * Stops listening to the location providers.
     */
    public synchronized void stop() {
        isStopped = true;
        if (isListening) {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                manager.removeUpdates(mListener);
            }
            isListening = false;
        }
    }

    /**
     * Formats a latitude or longitude for a request, e.g. "60.169857".
     */
    public static String formatLocation(double value) {
        return String.format(Locale.US, "%.6f", value);
    }

    private boolean hasPermission() {
        return mContext != null && (
                mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }
}
