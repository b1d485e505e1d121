/*
 * Contract for starting a details load for a task ID, reporting through the given callback.
 */
package com.evlato.eagletracker.mvp.task_details;

interface TaskDetailsMvpInteractor {
    void loadTaskDetails(String taskId, OnDetailsLoaded onDetailsLoaded);
}
