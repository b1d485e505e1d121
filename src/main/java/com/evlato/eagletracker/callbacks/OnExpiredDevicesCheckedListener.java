/*
 * Single-method callback that receives one String message; no failure method is declared.
 */
package com.evlato.eagletracker.callbacks;

public interface OnExpiredDevicesCheckedListener {
    void expiredDevicesFound(String msg);
}
