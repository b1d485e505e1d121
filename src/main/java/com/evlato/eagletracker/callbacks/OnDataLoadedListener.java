/*
 * Callback that receives a raw String response on success, or an error message.
 */
package com.evlato.eagletracker.callbacks;

public interface OnDataLoadedListener {
    void onSuccess(String response);

    void onError(String message);
}
