/*
 * Callback that receives the fetched list of task images as a JSON array.
 */
package com.evlato.eagletracker.mvp.task_images;

import org.json.JSONArray;

interface OnTaskImageLoaded {
    void showData(JSONArray jsonArray);
}
