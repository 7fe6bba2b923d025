// Stand-in for the Windchill host class wt.ownership.Ownership.
package wt.ownership;

import java.io.Serializable;

import wt.org.WTPrincipalReference;

/** The owner of an object. */
public class Ownership implements Serializable {

    private static final long serialVersionUID = 1L;

    WTPrincipalReference owner;

    public Ownership() {
    }

    public static Ownership newOwnership(WTPrincipalReference owner) {
        Ownership ownership = new Ownership();
        ownership.owner = owner;
        return ownership;
    }

    public WTPrincipalReference getOwner() {
        return owner;
    }
}
