/*
 * Sits between the view and the interactor and keeps no state beyond those two references. Each
 * call wraps the view in a callback: loaded arrays go straight to showTasks, and a confirmed
 * delete calls reloadTask, which starts a new load.
 */
package com.evlato.eagletracker.mvp.task;

import org.json.JSONArray;

class TaskPresenter implements TaskMvpPresenter {

    private final TaskMvpView taskMvpView;
    private final TaskMvpInteractor taskMvpInteractor;

    public TaskPresenter(TaskMvpView taskMvpView, TaskMvpInteractor taskMvpInteractor) {
        this.taskMvpView = taskMvpView;
        this.taskMvpInteractor = taskMvpInteractor;
    }

    @Override
    public void loadTasks() {
        taskMvpInteractor.loadTasks(new OnTaskLoaded() {
            @Override
            public void showTasks(JSONArray jsonArray) {
                taskMvpView.showTasks(jsonArray);
            }
        });
    }

    @Override
    public void deleteTask(String taskId) {
        taskMvpInteractor.deleteTask(taskId, new OnTaskDelete() {
            @Override
            public void success() {
                // The whole list is fetched again instead of the deleted row being removed
                // locally.
                taskMvpView.reloadTask();
            }
        });
    }

}
