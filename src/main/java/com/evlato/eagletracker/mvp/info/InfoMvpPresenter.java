package com.evlato.eagletracker.mvp.info;

/**
 * Requests the report for device imei under the filter index.
 */
interface InfoMvpPresenter {
    public void loadData(int filter, String name, String imei);
}
