/*
 * Contract for fetching or deleting tasks, with each result returned through a callback.
 */
package com.evlato.eagletracker.mvp.task;

interface TaskMvpInteractor {
    void loadTasks(OnTaskLoaded onTaskLoaded);

    void deleteTask(String taskId, OnTaskDelete onTaskDelete);
}
