// Stand-in for the Windchill host class wt.vc.Versioned.
package wt.vc;

/** An iteration that belongs to a version (A, B, ...) of its master. */
public interface Versioned extends Iterated {

    VersionInfo getVersionInfo();

    VersionIdentifier getVersionIdentifier();
}
