/*
 * Links the image view to the interactor. loadTaskImages asks the interactor for the image list
 * with a callback that forwards the JSON array unchanged to the view's showData. The presenter
 * holds only these two references.
 */
package com.evlato.eagletracker.mvp.task_images;

import org.json.JSONArray;

class TaskImagesPresenter implements TaskImagesMvpPresenter {

    private final TaskImagesMvpView taskImagesMvpView;
    private final TaskImagesMvpInteractor taskImagesMvpInteractor;

    TaskImagesPresenter(TaskImagesMvpView taskImagesMvpView, TaskImagesMvpInteractor taskImagesMvpInteractor) {
        this.taskImagesMvpView = taskImagesMvpView;
        this.taskImagesMvpInteractor = taskImagesMvpInteractor;
    }

    @Override
    public void loadTaskImages() {
        taskImagesMvpInteractor.loadTaskImages(new OnTaskImageLoaded() {
            @Override
            public void showData(JSONArray jsonArray) {
                taskImagesMvpView.showData(jsonArray);
            }
        });
    }
}
