/*
 * Callback that receives one task's fetched details as a JSON object.
 */
package com.evlato.eagletracker.mvp.task_details;

import org.json.JSONObject;

public interface OnDetailsLoaded {
    void showDetails(JSONObject jsonObject);
}
