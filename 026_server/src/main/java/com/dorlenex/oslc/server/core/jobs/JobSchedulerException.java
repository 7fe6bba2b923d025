package com.dorlenex.oslc.server.core.jobs;

/**
 * Thrown during job schedule or unschedule operation.
 */
public class JobSchedulerException extends Exception {

    /**
     * Checked, so schedule callers must handle it; runtime failures from doSchedule and
     * doUnschedule reach callers wrapped in this type.
     */
    private static final long serialVersionUID = 527479437873524041L;

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param message  the detail message.
     */
    public JobSchedulerException(String message) {
        super(message);
    }

    /**
     * Constructs a new exception with the specified cause and a
     * detail message of <code>(cause==null ? null : cause.toString())</code> (which
     * typically contains the class and detail message of <code>cause</code>).
     *
     * @param cause    the cause
     */
    public JobSchedulerException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param message  the detail message.
     * @param cause    the cause
     */
    public JobSchedulerException(String message, Throwable cause) {
        super(message, cause);
    }

}
