/*
 * Callback with three argument-free outcomes, each needing its own handling.
 */
package com.evlato.eagletracker.callbacks;

public interface OnPasswordRecovered {
    void onRecoverySuccessful();

    void onEmailNotRegistered();

    void onDocumentNull();
}
