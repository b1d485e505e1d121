/*
 * Actions the chat screen asks of its presenter, keyed by device IMEI.
 */
package com.evlato.eagletracker.mvp.chat_view;

interface ChatViewMvpPresenter {

    void loadMessages(String imei);

    void sendMessage(CharSequence charSequence, String imei);
}
