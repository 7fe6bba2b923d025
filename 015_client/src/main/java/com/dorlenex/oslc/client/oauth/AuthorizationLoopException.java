/*
 * Checked exception with a fixed message stating that the remote application denied OAuth access
 * to a resource.
 */
package com.dorlenex.oslc.client.oauth;

public class AuthorizationLoopException extends Exception {
    private static final long serialVersionUID = 1L;
    public AuthorizationLoopException() {
        super("The remote application denied OAuth access to the resource");
    }
}
