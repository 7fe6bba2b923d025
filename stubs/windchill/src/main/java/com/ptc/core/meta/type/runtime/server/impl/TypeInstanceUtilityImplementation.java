// Stand-in for the Windchill host class com.ptc.core.meta.type.runtime.server.impl.TypeInstanceUtilityImplementation.
package com.ptc.core.meta.type.runtime.server.impl;

import com.ptc.core.meta.common.TypeInstanceIdentifier;
import com.ptc.core.meta.common.impl.WCTypeInstanceIdentifier;
import com.ptc.core.meta.type.common.TypeInstance;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.util.WTException;

/** Goes between type instances and stored objects. */
public class TypeInstanceUtilityImplementation {

    public TypeInstance newTypeInstance(TypeInstanceIdentifier identifier) {
        return () -> identifier;
    }

    /** The stored object of the type instance, read afresh. */
    public Persistable getPersistable(TypeInstance instance) throws WTException {
        if (!(instance.getIdentifier() instanceof WCTypeInstanceIdentifier identifier)) {
            throw new WTException("Not an identifier of a stored object: " + instance.getIdentifier());
        }
        return PersistenceHelper.manager.refresh(identifier.getObjectIdentifier());
    }
}
