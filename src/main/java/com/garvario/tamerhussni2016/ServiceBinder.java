package com.garvario.tamerhussni2016;

import android.app.Service;
import android.os.Binder;

/** The binder of the app's local services: the connections cast getService() to the service. */
final class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    /**
     * Callers cast the result to the service they bound; binding to a different service makes that
     * cast throw.
     */
    Service getService() {
        return service;
    }
}
