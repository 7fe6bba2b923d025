/*
 * Creates OslcError objects carrying an HTTP status, an identifier and a message through a fluent
 * builder, optionally enriched with a description, a cause and a failed remote call.
 * buildDescription replaces the error's description with HTML from HtmlDescriptionProvider and
 * then logs it at a level chosen from the status code and cause. The log methods write the error
 * to the logger stored in the error's server details. The nested RemoteError reads a remote
 * ClientWebException response once, choosing sanitized HTML, wrapped plain text or a parsed remote
 * OslcError. ErrorDescriptionProvider renders the error as styled HTML, and
 * ErrorLogMessageProvider renders it as newline-separated plain text.
 */
package com.dorlenex.oslc.server;

import com.dorlenex.oslc.client.ClientRequest;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.core.util.MediaTypes;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.solstice.core.util.Escapers;
import com.dorlenex.solstice.core.util.Strings;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.function.UnaryOperator;

import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.owasp.html.PolicyFactory;
import org.owasp.html.Sanitizers;
import org.slf4j.LoggerFactory;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.internal.error.DetailedMessageProvider;
import com.dorlenex.oslc.server.internal.error.HtmlDescriptionProvider;

import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import org.slf4j.Logger;

@SuppressWarnings("deprecation")
public class OslcErrors {

    /**
     * Used by the nested RemoteError to report failures while reading or sanitizing a remote
     * entity.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(OslcErrors.class);

    /**
     * Closing tag shared by every HTML block built here.
     */
    private static final String HTML_DIV_END = "</div>";

    /**
     * An ErrorId value is the identifier stored in the OslcError and prefixed to its message.
     */
    public interface ErrorId {

        String getValue();

        /**
         * %03d pads to at least three digits: prefix "E" with id 7 gives "E007", and 1234 gives
         * "E1234" because the width is only a minimum.
         */
        default String formatValue(String prefix, int id) {
            return prefix + String.format("%03d", id);
        }

        /**
         * Meant for checking a set of identifier constants; an empty array passes and a null
         * element fails with a NullPointerException on getValue.
         */
        static void checkUniqueness(ErrorId... identifiers) {
            Set<String> uniqueIds = new HashSet<>();
            for (ErrorId error : identifiers) {
                // HashSet.add returns false for a value already seen, so the first repeated value
                // throws and the remaining ones are not checked.
                if (!uniqueIds.add(error.getValue())) {
                    throw new IllegalStateException("Duplicate error identifier: " + error.getValue());
                }
            }
        }

    }

    /**
     * Wraps a single OslcError that every setter mutates in place; build hands out that same
     * instance, so later calls on the builder still change the built error.
     */
    public static class OslcErrorBuilder {

        private final OslcError error;

        /**
         * The status is stored as its decimal string, which log parses back to pick the level.
         */
        private OslcErrorBuilder(int status, ErrorId identifier, String message) {
            Objects.requireNonNull(identifier, "Identifier must not be null");
            Objects.requireNonNull(message, "Message must not be null");

            error = new OslcError();
            error.setStatusCode(String.valueOf(status));
            error.setIdentifier(identifier.getValue());
            // A plain prefix test: identifier "X001" turns "Bad input" into "X001 Bad input", but
            // "X001 Bad input" and "X0012 other" are left unchanged.
            if (!message.startsWith(identifier.getValue())) {
                message = identifier.getValue() + " " + message;
            }
            error.setMessage(message);
        }

        /**
         * Goes into the server details, not the OslcError description field, which
         * buildDescription later overwrites with the rendered HTML.
         */
        public OslcErrorBuilder description(String description) {
            error.getServerDetails().setDescription(description);
            return this;
        }

        /**
         * The exception is stored first, because the RemoteError helper reads it back from the
         * error's server details.
         */
        public OslcErrorBuilder remoteError(ClientWebException exception) {
            error.getServerDetails().setRemoteError(exception);

            // push the Remote OslcError in cause
            com.dorlenex.oslc.server.internal.error.RemoteError remoteError = new com.dorlenex.oslc.server.internal.error.RemoteError(error);
            // Only when the helper finds the exception and parses an OslcError from the remote
            // response is that error added as a cause.
            if (remoteError.getException().isPresent()) {
                Optional<OslcError> remoteOslcError = remoteError.getOslcError();
                if (remoteOslcError.isPresent()) {
                    OslcError cause = remoteOslcError.get();
                    // The parsed cause receives the remote response status, e.g. "404", replacing
                    // any status it carried.
                    cause.setStatusCode(String.valueOf(exception.getResponse().getStatusCode()));
                    error.addCause(cause);
                }
            }
            return this;
        }

