// Stand-in for the Windchill host class wt.admin.AdminDomainRef.
package wt.admin;

import java.io.Serializable;
import java.util.Objects;

/** A reference to an administrative domain, named by its path ("/", "/System", ...). */
public class AdminDomainRef implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public AdminDomainRef() {
        this("/");
    }

    public AdminDomainRef(String name) {
        this.name = name;
    }

    public static AdminDomainRef newAdminDomainRef(String name) {
        return new AdminDomainRef(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AdminDomainRef that && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
