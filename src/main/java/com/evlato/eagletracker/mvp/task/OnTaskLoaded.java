/*
 * Callback that TaskPresenter supplies to receive a loaded task array.
 */
package com.evlato.eagletracker.mvp.task;

import org.json.JSONArray;

public interface OnTaskLoaded {

    void showTasks(JSONArray jsonArray);
}