        /**
         * A cause also changes logging: below 500 it raises the level from debug to warn.
         */
        public OslcErrorBuilder cause(Throwable cause) {
            error.getServerDetails().setCause(cause);
            return this;
        }

        /**
         * No copy is made; the returned error is the builder's own instance.
         */
        public OslcError build() {
            return this.error;
        }
    }

    /**
     * Only the status is checked here; the constructor checks the identifier and the message.
     */
    public static OslcErrorBuilder status(Response.Status status, ErrorId identifier, String message) {
        Objects.requireNonNull(status, "Status must not be null");
        return new OslcErrorBuilder(status.getStatusCode(), identifier, message);
    }

    /**
     * Takes the code as given, with no range check, so non-standard codes pass through unchanged.
     */
    public static OslcErrorBuilder status(int status, ErrorId identifier, String message) {
        return new OslcErrorBuilder(status, identifier, message);
    }

    /**
     * Each shortcut below fixes the status and delegates to status(Response.Status, ...).
     */
    public static OslcErrorBuilder badRequest(ErrorId identifier, String message) {
        return status(Response.Status.BAD_REQUEST, identifier, message);
    }

    public static OslcErrorBuilder forbidden(ErrorId identifier, String message) {
        return status(Response.Status.FORBIDDEN, identifier, message);
    }

    public static OslcErrorBuilder notFound(ErrorId identifier, String message) {
        return status(Response.Status.NOT_FOUND, identifier, message);
    }

    public static OslcErrorBuilder preconditionFailed(ErrorId identifier, String message) {
        return status(Response.Status.PRECONDITION_FAILED, identifier, message);
    }

    public static OslcErrorBuilder serviceUnavailable(ErrorId identifier, String message) {
        return status(Response.Status.SERVICE_UNAVAILABLE, identifier, message);
    }

    public static OslcErrorBuilder serverError(OslcErrors.ErrorId identifier, String message) {
        return status(Response.Status.INTERNAL_SERVER_ERROR, identifier, message);
    }

    public static OslcErrorBuilder unauthorized(ErrorId identifier, String message) {
        return status(Response.Status.UNAUTHORIZED, identifier, message);
    }

    /**
     * The description must be set before logging so that the detailed log message sees the final
     * error.
     */
    public static void buildDescription(OslcError error, HttpServletRequest request) {
        Objects.requireNonNull(request, "Request must not be null");

        // One RemoteError wrapper is passed to both the HTML provider and the logger.
        com.dorlenex.oslc.server.internal.error.RemoteError remoteError = new com.dorlenex.oslc.server.internal.error.RemoteError(error);
        error.setDescription(new HtmlDescriptionProvider(error, remoteError, request).build());

        // Logs only if a logger was placed in the error's server details.
        log(error, remoteError, request);
    }

    /**
     * Logs the error like {@link #buildDescription(OslcError, HttpServletRequest)} does, with the
     * request of the current thread, if any.
     */
    public static void log(OslcError error) {
        // With no request bound to the current thread, the detailed message is built with a null
        // request.
        log(error, new com.dorlenex.oslc.server.internal.error.RemoteError(error), RequestContextProvider.getThreadRequest().orElse(null));
    }

