// Stand-in for the Windchill host class wt.representation.RepresentationService.
package wt.representation;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.util.WTException;

/** Representations of objects. */
public interface RepresentationService {

    /** The representations of the object, the default one first. */
    QueryResult getRepresentations(Persistable representable) throws WTException;
}
