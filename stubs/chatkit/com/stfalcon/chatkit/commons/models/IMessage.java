/*
 * Stand-in for ChatKit (com.stfalcon.chatkit), which no registry here serves: a small working
 * replacement holding only what the chat screens call.
 */
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

/**
 * One message of a conversation.
 */
public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
