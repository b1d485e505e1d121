package com.evlato.eagletracker.mvp.info;

/**
 * Requests the report for device imei under filter index i.
 */
interface InfoMvpPresenter {
    public void loadData(int i, String name, String imei);
}
