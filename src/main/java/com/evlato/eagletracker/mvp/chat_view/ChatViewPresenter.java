/*
 * Mediates between the chat screen and its interactor. Loaded messages go straight to showMessages
 * with no processing. After a send, the sent callback asks the view to reload instead of adding
 * the message locally, so the new message appears only through a fresh fetch.
 */
package com.evlato.eagletracker.mvp.chat_view;

import org.json.JSONObject;

class ChatViewPresenter implements ChatViewMvpPresenter {

    private final ChatViewMvpView chatViewMvpView;
    private final ChatViewMvpInteractor chatViewMvpInteractor;

    public ChatViewPresenter(ChatViewMvpView chatViewMvpView, ChatViewMvpInteractor chatViewMvpInteractor) {
        this.chatViewMvpView = chatViewMvpView;
        this.chatViewMvpInteractor = chatViewMvpInteractor;
    }

    @Override
    public void loadMessages(String imei) {
        chatViewMvpInteractor.loadMessages(imei, new OnMessageLoaded() {
            @Override
            public void data(JSONObject jsonObject) {
                chatViewMvpView.showMessages(jsonObject);
            }
        });
    }

    @Override
    public void sendMessage(CharSequence charSequence, String imei) {
        chatViewMvpInteractor.sendMessage(charSequence, imei, new OnMessageSent() {
            @Override
            public void sent() {
                chatViewMvpView.reloadMessages();
            }
        });
    }
}
