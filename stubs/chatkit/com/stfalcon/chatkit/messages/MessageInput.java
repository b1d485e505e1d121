/*
 * Stand-in for ChatKit (com.stfalcon.chatkit), which no registry here serves: a small working
 * replacement holding only what the chat screens call.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A text field and a send button; a submit the listener accepts clears the field.
 */
public class MessageInput extends LinearLayout {
    private final EditText input;
    private InputListener inputListener;

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        // The hint and button label are fixed here. ChatKit's MessageInput takes them, and its
        // attachment button, from XML attributes, which this stub ignores.
        input.setHint("Enter a message");
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("Send");
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        send.setOnClickListener(v -> {
            CharSequence text = input.getText().toString().trim();
            if (text.length() > 0 && inputListener != null && inputListener.onSubmit(text)) {
                input.setText("");
            }
        });
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * Returns whether the input was accepted.
     */
    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }
}
