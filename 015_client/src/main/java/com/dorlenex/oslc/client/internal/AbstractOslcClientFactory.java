/*
 * Holds the settings shared by the clients a factory produces: attributes, an ordered locale list,
 * case-insensitive headers, and an optional proxy with optional proxy credentials. A client calls
 * createHttpClient once, in its constructor. That call builds from the attributes and then runs
 * configureHttpClient, so proxy changes made after a client exists do not reach its HttpClient.
 * fillDefaults runs for each new resource, so attribute, locale and header changes do apply to
 * resources created later by existing clients.
 */
package com.dorlenex.oslc.client.internal;

import com.dorlenex.licensing.LicenseService;
import com.dorlenex.oslc.client.OslcClientFactory;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.core.util.MultivaluedMaps;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.core.MultivaluedMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;

public abstract class AbstractOslcClientFactory implements InternalOslcClientFactory {

	private final List<Locale> locales = new ArrayList<>();
	private final Map<String, Object> attributes = new HashMap<>();
	private final MultivaluedMap<String, String> headers = MultivaluedMaps.createCaseInsensitive();
	private Optional<HttpHost> proxy = Optional.empty();
	private Optional<Credentials> proxyCredentials = Optional.empty();

	protected AbstractOslcClientFactory() {
		// Licensing for the client module is activated each time any factory subclass is
		// constructed.
		LicenseService.activate("com.dorlenex.oslc.client");
	}

	/**
	 * The whole locale list goes into a single acceptLanguage call, and an empty list adds no
	 * Accept-Language header. Each header is passed with all of its values.
	 */
	void fillDefaults(OslcResource resource) {
		for (Map.Entry<String, Object> e : attributes.entrySet()) {
			resource.attribute(e.getKey(), e.getValue());
		}
		if (!locales.isEmpty()) {
			resource.acceptLanguage(locales.toArray(new Locale[locales.size()]));
		}
		for (Map.Entry<String, List<String>> e : headers.entrySet()) {
			// header() stores values with putSingle on a case-insensitive map, so each list has
			// one value. For example, header("Accept", "a") followed by header("accept", "b")
			// leaves only "b".
			resource.header(e.getKey(), e.getValue().toArray(new String[e.getValue().size()]));
		}
	}

	HttpClient createHttpClient() {
		// The generic settings derived from the attributes come first; configureHttpClient runs
		// afterwards, so subclass settings can override them.
		HttpClientBuilder builder = HttpClients.builder(attributes);
		configureHttpClient(builder);
		return builder.build();
	}

	/**
	 * Given that this is an SPI for building an HttpClient, we force convention for some methods / initialization
	 * sequence. The generic configuration of {@link HttpClientBuilder} at creation is managed by the
	 * {@link HttpClients} utility class.
	 * <p>
	 * Override this method to perform any client custom settings before calling {@link HttpClientBuilder#build()}.
	 * </p>
	 */
	protected void configureHttpClient(HttpClientBuilder builder) {
		// An override that does not call super.configureHttpClient loses the proxy setup.
		configureProxy(builder);
	}

	private void configureProxy(HttpClientBuilder builder) {
		if (proxy.isPresent()) {
			builder.setProxy(proxy.get());
			// Clearing the route planner and the default credentials provider leaves the fixed
			// proxy as the route. Any credentials provider set earlier on the builder is dropped,
			// and none replaces it when no proxy credentials exist.
			builder.setRoutePlanner(null);
			builder.setDefaultCredentialsProvider(null);
			if (proxyCredentials.isPresent()) {
				CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
				// The proxy credentials are scoped to the proxy host only, so they are not offered
				// to target servers.
				credentialsProvider.setCredentials(new AuthScope(proxy.get()), proxyCredentials.get());
				builder.setDefaultCredentialsProvider(credentialsProvider);
			}
		}
	}

	@Override
	public OslcClientFactory locale(Locale... locales) {
		// Locales are appended in order without removing duplicates, so a locale added twice
		// appears twice in Accept-Language.
		for (Locale l : locales) {
			this.locales.add(l);
		}
		return this;
	}

	@Override
	public OslcClientFactory locale(Enumeration<Locale> locales) {
		// The enumeration is exhausted by this call and cannot be read again by the caller.
		while (locales.hasMoreElements()) {
			this.locales.add(locales.nextElement());
		}
		return this;
	}

	@Override
	public List<Locale> getLocales() {
		// Read-only view over the live list, so later locale calls show through it.
		return Collections.unmodifiableList(locales);
	}

	@Override
	public OslcClientFactory attribute(String name, Object value) {
		// Only the name is checked; a null value is stored and later copied to each resource as
		// is.
		Objects.requireNonNull(name, "Name must not be null");
		attributes.put(name, value);
		return this;
	}

	@Override
	public OslcClientFactory header(String name, String value) {
		// A null or empty name or value leaves the headers unchanged instead of throwing.
		if (Strings.nonEmpty(name) && Strings.nonEmpty(value)) {
			headers.putSingle(name, value);
		}
		return this;
	}

	@Override
	public OslcClientFactory proxy(HttpHost proxy) {
		// Proxy credentials set without a proxy are kept, but configureProxy never uses them.
		Objects.requireNonNull(proxy, "Proxy must not be null");
		this.proxy = Optional.of(proxy);
		return this;
	}

	@Override
	public OslcClientFactory proxyCredentials(Credentials credentials) {
		Objects.requireNonNull(credentials, "Proxy credentials must not be null");
		this.proxyCredentials = Optional.of(credentials);
		return this;
	}

}
