// Stand-in for the Windchill host class wt.inf.container.WTContainerRef.
package wt.inf.container;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.util.WTException;

/** A reference to a container. */
public class WTContainerRef extends ObjectReference {

    private static final long serialVersionUID = 1L;

    public WTContainerRef() {
    }

    public static WTContainerRef newWTContainerRef(WTContainer container) throws WTException {
        if (container == null) {
            throw new WTException("No container");
        }
        WTContainerRef reference = new WTContainerRef();
        reference.setObject(container);
        return reference;
    }

    public static WTContainerRef newWTContainerRef(ObjectIdentifier oid) throws WTException {
        WTContainerRef reference = new WTContainerRef();
        reference.setKey(oid);
        return reference;
    }

    public WTContainer getReferencedContainer() {
        return (WTContainer) getObject();
    }

    public WTContainer getReferencedContainerReadOnly() {
        return getReferencedContainer();
    }

    public String getName() {
        WTContainer container = getReferencedContainer();
        return container == null ? null : container.getName();
    }
}
