/*
 * Chat message model that the ChatKit adapter reads. getId returns the sender id, so every message
 * from the same side shares one id. The user, text and creation date are filled in by
 * ChatViewActivity.showMessages.
 */
package com.evlato.eagletracker.mvp.chat_view;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.util.Date;

class Message implements IMessage {

    private String sender;
    private String text;
    private Date date;
    private IUser user;

    @Override
    public String getId() {
        return sender;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public IUser getUser() {
        return user;
    }

    void setUser(User user) {
        this.user = user;
    }

    @Override
    public Date getCreatedAt() {
        return date;
    }

    void setCreatedAt(Date date) {
        this.date = date;
    }

    void setSenderId(String sender) {
        this.sender = sender;
    }
}
