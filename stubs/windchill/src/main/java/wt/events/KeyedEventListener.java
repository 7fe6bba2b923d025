// Stand-in for the Windchill host class wt.events.KeyedEventListener.
package wt.events;

import java.util.EventListener;

import wt.util.WTException;

/** Receives the events it was registered for; a vetoable notification that throws stops the operation. */
public interface KeyedEventListener extends EventListener {

    void notifyEvent(Object event);

    void notifyVetoableEvent(Object event) throws WTException;

    void notifyMultiObjectEvent(Object event);

    void notifyVetoableMultiObjectEvent(Object event) throws WTException;
}
