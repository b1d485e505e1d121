/*
 * Callback pairing an argument-free success method with a failure method taking an error String.
 */
package com.evlato.eagletracker.callbacks;

public interface OnLanguageChanged {
    void languageChangedSUccessfully();

    void settingsChangedFailed(String error);
}
