// Stand-in for the Windchill host class wt.enterprise.RevisionControlled.
package wt.enterprise;

import java.util.LinkedHashMap;
import java.util.Map;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.lifecycle.LifeCycleManaged;
import wt.lifecycle.LifeCycleState;
import wt.org.WTOrganization;
import wt.org.WTPrincipalReference;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.vc.IterationIdentifier;
import wt.vc.IterationInfo;
import wt.vc.Mastered;
import wt.vc.VersionIdentifier;
import wt.vc.VersionInfo;
import wt.vc.Versioned;
import wt.vc.baseline.Baselineable;
import wt.vc.wip.CheckoutInfo;
import wt.vc.wip.Workable;

/**
 * Base of the versioned business objects (parts, change objects): one iteration of one version of a master, with a
 * life cycle state, a check-out state, a container, a type (possibly a soft type) and soft attribute values.
 * Number and name live on the master.
 */
public abstract class RevisionControlled extends WTObject
        implements Versioned, Baselineable, Workable, LifeCycleManaged, WTContained, Typed {

    private static final long serialVersionUID = 1L;

    ObjectReference masterReference;
    VersionInfo versionInfo = new VersionInfo();
    IterationInfo iterationInfo = new IterationInfo();
    LifeCycleState state;
    CheckoutInfo checkoutInfo = new CheckoutInfo();
    WTContainerRef containerReference;
    ObjectReference typeDefinitionReference;
    LinkedHashMap<String, Object> typedAttributes = new LinkedHashMap<>();

    /** A new object starts In Work. */
    @Override
    protected void initialize() throws WTException {
        super.initialize();
        if (state == null) {
            state = new LifeCycleState(wt.lifecycle.State.INWORK);
        }
    }

    /** A new master of the right class for this object. */
    protected abstract Master newMaster() throws WTException;

    /** The master, made on first use for a new object. */
    @Override
    public Mastered getMaster() {
        // With no master reference, this stub builds and keeps a new master from newMaster(),
        // whereas the generated Windchill getter just returns null when the reference is unset.
        if (masterReference == null) {
            try {
                masterReference = ObjectReference.newObjectReference(newMaster());
            } catch (WTException e) {
                throw new WTRuntimeException(e);
            }
        }
        return (Mastered) masterReference.getObject();
    }

    protected Master master() {
        return (Master) getMaster();
    }

    @Override
    public ObjectReference getMasterReference() {
        getMaster();
        return masterReference;
    }

    public void setMaster(Mastered master) throws WTPropertyVetoException {
        try {
            masterReference = master == null ? null : ObjectReference.newObjectReference(master);
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }

    public String getNumber() {
        return master().getNumber();
    }

    public void setNumber(String number) throws WTPropertyVetoException {
        master().setNumber(number);
    }

    public String getName() {
        return master().getName();
    }

    public void setName(String name) throws WTPropertyVetoException {
        master().setName(name);
    }

    public WTOrganization getOrganization() {
        return master().getOrganization();
    }

    public String getOrganizationName() {
        return master().getOrganizationName();
    }

    public String getOrganizationUniqueIdentifier() {
        WTOrganization organization = getOrganization();
        return organization == null ? null : organization.getUniqueIdentifier();
    }

    @Override
    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    @Override
    public VersionIdentifier getVersionIdentifier() {
        return versionInfo == null ? null : versionInfo.getIdentifier();
    }

    @Override
    public IterationInfo getIterationInfo() {
        return iterationInfo;
    }

    @Override
    public IterationIdentifier getIterationIdentifier() {
        return iterationInfo == null ? null : iterationInfo.getIdentifier();
    }

    /** "A.1" */
    public String getIterationDisplayIdentifier() {
        return getVersionIdentifier() + "." + getIterationIdentifier();
    }

    @Override
    public boolean isLatestIteration() {
        return iterationInfo != null && iterationInfo.isLatest();
    }

    /** Same as {@link #isLatestIteration()} (query attribute "latest"). */
    public boolean isLatest() {
        return isLatestIteration();
    }

    public WTPrincipalReference getCreator() {
        return iterationInfo == null ? null : iterationInfo.getCreator();
    }

    public WTPrincipalReference getModifier() {
        return iterationInfo == null ? null : iterationInfo.getModifier();
    }

    @Override
    public LifeCycleState getState() {
        return state;
    }

    @Override
    public void setState(LifeCycleState state) {
        this.state = state;
    }

    @Override
    public CheckoutInfo getCheckoutInfo() {
        return checkoutInfo;
    }

    @Override
    public void setCheckoutInfo(CheckoutInfo checkoutInfo) {
        this.checkoutInfo = checkoutInfo;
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
            master().setContainer(container);
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }

    @Override
    public void setContainerReference(WTContainerRef containerReference) throws WTPropertyVetoException {
        this.containerReference = containerReference;
        master().setContainerReference(containerReference);
    }

    @Override
    public ObjectReference getTypeDefinitionReference() {
        return typeDefinitionReference;
    }

    @Override
    public void setTypeDefinitionReference(ObjectReference typeDefinitionReference) {
        this.typeDefinitionReference = typeDefinitionReference;
    }

    @Override
    public Map<String, Object> getTypedAttributes() {
        return typedAttributes;
    }

    @Override
    public String getIdentity() {
        return getType() + " - " + getNumber() + ", " + getName() + ", " + getIterationDisplayIdentifier();
    }
}
