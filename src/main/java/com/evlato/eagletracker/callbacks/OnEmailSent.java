/*
 * Callback with two argument-free methods, one for success and one for error.
 */
package com.evlato.eagletracker.callbacks;

public interface OnEmailSent {
    void emailSentSuccessfully();
    void error();
}
