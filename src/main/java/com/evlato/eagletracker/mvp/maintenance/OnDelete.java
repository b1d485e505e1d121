/*
 * Called on the main thread, and only after the server confirms a delete.
 */
package com.evlato.eagletracker.mvp.maintenance;

interface OnDelete {

    void success() ;

}
