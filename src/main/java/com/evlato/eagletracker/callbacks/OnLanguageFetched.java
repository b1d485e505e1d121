/*
 * Callback that receives a language String on success, or an argument-free failure signal.
 */
package com.evlato.eagletracker.callbacks;

public interface OnLanguageFetched {
    void languageFetched(String language);
    void failed();
}
