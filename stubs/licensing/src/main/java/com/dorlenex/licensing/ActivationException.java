/*
 * Stand-in for the maker's licensing library (not served by any registry): a refused licence or activation.
 */
package com.dorlenex.licensing;

/**
 * Thrown when a licence text is refused or a feature is not activated. Unchecked: {@link License#read} throws it to
 * callers that declare no licensing exception.
 */
public class ActivationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ActivationException(String message) {
        super(message);
    }
}
