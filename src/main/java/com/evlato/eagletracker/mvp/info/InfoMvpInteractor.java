package com.evlato.eagletracker.mvp.info;

/**
 * Starts loading the report for the filter index, reporting through the callback.
 */
interface InfoMvpInteractor {
    public void loadData(int filter, String name, String imei, OnInfoDataLoad onInfoDataLoad);
}
