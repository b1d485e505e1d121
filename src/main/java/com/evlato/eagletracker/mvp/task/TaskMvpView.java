/*
 * What the presenter needs from the screen: show an array, or reload.
 */
package com.evlato.eagletracker.mvp.task;

import org.json.JSONArray;

interface TaskMvpView {
    void showTasks(JSONArray jsonArray);

    void reloadTask();
}
