package com.evlato.eagletracker.mvp.info;

import android.os.AsyncTask;

import com.evlato.eagletracker.helpers.Helper;
import com.evlato.eagletracker.model.DatesModel;

class InfoInteractor implements InfoMvpInteractor {
    private static final String TAG = "InfoInteractor";
    private FetchAndParseInfo task;

    @Override
    public void loadData(int filter, String name, String imei, OnInfoDataLoad onInfoDataLoad) {
        DatesModel datesModel = Helper.getFilteredDates(filter);
        // Keeps the first 10 characters of each date and adds the time after a space.
        String dtf = datesModel.getStartDate().substring(0, 10) + " " + datesModel.getStartTime();
        String dtt = datesModel.getEndDate().substring(0, 10) + " " + datesModel.getEndTime();
        // Each filter change cancels the earlier load, whose result is then never shown, and
        // starts a new task.
        if (task != null) task.cancel(true);
        task = new FetchAndParseInfo(name, imei, dtf, dtt, onInfoDataLoad);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
