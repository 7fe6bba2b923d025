// Stand-in for the Windchill host class wt.vc.baseline.ManagedBaseline.
package wt.vc.baseline;

import java.util.ArrayList;
import java.util.List;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

/** A named set of iterations (one per master) kept together. */
public class ManagedBaseline extends WTObject implements WTContained {

    private static final long serialVersionUID = 1L;

    String name;
    String number;
    String description;
    WTContainerRef containerReference;
    /**
     * Members are kept in this list on the baseline itself in this stub, while Windchill stores
     * each member as a separate BaselineMember link between the baseline and the iteration.
     */
    ArrayList<ObjectReference> memberReferences = new ArrayList<>();

    public ManagedBaseline() {
    }

    public static ManagedBaseline newManagedBaseline(String number, String name) throws WTException {
        ManagedBaseline baseline = new ManagedBaseline();
        baseline.initialize();
        baseline.number = number;
        baseline.name = name;
        return baseline;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Adds the iteration (replacing another iteration of its master); the baseline must then be saved. */
    public void addMember(Baselineable member) throws WTException {
        ObjectReference master = member.getMasterReference();
        memberReferences.removeIf(r -> r.getObject() instanceof Baselineable b && master != null && master.equals(b.getMasterReference()));
        memberReferences.add(ObjectReference.newObjectReference(member));
    }

    public boolean isMember(Baselineable candidate) {
        return memberReferences.stream().anyMatch(r -> r.getKey() != null && r.getKey().equals(PersistenceHelper.getObjectIdentifier(candidate)));
    }

    public List<ObjectReference> getMemberReferences() {
        return new ArrayList<>(memberReferences);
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
    public void setContainerReference(WTContainerRef containerReference) {
        this.containerReference = containerReference;
    }
}
