/*
 * Each call starts a new AsyncTask on the shared thread pool, so a fetch and a delete can run side
 * by side, and passes the caller's callback through unchanged.
 */
package com.evlato.eagletracker.mvp.task;

import android.os.AsyncTask;

import com.evlato.eagletracker.asyncktask.FetchTasks;

class TaskInteractor implements TaskMvpInteractor {
    @Override
    public void loadTasks(OnTaskLoaded onTaskLoaded) {
        new FetchTasks(onTaskLoaded).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void deleteTask(String taskId,OnTaskDelete onTaskDelete) {
        new DeleteTask(taskId,onTaskDelete).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
