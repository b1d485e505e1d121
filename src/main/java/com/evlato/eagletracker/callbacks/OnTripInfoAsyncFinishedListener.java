/*
 * Callback that receives a JSONArray on success, or an error message.
 */
package com.evlato.eagletracker.callbacks;

import org.json.JSONArray;

public interface OnTripInfoAsyncFinishedListener {
    void onSuccess(JSONArray jsonArray);

    void onError(String message);
}
