/*
 * Checked exception signalling an invalid process scheme policy, carrying a message and,
 * optionally, the underlying cause.
 */
package com.dorlenex.oslc.server.process.scheme;

public class InvalidProcessSchemePolicyException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidProcessSchemePolicyException(String message) {
        super(message);
    }

    public InvalidProcessSchemePolicyException(String message, Throwable cause) {
        super(message, cause);
    }
}
