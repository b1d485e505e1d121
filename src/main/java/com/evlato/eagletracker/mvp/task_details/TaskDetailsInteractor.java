/*
 * Starts the details fetch for one task ID on AsyncTask's shared thread pool, so it can run
 * alongside other tasks. It hands the fetch the caller's callback, which receives the JSON result.
 */
package com.evlato.eagletracker.mvp.task_details;

import android.os.AsyncTask;

import com.evlato.eagletracker.asyncktask.FetchTaskDetails;

class TaskDetailsInteractor implements TaskDetailsMvpInteractor {
    @Override
    public void loadTaskDetails(String taskId, OnDetailsLoaded onDetailsLoaded) {
        new FetchTaskDetails(taskId, onDetailsLoaded).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
