/*
 * Reads and writes lyo Error entities for JAX-RS, for Error and its subclasses only. Reading hands
 * the stream to a new OslcXmlProvider or OslcRdfJsonProvider, chosen by media type. Writing uses
 * the same two delegates for the compact XML and JSON types, and otherwise renders the error
 * itself as an HTML page or as plain text. The isReadable and isWriteable checks use two type
 * lists that mirror the @Consumes and @Produces annotations. The class keeps no state between
 * calls.
 */
package com.dorlenex.oslc.core.internal.provider;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.provider.jena.OslcXmlProvider;
import com.dorlenex.oslc.core.provider.json.OslcRdfJsonProvider;
import com.dorlenex.oslc.core.util.MediaTypes;
import com.dorlenex.solstice.core.util.Escapers;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.ws.rs.ext.MessageBodyWriter;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.UnaryOperator;

import org.eclipse.lyo.oslc4j.core.model.Error;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

@Provider
@Produces({ MediaType.TEXT_HTML, MediaType.TEXT_PLAIN, OslcMediaType.APPLICATION_X_OSLC_COMPACT_XML, OslcMediaType.APPLICATION_X_OSLC_COMPACT_JSON })
@Consumes({ OslcMediaType.APPLICATION_X_OSLC_COMPACT_XML, OslcMediaType.APPLICATION_X_OSLC_COMPACT_JSON })
public class OslcErrorProvider implements MessageBodyReader<Object>, MessageBodyWriter<Object> {

	// Media types that readFrom can dispatch on; isReadable accepts a request only if one of these
	// is compatible with it.
	private static final Collection<MediaType> READER_COMPATIBLE_TYPES = Arrays.asList(OslcMediaType.APPLICATION_X_OSLC_COMPACT_XML_TYPE, OslcMediaType.APPLICATION_X_OSLC_COMPACT_JSON_TYPE);

	private static final Collection<MediaType> WRITER_COMPATIBLE_TYPES = Arrays.asList(MediaType.TEXT_HTML_TYPE, MediaType.TEXT_PLAIN_TYPE, OslcMediaType.APPLICATION_X_OSLC_COMPACT_XML_TYPE, OslcMediaType.APPLICATION_X_OSLC_COMPACT_JSON_TYPE);

	@Override
	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Entity types other than Error and its subclasses are refused here, so other registered
		// providers handle them.
		if (Error.class.isAssignableFrom(type)) {
			// check compatible media type
			for (MediaType knownCompatibleType : READER_COMPATIBLE_TYPES) {
				if (knownCompatibleType.isCompatible(mediaType)) {
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
			throws IOException, WebApplicationException {
		// XML is tested first, so a wildcard media type, which is compatible with both, is read as
		// compact XML.
		if (OslcMediaType.APPLICATION_X_OSLC_COMPACT_XML_TYPE.isCompatible(mediaType)) {
			OslcXmlProvider reader = new OslcXmlProvider();
			return reader.readFrom(type, genericType, annotations, mediaType, httpHeaders, entityStream);
		} else if (OslcMediaType.APPLICATION_X_OSLC_COMPACT_JSON_TYPE.isCompatible(mediaType)) {
			OslcRdfJsonProvider reader = new OslcRdfJsonProvider();
			return reader.readFrom(type, genericType, annotations, mediaType, httpHeaders, entityStream);
		} else {
			// Reached only for a media type that matches neither compact type, a case that
			// isReadable normally rules out.
			throw new IllegalStateException();
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		if (Error.class.isAssignableFrom(type)) {
			// check compatible media type
			for (MediaType knownCompatibleType : WRITER_COMPATIBLE_TYPES) {
				if (knownCompatibleType.isCompatible(mediaType)) {
					return true;
				}
			}
		}
		return false;
	}

	// -1 tells the JAX-RS runtime that the length is not known in advance.
	@Override
	public long getSize(Object object, Class<?> type, Type genericType, Annotation[] annotation, MediaType mediaType) {
		// unknown
		return -1;
	}

	@Override
	public void writeTo(Object object, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> map, OutputStream outputStream)
			throws IOException, WebApplicationException {
		// Unlike isWriteable, this compares type and subtype exactly and ignores parameters such
		// as charset. Any type that is not compact XML, compact JSON or HTML falls through to the
		// plain-text branch, including text/plain itself. The casts below rely on isWriteable
		// having limited the entity to Error.
		if (MediaTypes.equalsIgnoreParameters(OslcMediaType.APPLICATION_X_OSLC_COMPACT_XML_TYPE, mediaType)) {
			// write as OSLC Compact
			new OslcXmlProvider().writeTo(object, type, genericType, annotations, mediaType, map, outputStream);
		} else if (MediaTypes.equalsIgnoreParameters(OslcMediaType.APPLICATION_X_OSLC_COMPACT_JSON_TYPE, mediaType)) {
			// write as OSLC Compact in JSON
			new OslcRdfJsonProvider().writeTo(object, type, genericType, annotations, mediaType, map, outputStream);
		} else if (MediaTypes.equalsIgnoreParameters(MediaType.TEXT_HTML_TYPE, mediaType)) {
			// write as HTML
			Error error = (Error) object;
			outputStream.write("<html>".getBytes(StandardCharsets.UTF_8));
			// The declared charset matches the UTF-8 encoding used for every byte written here.
			outputStream.write("<head><meta charset=\"utf-8\"></meta></head>".getBytes(StandardCharsets.UTF_8));
			outputStream.write("<body><div style=\"margin-top: 20px;\">".getBytes(StandardCharsets.UTF_8));
			outputStream.write(getHtmlText(error).getBytes(StandardCharsets.UTF_8));
			outputStream.write("</div></body></html>".getBytes(StandardCharsets.UTF_8));
		} else {
			// write as plain text
			Error error = (Error) object;
			outputStream.write(getPlainText(error).getBytes(StandardCharsets.UTF_8));
		}
	}

	// If the error is an OslcError with a non-empty description, that description is returned
	// unescaped as the HTML body. Otherwise the plain text is escaped and wrapped in a styled box.
	private String getHtmlText(Error error) {
		if (error instanceof OslcError) {
			// check if some rich HTML is provided by user
			OslcError oslcError = (OslcError) error;
			String description = oslcError.getDescription();
			if (Strings.nonEmpty(description)) {
				// user description explicitly defined
				return description;
			}
		}
		UnaryOperator<String> escaper = Escapers.XML_CONTENT;

		// preferred method to display the error (better visibility)
		StringBuilder buffer = new StringBuilder();
		buffer.append(
				"<div style=\"color: #a94442; background-color: #f2dede; padding: 15px; border: 1px solid transparent; border-color: #ebccd1; border-radius: 4px;\">");
		// Escaping keeps characters such as < or & in the message from being read as markup.
		buffer.append(escaper.apply(getPlainText(error)));
		buffer.append("</div>");
		return buffer.toString();
	}

	// Uses the message when it is non-empty, otherwise the object's toString(), so the result
	// always has some text for a non-null error.
	private String getPlainText(Error error) {
		if (Strings.nonEmpty(error.getMessage())) {
			return error.getMessage();
		}
		// last resort, send Java representation
		return error.toString();
	}

}
