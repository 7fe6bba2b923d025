// Stand-in for the Windchill host class wt.fc.BinaryLink.
package wt.fc;

/** A link between two persistable objects, role A and role B. */
public interface BinaryLink extends Persistable {

    Persistable getRoleAObject();

    Persistable getRoleBObject();
}
