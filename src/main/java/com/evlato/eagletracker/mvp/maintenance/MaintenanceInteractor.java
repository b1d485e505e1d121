/*
 * Starts each maintenance network task on AsyncTask's thread pool, so a load and a delete may run
 * at the same time instead of queueing one behind the other.
 */
package com.evlato.eagletracker.mvp.maintenance;

import android.os.AsyncTask;

class MaintenanceInteractor implements MaintenanceMvpInteractor {

    @Override
    public void loadServices(OnServiceLoaded onServiceLoaded) {
        new FetchServices(onServiceLoaded).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void deleteService(String service_id, OnDelete onDelete) {
        new DeleteService(service_id,onDelete).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


}
