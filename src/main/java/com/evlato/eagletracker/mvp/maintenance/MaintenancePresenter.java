/*
 * Connects the maintenance screen to the interactor. Each call creates a fresh callback that
 * forwards the interactor's result to the view. The presenter keeps no list state of its own.
 */
package com.evlato.eagletracker.mvp.maintenance;

import org.json.JSONArray;

class MaintenancePresenter implements MaintenanceMvpPresenter {

    private final MaintenanceMvpView maintenanceMvpView;
    private final MaintenanceMvpInteractor maintenanceMvpInteractor;

    public MaintenancePresenter(MaintenanceMvpView maintenanceMvpView , MaintenanceMvpInteractor maintenanceMvpInteractor){

        this.maintenanceMvpView = maintenanceMvpView;
        this.maintenanceMvpInteractor = maintenanceMvpInteractor;

    }

    @Override
    public void loadServices() {
        maintenanceMvpInteractor.loadServices(new OnServiceLoaded() {
            @Override
            public void showServices(JSONArray jsonArray) {
                maintenanceMvpView.showServices(jsonArray);
            }

            @Override
            public void showError(String error) {
                maintenanceMvpView.showError(error);
            }
        });
    }

    @Override
    public void deleteService(String service_id) {

        // Only a successful delete triggers a reload. A failed delete gets no callback, so the
        // list stays as it was and no message is shown.
        maintenanceMvpInteractor.deleteService(service_id, new OnDelete() {
            @Override
            public void success() {
                maintenanceMvpView.reloadServices();
            }
        });

    }
}
