// Stand-in for the Windchill host class wt.vc.VersionControlHelper.
package wt.vc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.pom.InMemoryDatastore;
import wt.util.WTException;

/** Entry point of the version control service. */
public final class VersionControlHelper {

    public static final VersionControlService service = new StandardService();

    private VersionControlHelper() {
    }

    /** A reference to the iteration this one was made from, or null for a first iteration. */
    public static ObjectReference getPredecessor(Iterated iteration) {
        IterationInfo info = iteration.getIterationInfo();
        return info == null ? null : info.getPredecessor();
    }

    /** Every stored iteration of the master. */
    static List<Iterated> iterationsOf(ObjectReference master) throws WTException {
        List<Iterated> result = new ArrayList<>();
        ObjectIdentifier key = master == null ? null : master.getKey();
        if (key == null) {
            return result;
        }
        // Iterations are found by scanning the in-memory store's whole extent of Iterated objects
        // in this stub, while Windchill runs a query against its database.
        for (Persistable each : InMemoryDatastore.getInstance().extent(Iterated.class, true)) {
            Iterated iteration = (Iterated) each;
            if (iteration.getMasterReference() != null && key.equals(iteration.getMasterReference().getKey())) {
                result.add(iteration);
            }
        }
        return result;
    }

    static String versionOf(Iterated iteration) {
        return iteration instanceof Versioned versioned && versioned.getVersionIdentifier() != null
                ? versioned.getVersionIdentifier().getVersionSortId() : "";
    }

    static int iterationNumber(Iterated iteration) {
        IterationIdentifier identifier = iteration.getIterationIdentifier();
        try {
            return identifier == null ? 0 : Integer.parseInt(identifier.getValue());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static final class StandardService implements VersionControlService {

        @Override
        public QueryResult allVersionsOf(Mastered master) throws WTException {
            return latestOfEachVersion(iterationsOf(ObjectReference.newObjectReference(master)));
        }

        @Override
        public QueryResult allVersionsOf(Iterated iteration) throws WTException {
            return latestOfEachVersion(iterationsOf(iteration.getMasterReference()));
        }

        private static QueryResult latestOfEachVersion(List<Iterated> iterations) {
            Map<String, Iterated> latest = new LinkedHashMap<>();
            for (Iterated iteration : iterations) {
                latest.merge(versionOf(iteration), iteration, (a, b) -> iterationNumber(b) > iterationNumber(a) ? b : a);
            }
            List<Iterated> versions = new ArrayList<>(latest.values());
            versions.sort(Comparator.comparing(VersionControlHelper::versionOf).reversed());
            return new QueryResult(versions);
        }

        @Override
        public QueryResult allIterationsOf(Mastered master) throws WTException {
            List<Iterated> result = iterationsOf(ObjectReference.newObjectReference(master));
            result.sort(Comparator.comparing(VersionControlHelper::versionOf).thenComparingInt(VersionControlHelper::iterationNumber)
                    .reversed());
            return new QueryResult(result);
        }

        @Override
        public QueryResult allIterationsOf(Iterated iteration) throws WTException {
            String version = versionOf(iteration);
            List<Iterated> result = new ArrayList<>();
            for (Iterated each : iterationsOf(iteration.getMasterReference())) {
                if (versionOf(each).equals(version)) {
                    result.add(each);
                }
            }
            result.sort(Comparator.comparingInt(VersionControlHelper::iterationNumber).reversed());
            return new QueryResult(result);
        }

        @Override
        public Iterated getLatestIteration(Iterated iteration, boolean includeMarkedForDelete) throws WTException {
            // The includeMarkedForDelete argument is ignored in this stub, so the newest stored
            // iteration of the version is returned either way; in Windchill the flag decides
            // whether iterations marked for delete are counted.
            QueryResult iterations = allIterationsOf(iteration);
            return iterations.hasMoreElements() ? (Iterated) iterations.nextElement() : iteration;
        }

        @Override
        public Iterated newIteration(Iterated iteration) throws WTException {
            if (!PersistenceHelper.isPersistent(iteration)) {
                throw new VersionControlException("Only a stored iteration has a next iteration");
            }
            Iterated copy = (Iterated) InMemoryDatastore.getInstance().copyOf(iteration);
            Iterated latest = getLatestIteration(iteration, false);
            IterationInfo info = copy.getIterationInfo();
            info.setIdentifier(latest.getIterationIdentifier().getSuccessor());
            info.setLatest(true);
            info.setPredecessor(ObjectReference.newObjectReference(iteration));
            return copy;
        }

        @Override
        public Versioned newVersion(Versioned iteration) throws WTException {
            if (!PersistenceHelper.isPersistent(iteration)) {
                throw new VersionControlException("Only a stored iteration can be revised");
            }
            QueryResult versions = allVersionsOf(iteration);
            Versioned newest = versions.hasMoreElements() ? (Versioned) versions.nextElement() : iteration;
            Versioned copy = (Versioned) InMemoryDatastore.getInstance().copyOf(iteration);
            copy.getVersionInfo().setIdentifier(newest.getVersionIdentifier().getSuccessor());
            IterationInfo info = copy.getIterationInfo();
            info.setIdentifier(IterationIdentifier.newIterationIdentifier("1"));
            info.setLatest(true);
            info.setPredecessor(ObjectReference.newObjectReference(iteration));
            return copy;
        }
    }
}
