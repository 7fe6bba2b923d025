/*
 * Carries a provider binding event to listeners: provider type, content type, a data source that
 * listeners may replace, and the top-level resources. On first request it walks every resource
 * reachable from those roots and caches two results. The first is all visited resources,
 * deduplicated and in visit order. The second is the subset that has non-empty extended
 * properties. A resource is reached through public no-argument getters whose type is IResource or
 * an array of it, and through extended property values that are IResource or collections of it.
 */
package com.dorlenex.oslc.core.internal.provider;

import com.dorlenex.oslc.core.provider.ProviderBindingEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.IResource;

public class ProviderBindingEventImpl implements ProviderBindingEvent {

	private final String providerType;
	private final String contentType;
	/**
	 * Not final, because listeners may swap it through setDataSource; the notifier returns
	 * whatever value is left after all listeners have run.
	 */
	private Object dataSource;
	private final List<IResource> resources;
	/**
	 * Stays null until the first walk, and doubles as the "already computed" flag checked in
	 * visitAllResources.
	 */
	private Collection<IResource> allResources;
	private Collection<IExtendedResource> allExtendedResources;

	ProviderBindingEventImpl(String providerType, String contentType, Object dataSource, List<IResource> resources) {
		this.providerType = providerType;
		this.contentType = contentType;
		this.dataSource = dataSource;
		this.resources = resources;
	}

	@Override
	public String getProviderType() {
		return this.providerType;
	}

	@Override
	public String getContentType() {
		return this.contentType;
	}

	@Override
	public Object getDataSource() {
		return this.dataSource;
	}

	@Override
	public void setDataSource(Object dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public List<IResource> getResources() {
		return this.resources;
	}

	@Override
	public Collection<IResource> getAllResources() {
		// With no roots, this returns an immutable empty list and caches nothing.
		if ((this.resources == null) || this.resources.isEmpty()) {
			return Collections.emptyList();
		}
		visitAllResources();
		return this.allResources;
	}

	@Override
	public Collection<IExtendedResource> getAllExtendedResources() {
		if ((this.resources == null) || this.resources.isEmpty()) {
			return Collections.emptyList();
		}
		visitAllResources();
		return this.allExtendedResources;
	}

	/**
	 * The walk runs at most once per event, so later calls return the same cached collections.
	 */
	private void visitAllResources() {
		if (this.allResources != null) {
			return;
		}
		this.allResources = new LinkedHashSet<>();
		this.allExtendedResources = new ArrayList<>();
		new CollectResourcesRunnable().run();
	}

	private class CollectResourcesRunnable implements Runnable {

		CollectResourcesRunnable() {
			super();
		}

		@Override
		public void run() {
			for (IResource resource : ProviderBindingEventImpl.this.resources) {
				visit(resource);
			}
		}

		private void visit(IResource resource) {
			// The set's add returns false for a resource that is already present, which stops
			// repeat visits and endless loops on cyclic references.
			if (!ProviderBindingEventImpl.this.allResources.add(resource)) {
				// we already visited this one
				return;
			}

			// visit native properties
			visitNativeProperties(resource);

			if (resource instanceof IExtendedResource) {
				IExtendedResource extendedResource = (IExtendedResource) resource;
				visitExtendedProperties(extendedResource);
			}
		}

		private void visitNativeProperties(IResource resource) {
			// loop on all getters that return IResource or IResource[]
			for (Method method : resource.getClass().getMethods()) {
				if (acceptMethod(method)) {
					try {
						// Exceptions thrown by a getter are swallowed, so a failing getter just
						// contributes nothing.
						Object result = method.invoke(resource);
						if (result instanceof IResource) {
							IResource resourceValue = (IResource) result;
							visit(resourceValue);
						} else if (result instanceof IResource[]) {
							IResource[] resourceValues = (IResource[]) result;
							for (IResource value : resourceValues) {
								visit(value);
							}
						}
					} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | SecurityException e) {
						// ignore
					}
				}
			}
		}

		private boolean acceptMethod(Method method) {
			// method has no parameter and returns an object to visit (IResource or IResource[])
			if (method.getName().startsWith("get") && (method.getParameterTypes().length == 0) && acceptReturnType(method.getReturnType())) {
				return true;
			}
			return false;
		}

		private boolean acceptReturnType(Class<?> type) {
			// Recursion unwraps array component types, so IResource[] and IResource[][] both pass,
			// while a Collection return type does not.
			if (IResource.class.isAssignableFrom(type)) {
				// single instance
				return true;
			} else if (type.isArray()) {
				// explore recursively
				return acceptReturnType(type.getComponentType());
			}
			return false;
		}

		private void visitExtendedProperties(IExtendedResource resource) {
			if ((resource.getExtendedProperties() == null) || resource.getExtendedProperties().isEmpty()) {
				return;
			}

			// Because visit deduplicates first, each extended resource is added to this list at
			// most once.
			ProviderBindingEventImpl.this.allExtendedResources.add(resource);

			for (Map.Entry<QName, Object> property : resource.getExtendedProperties().entrySet()) {
				Object value;

				// Values that are neither an IResource nor a Collection are ignored.
				if ((value = property.getValue()) instanceof IResource) {
					IResource resourceValue = (IResource) value;
					visit(resourceValue);
				} else if ((value = property.getValue()) instanceof Collection) {
					Collection<?> collection = (Collection<?>) value;

					// The loop runs over a snapshot, so changes to the underlying collection
					// during the nested visits do not affect it.
					List<Object> collectionCopy = new ArrayList<>(collection);
					for (Object collectionItem : collectionCopy) {
						if (collectionItem instanceof IResource) {
							IResource resourceValue = (IResource) collectionItem;
							visit(resourceValue);
						}
					}
				}
			}
		}
	}
}
