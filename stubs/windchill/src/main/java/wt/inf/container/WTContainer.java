// Stand-in for the Windchill host class wt.inf.container.WTContainer.
package wt.inf.container;

import wt.fc.WTObject;
import wt.inf.team.ContainerTeamManaged;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

/** A context holding objects: the site, an organization, a product or a library. It lives in its parent container. */
public abstract class WTContainer extends WTObject implements WTContained, ContainerTeamManaged {

    private static final long serialVersionUID = 1L;

    String name;
    String description;
    WTContainerRef containerReference;

    public String getName() {
        return name;
    }

    public void setName(String name) throws WTPropertyVetoException {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) throws WTPropertyVetoException {
        this.description = description;
    }

    @Override
    public WTContainer getContainer() {
        return containerReference == null ? null : containerReference.getReferencedContainer();
    }

    @Override
    public WTContainerRef getContainerReference() {
        return containerReference;
    }

    @Override
    public void setContainer(WTContainer container) throws WTPropertyVetoException {
        try {
            containerReference = container == null ? null : WTContainerRef.newWTContainerRef(container);
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }

    @Override
    public void setContainerReference(WTContainerRef containerReference) throws WTPropertyVetoException {
        this.containerReference = containerReference;
    }

    /** Makes a new container of the class with the given name, in the site container. */
    protected static <T extends WTContainer> T newContainer(T container, String name) throws WTException {
        container.initialize();
        try {
            container.setName(name);
            // Every container other than the site is placed directly in the site container here.
            // In Windchill, a product or library normally sits in an organization container below
            // the site.
            if (!(container instanceof ExchangeContainer)) {
                container.setContainerReference(WTContainerHelper.getExchangeRef());
            }
        } catch (WTPropertyVetoException e) {
            throw new WTException(e, e.getMessage());
        }
        return container;
    }
}
