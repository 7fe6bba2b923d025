// Stand-in for the Windchill host class wt.audit.AuditRecord.
package wt.audit;

import java.sql.Timestamp;

import wt.admin.AdminDomainRef;
import wt.fc.ObjectIdentifier;
import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/** A stored audit event: what happened, when, to what, by whom. */
public class AuditRecord extends WTObject {

    private static final long serialVersionUID = 1L;

    String eventKey;
    String eventLabel;
    Timestamp eventTime;
    String targetType;
    String targetName;
    AdminDomainRef domainRef;
    String domainPath;
    ObjectIdentifier userID;
    String userName;
    String userOrgName;

    public AuditRecord() {
    }

    public static AuditRecord newAuditRecord() throws WTException {
        AuditRecord record = new AuditRecord();
        record.initialize();
        return record;
    }

    public String getEventKey() {
        return eventKey;
    }

    /**
     * Only stores its argument and never throws the declared veto exception, unlike Windchill's
     * generated setters, which check the property's constraints first; every setter below does the
     * same.
     */
    public void setEventKey(String eventKey) throws WTPropertyVetoException {
        this.eventKey = eventKey;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public void setEventLabel(String eventLabel) throws WTPropertyVetoException {
        this.eventLabel = eventLabel;
    }

    public Timestamp getEventTime() {
        return eventTime;
    }

    public void setEventTime(Timestamp eventTime) throws WTPropertyVetoException {
        this.eventTime = eventTime;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) throws WTPropertyVetoException {
        this.targetType = targetType;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) throws WTPropertyVetoException {
        this.targetName = targetName;
    }

    public AdminDomainRef getDomainRef() {
        return domainRef;
    }

    public void setDomainRef(AdminDomainRef domainRef) throws WTPropertyVetoException {
        this.domainRef = domainRef;
    }

    public String getDomainPath() {
        return domainPath;
    }

    public void setDomainPath(String domainPath) throws WTPropertyVetoException {
        this.domainPath = domainPath;
    }

    public ObjectIdentifier getUserID() {
        return userID;
    }

    public void setUserID(ObjectIdentifier userID) throws WTPropertyVetoException {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) throws WTPropertyVetoException {
        this.userName = userName;
    }

    public String getUserOrgName() {
        return userOrgName;
    }

    public void setUserOrgName(String userOrgName) throws WTPropertyVetoException {
        this.userOrgName = userOrgName;
    }
}
