/*
 * Starts the image fetch on AsyncTask's shared thread pool. It adapts the fetch's OnFetch callback
 * to this screen's OnTaskImageLoaded callback, passing the JSON array through unchanged.
 */
package com.evlato.eagletracker.mvp.task_images;

import android.os.AsyncTask;

import com.evlato.eagletracker.asyncktask.FetchTaskImages;
import com.evlato.eagletracker.callbacks.OnFetch;

import org.json.JSONArray;

class TaskImagesInteractor implements TaskImagesMvpInteractor {
    @Override
    public void loadTaskImages(final OnTaskImageLoaded onTaskImageLoaded) {
        new FetchTaskImages(new OnFetch() {
            @Override
            public void data(JSONArray jsonArray) {
                onTaskImageLoaded.showData(jsonArray);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
