/*
 * Contract for a screen that renders task details from a JSON object.
 */
package com.evlato.eagletracker.mvp.task_details;

import org.json.JSONObject;

interface TaskDetailsMvpView {
    void showDetails(JSONObject jsonObject);
}
