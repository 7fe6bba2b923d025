// Stand-in for the Windchill host class wt.change2.Category.
package wt.change2;

import java.util.List;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/** Category of a change request or problem report. */
public class Category extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    /**
     * Values and display text are fixed here; Windchill reads them from a localized resource
     * bundle.
     */
    public static final Category SAFETY_ISSUE = new Category("SAFETY_ISSUE", "Safety Issue");
    public static final Category COST_REDUCTION = new Category("COST_REDUCTION", "Cost Reduction");
    public static final Category DESIGN_ISSUE = new Category("DESIGN_ISSUE", "Design Issue");
    public static final Category QUALITY_IMPROVEMENT = new Category("QUALITY_IMPROVEMENT", "Quality Improvement");
    public static final Category OTHER = new Category("OTHER", "Other");

    private Category(String value, String display) {
        super(value, display);
    }

    public static Category toCategory(String value) throws WTInvalidParameterException {
        return toEnumeratedType(Category.class, value);
    }

    public static List<Category> getCategorySet() {
        return valueSet(Category.class);
    }
}
