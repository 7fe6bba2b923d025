// Stand-in for the Windchill host class wt.type.Typed.
package wt.type;

import java.util.Map;

import wt.fc.ObjectReference;
import wt.fc.Persistable;

/**
 * An object that may have a soft type (a stored type definition below its class) and soft attribute values.
 */
public interface Typed extends Persistable {

    /** The soft type definition ({@code com.ptc.core.lwc.server.LWCTypeDefinition}), or null for the class's own type. */
    ObjectReference getTypeDefinitionReference();

    void setTypeDefinitionReference(ObjectReference typeDefinitionReference);

    /** Soft attribute values by internal name (changes are kept when the object is saved). */
    Map<String, Object> getTypedAttributes();
}
