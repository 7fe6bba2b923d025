/*
 * Runs an OSLC query against a URI, as a GET or, when a form body is given, as a form-encoded
 * POST, and turns the reply into a ResponseInfoCollection of members of the requested type. The
 * static factories choose the method by whether formEntity is null. call sends the request with
 * OSLC-Core-Version 2.0 and the chosen accept type. createResponse buffers the body and reads
 * paging info from it, or from the Link header when the body uses the LDP namespace, then reads
 * the members from the same buffered bytes.
 */
package com.dorlenex.oslc.core.process.query.requests;

import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.client.ResponseConversionException;
import com.dorlenex.oslc.client.requests.AbstractResourceRequest;
import com.dorlenex.oslc.core.process.internal.model.ResponseInfoClientResource;
import com.dorlenex.oslc.core.util.MediaTypes;

import jakarta.ws.rs.core.MediaType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;

public class ExecuteQuery<T> extends AbstractResourceRequest<ResponseInfoCollection<T>> {

	private final Class<T> type;
	private final MediaType acceptType;
	private final String formEntity;

	public static <T> ExecuteQuery<T> get(OslcClient client, URI uri, Class<T> type) {
		return get(client, uri, type, OslcMediaType.APPLICATION_RDF_XML_TYPE);
	}

	public static <T> ExecuteQuery<T> get(OslcClient client, URI uri, Class<T> type, MediaType acceptType) {
		// A null form entity is what makes call issue a GET instead of a POST.
		return new ExecuteQuery<>(client, uri, null, type, acceptType);
	}

	public static <T> ExecuteQuery<T> post(OslcClient client, URI uri, String formEntity, Class<T> type) {
		return post(client, uri, formEntity, type, OslcMediaType.APPLICATION_RDF_XML_TYPE);
	}

	public static <T> ExecuteQuery<T> post(OslcClient client, URI uri, String formEntity, Class<T> type, MediaType acceptType) {
		// Null is refused here because it would silently turn the request into a GET.
		Objects.requireNonNull(formEntity, "Entity must not be null");
		return new ExecuteQuery<>(client, uri, formEntity, type, acceptType);
	}

	private ExecuteQuery(OslcClient client, URI uri, String formEntity, Class<T> type, MediaType acceptType) {
		super(client, uri);
		this.type = Objects.requireNonNull(type, "Type must not be null");
		this.acceptType = Objects.requireNonNull(acceptType, "MediaType must not be null");
		this.formEntity = formEntity;

		// JSON is rejected as an accept type
		if (MediaTypes.equalsIgnoreParameters(OslcMediaType.APPLICATION_JSON_TYPE, acceptType)) {
			throw new IllegalArgumentException(acceptType + " format is not supported by the request");
		}
	}

	@Override
	protected ClientResponse call(OslcResource resource) {
		resource.header("OSLC-Core-Version", new String[] { "2.0" });
		resource.accept(new MediaType[] { acceptType });

		if (formEntity == null) {
			return resource.get();

		} else {
			// formEntity is sent as the request body, so the content type marks it as
			// form-encoded.
			resource.contentType(MediaType.APPLICATION_FORM_URLENCODED_TYPE);
			return resource.post(formEntity);
		}
	}

	@Override
	protected ResponseInfoCollection<T> createResponse(OslcResource resource, ClientResponse response) {	
		
		byte[] content;
		try {
			// The body is read into memory because it is parsed twice, once for paging info and
			// once for the members, and a stream can be consumed only once.
			content = response.getEntity(InputStream.class).readAllBytes();
		} catch (IOException e) {
			throw new ClientRuntimeException(e);
		}
		response.setEntity(new ByteArrayInputStream(content));
		
		ResponseInfoClientResource responseInfo = response.getEntity(ResponseInfoClientResource.class);
		// A body without paging info is accepted only if its text contains the LDP namespace;
		// anything else fails conversion.
		if (responseInfo == null) {
			if (new String(content, StandardCharsets.UTF_8).contains("http://www.w3.org/ns/ldp#")) {
				// LDP response: the next page is given by the Link header
				responseInfo = new ResponseInfoClientResource();
				responseInfo.setNextPage(getLdpNextPage(response));
			} else {
				throw new ResponseConversionException("Could not get a ResponseInfoCollection from " + getUri(), getUri(), ResponseInfoCollection.class);
			}
		}
		
		// Reset the entity again, since the previous getEntity call consumed the stream.
		response.setEntity(new ByteArrayInputStream(content));
		Collection<T> members = response.getEntities(type);
		// In the LDP case only the next page was set, so total count and about are whatever a
		// freshly constructed ResponseInfoClientResource holds.
		ResponseInfoCollection<T> responseInfoCollection = new ResponseInfoCollection<>(members, null, responseInfo.getTotalCount(), responseInfo.getNextPage());
		responseInfoCollection.setAbout(responseInfo.getAbout());
		return responseInfoCollection;
	}
	
	/**
	 * Returns the URI between the last '<' before rel="next" and the following '>' of the first
	 * Link value containing rel="next". For example, <p2>; rel="next" gives p2. Returns null when there is no
	 * Link header or no such value.
	 */
	private URI getLdpNextPage(ClientResponse response) {
		List<String> links = response.getHeaders().get("Link");
		if (links != null) {
			for (String link : links) {
				if (link.contains("rel=\"next\"")) {
					// Searching backwards from rel="next" picks the '<' of that link when one
					// header value lists several. For <p1>; rel="prev", <p2>; rel="next" it lands
					// on <p2 rather than <p1.
					int startIndex = link.lastIndexOf('<', link.indexOf("rel=\"next\""));
					if (startIndex >= 0) {
						int endIndex = link.indexOf('>', startIndex);
						if (endIndex > 0) {
							return URI.create(link.substring(startIndex + 1, endIndex));
						}
					}
				}
			}
		}
		return null;
	}

}
