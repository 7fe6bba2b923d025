// Stand-in for the Windchill host class wt.change2.BusinessDecisionCategory.
package wt.change2;

import java.util.List;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/** Business decision about a change request. */
public class BusinessDecisionCategory extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    /**
     * Values and display text are fixed here; Windchill reads them from a localized resource
     * bundle.
     */
    public static final BusinessDecisionCategory APPROVED = new BusinessDecisionCategory("APPROVED", "Approved");
    public static final BusinessDecisionCategory REJECTED = new BusinessDecisionCategory("REJECTED", "Rejected");
    public static final BusinessDecisionCategory DEFERRED = new BusinessDecisionCategory("DEFERRED", "Deferred");

    private BusinessDecisionCategory(String value, String display) {
        super(value, display);
    }

    public static BusinessDecisionCategory toBusinessDecisionCategory(String value) throws WTInvalidParameterException {
        return toEnumeratedType(BusinessDecisionCategory.class, value);
    }

    public static List<BusinessDecisionCategory> getBusinessDecisionCategorySet() {
        return valueSet(BusinessDecisionCategory.class);
    }
}
