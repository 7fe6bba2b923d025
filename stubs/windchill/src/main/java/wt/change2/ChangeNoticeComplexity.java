// Stand-in for the Windchill host class wt.change2.ChangeNoticeComplexity.
package wt.change2;

import java.util.List;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/** Complexity of a change notice. */
public class ChangeNoticeComplexity extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    /**
     * Values and display text are fixed here; Windchill reads them from a localized resource
     * bundle.
     */
    public static final ChangeNoticeComplexity BASIC = new ChangeNoticeComplexity("BASIC", "Basic");
    public static final ChangeNoticeComplexity COMPLEX = new ChangeNoticeComplexity("COMPLEX", "Complex");

    private ChangeNoticeComplexity(String value, String display) {
        super(value, display);
    }

    public static ChangeNoticeComplexity toChangeNoticeComplexity(String value) throws WTInvalidParameterException {
        return toEnumeratedType(ChangeNoticeComplexity.class, value);
    }

    public static List<ChangeNoticeComplexity> getChangeNoticeComplexitySet() {
        return valueSet(ChangeNoticeComplexity.class);
    }
}
