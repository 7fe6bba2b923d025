// Stand-in for the Windchill host class wt.fc.WTReference.
package wt.fc;

import wt.util.WTRuntimeException;

/** A reference to a persistable object. */
public interface WTReference {

    Persistable getObject() throws WTRuntimeException;

    Class<?> getReferencedClass();

    Object getKey();
}
