/*
 * Reads a resource with GET, applies a caller's Consumer to a clone, and PUTs the clone back only
 * if some property changed. The PUT carries the ETag from the read. Changes are found per property
 * URI by reading all values of both objects through the Java resource shape and comparing them as
 * collections. With verifyChanges, the resource the server returns (or a fresh GET) is compared
 * with what was sent. Changed properties that differ are added to discardedProperties, which keeps
 * growing over repeated calls on the same instance.
 */
package com.dorlenex.oslc.client.requests;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.ResponseConversionException;
import com.dorlenex.oslc.core.internal.model.shape.JavaResourceShape;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.core.util.OslcStreams;

import jakarta.ws.rs.core.MediaType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.exception.OslcCoreApplicationException;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateResource<T extends IExtendedResource> implements ResourceRequest<ResourceResponse<T>> {

	private static final Logger LOGGER = LoggerFactory.getLogger(UpdateResource.class);

	private final OslcClient client;
	private final URI uri;
	private final Class<T> type;
	private final Consumer<T> action;
	private final MediaType contentType;
	private final boolean verifyChanges;
	/**
	 * A TreeSet keeps the URIs sorted. Only call fills it, and only when verifyChanges is set.
	 * Nothing clears it.
	 */
	private final Set<URI> discardedProperties = new TreeSet<>();

	public UpdateResource(OslcClient client, URI uri, Class<T> type, Consumer<T> action) {
		// By default the result is not verified and the resource is sent as RDF/XML.
		this(client, uri, type, action, false, OslcMediaType.APPLICATION_RDF_XML_TYPE);
	}

	public UpdateResource(OslcClient client, URI uri, Class<T> type, Consumer<T> action, boolean verifyChanges, MediaType contentType) {
		super();
		this.client = Objects.requireNonNull(client, "client must not be null");
		this.uri = Objects.requireNonNull(uri, "uri must not be null");
		this.type = Objects.requireNonNull(type, "type must not be null");
		this.action = Objects.requireNonNull(action, "action must not be null");
		this.contentType = Objects.requireNonNull(contentType, "contentType must not be null");
		this.verifyChanges = verifyChanges;
	}

	private ResourceResponse<T> getResource(URI artifactUri) {
		// Every use issues a new GET, so the fallback in call sees the server's current state
		// rather than the first read.
		return new GetResource<>(client, artifactUri, type).call();
	}

	@Override
	public ResourceResponse<T> call() {
		// read the original resource
		ResourceResponse<T> response = getResource(uri);
		String eTag = response.getETag();
		T originalResource = response.getEntity();

		// use the action to make the requested modification(s) on the resource
		T toUpdateResource = Resources.clone(originalResource);
		this.action.accept(toUpdateResource);

		// detect which property has changed
		Set<URI> modifiedProperties = getModifiedProperties(originalResource, toUpdateResource);
		// With no changed property nothing is sent, and the response from the initial GET is
		// returned unchanged.
		if (!modifiedProperties.isEmpty()) {
			logModifiedProperties(modifiedProperties);

			T updatedRemoteResource = null;

			// PUT the new version of the resource
			ResourceResponse<InputStream> responsePut = null;
			try {
				// The body is requested as an InputStream so it can be parsed here with the same
				// media type used for sending. The ETag from the GET makes the PUT conditional
				// when it is non-empty.
				responsePut = new PutResource<T, InputStream>(this.client, uri, eTag, toUpdateResource, this.contentType, InputStream.class, this.contentType).call();
				updatedRemoteResource = OslcStreams.toEntity(this.type, responsePut.getEntity(), this.contentType);
			} catch (ResponseConversionException | IOException e) {
				// A conversion or I/O failure is only logged; updatedRemoteResource stays null and
				// is fetched again below if verification is on.
				LOGGER.debug("Error while deserializing the response from PUT request.", e);
			}

			// set the next etag value (if any) in the response
			response = ResourceResponse.Factory.create(updatedRemoteResource, responsePut);

			if (this.verifyChanges) {

				// if we have no entity to make the checks, perform a GET
				if (updatedRemoteResource == null) {
					LOGGER.debug("No entity found in the PUT response, performing a GET.");
					updatedRemoteResource = getResource(uri).getEntity();
				}

				// detect which property differs from what was sent
				Set<URI> putAdditions = new TreeSet<>();
				Set<URI> putRemovals = new TreeSet<>();
				// The sent clone is the baseline here. putAdditions gets properties where the
				// server holds values that were not sent, and putRemovals gets properties where
				// sent values are missing on the server.
				detectDifferences(toUpdateResource, updatedRemoteResource, putAdditions, putRemovals);

				// from the list of modified properties, keep those the server did not apply as sent
				putAdditions.stream().filter(modifiedProperties::contains).forEach(this.discardedProperties::add);
				putRemovals.stream().filter(modifiedProperties::contains).forEach(this.discardedProperties::add);
			}
		} else {
			LOGGER.debug("Consumer did not change the resource, discarding the PUT request.");
		}
		return response;
	}

	private void logModifiedProperties(Set<URI> modifiedProperties) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Properties to be modified:\n{}", modifiedProperties.stream().map(URI::toString).collect(Collectors.joining("\n")));
		}
	}

	private Set<URI> getModifiedProperties(T originalResource, T modifiedResource) {
		Set<URI> additions = new TreeSet<>();
		Set<URI> removals = new TreeSet<>();
		// Additions and removals are merged, because either kind of difference marks the property
		// as modified.
		detectDifferences(originalResource, modifiedResource, additions, removals);
		Set<URI> modifiedProperties = new TreeSet<>();
		modifiedProperties.addAll(additions);
		modifiedProperties.addAll(removals);
		return modifiedProperties;
	}

	public Collection<URI> getDiscardedProperties() {
		// A read-only view of the live set, so entries added by later calls show through.
		return Collections.unmodifiableCollection(this.discardedProperties);
	}

	private void detectDifferences(T original, T updated, Set<URI> additions, Set<URI> removals) {
		JavaResourceShape javaResourceShape;
		try {
			// The shape comes from the runtime class of the original, and its checked exception is
			// rethrown unchecked.
			javaResourceShape = JavaResourceShape.valueOf(original.getClass());
		} catch (OslcCoreApplicationException e) {
			throw new RuntimeException(e);
		}

		Map<URI, Object> originalProperties = javaResourceShape.getAllValues(original);
		Map<URI, Object> updatedProperties = javaResourceShape.getAllValues(updated);

		// Property URIs from both objects are joined, so a property present on only one side is
		// still compared; the missing side reads as null, which becomes an empty collection.
		Set<URI> allPropertyDefinitions = new HashSet<>(originalProperties.keySet());
		allPropertyDefinitions.addAll(updatedProperties.keySet());
		for (URI propertyDefinition : allPropertyDefinitions) {
			Object originalValue = originalProperties.get(propertyDefinition);
			Object updatedValue = updatedProperties.get(propertyDefinition);
			// Example: original values {a, b} and updated {b, c} give removals {a} and additions
			// {c}, so the property lands in both sets.
			if (!getRemovals(originalValue, updatedValue).isEmpty()) {
				removals.add(propertyDefinition);
			}
			if (!getAdditions(originalValue, updatedValue).isEmpty()) {
				additions.add(propertyDefinition);
			}
		}
	}

	private Collection<?> getAdditions(Object originalValue, Object updatedValue) {
		Collection<?> originalValues = toCollection(originalValue);
		Collection<?> updatedValues = toCollection(updatedValue);
		// removeAll works on a new copy from toCollection, so the resource's own values are
		// untouched. Because it drops every equal element, multiplicity is ignored: [x, x] against
		// [x] yields no difference.
		updatedValues.removeAll(originalValues);
		return updatedValues;
	}

	private Collection<?> getRemovals(Object originalValue, Object updatedValue) {
		Collection<?> originalValues = toCollection(originalValue);
		Collection<?> updatedValues = toCollection(updatedValue);
		originalValues.removeAll(updatedValues);
		return originalValues;
	}

	@SuppressWarnings("unchecked")
	private Collection<?> toCollection(Object value) {
		if (value == null) {
			// TODO really use HashSet here?
			return new HashSet<>();
		}

		Collection<Object> collection;
		// Arrays and collections are copied into a new list and a single value becomes a
		// one-element set, so callers can mutate the result freely.
		if (value.getClass().isArray()) {
			collection = new ArrayList<>(Arrays.asList((Object[]) value));
		} else if (Collection.class.isAssignableFrom(value.getClass())) {
			collection = new ArrayList<>((Collection<?>) value);
		} else {
			collection = new HashSet<>(Collections.singleton(value));
		}
		return collection;
	}

}