    /**
     * Without a logger in the server details nothing is logged. A status of 500 or more logs at
     * error level. Below 500 it logs at warn when there is a cause, otherwise at debug. The message
     * is built only if that level is enabled; it holds the remote HTML only at trace level.
     */
    private static void log(OslcError error, com.dorlenex.oslc.server.internal.error.RemoteError remoteError, HttpServletRequest request) {
        Logger logger = error.getServerDetails().getLogger();
        if (logger == null) {
            return;
        }

        Throwable errorCause = error.getServerDetails().getCause();
        boolean isError;
        boolean isWarning;
        try {
            // The status is stored as a string: "503" logs at error, "404" with a cause at warn,
            // and "404" without one at debug.
            int statusCode = Integer.parseInt(error.getStatusCode());
            isError = statusCode >= 500;
            isWarning = (statusCode < 500) && (errorCause != null);
        } catch (NumberFormatException e) {
            // A status that is not a number, e.g. "abc", is treated as an error so it is not
            // hidden at debug level.
            isError = true;
            isWarning = false;
        }
        if (isError) {
            if (logger.isErrorEnabled()) {
                // The message is built only after the level check, so disabled levels skip the
                // cost of rendering it.
                String logMessage = new DetailedMessageProvider(error, remoteError, request).build();
                if (errorCause == null) {
                    logger.error(logMessage);
                } else {
                    logger.error(logMessage, errorCause);
                }
            }
        } else if (isWarning) {
            if (logger.isWarnEnabled()) {
                String logMessage = new DetailedMessageProvider(error, remoteError, request).build();
                // The warn branch is reached only when a cause exists, so it is always passed
                // along.
                logger.warn(logMessage, errorCause);
            }
        } else {
            if (logger.isDebugEnabled()) {
                String logMessage = new DetailedMessageProvider(error, remoteError, request).build();
                if (errorCause == null) {
                    logger.debug(logMessage);
                } else {
                    logger.debug(logMessage, errorCause);
                }
            }
        }
    }


    /**
     * Lazily inspects the remote ClientWebException held in an error's server details; the content
     * is computed on the first accessor call and reused afterwards.
     */
    private static class RemoteError {

        /**
         * Sanitizer policy allowing blocks, formatting, styles and tables.
         */
        private static final PolicyFactory HTML_SANITIZE_POLICY = createHtmlSanitizePolicy();

        /**
         * Folds the factories with and(), so the policy allows the union of block, formatting,
         * style and table elements.
         */
        private static PolicyFactory createHtmlSanitizePolicy() {
            PolicyFactory[] factories = {
                    Sanitizers.BLOCKS,
                    Sanitizers.FORMATTING,
                    Sanitizers.STYLES,
                    Sanitizers.TABLES
            };
            PolicyFactory factory = factories[0];
            for (int i = 1; i < factories.length; i++) {
                factory = factory.and(factories[i]);
            }
            return factory;
        }

        private final OslcError error;

        /**
         * Also serves as the "already computed" flag: it is null only before computeContent first
         * runs.
         */
        private MediaType contentType;
        private Optional<String> content;
        private Optional<OslcError> remoteOslcError;

        private RemoteError(OslcError error) {
            this.error = error;
        }

        /**
         * Returns null when the stored remote error is absent or is not a ClientWebException.
         */
        private ClientWebException getException() {
            Object e = error.getServerDetails().getRemoteError();
            return (e instanceof ClientWebException ? ((ClientWebException) e) : null);
        }

        /**
         * Same test as getException() != null, without the cast.
         */
        private boolean isPresent() {
            return error.getServerDetails().getRemoteError() instanceof ClientWebException;
        }

        /**
         * Dispatches on the remote Content-Type header: text/html becomes sanitized HTML,
         * text/plain becomes sanitized HTML in a pre-wrap div, and anything else, including no
         * header, is parsed as an OslcError.
         */
        private void computeContent() {
            if (this.contentType != null) {
                // already built
                return;
            }

            // Defaults are set before any reading, so a failure below leaves empty content and a
            // non-null contentType, which stops later calls from retrying.
            content = Optional.empty();
            contentType = MediaType.TEXT_PLAIN_TYPE;
            remoteOslcError = Optional.empty();

            ClientWebException remoteError = getException();
            if (remoteError == null) {
                return;
            }

            try {
                String header = remoteError.getResponse().getHeaders().getFirst(HttpHeaders.CONTENT_TYPE);
                // Parameters are ignored, so "text/html; charset=UTF-8" still selects the HTML
                // branch.
                if ((header != null) && MediaTypes.equalsIgnoreParameters(MediaType.TEXT_HTML_TYPE, MediaType.valueOf(header))) {
                    computeHtmlContent(remoteError);
                } else if ((header != null) && MediaTypes.equalsIgnoreParameters(MediaType.TEXT_PLAIN_TYPE, MediaType.valueOf(header))) {
                    computePlainTextContent(remoteError);
                } else {
                    computeOslcErrorContent(remoteError);
                }
            } catch (ClassCastException exception) {
                // Content-Type header is not a String
                // nothing to do: no content
            } catch (Exception exception) {
                // Any other failure, such as an unreadable entity or a malformed header, leaves
                // the empty defaults in place.
                LOGGER.debug("Failed to read the entity of the Remote OSLC Application", exception);
            }
        }

