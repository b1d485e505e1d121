/*
 * Screen actions: load the service list, or delete one service by its id.
 */
package com.evlato.eagletracker.mvp.maintenance;

interface MaintenanceMvpPresenter {

    void loadServices() ;

    void deleteService(String service_id) ;


}
