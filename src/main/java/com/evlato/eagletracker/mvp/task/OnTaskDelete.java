/*
 * Single hook that DeleteTask calls once the server confirms a deletion.
 */
package com.evlato.eagletracker.mvp.task;

interface OnTaskDelete {
    void success();

}
