// Stand-in for the Windchill host class wt.change2.RequestPriority.
package wt.change2;

import java.util.List;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/** Priority of a change request. */
public class RequestPriority extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    /**
     * Values and display text are fixed here; Windchill reads them from a localized resource
     * bundle.
     */
    public static final RequestPriority LOW = new RequestPriority("LOW", "Low");
    public static final RequestPriority MEDIUM = new RequestPriority("MEDIUM", "Medium");
    public static final RequestPriority HIGH = new RequestPriority("HIGH", "High");
    public static final RequestPriority EMERGENCY = new RequestPriority("EMERGENCY", "Emergency");

    private RequestPriority(String value, String display) {
        super(value, display);
    }

    public static RequestPriority toRequestPriority(String value) throws WTInvalidParameterException {
        return toEnumeratedType(RequestPriority.class, value);
    }

    public static List<RequestPriority> getRequestPrioritySet() {
        return valueSet(RequestPriority.class);
    }
}
