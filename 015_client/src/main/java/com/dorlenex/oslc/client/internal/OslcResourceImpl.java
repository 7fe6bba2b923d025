package com.dorlenex.oslc.client.internal;

import com.dorlenex.oslc.client.ClientRequestException;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.internal.requests.RequestTimeout;
import com.dorlenex.oslc.core.util.MultivaluedMaps;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Cookie;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.UriBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.Configurable;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ByteArrayEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the requests of a resource with the HTTP client of its OSLC client.
 * <p>
 * Each invocation calls {@link #invokeStarted(String)}, where subclasses authorize the request or answer in place of
 * the server, then sends the request built from the current URI, query parameters, headers, cookies and attributes of
 * the resource, and hands the response to {@link #invokeCompleted(String, ResourceInvoker, ClientResponse)}, where
 * subclasses check it and may send the request again. The response is returned whatever its status; a request that
 * cannot be sent throws a {@link ClientRequestException}.
 * </p>
 *
 * @param <C> the type of the client of the resource.
 */
public abstract class OslcResourceImpl<C extends AbstractOslcClient> implements OslcResource {

	private static final Logger LOGGER = LoggerFactory.getLogger(OslcResourceImpl.class);

	private final C client;
	private URI uri;
	private final MultivaluedMap<String, String> headers = MultivaluedMaps.createCaseInsensitive();
	private final List<Map.Entry<String, String>> queryParams = new ArrayList<>();
	private final List<String> cookies = new ArrayList<>();
	private final Map<String, Object> attributes = new HashMap<>();

	protected OslcResourceImpl(C client, URI uri) {
		this.client = Objects.requireNonNull(client, "Client must not be null");
		this.uri = Objects.requireNonNull(uri, "URI must not be null");
	}

	protected final C getClient() {
		return client;
	}

	/**
	 * Called before each request is sent.
	 *
	 * @param httpMethod the HTTP method of the request.
	 * @return a response to return in place of sending the request, or empty to send it.
	 */
	protected abstract Optional<ClientResponse> invokeStarted(String httpMethod);

	/**
	 * Called with the response of each request sent.
	 *
	 * @param httpMethod the HTTP method of the request.
	 * @param invoker sends the request again, as the resource then stands.
	 * @param response the response received.
	 * @return the response to return to the caller.
	 */
	protected abstract ClientResponse invokeCompleted(String httpMethod, ResourceInvoker invoker, ClientResponse response);

	/**
	 * Whether the resource holds a value for the header (name compared regardless of case).
	 */
	protected boolean containsHeader(String name) {
		List<String> values = headers.get(name);
		return values != null && !values.isEmpty();
	}

	protected void removeHeader(String name) {
		headers.remove(name);
	}

	/**
	 * The values are joined into one header value, separated by commas. A value already held by the header is not added
	 * twice. The Content-Type header holds a single value, replaced by each call.
	 */
	@Override
	public OslcResource header(String name, String... values) {
		Objects.requireNonNull(name, "Name must not be null");
		String value = Arrays.stream(values).filter(Strings::nonEmpty).collect(Collectors.joining(", "));
		if (Strings.nonEmpty(value)) {
			if (HttpHeaders.CONTENT_TYPE.equalsIgnoreCase(name)) {
				headers.putSingle(name, value);
			} else if (!headers.containsKey(name) || !headers.get(name).contains(value)) {
				headers.add(name, value);
			}
		}
		return this;
	}

	@Override
	public OslcResource accept(String... values) {
		return header(HttpHeaders.ACCEPT, values);
	}

	@Override
	public OslcResource accept(MediaType... values) {
		return accept(Arrays.stream(values).map(MediaType::toString).toArray(String[]::new));
	}

	@Override
	public OslcResource acceptLanguage(String... values) {
		return header(HttpHeaders.ACCEPT_LANGUAGE, values);
	}

	@Override
	public OslcResource acceptLanguage(Locale... values) {
		return acceptLanguage(Arrays.stream(values).map(Locale::toLanguageTag).toArray(String[]::new));
	}

	/**
	 * The "Cookie:" prefix, if any, is removed; the cookies of all calls are sent in one Cookie header.
	 */
	@Override
	public OslcResource cookie(String cookie) {
		if (cookie != null) {
			String value = cookie.trim();
			if (value.regionMatches(true, 0, HttpHeaders.COOKIE + ":", 0, HttpHeaders.COOKIE.length() + 1)) {
				value = value.substring(HttpHeaders.COOKIE.length() + 1).trim();
			}
			if (Strings.nonEmpty(value)) {
				cookies.add(value);
			}
		}
		return this;
	}

	@Override
	public OslcResource cookie(Cookie cookie) {
		return cookie(cookie.getName() + "=" + cookie.getValue());
	}

	@Override
	public OslcResource contentType(String name) {
		return header(HttpHeaders.CONTENT_TYPE, name);
	}

	@Override
	public OslcResource contentType(MediaType name) {
		return contentType(name.toString());
	}

	@Override
	public OslcResource queryParam(String name, Object... values) {
		Objects.requireNonNull(name, "Name must not be null");
		for (Object value : values) {
			if (value != null) {
				queryParams.add(new AbstractMap.SimpleImmutableEntry<>(name, String.valueOf(value)));
			}
		}
		return this;
	}

	@Override
	public OslcResource queryParams(MultivaluedMap<String, String> params) {
		for (Map.Entry<String, List<String>> param : params.entrySet()) {
			queryParam(param.getKey(), param.getValue().toArray());
		}
		return this;
	}

	@Override
	public OslcResource attribute(String name, Object value) {
		Objects.requireNonNull(name, "Name must not be null");
		attributes.put(name, value);
		return this;
	}

	@Override
	public Object attribute(String name) {
		return attributes.get(name);
	}

	/**
	 * The builder starts from the URI of the resource, with the query parameters added to the resource.
	 */
	@Override
	public UriBuilder getUriBuilder() {
		return UriBuilder.fromUri(getRequestURI());
	}

	@Override
	public OslcResource uri(URI uri) {
		this.uri = Objects.requireNonNull(uri, "URI must not be null");
		return this;
	}

	@Override
	public OslcResource uri(String uri) {
		return uri(URI.create(uri));
	}

	@Override
	public ClientResponse head() {
		return invoke("HEAD", null);
	}

	@Override
	public ClientResponse options() {
		return invoke("OPTIONS", null);
	}

	@Override
	public ClientResponse get() {
		return invoke("GET", null);
	}

	@Override
	public ClientResponse post(Object entity) {
		return invoke("POST", entity);
	}

	@Override
	public ClientResponse put(Object entity) {
		return invoke("PUT", entity);
	}

	@Override
	public ClientResponse delete() {
		return invoke("DELETE", null);
	}

	@Override
	public ClientResponse patch(Object entity) {
		return invoke("PATCH", entity);
	}

	private ClientResponse invoke(String httpMethod, Object entity) {
		Optional<ClientResponse> startResponse = invokeStarted(httpMethod);
		if (startResponse.isPresent()) {
			return startResponse.get();
		}
		// the body is written once, so that a request sent again carries the same body
		HttpEntity httpEntity = (entity == null) ? null : createEntity(httpMethod, entity);
		ResourceInvoker invoker = () -> execute(httpMethod, entity, httpEntity);
		ClientResponse response = invoker.call();
		return invokeCompleted(httpMethod, invoker, response);
	}

	private ClientResponse execute(String httpMethod, Object entity, HttpEntity httpEntity) {
		URI requestUri = getRequestURI();
		RequestBuilder builder = RequestBuilder.create(httpMethod).setUri(requestUri).setConfig(createRequestConfig());
		List<String> cookieValues = new ArrayList<>(cookies);
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			String name = header.getKey();
			if (HttpHeaders.COOKIE.equalsIgnoreCase(name)) {
				cookieValues.addAll(0, header.getValue());
			} else if (!HttpHeaders.CONTENT_LENGTH.equalsIgnoreCase(name) && !"Transfer-Encoding".equalsIgnoreCase(name)) {
				// the length and encoding of the body are set by the HTTP client
				header.getValue().forEach(value -> builder.addHeader(name, value));
			}
		}
		if (!cookieValues.isEmpty()) {
			builder.addHeader(HttpHeaders.COOKIE, String.join("; ", cookieValues));
		}
		builder.setEntity(httpEntity);

		// attributes are handed to the HTTP client, e.g. the HttpClientContext ones
		HttpClientContext context = HttpClientContext.create();
		attributes.forEach(context::setAttribute);

		LOGGER.debug("{} {}", httpMethod, requestUri);
		try {
			HttpResponse httpResponse = client.getHttpClient().execute(builder.build(), context);
			LOGGER.debug("{} {} returned {}", httpMethod, requestUri, httpResponse.getStatusLine());
			return ClientResponseImpl.of(httpResponse, httpMethod);
		} catch (IOException e) {
			throw new ClientRequestException(createRequest(httpMethod, requestUri, entity), e);
		}
	}

	/**
	 * A request config set as attribute is used as is. Otherwise the client defaults apply (redirects among others),
	 * with the timeouts read from the resource attributes, then from the system properties.
	 */
	private RequestConfig createRequestConfig() {
		Object config = attributes.get(HttpClientContext.REQUEST_CONFIG);
		if (config instanceof RequestConfig) {
			return (RequestConfig) config;
		}
		HttpClient httpClient = client.getHttpClient();
		RequestConfig defaults = null;
		if (httpClient instanceof Configurable) {
			defaults = ((Configurable) httpClient).getConfig();
		}
		return RequestConfig.copy((defaults == null) ? RequestConfig.DEFAULT : defaults) //
				.setConnectTimeout(RequestTimeout.CONNECTION.getValue(attributes)) //
				.setSocketTimeout(RequestTimeout.SOCKET.getValue(attributes)) //
				.setConnectionRequestTimeout(RequestTimeout.CONNECTION_MANAGER.getValue(attributes)) //
				.build();
	}

	/**
	 * Writes the entity in the content type of the resource through the OSLC providers. Raw entities (HTTP entity,
	 * bytes, input stream) are sent as they are.
	 */
	private HttpEntity createEntity(String httpMethod, Object entity) {
		if (entity instanceof HttpEntity) {
			return (HttpEntity) entity;
		}
		try {
			if (entity instanceof byte[]) {
				return new ByteArrayEntity((byte[]) entity);
			}
			if (entity instanceof InputStream) {
				try (InputStream stream = (InputStream) entity) {
					return new ByteArrayEntity(stream.readAllBytes());
				}
			}
			String contentType = headers.getFirst(HttpHeaders.CONTENT_TYPE);
			MediaType mediaType = Strings.isEmpty(contentType) ? MediaType.WILDCARD_TYPE : MediaType.valueOf(contentType);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			OslcStreams.toStream(entity, mediaType).write(output);
			return new ByteArrayEntity(output.toByteArray());
		} catch (IOException | WebApplicationException e) {
			throw new ClientRequestException(createRequest(httpMethod, getRequestURI(), entity), e);
		}
	}

	private ClientRequestImpl createRequest(String httpMethod, URI requestUri, Object entity) {
		ClientRequestImpl request = new ClientRequestImpl();
		request.setMethod(httpMethod);
		request.setURI(requestUri);
		headers.forEach((name, values) -> request.getHeaders().addAll(name, new ArrayList<>(values)));
		request.setEntity(entity);
		return request;
	}

	/**
	 * The URI of the resource with the query parameters appended, encoded as form values (application/form-urlencoded).
	 */
	private URI getRequestURI() {
		if (queryParams.isEmpty()) {
			return uri;
		}
		StringBuilder query = new StringBuilder();
		if (Strings.nonEmpty(uri.getRawQuery())) {
			query.append(uri.getRawQuery());
		}
		for (Map.Entry<String, String> param : queryParams) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8));
			query.append('=');
			query.append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
		}
		// the URI string ends with "?" + raw query, then "#" + raw fragment
		String base = uri.toString();
		String fragment = "";
		if (uri.getRawFragment() != null) {
			fragment = "#" + uri.getRawFragment();
			base = base.substring(0, base.length() - fragment.length());
		}
		if (uri.getRawQuery() != null) {
			base = base.substring(0, base.length() - uri.getRawQuery().length() - 1);
		}
		return URI.create(base + "?" + query + fragment);
	}

}
