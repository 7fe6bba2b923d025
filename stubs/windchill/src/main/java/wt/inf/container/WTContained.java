// Stand-in for the Windchill host class wt.inf.container.WTContained.
package wt.inf.container;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

/** An object that lives in a container (product, library, site). */
public interface WTContained extends Persistable {

    /** Query path of the container's id. */
    String CONTAINER_ID = "containerReference.key.id";

    String CONTAINER_REFERENCE = "containerReference";

    WTContainer getContainer();

    WTContainerRef getContainerReference();

    void setContainer(WTContainer container) throws WTPropertyVetoException, wt.util.WTException;

    void setContainerReference(WTContainerRef containerReference) throws WTPropertyVetoException;

    default String getContainerName() {
        WTContainerRef reference = getContainerReference();
        return reference == null ? null : reference.getName();
    }
}
