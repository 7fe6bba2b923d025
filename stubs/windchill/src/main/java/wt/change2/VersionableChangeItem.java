// Stand-in for the Windchill host class wt.change2.VersionableChangeItem.
package wt.change2;

import java.sql.Timestamp;

import wt.enterprise.RevisionControlled;

/** Base of the change objects: a description, a need date, a resolution date and a cycle time. */
public abstract class VersionableChangeItem extends RevisionControlled {

    private static final long serialVersionUID = 1L;

    String description;
    Timestamp needDate;
    Timestamp resolutionDate;
    Timestamp cycleTime;

    /** The plain description; when none is set, the plain text of the rich long description. */
    public String getDescription() {
        return description != null ? description : longDescriptionText();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Plain text of the rich long description of the change object, if it has one. */
    protected String longDescriptionText() {
        return null;
    }

    public Timestamp getNeedDate() {
        return needDate;
    }

    public void setNeedDate(Timestamp needDate) {
        this.needDate = needDate;
    }

    public Timestamp getResolutionDate() {
        return resolutionDate;
    }

    public void setResolutionDate(Timestamp resolutionDate) {
        this.resolutionDate = resolutionDate;
    }

    public Timestamp getCycleTime() {
        return cycleTime;
    }

    public void setCycleTime(Timestamp cycleTime) {
        this.cycleTime = cycleTime;
    }
}
