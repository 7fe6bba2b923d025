// Stand-in for the Windchill host class wt.util.WTException.
package wt.util;

import java.util.Locale;

/** Checked exception of the host services; the message may come from a resource key and arguments. */
public class WTException extends Exception {

    private static final long serialVersionUID = 1L;

    private final transient LocalizableMessage localizable;

    public WTException() {
        this((Throwable) null, (String) null);
    }

    public WTException(String message) {
        this((Throwable) null, message);
    }

    public WTException(Throwable cause) {
        this(cause, cause == null ? null : cause.getMessage());
    }

    public WTException(Throwable cause, String message) {
        super(message, cause);
        this.localizable = null;
    }

    public WTException(String resource, String key, Object[] params) {
        this(null, resource, key, params);
    }

    public WTException(Throwable cause, String resource, String key, Object[] params) {
        super(new WTMessage(resource, key, params).getLocalizedMessage(Locale.getDefault()), cause);
        this.localizable = new WTMessage(resource, key, params);
    }

    public WTException(LocalizableMessage message) {
        super(message == null ? null : message.getLocalizedMessage(Locale.getDefault()));
        this.localizable = message;
    }

    public String getLocalizedMessage(Locale locale) {
        return localizable == null ? getMessage() : localizable.getLocalizedMessage(locale);
    }

    public Throwable getNestedThrowable() {
        return getCause();
    }
}
