// Stand-in for the Windchill host class wt.vc.Iterated.
package wt.vc;

import wt.fc.ObjectReference;
import wt.fc.Persistable;

/** One iteration of a master. */
public interface Iterated extends Persistable {

    Mastered getMaster();

    ObjectReference getMasterReference();

    IterationInfo getIterationInfo();

    IterationIdentifier getIterationIdentifier();

    boolean isLatestIteration();
}
