/*
 * Contract for fetching a device's messages and sending a message to it.
 */
package com.evlato.eagletracker.mvp.chat_view;

interface ChatViewMvpInteractor {

    void loadMessages(String imei, OnMessageLoaded onMessageLoaded);

    void sendMessage(CharSequence charSequence, String imei, OnMessageSent onMessageSent);

}
