/*
 * Stand-in for ChatKit (com.stfalcon.chatkit), which no registry here serves: a small working
 * replacement holding only what the chat screens call.
 */
package com.stfalcon.chatkit.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.lang.reflect.Constructor;

/**
 * Which holder class and layout draw incoming and outgoing text messages.
 */
public class MessageHolders {
    static final int INCOMING = 1;
    static final int OUTGOING = 2;

    private Class<? extends BaseMessageViewHolder<? extends IMessage>> incomingHolder, outgoingHolder;
    private int incomingLayout, outgoingLayout;

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        incomingHolder = holder;
        incomingLayout = layout;
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        outgoingHolder = holder;
        outgoingLayout = layout;
        return this;
    }

    /**
     * Only text rows, incoming or outgoing, are built here. ChatKit's MessageHolders also makes
     * date headers and image messages, and this stub has no config for those.
     */
    BaseMessageViewHolder<?> create(ViewGroup parent, int viewType) {
        boolean outgoing = viewType == OUTGOING;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(outgoing ? outgoingLayout : incomingLayout, parent, false);
        try {
            Constructor<? extends BaseMessageViewHolder<? extends IMessage>> constructor =
                    (outgoing ? outgoingHolder : incomingHolder).getDeclaredConstructor(View.class, Object.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create the message holder", e);
        }
    }

    /**
     * A message row; subclasses bind one message to their layout.
     */
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
        }

        public abstract void onBind(MESSAGE message);
    }
}
