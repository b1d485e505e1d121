/*
 * Runs the fetch task and the send task on the shared thread-pool executor. The caller's callback
 * is passed straight through, so results reach the presenter unchanged.
 */
package com.evlato.eagletracker.mvp.chat_view;

import android.os.AsyncTask;

import com.evlato.eagletracker.asyncktask.FetchChatMessages;
import com.evlato.eagletracker.asyncktask.SendMessageAsyncTask;

class ChatViewInteractor implements ChatViewMvpInteractor {


    public void loadMessages(String imei, OnMessageLoaded onMessageLoaded) {
        new FetchChatMessages(imei, onMessageLoaded).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void sendMessage(CharSequence charSequence, String imei, OnMessageSent onMessageSent) {
        new SendMessageAsyncTask(charSequence, imei, onMessageSent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
