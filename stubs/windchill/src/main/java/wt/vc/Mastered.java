// Stand-in for the Windchill host class wt.vc.Mastered.
package wt.vc;

import wt.fc.Persistable;

/** The master of versioned objects: what all their versions and iterations share. */
public interface Mastered extends Persistable {

    String getName();

    String getNumber();
}