        /**
         * An empty or null body leaves content empty and the type as plain text.
         */
        private void computeHtmlContent(ClientWebException remoteError) {
            String entity = remoteError.getResponse().getEntity(String.class);
            if (Strings.isEmpty(entity)) {
                return;
            }
            // Ok, it seems to be HTML, but, anyway, sanitize before to display
            content = sanitizeHtml(entity);
            // If sanitizing failed, content is empty and the type stays plain text, so isHtml
            // reports false.
            if (content.isPresent()) {
                contentType = MediaType.TEXT_HTML_TYPE;
            }
        }

        /**
         * The wrapping div is sanitized together with the text, so the result passes through the
         * same policy as remote HTML.
         */
        private void computePlainTextContent(ClientWebException remoteError) {
            String entity = remoteError.getResponse().getEntity(String.class);
            if (Strings.isEmpty(entity)) {
                return;
            }
            // transform plain text to HTML for a better display, preserving CR/LF
            String entityAsHtml = "<div style=\"white-space: pre-wrap\">" + entity + HTML_DIV_END;
            // sanitize before to display
            content = sanitizeHtml(entityAsHtml);
            if (content.isPresent()) {
                contentType = MediaType.TEXT_HTML_TYPE;
            }
        }

        /**
         * Only a non-empty message from the parsed error is kept; it is shown as plain text, and
         * the whole error is kept for getOslcError.
         */
        private void computeOslcErrorContent(ClientWebException remoteError) {
            // OSLC response without a Content-Type header: assume RDF/XML so that the entity can be read
            if (remoteError.getResponse().getHeaders().containsKey("OSLC-Core-Version") && !remoteError.getResponse().getHeaders().containsKey(HttpHeaders.CONTENT_TYPE)) {
                // Mutates the remote response headers in place, so later readers of this response
                // also see the added Content-Type.
                remoteError.getResponse().getHeaders().add(HttpHeaders.CONTENT_TYPE, OslcMediaType.APPLICATION_RDF_XML_TYPE.toString());
            }
            // May throw if the body cannot be read as an OslcError; computeContent catches and
            // logs that.
            OslcError oslcError = remoteError.getResponse().getEntity(OslcError.class);
            if ((oslcError != null) && Strings.nonEmpty(oslcError.getMessage())) {
                content = Optional.of(oslcError.getMessage());
                contentType = MediaType.TEXT_PLAIN_TYPE;
                remoteOslcError = Optional.of(oslcError);
            }
        }

        /**
         * Returns empty instead of throwing, so a sanitizer failure never blocks error reporting.
         */
        private Optional<String> sanitizeHtml(String html) {
            try {
                return Optional.of(HTML_SANITIZE_POLICY.sanitize(html));
            } catch (RuntimeException exception) { // ensure to not fail on weird input
                LOGGER.warn("Failed to sanitize the HTML entity of the Remote OSLC Application", exception);
                // The raw HTML goes only to trace level, separate from the warn message.
                LOGGER.trace(html);
                return Optional.empty();
            }
        }

        /**
         * True only when the remote body was sanitized HTML; the OSLC error message is plain text.
         */
        private boolean isHtml() {
            computeContent();
            return MediaTypes.equalsIgnoreParameters(MediaType.TEXT_HTML_TYPE, contentType);
        }

        /**
         * Present only when the remote body was parsed as an OslcError with a non-empty message.
         */
        private Optional<OslcError> getOslcError() {
            computeContent();
            return remoteOslcError;
        }

        private Optional<String> getContent() {
            computeContent();
            return content;
        }
    }

    /**
     * Renders the error as one HTML fragment: message, server-side description, remote response
     * and communication, the server's own request and response, then the stack trace of the cause.
     * build appends to one buffer, so calling it twice repeats the output.
     */
    private static class ErrorDescriptionProvider {

        private final OslcError error;
        private final RemoteError remoteError;
        private final HttpServletRequest request;
        private final Messages messages;
        private final StringBuilder buffer;
        /**
         * Every text taken from the error or the requests is XML-escaped; only remote HTML that
         * has already been sanitized is inserted as is.
         */
        private final UnaryOperator<String> escaper;

        private ErrorDescriptionProvider(OslcError error, RemoteError remoteError, HttpServletRequest request) {
            this.error = error;
            this.remoteError = remoteError;
            this.request = request;
            this.messages = Messages.getInstance();
            this.buffer = new StringBuilder();
            this.escaper = Escapers.XML_CONTENT;
        }

