/*
 * Builds a plain-text, multi-line summary of an OSLC error. build appends sections to one buffer
 * in a fixed order: the error message, the server-side description, details of a failed call to a
 * remote service, and the method, URI and status of the incoming request. Each section after the
 * message is skipped when its data is missing, so the output always contains at least the message
 * line. The buffer is a field that is never reset, so a second build call on the same instance
 * appends the whole text again.
 */
package com.dorlenex.oslc.server.internal.error;

import com.dorlenex.oslc.client.ClientRequest;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import org.slf4j.LoggerFactory;

/**
 * Generates a detailed plain-text message for an OSLC error.
 */
public class DetailedMessageProvider {

    private final OslcError error;
    private final RemoteError remoteError;
    private final HttpServletRequest request;
    /**
     * Accumulates text across the append methods; every later section starts with a newline, so
     * the message stays on the first line.
     */
    private final StringBuilder buffer;

    public DetailedMessageProvider(OslcError error, RemoteError remoteError, HttpServletRequest request) {
        this.error = error;
        this.remoteError = remoteError;
        this.request = request;

        this.buffer = new StringBuilder();
    }

    public String build() {
        this.appendMessage();
        this.appendInitialDescription();
        this.appendRemoteError();
        this.appendConnectorCommunication();

        return this.buffer.toString();
    }

    /**
     * Writes the literal <no message> when Strings.isEmpty reports the message as empty.
     */
    private void appendMessage() {
        if (Strings.isEmpty(this.error.getMessage())) {
        	this.buffer.append("<no message>");
        } else {
        	this.buffer.append(this.error.getMessage());
        }
    }

    private void appendInitialDescription() {
        if (Strings.isEmpty(this.error.getServerDetails().getDescription())) {
            return;
        }

        this.buffer.append("\nDescription: ");
        this.buffer.append(this.error.getServerDetails().getDescription());
    }

    /**
     * Both remote sections require a remote exception. The remote response body can still appear
     * when the remote request has no URI, because only appendRemoteCommunication checks the URI.
     */
    private void appendRemoteError() {
        if (this.remoteError.getException().isEmpty()) {
            return;
        }

        this.appendRemoteMessage();
        this.appendRemoteCommunication();
    }

    private void appendRemoteMessage() {
    	if (this.remoteError.getException().isEmpty()) {
    		return;
    	}

    	Optional<String> remoteErrorContent = this.remoteError.getContent();
        if (!remoteErrorContent.isPresent()) {
            return;
        }

        // An HTML remote body is added only when trace logging is enabled for this class; a
        // non-HTML body is always added.
        if (this.remoteError.isHtml()) {
            // do not include unreadable HTML detail in info, add it only if trace is enabled
            if (LoggerFactory.getLogger(DetailedMessageProvider.class).isTraceEnabled()) {
                this.buffer.append("\nRemote HTML Response: ");
                this.buffer.append(remoteErrorContent.get());
            }

        } else {
            this.buffer.append("\nRemote Response Message: ");
            this.buffer.append(remoteErrorContent.get());
        }
    }

    private void appendRemoteCommunication() {
        Optional<ClientWebException> exception = this.remoteError.getException();
        if (exception.isEmpty()) {
            return;
        }
        
        // Without a URI, both the request line and the response line are skipped, since
        // appendRemoteRequest calls toString on the URI.
        if (exception.get().getRequest().getURI() == null) {
            return;
        }

        this.appendRemoteRequest(exception.get());
        this.appendRemoteResponse(exception.get());
    }

    private void appendRemoteRequest(ClientWebException exception) {
        ClientRequest clientRequest = exception.getRequest();

        buffer.append("\nRemote Request: ");
        if (Strings.nonEmpty(clientRequest.getMethod())) {
            buffer.append(clientRequest.getMethod()).append(' ');
        }
        buffer.append(clientRequest.getURI().toString());
    }

    private void appendRemoteResponse(ClientWebException exception) {
        ClientResponse response = exception.getResponse();

        buffer.append("\nRemote Response: ");
        // A status code of 0 prints <no response>; otherwise the line reads, for example, HTTP 502
        // with text/html content when a Content-Type header is present.
        if (response.getStatusCode() == 0) {
            buffer.append("<no response>");
        } else {
            buffer.append("HTTP ").append(response.getStatusCode());
        }
        String contentType = response.getHeaders().getFirst("Content-Type");
        if (Strings.nonEmpty(contentType)) {
            buffer.append(" with ");
            buffer.append(contentType);
            buffer.append(" content");
        }
    }

    /**
     * When the request is null, both server lines are left out.
     */
    private void appendConnectorCommunication() {
        if (this.request == null) {
            return;
        }

        this.appendWebRequest();
        this.appendWebResponse();
    }

    private void appendWebRequest() {
        buffer.append("\nServer Request: ");
        // Reuses the HTML provider's URI helper. An unparsable URL therefore prints in quoted
        // form, and if quoting also fails, the IllegalArgumentException propagates out of build.
        buffer.append(this.request.getMethod()).append(' ').append(HtmlDescriptionProvider.getFullUri(this.request));
    }

    private void appendWebResponse() {
        // Prints the error's own status code, for example Server Response: HTTP 404.
        buffer.append("\nServer Response: HTTP ").append(this.error.getStatusCode());
    }

}
