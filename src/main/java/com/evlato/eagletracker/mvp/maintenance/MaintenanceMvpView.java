/*
 * What the presenter calls on the screen: show rows, show an error, or load again.
 */
package com.evlato.eagletracker.mvp.maintenance;

import org.json.JSONArray;

interface MaintenanceMvpView {

    void showServices(JSONArray jsonArray);

    void showError(String error);

    void reloadServices() ;

}