        private String build() {
            // Outer wrapper that gives all sections a common font and colour.
            buffer.append("<div style=\"font-family: &quot;Helvetica Neue&quot;,Helvetica,Arial,sans-serif; font-size: 14px;color: #333;\">");
            appendMessage();
            appendInitialDescription();
            appendRemoteError();
            appendConnectorCommunication();
            appendCause();
            buffer.append(HTML_DIV_END);
            return buffer.toString();
        }

        /**
         * A null message becomes the escaped placeholder "<no message>"; an empty identifier means
         * no highlighted span.
         */
        private void appendMessage() {
            buffer.append("<p>");
            String identifier = error.getIdentifier();
            String message = error.getMessage();
            if (message == null) {
                message = "<no message>";
            }
            // The identifier is stripped because it is shown in its own span: "X001 Bad input"
            // with identifier "X001" leaves " Bad input", keeping the leading space.
            if (Strings.nonEmpty(error.getIdentifier()) && message.startsWith(identifier)) {
                // strip message prefix
                message = message.substring(identifier.length());
            }
            if (Strings.nonEmpty(identifier)) {
                buffer.append(
                        "<span style=\"color: #ac6500; font-weight: 700;\">\n\n"
                );
                buffer.append(escaper.apply(identifier));
                buffer.append("</span> ");
            }
            buffer.append(escaper.apply(message));
            buffer.append("\n\n</p>");
        }

        /**
         * Uses the description given to the builder, not the OslcError description field that
         * buildDescription overwrites.
         */
        private void appendInitialDescription() {
            if (Strings.isEmpty(error.getServerDetails().getDescription())) {
                return;
            }
            buffer.append("<p><span style=\"font-weight: 700;\">");
            buffer.append(messages.OslcErrors_DESCRIPTION);
            buffer.append("</span> \n\n");

            buffer.append(escaper.apply(error.getServerDetails().getDescription()));
            buffer.append("\n\n</p>");
        }

        /**
         * Both checks require the stored remote error to be a ClientWebException; without one the
         * remote sections are omitted entirely.
         */
        private void appendRemoteError() {
            if (!remoteError.isPresent()) {
                return;
            }
            ClientWebException exception = remoteError.getException();
            if (exception == null) {
                return;
            }
            appendRemoteMessage();
            appendRemoteCommunication(exception);
        }

        /**
         * The heading is written only when remote content exists; a failed or empty read shows no
         * remote message.
         */
        private void appendRemoteMessage() {
            if (!remoteError.isPresent()) {
                return;
            }
            Optional<String> remoteErrorContent = remoteError.getContent();
            if (!remoteErrorContent.isPresent()) {
                return;
            }

            buffer.append("<p>");
            buffer.append(messages.OslcErrors_REMOTE_RESPONSE);
            buffer.append("</p>");

            // Sanitized HTML is placed in a bordered div unescaped, while a plain-text OSLC
            // message is escaped inside a paragraph.
            if (remoteError.isHtml()) {
                buffer.append("<div style=\"margin-left: 20px; padding: 8px; border: 1px solid lightgray;\">\n\n");
                buffer.append(remoteErrorContent.get());
                buffer.append("\n\n").append(HTML_DIV_END);
            } else {
                buffer.append("<p style=\"margin-left: 20px; padding: 8px; border-left: 3px solid lightgray; color: #6c757d;\">\n\n");
                buffer.append(escaper.apply(remoteErrorContent.get()));
                buffer.append("\n\n</p>");
            }
        }

        /**
         * A two-row table: the remote request method and URI, then the remote status and
         * Content-Type.
         */
        private void appendRemoteCommunication(ClientWebException exception) {
            buffer.append("<p><span style=\"font-weight: 700;\">");
            buffer.append(messages.OslcErrors_REMOTE_COMMUNICATION);
            buffer.append("</span></p>");
            buffer.append("<table style=\"margin-left: 20px; font-size: 14px;\">");

            appendRemoteRequest(exception);
            appendRemoteResponse(exception);

            buffer.append("</table>");
        }

        private void appendRemoteRequest(ClientWebException exception) {
            ClientRequest clientRequest = exception.getRequest();
            appendRequest(clientRequest.getMethod(), clientRequest.getURI().toString());
        }

