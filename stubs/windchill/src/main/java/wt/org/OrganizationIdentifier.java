// Stand-in for the Windchill host class wt.org.OrganizationIdentifier.
package wt.org;

import java.io.Serializable;

/** The identifier of an organization in a coding system (e.g. a CAGE code). */
public class OrganizationIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    String codingSystem;
    String uniqueIdentifier;

    public OrganizationIdentifier() {
    }

    public OrganizationIdentifier(String codingSystem, String uniqueIdentifier) {
        this.codingSystem = codingSystem;
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public String getCodingSystem() {
        return codingSystem;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    @Override
    public String toString() {
        return uniqueIdentifier;
    }
}
