package com.evlato.eagletracker.mvp.info;

import android.os.AsyncTask;

import com.evlato.eagletracker.helpers.Helper;
import com.evlato.eagletracker.model.DatesModel;

class InfoInteractor implements InfoMvpInteractor {
    private static final String TAG = "InfoInteractor";

    @Override
    public void loadData(int filter, String name, String imei, OnInfoDataLoad onInfoDataLoad) {
        DatesModel datesModel = Helper.getFilteredDates(filter);
        // Keeps the first 10 characters of each date and adds the time after a space. A shorter
        // date string throws StringIndexOutOfBoundsException.
        String dtf = datesModel.getStartDate().substring(0, 10) + " " + datesModel.getStartTime();
        String dtt = datesModel.getEndDate().substring(0, 10) + " " + datesModel.getEndTime();
        // The thread pool lets loads run side by side instead of queuing, and each filter change
        // starts a new task.
        new FetchAndParseInfo(name, imei, dtf, dtt, onInfoDataLoad).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
