package com.evlato.eagletracker.mvp.maintenance;

import org.json.JSONArray;

/**
 * Called on the main thread with a non-null, possibly empty array. Never called on failure.
 */
interface OnServiceLoaded {

    void showServices(JSONArray jsonArray);


}
