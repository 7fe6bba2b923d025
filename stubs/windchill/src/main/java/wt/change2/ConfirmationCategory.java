// Stand-in for the Windchill host class wt.change2.ConfirmationCategory.
package wt.change2;

import java.util.List;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/** Confirmation of a problem report. */
public class ConfirmationCategory extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    /**
     * Values and display text are fixed here; Windchill reads them from a localized resource
     * bundle.
     */
    public static final ConfirmationCategory CONFIRMED = new ConfirmationCategory("CONFIRMED", "Confirmed");
    public static final ConfirmationCategory NOT_CONFIRMED = new ConfirmationCategory("NOT_CONFIRMED", "Not Confirmed");
    public static final ConfirmationCategory DUPLICATE = new ConfirmationCategory("DUPLICATE", "Duplicate");

    private ConfirmationCategory(String value, String display) {
        super(value, display);
    }

    public static ConfirmationCategory toConfirmationCategory(String value) throws WTInvalidParameterException {
        return toEnumeratedType(ConfirmationCategory.class, value);
    }

    public static List<ConfirmationCategory> getConfirmationCategorySet() {
        return valueSet(ConfirmationCategory.class);
    }
}
