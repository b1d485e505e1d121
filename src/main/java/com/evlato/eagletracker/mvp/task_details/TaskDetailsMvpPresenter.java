/*
 * Contract for asking the presenter to load one task's details.
 */
package com.evlato.eagletracker.mvp.task_details;

interface TaskDetailsMvpPresenter {
    void loadTaskDetails(String taskId);
}
