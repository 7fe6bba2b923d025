// Stand-in for the Windchill host class wt.fc.PersistInfo.
package wt.fc;

import java.io.Serializable;
import java.sql.Timestamp;

/** Persistence state of an object: its identifier, whether it is stored, its stamps and update count. */
public class PersistInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    ObjectIdentifier theObjectIdentifier;
    Timestamp createStamp;
    Timestamp modifyStamp;
    Timestamp updateStamp;
    int updateCount;
    boolean persisted;

    public ObjectIdentifier getObjectIdentifier() {
        return theObjectIdentifier;
    }

    public void setObjectIdentifier(ObjectIdentifier objectIdentifier) {
        this.theObjectIdentifier = objectIdentifier;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    public Timestamp getCreateStamp() {
        return createStamp;
    }

    public void setCreateStamp(Timestamp createStamp) {
        this.createStamp = createStamp;
    }

    public Timestamp getModifyStamp() {
        return modifyStamp;
    }

    public void setModifyStamp(Timestamp modifyStamp) {
        this.modifyStamp = modifyStamp;
    }

    public Timestamp getUpdateStamp() {
        return updateStamp;
    }

    public void setUpdateStamp(Timestamp updateStamp) {
        this.updateStamp = updateStamp;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    @Override
    public PersistInfo clone() {
        try {
            PersistInfo copy = (PersistInfo) super.clone();
            copy.createStamp = createStamp == null ? null : new Timestamp(createStamp.getTime());
            copy.modifyStamp = modifyStamp == null ? null : new Timestamp(modifyStamp.getTime());
            copy.updateStamp = updateStamp == null ? null : new Timestamp(updateStamp.getTime());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
