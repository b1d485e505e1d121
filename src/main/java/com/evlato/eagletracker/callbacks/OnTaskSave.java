/*
 * Callback with argument-free success and error methods.
 */
package com.evlato.eagletracker.callbacks;

public interface OnTaskSave {
    void success();

    void error();
}
