package com.evlato.eagletracker.callbacks;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;

public interface OnHistoryFetchFinished {
    /**
     * Five trailing String parameters share one type, so a wrong argument order still compiles;
     * keep callers and implementers aligned.
     */
    void onHistoryFetchFinished(JSONArray historyArray, JSONArray tripsArray, LinkedList<LatLng> locationList, ArrayList<String> timeList, String startTime, String stopTime, String distance, String topSpeed);
    void onHistoryNotFetched();
}
