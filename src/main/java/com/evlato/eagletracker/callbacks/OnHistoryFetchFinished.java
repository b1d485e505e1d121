package com.evlato.eagletracker.callbacks;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;

public interface OnHistoryFetchFinished {
    /**
     * Four trailing String parameters share one type, so a wrong argument order still compiles;
     * keep callers and implementers aligned.
     */
    void onHistoryFetchFinished(JSONArray route, JSONArray stops, LinkedList<LatLng> stopLocations, ArrayList<String> history, String routeLength, String duration, String topSpeed, String avgSpeed);
    void onHistoryNotFetched();
}
