/*
 * Writes an OslcError straight to a servlet response in one of three forms: an OSLC serialization
 * for a given media type, plain text, or HTML. Each write first copies the exception's response
 * headers, then sets the content type and status, then writes the body. The status comes from the
 * error's status-code string and falls back to 500. Headers are added rather than set, so each
 * instance should serve a single response.
 */
package com.dorlenex.oslc.server.internal.util;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.solstice.core.util.Escapers;
import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OslcErrorResponseWriter {

	/** Logger for this class */
	private static final Logger LOGGER = LoggerFactory.getLogger(OslcErrorResponseWriter.class);

	private final HttpServletResponse response;
	private final MultivaluedMap<String, Object> headers;
	private final OslcError error;

	public OslcErrorResponseWriter(OslcWebApplicationException exception, HttpServletResponse response) {
		this.response = response;
		this.headers = exception.getResponse().getMetadata();
		this.error = exception.getResponseError().get();
	}

	/**
	 * Each value of a multi-valued header becomes its own addHeader call; null values are skipped.
	 */
	private void copyHeaders() {
		for (Map.Entry<String, List<Object>> header : this.headers.entrySet()) {
			for (Object value : header.getValue()) {
				if (value != null) {
					this.response.addHeader(header.getKey(), value.toString());
				}
			}
		}
	}

	public void writeOslcStream(MediaType mediaType) throws IOException {
		copyHeaders();
		response.setContentType(mediaType.toString());
		// Status and headers must be in place before the body, since they can no longer change
		// once the output is committed.
		response.setStatus(getErrorStatus());

		OslcStreams.toStream(error, mediaType).write(this.response.getOutputStream());
	}

	public void writePlainText() throws IOException {
		write(getPlainTextMessage(), MediaType.TEXT_PLAIN_TYPE);
	}

	public void writeHtml() throws IOException {
		write(getHtmlText(), MediaType.TEXT_HTML_TYPE);
	}

	/**
	 * Same order as writeOslcStream, but writes the text through the character writer and flushes
	 * it so the content is sent.
	 */
	private void write(String content, MediaType mediaType) throws IOException {
		copyHeaders();
		response.setContentType(mediaType.toString());
		response.setStatus(getErrorStatus());

		PrintWriter writer = this.response.getWriter();
		writer.print(content);
		writer.flush();
	}

	/**
	 * Example: "404" gives 404; null or "" gives 500; "abc" is logged and also gives 500.
	 */
	private int getErrorStatus() {
		if (Strings.isEmpty(this.error.getStatusCode())) {
			return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		}
		try {
			return Integer.parseInt(this.error.getStatusCode());
		} catch (NumberFormatException e) {
			LOGGER.error("Invalid OSLC Error status: " + this.error.getStatusCode(), e); //$NON-NLS-1$
			return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		}
	}

	/**
	 * Falls back to the error's toString when it has no message.
	 */
	private String getPlainTextMessage() {
		if (Strings.nonEmpty(this.error.getMessage())) {
			return this.error.getMessage();
		}
		return this.error.toString();
	}

	private String getHtmlText() {
		final String description = this.error.getDescription();
		// A non-empty description is returned unescaped, as it is taken to be HTML already.
		if (Strings.nonEmpty(description)) {
			// already provided as HTML
			return description;
		}

		final UnaryOperator<String> escaper = Escapers.XML_CONTENT;

		final StringBuilder buffer = new StringBuilder();

		buffer.append("<div style=\"color: #a94442; background-color: #f2dede; padding: 15px; border: 1px solid transparent; border-color: #ebccd1; border-radius: 4px;\">");
		// The plain-text message is XML-escaped before it goes into the markup, so characters such
		// as < in it show as text.
		buffer.append(escaper.apply(getPlainTextMessage()));
		buffer.append("</div>");

		return buffer.toString();
	}

}
