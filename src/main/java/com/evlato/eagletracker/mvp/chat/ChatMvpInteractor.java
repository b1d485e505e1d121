/*
 * Contract for loading chat users and reporting them to a callback.
 */
package com.evlato.eagletracker.mvp.chat;

interface ChatMvpInteractor {

    void loadUsers(OnUserLoaded onUserLoaded);

}
