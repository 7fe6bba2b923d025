/*
 * Carries the data for one binding notification. The constants give the values for the provider
 * direction (read or write) and the content family (jena or json). setDataSource lets a listener
 * replace the data source.
 */
package com.dorlenex.oslc.core.provider;

import java.util.Collection;
import java.util.List;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.IResource;

/**
 * Event object sent to {@link ProviderBindingListener} listeners
 */
public interface ProviderBindingEvent {

    String PROVIDER_TYPE_READ = "read";
    String PROVIDER_TYPE_WRITE = "write";
    String CONTENT_TYPE_JENA = "jena";
    String CONTENT_TYPE_JSON = "json";

    String getProviderType();

    String getContentType();

    Object getDataSource();

    void setDataSource(Object dataSource);

    List<IResource> getResources();

    Collection<IResource> getAllResources();

    Collection<IExtendedResource> getAllExtendedResources();

}
