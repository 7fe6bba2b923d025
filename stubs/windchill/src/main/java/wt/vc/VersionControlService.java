// Stand-in for the Windchill host class wt.vc.VersionControlService.
package wt.vc;

import wt.fc.QueryResult;
import wt.util.WTException;

/** Versions and iterations of masters. */
public interface VersionControlService {

    /** The latest iteration of each version of the master, newest version first. */
    QueryResult allVersionsOf(Mastered master) throws WTException;

    /** The latest iteration of each version of the iteration's master, newest version first. */
    QueryResult allVersionsOf(Iterated iteration) throws WTException;

    /** Every iteration of every version of the master, newest first. */
    QueryResult allIterationsOf(Mastered master) throws WTException;

    /** The iterations of the iteration's version, newest first. */
    QueryResult allIterationsOf(Iterated iteration) throws WTException;

    /** The latest iteration of the iteration's version. */
    Iterated getLatestIteration(Iterated iteration, boolean includeMarkedForDelete) throws WTException;

    /** An unsaved next iteration of the version, copied from the given one (its predecessor). */
    Iterated newIteration(Iterated iteration) throws WTException;

    /** An unsaved first iteration of the next version of the master, copied from the given one (its predecessor). */
    Versioned newVersion(Versioned iteration) throws WTException;
}
