package com.evlato.eagletracker.mvp.maintenance;

import org.json.JSONArray;

/**
 * Called on the main thread with a non-null, possibly empty array, or with an error on failure.
 */
interface OnServiceLoaded {

    void showServices(JSONArray jsonArray);

    void showError(String error);


}
