package com.evlato.eagletracker.callbacks;

/**
 * Single abstract method, so a lambda can implement it; all eight parameters are String, so
 * swapped arguments still compile.
 */
public interface OnEventFetchedListener {
    void onEventFetched(String geofence_id, String message, String geofence, String lat, String lng, String time, String type, String mapIcon_color);
}
