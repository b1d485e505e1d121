/*
 * What the presenter can tell the chat screen to do: render messages or reload them.
 */
package com.evlato.eagletracker.mvp.chat_view;

import org.json.JSONObject;

interface ChatViewMvpView {
    void showMessages(JSONObject jsonObject);

    void reloadMessages();
}
