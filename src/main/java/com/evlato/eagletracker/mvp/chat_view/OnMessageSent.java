/*
 * Callback with no payload, used to trigger a reload after sending.
 */
package com.evlato.eagletracker.mvp.chat_view;

public interface OnMessageSent {
    void sent();
}
