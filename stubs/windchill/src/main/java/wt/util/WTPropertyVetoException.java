// Stand-in for the Windchill host class wt.util.WTPropertyVetoException.
package wt.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.Locale;

/** Raised by the setters of persistable classes when a value is refused (required, too long, wrong type). */
public class WTPropertyVetoException extends PropertyVetoException {

    private static final long serialVersionUID = 1L;

    private final transient WTMessage localizable;

    public WTPropertyVetoException(String resource, String key, Object[] params, PropertyChangeEvent event) {
        super(new WTMessage(resource, key, params).getLocalizedMessage(Locale.getDefault()), event);
        this.localizable = new WTMessage(resource, key, params);
    }

    public WTPropertyVetoException(String message, PropertyChangeEvent event) {
        super(message, event);
        this.localizable = null;
    }

    public String getLocalizedMessage(Locale locale) {
        return localizable == null ? getMessage() : localizable.getLocalizedMessage(locale);
    }
}
