// Stand-in for the Windchill host class wt.org.WTOrganization.
package wt.org;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/** An organization (the owner of parts and change objects). */
public class WTOrganization extends WTPrincipal {

    private static final long serialVersionUID = 1L;

    OrganizationIdentifier organizationIdentifier;

    public WTOrganization() {
    }

    public static WTOrganization newWTOrganization(String name) throws WTException {
        WTOrganization organization = new WTOrganization();
        organization.initialize();
        try {
            organization.setName(name);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e, e.getMessage());
        }
        return organization;
    }

    @Override
    protected String defaultDn() {
        // The suffix is fixed in this stub; in Windchill the distinguished name follows the
        // directory service holding the organization.
        return "o=" + name + ",cn=AdministrativeLdap,cn=Windchill";
    }

    public OrganizationIdentifier getOrganizationIdentifier() {
        return organizationIdentifier;
    }

    public void setOrganizationIdentifier(OrganizationIdentifier organizationIdentifier) {
        this.organizationIdentifier = organizationIdentifier;
    }

    public String getUniqueIdentifier() {
        return organizationIdentifier == null ? null : organizationIdentifier.getUniqueIdentifier();
    }
}
