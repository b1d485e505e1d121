/*
 * Links the details view to the interactor. loadTaskDetails passes the task ID to the interactor
 * along with a callback, and that callback forwards the resulting JSON unchanged to the view's
 * showDetails. Both references are fixed at construction, and the presenter holds no other state.
 */
package com.evlato.eagletracker.mvp.task_details;

import org.json.JSONObject;

class TaskDetailsPresenter implements TaskDetailsMvpPresenter {

    private final TaskDetailsMvpView taskDetailsMvpView;

    private final TaskDetailsMvpInteractor taskDetailsMvpInteractor;

    public TaskDetailsPresenter(TaskDetailsMvpView taskDetailsMvpView, TaskDetailsMvpInteractor taskDetailsMvpInteractor) {
        this.taskDetailsMvpView = taskDetailsMvpView;
        this.taskDetailsMvpInteractor = taskDetailsMvpInteractor;
    }


    @Override
    public void loadTaskDetails(String taskId) {
        taskDetailsMvpInteractor.loadTaskDetails(taskId, new OnDetailsLoaded() {
            @Override
            public void showDetails(JSONObject jsonObject) {
                taskDetailsMvpView.showDetails(jsonObject);
            }
        });
    }
}
