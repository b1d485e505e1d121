/*
 * Single-method callback taking eight String fields; all share one type, so argument order
 * matters.
 */
package com.evlato.eagletracker.callbacks;

public interface OnEventFetchedListener {
    void onEventFetched(String name, String description, String lat, String lng, String altitude, String angle, String time, String speed);
}
