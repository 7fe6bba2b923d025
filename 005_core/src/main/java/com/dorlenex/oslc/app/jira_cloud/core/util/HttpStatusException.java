package com.dorlenex.oslc.app.jira_cloud.core.util;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * Exception representing a failed HTTP response.
 * <p>
 * The not-successful status code is available with {@link #status()} and the response body is part of
 * {@link #getMessage()}.
 * <p>
 * Can be thrown by an {@link HttpResponses.HttpErrorHandler}.
 *
 * @see #status()
 */
public class HttpStatusException extends IOException {

    private static final long serialVersionUID = 1L;

    private final int status;

    /**
     * Creates a new instance.
     * <p>
     * The provided {@code body} is part of {@link #getMessage()}.
     *
     * @param status The not-successful HTTP response status.
     * @param body   The HTTP response body.
     * @see HttpResponses#fullBody(String)
     */
    public HttpStatusException(int status, String body) {
        super(MessageFormat.format("{0}: {1}", status, HttpResponses.fullBody(body)));
        this.status = status;
    }

    /**
     * @return The not-successful HTTP response status code.
     */
    public int status() {
        return status;
    }

    /**
     * @return Whether the request was rejected on permission grounds (HTTP {@code 401} or {@code 403}).
     */
    public boolean isAccessDenied() {
        if (status == 401 || status == 403) {
            return true;
        }
        return false;
    }

}
