/*
 * Connects the view and the interactor. loadUsers asks the interactor for users and hands whatever
 * JSONArray reaches the callback straight to the view's showUserList, with no filtering and no
 * error path.
 */
package com.evlato.eagletracker.mvp.chat;

import org.json.JSONArray;

class ChatPresenter implements ChatMvpPresenter {

    private final ChatMvpView chatMvpView;
    private final ChatMvpInteractor chatMvpInteractor;

    public ChatPresenter(ChatMvpView chatMvpView, ChatMvpInteractor chatMvpInteractor) {
        this.chatMvpView = chatMvpView;
        this.chatMvpInteractor = chatMvpInteractor;
    }

    @Override
    public void loadUsers() {
        chatMvpInteractor.loadUsers(new OnUserLoaded() {
            @Override
            public void success(JSONArray jsonArray) {
                chatMvpView.showUserList(jsonArray);
            }
        });
    }

}
