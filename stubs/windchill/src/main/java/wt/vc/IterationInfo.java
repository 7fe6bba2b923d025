// Stand-in for the Windchill host class wt.vc.IterationInfo.
package wt.vc;

import java.io.Serializable;

import wt.fc.ObjectReference;
import wt.org.WTPrincipalReference;

/** Iteration data: its identifier, whether it is the latest of its version, its creator, modifier and predecessor. */
public class IterationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    IterationIdentifier identifier = IterationIdentifier.newIterationIdentifier("1");
    boolean latest = true;
    WTPrincipalReference creator;
    WTPrincipalReference modifier;
    ObjectReference predecessor;
    String note;

    public IterationIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(IterationIdentifier identifier) {
        this.identifier = identifier;
    }

    public boolean isLatest() {
        return latest;
    }

    public void setLatest(boolean latest) {
        this.latest = latest;
    }

    public WTPrincipalReference getCreator() {
        return creator;
    }

    public void setCreator(WTPrincipalReference creator) {
        this.creator = creator;
    }

    public WTPrincipalReference getModifier() {
        return modifier;
    }

    public void setModifier(WTPrincipalReference modifier) {
        this.modifier = modifier;
    }

    /** The iteration this one was made from (in this version or the version it was revised from). */
    public ObjectReference getPredecessor() {
        return predecessor;
    }

    public void setPredecessor(ObjectReference predecessor) {
        this.predecessor = predecessor;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
