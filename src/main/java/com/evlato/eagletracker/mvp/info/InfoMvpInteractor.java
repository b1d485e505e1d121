package com.evlato.eagletracker.mvp.info;

/**
 * Starts loading the report for filter index i, reporting through the callback.
 */
interface InfoMvpInteractor {
    public void loadData(int i, String name, String imei, OnInfoDataLoad onInfoDataLoad);
}
