/*
 * Contract the chat list screen uses to start a user load.
 */
package com.evlato.eagletracker.mvp.chat;

interface ChatMvpPresenter {

    void loadUsers();

}
