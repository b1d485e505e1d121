package com.evlato.eagletracker.mvp.task_images;

/**
 * Contract for asking the presenter to load the image list.
 */
interface TaskImagesMvpPresenter {
    void loadTaskImages();
}
