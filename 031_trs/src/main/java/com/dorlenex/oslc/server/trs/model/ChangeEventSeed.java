package com.dorlenex.oslc.server.trs.model;

import com.dorlenex.oslc.core.trs.model.Trs;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.lyo.core.trs.ChangeEvent;

/**
 * A change event seed to build a change event object. Contains a Resource Event object as well as the change event order.
 * <p>
 * Immutable.
 */
public class ChangeEventSeed {
    
    /**
     * The order is part of equals and hashCode, so the same resource event at two different orders
     * gives two distinct seeds.
     */
    private final ResourceEvent resourceEvent;
    private final int order;

    public static ChangeEventSeed of(ResourceEvent resourceEvent, int order) {
		Objects.requireNonNull(resourceEvent, "Resource Event cannot be null");
		Objects.requireNonNull(order, "Order cannot be null");
        return new ChangeEventSeed(resourceEvent, order);
    }

	private ChangeEventSeed(ResourceEvent resourceEvent, int order) {
    	this.resourceEvent = resourceEvent;
    	this.order = order;
    }

    public ResourceEvent getResourceEvent() {
        return resourceEvent;
    }

    public int getOrder() {
		return order;
	}

    /**
	 * Create the OSLC-TRS ChangeEvent matching this resource event seed.
	 * 
	 * @param seedsUriFunction A function indicating how to generate a URI from a resource seed, used to set the "changed" property of the change event.
	 * @return the change event
	 */
	public ChangeEvent asChangeEvent(Function<ResourceSeed, URI> seedsUriFunction) {
		Objects.requireNonNull(seedsUriFunction, "Function cannot be null");
		URI resourceURI = seedsUriFunction.apply(this.resourceEvent.getResourceSeed());
        // UriBuilder.fragment replaces any fragment already on the resource URI.
        UriBuilder uriBuilder = UriBuilder.fromUri(resourceURI);
        // the fragment combines the event time and its order
        uriBuilder.fragment(String.valueOf(resourceEvent.getTime().getTime()) + "_" + order);
        try {        	
	        // The event type's ChangeEvent class needs an accessible no-argument constructor. Any
	        // reflective failure is rethrown as IllegalStateException.
	        ChangeEvent event = resourceEvent.getType().getChangeEventClass().getDeclaredConstructor().newInstance();
	        event.setAbout(uriBuilder.build());
	        // "changed" keeps the plain resource URI, while "about" carries the fragment.
	        event.setChanged(resourceURI);
	        Trs.setOrder(event, order);
	        return event;
        } catch (ReflectiveOperationException e) {
        	throw new IllegalStateException(e);
        }
	}

	@Override
	public int hashCode() {
		return Objects.hash(order, resourceEvent);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}

		ChangeEventSeed other = (ChangeEventSeed) obj;
		return (order == other.order) && Objects.equals(resourceEvent, other.resourceEvent);
	}

}
