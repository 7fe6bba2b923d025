// Stand-in for the Windchill host class wt.vc.VersionInfo.
package wt.vc;

import java.io.Serializable;

/** Version data: the version identifier. */
public class VersionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    VersionIdentifier identifier = VersionIdentifier.newVersionIdentifier("A");

    public VersionIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(VersionIdentifier identifier) {
        this.identifier = identifier;
    }
}
