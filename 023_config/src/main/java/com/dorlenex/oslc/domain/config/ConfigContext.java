package com.dorlenex.oslc.domain.config;

import com.dorlenex.oslc.core.util.Uris;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Link;

/**
 * An OSLC Configuration context, identified by a URI, or empty.
 */
public class ConfigContext {
	
	// keep a singleton of the empty instance
	private static final ConfigContext EMPTY = new ConfigContext(Optional.empty());

	/**
	 * Returns a configuration context, identified by no particular URI
	 * @return the empty config context
	 */
	public static ConfigContext empty() {
		return EMPTY;
	}

	/**
	 * Returns a configuration context, identified by the specified URI
	 * @param configuration the configuration URI. Cannot be null.
	 * @return a new config context
	 */
	public static ConfigContext of(URI configuration) {
		Objects.requireNonNull(configuration, "URI must not be null");
		return new ConfigContext(Optional.of(configuration));
	}

	/**
	 * Returns a configuration context, identified by the specified URI
	 * @param configuration the configuration link. Cannot be null.
	 * @return a new config context
	 */
	public static ConfigContext of(Link configuration) {
		Objects.requireNonNull(configuration, "Link must not be null");
		// A link whose value is null fails here with "URI must not be null", not the link message.
		return of(configuration.getValue());
	}
	
	/**
	 * Returns a configuration context, optionally identified by the specified URI or empty
	 * @param configuration the configuration URI. Can be null.
	 * @return a new config context
	 */
	public static ConfigContext ofNullable(URI configuration) {
		return (configuration == null) ? empty() : of(configuration);
	}
	
	/**
	 * Returns a configuration context, optionally identified by the specified URI or empty
	 * @param configuration the configuration link. Can be null.
	 * @return a new config context
	 */
	public static ConfigContext ofNullable(Link configuration) {
		// Only a null link gives empty; a non-null link with a null value still throws through
		// of(Link).
		return (configuration == null) ? empty() : of(configuration);
	}
	
	/**
	 * Returns the configuration context referenced by the oslc_config.context query param of the specified resource URI.
	 * @param versionedResourceUri the resource URI, including oslc_config.context query param
	 * @return the configuration context, or empty if the query param is absent
	 */
	public static ConfigContext from(URI versionedResourceUri) {
		Objects.requireNonNull(versionedResourceUri, "URI must not be null");
		
		// extract configuration context
		Optional<String> contextUri = Uris.getQueryParam(versionedResourceUri, "oslc_config.context");
		if (contextUri.isPresent()) {
			// URI.create throws IllegalArgumentException when the query param value is not a valid
			// URI, rather than falling back to empty.
			return of(URI.create(contextUri.get()));
		}
		else {
			return empty();
		}
	}
	
	/**
	 * Returns the configuration context referenced by the oslc_config.context query param of the specified resource link.
	 * @param versionedResourceUri the resource link, including oslc_config.context query param
	 * @return the configuration context, or empty if the query param is absent
	 */
	public static ConfigContext from(Link versionedResourceUri) {
		Objects.requireNonNull(versionedResourceUri, "Link must not be null");
		// A link with a null value fails in from(URI) with "URI must not be null".
		return from(versionedResourceUri.getValue());
	}
	
	/**
	 * Never null: the constructor is reached only with Optional.empty() or Optional.of a non-null
	 * URI, so equals, hashCode and toString need no null checks.
	 */
	private final Optional<URI> configuration;
	
	private ConfigContext(Optional<URI> configuration) {
		this.configuration = configuration;
	}
	
	@Override
	public int hashCode() {
		// Kept consistent with equals by hashing the same Optional.
		return configuration.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof ConfigContext) {
			// Equality depends only on the URI, so an empty context equals EMPTY and two contexts
			// built from the same URI are equal.
			return this.configuration.equals(((ConfigContext) obj).configuration);
		}
		return false;
	}
	
	/**
	 * Is this configuration context identified by a particular URI?
	 * @return true when identified by a URI or false when empty
	 */
	public boolean isPresent() {
		return configuration.isPresent();
	}

	/**
	 * Is this configuration context identified by no particular URI?
	 * @return true when empty or false when identified by a URI
	 */
	public boolean isEmpty() {
		return configuration.isEmpty();
	}
	
	/**
	 * Returns the configuration context URI, if any.
	 * @return the URI of the configuration context
	 * @throws NoSuchElementException if this configuration context is empty 
	 */
	public URI get() {
		return configuration.get();
	}
	
	/**
	 * Returns the configuration context URI, if any, otherwise the specified one.
	 * @param other alternate URI
	 * @return the URI of the configuration context or other
	 */
	public URI orElse(URI other) {
		return isPresent() ? get() : other;
	}
	
	/**
	 * Returns the specified URI resource with it's configuration context applied on it.
	 * The oslc_config.context query param of the resource URI is set to this configuration context, or removed when this context is empty.
	 * @param resource the resource URI on which the configuration context must be applied
	 * @return the resource URI with the updated configuration context
	 */
	public URI apply(URI resource) {
		Objects.requireNonNull(resource, "URI must not be null");
		if (isPresent()) {
			return Uris.replaceQueryParam(resource, "oslc_config.context", get().toString());
		}
		else {
			// An empty context strips any existing context from the resource instead of leaving it
			// in place.
			return Uris.removeQueryParam(resource, "oslc_config.context");
		}
	}
	
	/**
	 * Returns the specified resource link with it's configuration context applied on it.
	 * The oslc_config.context query param of the resource URI is set to this configuration context, or removed when this context is empty.
	 * The label is unchanged in the returned link.
	 * @param resource the resource link on which the configuration context must be applied
	 * @return the resource link with the updated configuration context
	 */
	public Link apply(Link resource) {
		Objects.requireNonNull(resource, "Link must not be null");
		
		URI uri = apply(resource.getValue());
		// Builds a new Link, so the given link is not modified and its label is carried over
		// unchanged.
		return new Link(uri, resource.getLabel());
	}
	
	/**
	 * Returns the string form of the underlying optional configuration URI.
	 */
	@Override
	public String toString() {
		// Yields the Optional form, not the bare URI, so it cannot be parsed back as a URI.
		return configuration.toString();
	}

}
