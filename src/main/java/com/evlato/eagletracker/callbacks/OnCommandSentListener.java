/*
 * Callback that reports a sent or a failed command, with no payload either way.
 */
package com.evlato.eagletracker.callbacks;

public interface OnCommandSentListener {
    void onCommandSent();

    void onCommandFailed();
}
