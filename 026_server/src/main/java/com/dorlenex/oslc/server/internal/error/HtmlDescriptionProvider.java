/*
 * Renders an OSLC error as an HTML fragment with inline styles. build wraps five sections in one
 * div, in this order: the identifier and message, the server-side description, the remote response
 * body with a table of the remote request and response, a table of the incoming request and error
 * status, and the stack trace of the cause. Text taken from the error, URLs and headers goes
 * through an XML content escaper, while section labels come from the localized Messages bundle.
 * Sections with no data are skipped, and the buffer is never reset between build calls.
 */
package com.dorlenex.oslc.server.internal.error;

import com.dorlenex.oslc.client.ClientRequest;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.solstice.core.util.Escapers;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.HttpServletRequest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;
import java.util.function.UnaryOperator;

/**
 * Generates a detailed HTML description for an OSLC error.
 */
public class HtmlDescriptionProvider {

	private final OslcError error;
	private final RemoteError remoteError;
	private final HttpServletRequest request;
	private final Messages messages;
	private final StringBuilder buffer;
	/**
	 * Applied to the message, identifier, description, URLs, content types, non-HTML remote bodies
	 * and the stack trace. Labels from Messages, the request method and an HTML remote body are
	 * appended as they are.
	 */
	private final UnaryOperator<String> escaper;

	public HtmlDescriptionProvider(OslcError error, RemoteError remoteError, HttpServletRequest request) {
		this.error = error;
		this.remoteError = remoteError;
		this.request = request;
		this.messages = Messages.getInstance();

		this.buffer = new StringBuilder();
		this.escaper = Escapers.XML_CONTENT;
	}

	public String build() {
		// The font family uses &quot; entities because the attribute value is already enclosed in
		// double quotes.
		this.buffer.append("<div style=\"font-family: &quot;Helvetica Neue&quot;,Helvetica,Arial,sans-serif; font-size: 14px;color: #333;\">");
		this.appendMessage();
		this.appendInitialDescription();
		this.appendRemoteError();
		this.appendConnectorCommunication();
		this.appendCause();
		this.buffer.append("</div>");

		return this.buffer.toString();
	}

	private void appendMessage() {
		this.buffer.append("<p>");

		// Example: with identifier E1 and message "E1: failed", the prefix is removed, so E1
		// appears once in the highlighted span followed by ": failed". A null message becomes the
		// literal <no message>, which the escaper turns into visible text.
		String identifier = this.error.getIdentifier();
		String message = this.error.getMessage();
		if (message == null) {
			message = "<no message>";
		}
		if (Strings.nonEmpty(this.error.getIdentifier())) {
			if (message.startsWith(identifier)) {
				// remove it to avoid duplication
				message = message.substring(identifier.length());
			}
		}

		if (Strings.nonEmpty(identifier)) {
			buffer.append("<span style=\"color: #ac6500; font-weight: 700;\">\n\n");
			buffer.append(this.escaper.apply(identifier));
			buffer.append("</span> ");
		}

		buffer.append(this.escaper.apply(message));
		buffer.append("\n\n</p>");
	}

	private void appendInitialDescription() {
		if (Strings.isEmpty(this.error.getServerDetails().getDescription())) {
			return;
		}

		buffer.append("<p><span style=\"font-weight: 700;\">");
		buffer.append(this.messages.OslcErrors_DESCRIPTION);
		buffer.append("</span> \n\n");
		buffer.append(this.escaper.apply(this.error.getServerDetails().getDescription()));
		buffer.append("\n\n</p>");
	}

	/**
	 * Unlike the plain-text version, a remote exception with no request URI also suppresses the
	 * remote body, not just the request and response table.
	 */
	private void appendRemoteError() {
		Optional<ClientWebException> exception = this.remoteError.getException();
		if (exception.isEmpty()) {
			return;
		}

		if (exception.get().getRequest().getURI() == null) {
			return;
		}

		this.appendRemoteMessage();
		this.appendRemoteCommunication(exception.get());
	}

	/**
	 * Nothing is written, not even the label, when the remote error has no content.
	 */
	private void appendRemoteMessage() {
		if (this.remoteError.getException().isEmpty()) {
			return;
		}

		Optional<String> remoteErrorContent = this.remoteError.getContent();
		if (!remoteErrorContent.isPresent()) {
			return;
		}

		buffer.append("<p>");
		buffer.append(this.messages.OslcErrors_REMOTE_RESPONSE);
		buffer.append("</p>");

		// An HTML remote body is inserted unescaped inside a bordered div so that it renders as
		// markup, and unlike the plain-text version it does not depend on the trace level. Any
		// other body is escaped and shown as a grey quoted paragraph.
		if (this.remoteError.isHtml()) {
			buffer.append("<div style=\"margin-left: 20px; padding: 8px; border: 1px solid lightgray;\">\n\n");
			buffer.append(remoteErrorContent.get());
			buffer.append("\n\n").append("</div>");
		} else {
			buffer.append("<p style=\"margin-left: 20px; padding: 8px; border-left: 3px solid lightgray; color: #6c757d;\">\n\n");
			buffer.append(this.escaper.apply(remoteErrorContent.get()));
			buffer.append("\n\n</p>");
		}
	}

	private void appendRemoteCommunication(ClientWebException exception) {
		buffer.append("<p><span style=\"font-weight: 700;\">");
		buffer.append(this.messages.OslcErrors_REMOTE_COMMUNICATION);
		buffer.append("</span></p>");
		buffer.append("<table style=\"margin-left: 20px; font-size: 14px;\">");
		this.appendRemoteRequest(exception);
		this.appendRemoteResponse(exception);
		buffer.append("</table>");
	}

