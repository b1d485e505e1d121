/*
 * Starts the list load or a delete; results return through the given callbacks.
 */
package com.evlato.eagletracker.mvp.maintenance;

interface MaintenanceMvpInteractor {

    void loadServices( OnServiceLoaded onServiceLoaded) ;

    void deleteService( String service_id, OnDelete onDelete);

}
