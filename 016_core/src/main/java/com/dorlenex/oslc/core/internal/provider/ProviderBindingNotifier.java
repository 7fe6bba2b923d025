/*
 * Dispatches binding start and completion to a fixed, ordered list of listeners for one provider
 * type and content type pair. Each call builds a fresh event around the IResource members of the
 * given objects, calls every listener in turn, and returns the data source as it stands
 * afterwards. dispose forwards to every listener.
 */
package com.dorlenex.oslc.core.internal.provider;

import com.dorlenex.oslc.core.provider.ProviderBindingEvent;
import com.dorlenex.oslc.core.provider.ProviderBindingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.lyo.oslc4j.core.model.IResource;

public class ProviderBindingNotifier {

	private final String providerType;
	private final String contentType;
	private final List<ProviderBindingListener> listeners;

	ProviderBindingNotifier(String providerType, String contentType, List<ProviderBindingListener> listeners) {
		this.providerType = providerType;
		this.contentType = contentType;
		this.listeners = listeners;
	}

	public Object bindingStarted(Object dataSource, Object[] objects) {
		// With no listeners, no event is built and the caller's data source comes back unchanged.
		if (this.listeners.isEmpty()) {
			return dataSource;
		}
		ProviderBindingEvent event = new ProviderBindingEventImpl(this.providerType, this.contentType, dataSource, toList(objects));
		for (ProviderBindingListener listener : this.listeners) {
			listener.bindingStarted(event);
		}
		// Callers must use this return value, since a listener may have replaced the data source
		// on the event.
		return event.getDataSource();
	}

	public Object bindingCompleted(Object dataSource, Object[] objects) {
		if (this.listeners.isEmpty()) {
			return dataSource;
		}
		// A new event is built here, so resources cached during bindingStarted are walked again
		// for this call.
		ProviderBindingEvent event = new ProviderBindingEventImpl(this.providerType, this.contentType, dataSource, toList(objects));
		for (ProviderBindingListener listener : this.listeners) {
			listener.bindingCompleted(event);
		}
		return event.getDataSource();
	}
	
	public void dispose() {
	    if (!this.listeners.isEmpty()) {
    		for (ProviderBindingListener listener : this.listeners) {
    			listener.dispose();
    		}
	    }
	}

	/**
	 * Elements that are not IResource are dropped; a null or empty array gives an immutable empty
	 * list.
	 */
	private static List<IResource> toList(Object[] objects) {
		if ((objects == null) || (objects.length == 0)) {
			return Collections.emptyList();
		}
		List<IResource> resources = new ArrayList<>();
		for (Object object : objects) {
			if (object instanceof IResource) {
				resources.add((IResource) object);
			}
		}
		return resources;
	}
}
