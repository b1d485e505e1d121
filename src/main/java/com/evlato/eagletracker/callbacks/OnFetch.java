/*
 * Single-method callback that hands over a JSONArray, with no error path.
 */
package com.evlato.eagletracker.callbacks;

import org.json.JSONArray;

public interface OnFetch {
    void data(JSONArray jsonArray);

}
