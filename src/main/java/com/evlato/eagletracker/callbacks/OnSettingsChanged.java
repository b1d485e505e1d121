/*
 * Callback that receives a message String on success or an error String on failure.
 */
package com.evlato.eagletracker.callbacks;

public interface OnSettingsChanged {
    void settingsChangedSuccessfully(String message);

    void settingsChangedFailed(String error);
}
