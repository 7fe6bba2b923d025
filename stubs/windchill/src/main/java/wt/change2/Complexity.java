// Stand-in for the Windchill host class wt.change2.Complexity.
package wt.change2;

import java.util.List;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/** Complexity of a change request. */
public class Complexity extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed English values here; Windchill loads them from a localized resource bundle.
     */
    public static final Complexity BASIC = new Complexity("BASIC", "Basic");
    public static final Complexity COMPLEX = new Complexity("COMPLEX", "Complex");

    private Complexity(String value, String display) {
        super(value, display);
    }

    public static Complexity toComplexity(String value) throws WTInvalidParameterException {
        return toEnumeratedType(Complexity.class, value);
    }

    public static List<Complexity> getComplexitySet() {
        return valueSet(Complexity.class);
    }
}
