/*
 * Single-method callback that passes six String values; all share one type, so argument order
 * matters.
 */
package com.evlato.eagletracker.callbacks;

public interface SendDataBetweenFragments {
    void sendData(String is_function, String addon_name, String ins_date, String exp_date, String auto_renew, String price);
}
