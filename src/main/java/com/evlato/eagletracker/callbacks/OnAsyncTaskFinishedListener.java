/*
 * Callback for finished background work, with three success overloads carrying different payloads
 * and two error overloads taking a message or a numeric code.
 */
package com.evlato.eagletracker.callbacks;

import java.util.Map;

import org.json.JSONObject;

public interface OnAsyncTaskFinishedListener {
    void onSuccess();

    void onSuccess(String response, Map<String, String> cookies);

    void onSuccess(JSONObject obj);

    void onError(String message);

    void onError(int errorCode);
}
