// Stand-in for the Windchill host class wt.org.WTPrincipal.
package wt.org;

import wt.admin.AdminDomainRef;
import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/** A user or a group, known by name; its distinguished name and repository say where the directory keeps it. */
public abstract class WTPrincipal extends WTObject {

    private static final long serialVersionUID = 1L;

    public static final String NAME = "name";

    /** The repository of the stand-in's directory. */
    public static final String DEFAULT_REPOSITORY = "Ldap.windchill";

    String name;
    String dn;
    String repository = DEFAULT_REPOSITORY;
    boolean disabled;
    AdminDomainRef domainRef = new AdminDomainRef("/");
    ObjectReference organizationReference;

    public String getName() {
        return name;
    }

    public void setName(String name) throws WTPropertyVetoException {
        this.name = name;
    }

    /** The distinguished name ("uid=name,ou=people,..." for users, "cn=name,ou=groups,..." for groups) unless set. */
    public String getDn() {
        return dn != null ? dn : defaultDn();
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    protected abstract String defaultDn();

    public String getRepository() {
        return repository;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public AdminDomainRef getDomainRef() {
        return domainRef;
    }

    public void setDomainRef(AdminDomainRef domainRef) {
        this.domainRef = domainRef;
    }

    public WTOrganization getOrganization() {
        return organizationReference == null ? null : (WTOrganization) organizationReference.getObject();
    }

    public void setOrganization(WTOrganization organization) throws WTException {
        organizationReference = organization == null ? null : ObjectReference.newObjectReference(organization);
    }

    public String getPrincipalDisplayIdentifier() {
        return name;
    }
}
