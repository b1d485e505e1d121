/*
 * Callback with two methods, each receiving a JSONArray; implementers must handle both.
 */
package com.evlato.eagletracker.callbacks;

import org.json.JSONArray;

public interface OnDataGenerated {
    void showData(JSONArray jsonArray);

    void finalData(JSONArray jsonArray);
}
