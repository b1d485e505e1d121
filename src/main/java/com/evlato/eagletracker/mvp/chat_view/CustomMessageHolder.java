/*
 * Binds a Message into the incoming and outgoing text layouts registered in ChatViewActivity,
 * showing its text and its creation time.
 */
package com.evlato.eagletracker.mvp.chat_view;

import android.view.View;
import android.widget.TextView;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.evlato.eagletracker.R;

import java.text.SimpleDateFormat;

class CustomMessageHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    TextView messageTextView;
    TextView timeTextView;

    public CustomMessageHolder(View itemView, Object payload) {
        super(itemView, payload);
        messageTextView = itemView.findViewById(R.id.messageText);
        timeTextView = itemView.findViewById(R.id.messageTime);
    }

    @Override
    public void onBind(Message message) {
        messageTextView.setText(message.getText());
        // A SimpleDateFormat built with no arguments uses the default locale's short date and time
        // pattern.
        SimpleDateFormat sdf = new SimpleDateFormat();
        timeTextView.setText(sdf.format(message.getCreatedAt()));
    }
}
