/*
 * Mutable ClientResponse built from an Apache HttpResponse. of() copies the status code, reason
 * phrase and headers, keeps the raw content stream as the entity, and registers a callback that
 * drains the HTTP entity. getEntity converts the stream on first use, according to Content-Type,
 * and stores the result in place of the stream. A later request for the same type returns the
 * stored object, while a request for an unrelated type fails with ClassCastException.
 * getStatusType returns the standard status for known codes and a custom type otherwise.
 */
package com.dorlenex.oslc.client.internal;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.core.util.MultivaluedMaps;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response.Status;
import jakarta.ws.rs.core.Response.Status.Family;
import jakarta.ws.rs.core.Response.StatusType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Objects;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ClientResponseImpl implements ClientResponse {

	private String method;

	public static ClientResponseImpl of(HttpResponse httpResponse, String requestMethod) throws IOException {

		ClientResponseImpl response = new ClientResponseImpl();
		response.setMethod(requestMethod);
		response.setStatusCode(httpResponse.getStatusLine().getStatusCode());
		response.setMessage(httpResponse.getStatusLine().getReasonPhrase());
		for (Header header : httpResponse.getAllHeaders()) {
			response.getHeaders().add(header.getName(), header.getValue());
		}
		HttpEntity entity = httpResponse.getEntity();
		if (entity == null) {
			// A missing HTTP entity becomes an empty stream, so after of() the entity is never
			// null and getEntity takes the stream-conversion path.
			response.setEntity(new ByteArrayInputStream(new byte[0]));
		} else {
			// The content stream is taken here but only read when getEntity converts it.
			response.setEntity(entity.getContent());
		}
		// The callback rereads httpResponse.getEntity() when run and runs only through
		// consumeContent. An IOException is rethrown unchecked.
		response.setContentConsumer(() -> {
			if (httpResponse.getEntity() != null) {
				try {
					// read response content on demand to prevent memory leak but also to exhaust the content on demand
					// to consume and release the connection based on HttpClient requirements
					EntityUtils.consume(httpResponse.getEntity());
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		});
		return response;
	}

	/**
	 * Case-insensitive, so the Content-Type lookup matches whatever casing the server sent.
	 */
	private final MultivaluedMap<String, String> headers = MultivaluedMaps.createCaseInsensitive();
	private Object entity;
	private String message;
	private int statusCode;
	private Runnable contentConsumer;

	public String getMethod() {
		return method;
	}

	void setMethod(String method) {
		this.method = method;
	}

	@Override
	public MultivaluedMap<String, String> getHeaders() {
		return headers;
	}

	@Override
	public StatusType getStatusType() {
		// Status.fromStatusCode returns null for codes outside the standard enum, such as 299.
		// Those codes get a CustomStatusType that carries the stored message.
		StatusType standardType = Status.fromStatusCode(statusCode);
		if (standardType != null) {
			return standardType;
		}
		return new CustomStatusType(statusCode, message);
	}

	@Override
	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public void setStatusCode(int code) {
		this.statusCode = code;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public <T> Collection<T> getEntities(Class<T> entityType) {
		// The anonymous ParameterizedType passes Collection<T> as the generic type, so conversion
		// knows the element type even though the raw Collection class is used for the cast.
		return getEntity(Collection.class, new ParameterizedType() {
			@Override
			public Type getRawType() {
				return Collection.class;
			}

			@Override
			public Type[] getActualTypeArguments() {
				return new Type[] { entityType };
			}

			@Override
			public Type getOwnerType() {
				return null;
			}
		});
	}

	@Override
	public <T> T getEntity(Class<T> type) {
		return getEntity(type, type);
	}

	@SuppressWarnings("unchecked")
	private <T> T getEntity(Class<T> type, java.lang.reflect.Type genericType) {
		// A preset or already converted entity is returned as is. This also serves a caller asking
		// for InputStream to get the raw stream.
		if (type.isInstance(entity)) {
			return (T) entity;
		}

		if (entity instanceof InputStream) {
			InputStream rawEntity = (InputStream) entity;
			String contentType = getHeaders().getFirst(HttpHeaders.CONTENT_TYPE);
			if (Strings.isEmpty(contentType)) {
				// A missing or empty Content-Type falls back to application/octet-stream.
				contentType = MediaType.APPLICATION_OCTET_STREAM; // like JaxRS
			}

			// try-with-resources closes the stream on both success and failure. If conversion
			// throws, the entity field still holds that closed stream.
			try (InputStream stream = rawEntity;) {
				T obj = OslcStreams.toEntity(type, genericType, stream, MediaType.valueOf(contentType));
				// Replacing the stream with the result lets a repeat call with the same type
				// return through the isInstance check without reading again.
				setEntity(obj);
				return obj;
			} catch (WebApplicationException | IOException e) {
				// Conversion and I/O failures are both wrapped in ClientRuntimeException.
				throw new ClientRuntimeException(e);
			}
		}

		// Reached only when the entity is null, for example after setEntity(null).
		if (entity == null) {
			return null;
		}

		// Any other preset entity of an incompatible type ends here, for example a String
		// requested as Integer.
		throw new ClassCastException(
				MessageFormat.format("An entity of {0} type cannot be cast as the following type: {1}", entity.getClass().getName(), type.getName()));
	}

	@Override
	public void setEntity(Object entity) {
		this.entity = entity;
	}

	void setContentConsumer(Runnable contentConsumer) {
		this.contentConsumer = contentConsumer;
	}

	@Override
	public void consumeContent() {
		// Does nothing when no consumer was set, as for instances not built through of().
		if (contentConsumer != null) {
			contentConsumer.run();
		}
	}

	private static class CustomStatusType implements StatusType {

		private final int statusCode;
		private final String message;

		private CustomStatusType(int statusCode, String message) {
			this.statusCode = statusCode;
			this.message = message;
		}

		@Override
		public int getStatusCode() {
			return statusCode;
		}

		@Override
		public Family getFamily() {
			// Integer division keeps the hundreds digit: 299 / 100 = 2 gives SUCCESSFUL. Codes
			// below 100 or from 600 up give OTHER.
			int family = statusCode / 100;
			if (family == 1) {
				return Family.INFORMATIONAL;
			} else if (family == 2) {
				return Family.SUCCESSFUL;
			} else if (family == 3) {
				return Family.REDIRECTION;
			} else if (family == 4) {
				return Family.CLIENT_ERROR;
			} else if (family == 5) {
				return Family.SERVER_ERROR;
			}
			return Family.OTHER;
		}

		@Override
		public String getReasonPhrase() {
			return message;
		}

		@Override
		public int hashCode() {
			return Objects.hash(message, statusCode);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			// Any StatusType with the same code and reason phrase compares equal, including a
			// standard Status.
			if (!(obj instanceof StatusType)) {
				return false;
			}
			StatusType other = (StatusType) obj;
			if (!Objects.equals(message, other.getReasonPhrase())) {
				return false;
			}
			if (statusCode != other.getStatusCode()) {
				return false;
			}
			return true;
		}

	}

}
