package com.dorlenex.oslc.server;

/**
 * Thrown when the {@link SettingStore} cannot be read or written.
 */
public class SettingStoreException extends Exception {

    /**
     * The fixed serial version keeps serialized instances readable across recompilation while the
     * class shape stays compatible.
     */
    private static final long serialVersionUID = -1251273477306626152L;

    /**
     * Creates a new {@code SettingStoreException} with a message.
     *
     * @param message Detailed message explaining the issue.
     */
    public SettingStoreException(String message) {
        super(message);
    }

    /**
     * Creates a new {@code SettingStoreException} with a message and linked to a cause.
     *
     * @param message Detailed message explaining the issue.
     * @param cause The cause of the error
     */
    public SettingStoreException(String message, Throwable cause) {
        super(message, cause);
    }

}
