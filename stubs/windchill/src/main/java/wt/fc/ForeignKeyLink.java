// Stand-in for the Windchill host class wt.fc.ForeignKeyLink.
package wt.fc;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

/** A link whose role B is held as a reference column (a foreign key) in the table of role A. */
public abstract class ForeignKeyLink extends WTObject implements BinaryLink {

    private static final long serialVersionUID = 1L;

    ObjectReference roleAObjectRef;
    ObjectReference roleBObjectRef;

    /** Called by the {@code newX(roleA, roleB)} factories. */
    protected void initialize(Persistable roleA, Persistable roleB) throws WTException {
        super.initialize();
        try {
            setRoleAObject(roleA);
            setRoleBObject(roleB);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e, e.getMessage());
        }
    }

    @Override
    public Persistable getRoleAObject() {
        return roleAObjectRef == null ? null : roleAObjectRef.getObject();
    }

    public void setRoleAObject(Persistable roleA) throws WTPropertyVetoException {
        roleAObjectRef = reference(roleA);
    }

    @Override
    public Persistable getRoleBObject() {
        return roleBObjectRef == null ? null : roleBObjectRef.getObject();
    }

    public void setRoleBObject(Persistable roleB) throws WTPropertyVetoException {
        roleBObjectRef = reference(roleB);
    }

    public ObjectReference getRoleAObjectRef() {
        return roleAObjectRef;
    }

    public ObjectReference getRoleBObjectRef() {
        return roleBObjectRef;
    }

    private static ObjectReference reference(Persistable object) {
        try {
            return object == null ? null : ObjectReference.newObjectReference(object);
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }
}
