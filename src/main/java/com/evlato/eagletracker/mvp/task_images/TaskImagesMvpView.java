package com.evlato.eagletracker.mvp.task_images;

import org.json.JSONArray;

/**
 * Contract for a screen that renders the image list from a JSON array.
 */
interface TaskImagesMvpView {
    void showData(JSONArray jsonArray);
}
