/*
 * Requests from the activity and adapter: load the list, or delete one task by id.
 */
package com.evlato.eagletracker.mvp.task;

interface TaskMvpPresenter {
    void loadTasks();

    void deleteTask(String taskId);

}
