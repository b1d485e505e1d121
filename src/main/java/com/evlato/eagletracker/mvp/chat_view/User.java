/*
 * Holds the id and display name that the chat library reads through IUser to tell the two sides of
 * a conversation apart; both stay null until the package-private setters fill them.
 */
package com.evlato.eagletracker.mvp.chat_view;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * A side of the conversation: this user ("SENDER") or the device.
 */
class User implements IUser {
    private String id;
    private String name;

    @Override
    public String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }
}
