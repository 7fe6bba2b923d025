// Stand-in for the Windchill host class wt.change2.IssuePriority.
package wt.change2;

import java.util.List;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/** Priority of a problem report. */
public class IssuePriority extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    /**
     * Values and display text are fixed here; Windchill reads them from a localized resource
     * bundle.
     */
    public static final IssuePriority LOW = new IssuePriority("LOW", "Low");
    public static final IssuePriority MEDIUM = new IssuePriority("MEDIUM", "Medium");
    public static final IssuePriority HIGH = new IssuePriority("HIGH", "High");
    public static final IssuePriority EMERGENCY = new IssuePriority("EMERGENCY", "Emergency");

    private IssuePriority(String value, String display) {
        super(value, display);
    }

    public static IssuePriority toIssuePriority(String value) throws WTInvalidParameterException {
        return toEnumeratedType(IssuePriority.class, value);
    }

    public static List<IssuePriority> getIssuePrioritySet() {
        return valueSet(IssuePriority.class);
    }
}
