// Stand-in for the Windchill host class wt.change2._ChangeRequest2.
package wt.change2;

import com.ptc.core.richtext.HTMLText;

/** Generated base of change requests: their attributes, the rich long description being private. */
public abstract class _ChangeRequest2 extends VersionableChangeItem {

    private static final long serialVersionUID = 1L;

    private HTMLText longDescription;
    HTMLText longProposedSolution;
    Category theCategory;
    Complexity theComplexity;
    RequestPriority theRequestPriority;
    BusinessDecisionCategory theBusinessDecisionCategory;
    String businessDecisionSummary;
    String nonRecurringCostEst;
    String recurringCostEst;
    String reviewDescription;

    @Override
    protected String longDescriptionText() {
        return longDescription == null ? null : longDescription.getPlainText();
    }

    public HTMLText getLongProposedSolution() throws wt.util.WTException {
        return longProposedSolution;
    }

    public void setLongProposedSolution(HTMLText longProposedSolution) {
        this.longProposedSolution = longProposedSolution;
    }

    public Category getCategory() {
        return theCategory;
    }

    /**
     * This setter, like the others in this stub, stores the value with no validation and declares
     * no WTPropertyVetoException, unlike the generated Windchill setters, which check the value
     * and can veto it.
     */
    public void setCategory(Category category) {
        this.theCategory = category;
    }

    public Complexity getComplexity() {
        return theComplexity;
    }

    public void setComplexity(Complexity complexity) {
        this.theComplexity = complexity;
    }

    public RequestPriority getRequestPriority() {
        return theRequestPriority;
    }

    public void setRequestPriority(RequestPriority requestPriority) {
        this.theRequestPriority = requestPriority;
    }

    public BusinessDecisionCategory getBusinessDecisionCategory() {
        return theBusinessDecisionCategory;
    }

    public void setBusinessDecisionCategory(BusinessDecisionCategory businessDecisionCategory) {
        this.theBusinessDecisionCategory = businessDecisionCategory;
    }

    public String getBusinessDecisionSummary() {
        return businessDecisionSummary;
    }

    public void setBusinessDecisionSummary(String businessDecisionSummary) {
        this.businessDecisionSummary = businessDecisionSummary;
    }

    public String getNonRecurringCostEst() {
        return nonRecurringCostEst;
    }

    public void setNonRecurringCostEst(String nonRecurringCostEst) {
        this.nonRecurringCostEst = nonRecurringCostEst;
    }

    public String getRecurringCostEst() {
        return recurringCostEst;
    }

    public void setRecurringCostEst(String recurringCostEst) {
        this.recurringCostEst = recurringCostEst;
    }

    public String getReviewDescription() {
        return reviewDescription;
    }

    public void setReviewDescription(String reviewDescription) {
        this.reviewDescription = reviewDescription;
    }
}
