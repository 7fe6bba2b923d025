// Stand-in for the Windchill host class wt.enterprise.Master.
package wt.enterprise;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.org.WTOrganization;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.vc.Mastered;

/** Base of the masters: number, name, container and owning organization shared by all iterations. */
public abstract class Master extends WTObject implements Mastered, WTContained {

    private static final long serialVersionUID = 1L;

    String number;
    String name;
    WTContainerRef containerReference;
    ObjectReference organizationReference;

    @Override
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) throws WTPropertyVetoException {
        this.number = number;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) throws WTPropertyVetoException {
        this.name = name;
    }

    public WTOrganization getOrganization() {
        return organizationReference == null ? null : (WTOrganization) organizationReference.getObject();
    }

    public ObjectReference getOrganizationReference() {
        return organizationReference;
    }

    public void setOrganization(WTOrganization organization) throws WTException {
        organizationReference = organization == null ? null : ObjectReference.newObjectReference(organization);
    }

    public String getOrganizationName() {
        WTOrganization organization = getOrganization();
        return organization == null ? null : organization.getName();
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

    @Override
    public String getIdentity() {
        return getType() + " - " + number + ", " + name;
    }
}
