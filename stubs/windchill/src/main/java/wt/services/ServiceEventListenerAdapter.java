// Stand-in for the Windchill host class wt.services.ServiceEventListenerAdapter.
package wt.services;

import wt.events.KeyedEventListener;
import wt.util.WTException;

/** A listener of a service that ignores every notification it does not override. */
public class ServiceEventListenerAdapter implements KeyedEventListener {

    private final String serviceId;

    public ServiceEventListenerAdapter(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getConceptualContext() {
        return serviceId;
    }

    @Override
    public void notifyEvent(Object event) {
    }

    @Override
    public void notifyVetoableEvent(Object event) throws WTException {
    }

    @Override
    public void notifyMultiObjectEvent(Object event) {
    }

    @Override
    public void notifyVetoableMultiObjectEvent(Object event) throws WTException {
    }
}
