/*
 * Fetches the user list by running a FetchChatUsers task on the shared thread-pool executor, then
 * passes its JSONArray unchanged to the OnUserLoaded callback.
 */
package com.evlato.eagletracker.mvp.chat;

import android.os.AsyncTask;

import com.evlato.eagletracker.asyncktask.FetchChatUsers;
import com.evlato.eagletracker.callbacks.OnFetch;

import org.json.JSONArray;

class ChatInteractor implements ChatMvpInteractor {

    @Override
    public void loadUsers(final OnUserLoaded onUserLoaded) {
        new FetchChatUsers(new OnFetch() {
            @Override
            public void data(JSONArray jsonArray) {
                onUserLoaded.success(jsonArray);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
