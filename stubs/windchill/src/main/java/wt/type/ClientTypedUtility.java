// Stand-in for the Windchill host class wt.type.ClientTypedUtility.
package wt.type;

import com.ptc.core.meta.common.TypeIdentifier;

import wt.fc.Persistable;
import wt.util.WTException;

/** Type identifiers of objects and type names. */
public final class ClientTypedUtility {

    private ClientTypedUtility() {
    }

    /** The type of the object: its soft type when it has one, else its class. */
    public static TypeIdentifier getTypeIdentifier(Persistable object) throws WTException {
        return SoftTypes.identifierOf(object);
    }

    /** The type with this internal or full name. */
    public static TypeIdentifier getTypeIdentifier(String typeName) throws WTException {
        return SoftTypes.identifier(typeName);
    }
}