        /**
         * The raw Content-Type header is shown, including any parameters such as a charset.
         */
        private void appendRemoteResponse(ClientWebException exception) {
            ClientResponse response = exception.getResponse();
            String contentType = response.getHeaders().getFirst(HttpHeaders.CONTENT_TYPE);
            appendResponse(String.valueOf(response.getStatusCode()), contentType);
        }

        /**
         * Always written, unlike the remote section; it shows the incoming request and the status
         * this server returns.
         */
        private void appendConnectorCommunication() {
            buffer.append("<p><span style=\"font-weight: 700;\">");
            buffer.append(messages.OslcErrors_SERVER_COMMUNICATION);
            buffer.append("</span></p>");
            buffer.append("<table style=\"margin-left: 20px; font-size: 14px;\">");

            appendWebRequest();
            appendWebResponse();

            buffer.append("</table>");
        }

        private void appendWebRequest() {
            appendRequest(request.getMethod(), getFullRequestURL(request));
        }

        private void appendWebResponse() {
            // No content type is shown for the server's own response.
            appendResponse(error.getStatusCode(), null);
        }

        /**
         * Boolean.getBoolean reads a JVM system property, so starting with that property set to
         * true hides stack traces from the HTML.
         */
        private void appendCause() {
            if (error.getServerDetails().getCause() == null || Boolean.getBoolean("com.dorlenex.oslc.core.model.OslcError.disableExceptions")) {
                return;
            }
            buffer.append("<p><span style=\"font-weight: 700;\">");
            buffer.append(messages.OslcErrors_CAUSE);
            buffer.append("</span></p>");

            buffer.append("<div style=\"padding: 2px 14px; background-color: #f7f7f9; border: 1px solid #e1e1e8; border-radius: 4px; max-height: 350px; overflow: auto;\">");
            buffer.append("\n<pre style=\"font-size: 13px; line-height: 1.42857143;\">");

            StringWriter sw = new StringWriter();
            // Stack trace lines end with '\n' whatever the platform line separator is.
            PrintWriter pw = new OslcErrors.LineFeedOnlyPrintWriter(sw);
            error.getServerDetails().getCause().printStackTrace(pw);
            pw.flush();
            // The stack trace is escaped, since exception messages may contain markup characters.
            buffer.append(escaper.apply(sw.toString()));

            buffer.append("</pre>\n");
            buffer.append(HTML_DIV_END);
        }

        /**
         * The method is bold only when non-empty; an empty method leaves just the escaped URL.
         */
        private void appendRequest(String method, String url) {
            buffer.append("<tr>");
            buffer.append("<td valign=\"top\">");
            buffer.append(messages.OslcErrors_REQUEST);
            buffer.append("</td>");
            buffer.append("<td><code style=\"padding: 2px 4px; font-size: 90%; color: #c7254e; background-color: #f9f2f4; border-radius: 4px;\">\n\n");
            // Strings.nonEmpty guards against both a null and an empty method.
            if (Strings.nonEmpty(method)) {
                buffer.append("<strong>").append(escaper.apply(method)).append("</strong> ");
            }
            buffer.append(escaper.apply(url));
            buffer.append("\n\n</code></td>");
            buffer.append("</tr>");
        }

        /**
         * The content-type part is omitted when the header is null or empty, e.g. "HTTP 500" for
         * the server's own response.
         */
        private void appendResponse(String statusCode, String contentType) {
            buffer.append("<tr>");
            buffer.append("<td valign=\"top\">");
            buffer.append(messages.OslcErrors_RESPONSE);
            buffer.append("</td>");
            buffer.append("<td><code style=\"padding: 2px 4px; font-size: 90%; color: #c7254e; background-color: #f9f2f4; border-radius: 4px;\">\n\n");
            buffer.append("HTTP ").append(statusCode);
            buffer.append("</code>\n\n");
            if (Strings.nonEmpty(contentType)) {
                buffer.append(' ');
                buffer.append(messages.OslcErrors_WITH);
                buffer.append(" <code style=\"padding: 2px 4px; font-size: 90%; color: #c7254e; background-color: #f9f2f4; border-radius: 4px;\">\n\n");
                buffer.append(escaper.apply(contentType));
                buffer.append("\n\n</code>");
            }
            buffer.append("</td>");
            buffer.append("</tr>");
        }
    }

    /**
     * PrintWriter routes its println overloads through println(), so overriding it makes
     * printStackTrace end every line with '\n'.
     */
    private static class LineFeedOnlyPrintWriter extends PrintWriter {

        private LineFeedOnlyPrintWriter(Writer out) {
            super(out);
        }

