// Stand-in for the Windchill host class wt.change2._ChangeIssue.
package wt.change2;

import java.sql.Timestamp;

import com.ptc.core.richtext.HTMLText;

/** Generated base of problem reports: their attributes, the rich long description being private. */
public abstract class _ChangeIssue extends VersionableChangeItem {

    private static final long serialVersionUID = 1L;

    private HTMLText longDescription;
    Category theCategory;
    ConfirmationCategory theConfirmationCategory;
    IssuePriority theIssuePriority;
    Timestamp occurrenceDate;
    Boolean recurring;
    String requester;

    @Override
    protected String longDescriptionText() {
        return longDescription == null ? null : longDescription.getPlainText();
    }

    public Category getCategory() {
        return theCategory;
    }

    /**
     * Like every setter in this stub, this stores the value as given with no check and declares no
     * WTPropertyVetoException, whereas the generated Windchill setters validate the value and can
     * veto it.
     */
    public void setCategory(Category category) {
        this.theCategory = category;
    }

    public ConfirmationCategory getConfirmationCategory() {
        return theConfirmationCategory;
    }

    public void setConfirmationCategory(ConfirmationCategory confirmationCategory) {
        this.theConfirmationCategory = confirmationCategory;
    }

    public IssuePriority getIssuePriority() {
        return theIssuePriority;
    }

    public void setIssuePriority(IssuePriority issuePriority) {
        this.theIssuePriority = issuePriority;
    }

    public Timestamp getOccurrenceDate() {
        return occurrenceDate;
    }

    public void setOccurrenceDate(Timestamp occurrenceDate) {
        this.occurrenceDate = occurrenceDate;
    }

    public Boolean getRecurring() {
        return recurring;
    }

    public void setRecurring(Boolean recurring) {
        this.recurring = recurring;
    }

    public String getRequester() {
        return requester;
    }

    public void setRequester(String requester) {
        this.requester = requester;
    }
}
