/*
 * Contract for a view that displays a JSONArray of chat users.
 */
package com.evlato.eagletracker.mvp.chat;

import org.json.JSONArray;

interface ChatMvpView {

    void showUserList(JSONArray jsonArray);

}