        /**
         * Writes a bare '\n' instead of the system line separator.
         */
        @Override
        public void println() {
            print('\n');
        }

    }

    /**
     * Builds the plain-text log message: the message, then one "\n"-prefixed line per detail;
     * nothing is escaped and no stack trace is included.
     */
    private static class ErrorLogMessageProvider {

        private final OslcError error;
        private final RemoteError remoteError;
        private final HttpServletRequest request;
        private final StringBuilder buffer;

        private ErrorLogMessageProvider(OslcError error, RemoteError remoteError, HttpServletRequest request) {
            this.error = error;
            this.remoteError = remoteError;
            this.request = request;
            this.buffer = new StringBuilder();
        }

        /**
         * The same order of sections as the HTML version, without the cause section.
         */
        private String build() {
            appendMessage();
            appendInitialDescription();
            appendRemoteError();
            appendConnectorCommunication();
            return buffer.toString();
        }

        /**
         * Both null and empty messages become "<no message>".
         */
        private void appendMessage() {
            if (Strings.isEmpty(error.getMessage())) {
                buffer.append("<no message>");
            } else {
                buffer.append(error.getMessage());
            }
        }

        /**
         * Shown only when the builder received a non-empty description.
         */
        private void appendInitialDescription() {
            if (Strings.isEmpty(error.getServerDetails().getDescription())) {
                return;
            }
            buffer.append("\nDescription: ");
            buffer.append(error.getServerDetails().getDescription());
        }

        /**
         * Requires a ClientWebException; otherwise no remote lines are written.
         */
        private void appendRemoteError() {
            if (!remoteError.isPresent()) {
                return;
            }
            appendRemoteMessage();
            appendRemoteCommunication();
        }

        private void appendRemoteMessage() {
            if (!remoteError.isPresent()) {
                return;
            }
            Optional<String> remoteErrorContent = remoteError.getContent();
            if (!remoteErrorContent.isPresent()) {
                return;
            }

            // Remote HTML is left out of the log text; only a plain-text remote OSLC message is
            // included.
            if (!remoteError.isHtml()) {
                buffer.append("\nRemote Response Message: ");
                buffer.append(remoteErrorContent.get());
            }
        }

        /**
         * Adds the remote request and response lines, e.g. "Remote Response: HTTP 404 with
         * text/html content".
         */
        private void appendRemoteCommunication() {
            ClientWebException exception = remoteError.getException();
            if (exception == null) {
                return;
            }
            appendRemoteRequest(exception);
            appendRemoteResponse(exception);
        }

        private void appendRemoteRequest(ClientWebException exception) {
            ClientRequest clientRequest = exception.getRequest();
            buffer.append("\nRemote Request: ");
            if (Strings.nonEmpty(clientRequest.getMethod())) {
                buffer.append(clientRequest.getMethod()).append(' ');
            }
            buffer.append(clientRequest.getURI().toString());
        }

        /**
         * The " with ... content" suffix appears only when the remote response carries a non-empty
         * Content-Type header.
         */
        private void appendRemoteResponse(ClientWebException exception) {
            ClientResponse response = exception.getResponse();
            buffer.append("\nRemote Response: HTTP ").append(response.getStatusCode());
            String contentType = response.getHeaders().getFirst(HttpHeaders.CONTENT_TYPE);
            if (Strings.nonEmpty(contentType)) {
                buffer.append(" with ");
                buffer.append(contentType);
                buffer.append(" content");
            }
        }

        private void appendConnectorCommunication() {
            appendWebRequest();
            appendWebResponse();
        }

        /**
         * The method is followed by a space and the full URL, including any query string.
         */
        private void appendWebRequest() {
            buffer.append("\nServer Request: ");
            buffer.append(request.getMethod()).append(' ').append(getFullRequestURL(request));
        }

        /**
         * Uses the status code string stored in the error, which may be non-numeric.
         */
        private void appendWebResponse() {
            buffer.append("\nServer Response: HTTP ").append(error.getStatusCode());
        }

    }

    /**
     * Appends "?query" to the request URL when a query string exists; URI.create throws
     * IllegalArgumentException if the result is not a valid URI.
     */
    private static String getFullRequestURL(HttpServletRequest request) {
        return OslcRequests.of(request).getFullUri().toString();
    }

    /**
     * Only static members are used, so no instances are needed.
     */
    private OslcErrors() {
        // protect instantiation
    }
}