	private void appendRemoteRequest(ClientWebException exception) {
		ClientRequest clientRequest = exception.getRequest();
		this.appendRequest(clientRequest.getMethod(), clientRequest.getURI());
	}

	private void appendRemoteResponse(ClientWebException exception) {
		ClientResponse response = exception.getResponse();

		String contentType = response.getHeaders().getFirst("Content-Type");
		// The int status is converted to a string so that appendResponse can serve both this value
		// and the error's string status; a value of 0 later prints as no response.
		this.appendResponse(String.valueOf(response.getStatusCode()), contentType);
	}

	private void appendConnectorCommunication() {
		if (this.request == null) {
			return;
		}

		buffer.append("<p><span style=\"font-weight: 700;\">");
		buffer.append(this.messages.OslcErrors_SERVER_COMMUNICATION);
		buffer.append("</span></p>");
		buffer.append("<table style=\"margin-left: 20px; font-size: 14px;\">");

		this.appendWebRequest();
		this.appendWebResponse();

		buffer.append("</table>");
	}

	/**
	 * Package-private so that DetailedMessageProvider can use it as well. If OslcRequests rejects
	 * the request with an IllegalArgumentException, the raw request URL is passed as the
	 * scheme-specific part of the three-argument URI constructor, which quotes illegal characters.
	 * If that also fails, the second exception is attached to the first as suppressed, and the
	 * first is rethrown.
	 */
	static URI getFullUri(HttpServletRequest request) {
		try {
			return OslcRequests.of(request).getFullUri();
		} catch (IllegalArgumentException e) {
			// cannot get a valid URI, then use the unparsed URL with illegal characters quoted
			try {
				return new URI(null, request.getRequestURL().toString(), null);
			} catch (URISyntaxException e2) {
				e.addSuppressed(e2);
				throw e;
			}
		}
	}

	private void appendWebRequest() {
		this.appendRequest(this.request.getMethod(), getFullUri(this.request));
	}

	private void appendWebResponse() {
		// No content type is passed, so the server row shows only the status code.
		this.appendResponse(error.getStatusCode(), null);
	}

	/**
	 * The section is skipped when there is no cause, or when the named system property is set to
	 * true, as read by Boolean.getBoolean.
	 */
	private void appendCause() {
		if (this.error.getServerDetails().getCause() == null) {
			return;
		}

		if (Boolean.getBoolean("com.dorlenex.oslc.core.model.OslcError.disableExceptions")) {
			return;
		}

		this.buffer.append("<p><span style=\"font-weight: 700;\">");

		this.buffer.append(this.messages.OslcErrors_CAUSE);
		this.buffer.append("</span></p>");

		this.buffer.append("<div style=\"padding: 2px 14px; background-color: #f7f7f9; border: 1px solid #e1e1e8; border-radius: 4px; max-height: 350px; overflow: auto;\">");
		this.buffer.append("\n<pre style=\"font-size: 13px; line-height: 1.42857143;\">");

		// The trace is written into a StringWriter and flushed so that all text reaches it, then
		// escaped as a whole before going into the pre block.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new LineFeedOnlyPrintWriter(sw);
		this.error.getServerDetails().getCause().printStackTrace(pw);
		pw.flush();
		this.buffer.append(this.escaper.apply(sw.toString()));
		this.buffer.append("</pre>\n");
		this.buffer.append("</div>");
	}

	private void appendRequest(String method, URI url) {
		this.buffer.append("<tr>");
		this.buffer.append("<td valign=\"top\">");
		this.buffer.append(this.messages.OslcErrors_REQUEST);
		this.buffer.append("</td>");
		this.buffer.append("<td><code style=\"padding: 2px 4px; font-size: 90%; color: #c7254e; background-color: #f9f2f4; border-radius: 4px;\">\n\n");

		// The method is written in bold without escaping and is omitted when empty, so the row
		// then shows only the escaped URL.
		if (Strings.nonEmpty(method)) {
			this.buffer.append("<strong>").append(method).append("</strong> ");
		}

		this.buffer.append(this.escaper.apply(url.toString()));
		this.buffer.append("\n\n</code></td>");
		this.buffer.append("</tr>");
	}

	private void appendResponse(String statusCode, String contentType) {
		this.buffer.append("<tr>");
		this.buffer.append("<td valign=\"top\">");
		this.buffer.append(this.messages.OslcErrors_RESPONSE);
		this.buffer.append("</td>");
		this.buffer.append("<td><code style=\"padding: 2px 4px; font-size: 90%; color: #c7254e; background-color: #f9f2f4; border-radius: 4px;\">");
		this.buffer.append("\n\n");

		// An empty status and the status "0" both render as an escaped <no response>; the status
		// 503, for example, renders as HTTP 503.
		if (Strings.isEmpty(statusCode) || "0".equals(statusCode)) {
			this.buffer.append("&lt;no response&gt;");
		} else {
			this.buffer.append("HTTP ").append(statusCode);
		}

		this.buffer.append("</code>");
		this.buffer.append("\n\n");

		// The content type is shown in a second code element after the localized "with" label, and
		// only when it is present.
		if (Strings.nonEmpty(contentType)) {
			this.buffer.append(' ').append(this.messages.OslcErrors_WITH).append(" <code style=\"padding: 2px 4px; font-size: 90%; color: #c7254e; background-color: #f9f2f4; border-radius: 4px;\">");
			this.buffer.append("\n\n").append(this.escaper.apply(contentType));
			this.buffer.append("\n\n</code>");
		}

		this.buffer.append("</td>");
		this.buffer.append("</tr>");
	}

}
