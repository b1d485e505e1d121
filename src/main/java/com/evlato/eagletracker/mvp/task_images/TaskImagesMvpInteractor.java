package com.evlato.eagletracker.mvp.task_images;

/**
 * Contract for starting an image-list load that reports through the given callback.
 */
interface TaskImagesMvpInteractor {
    void loadTaskImages(OnTaskImageLoaded onTaskImageLoaded);
}
