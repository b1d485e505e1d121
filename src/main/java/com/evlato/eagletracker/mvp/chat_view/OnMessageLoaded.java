/*
 * Callback that receives the fetched messages as one JSONObject.
 */
package com.evlato.eagletracker.mvp.chat_view;

import org.json.JSONObject;

public interface OnMessageLoaded {
    void data(JSONObject jsonObject);
}
