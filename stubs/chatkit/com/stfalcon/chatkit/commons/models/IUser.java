/*
 * Stand-in for ChatKit (com.stfalcon.chatkit), which no registry here serves: a small working
 * replacement holding only what the chat screens call.
 */
package com.stfalcon.chatkit.commons.models;

/**
 * A side of a conversation.
 */
public interface IUser {
    String getId();

    /**
     * ChatKit's IUser also declares getAvatar, which this stub leaves out.
     */
    String getName();
}
