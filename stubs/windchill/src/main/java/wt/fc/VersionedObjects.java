// Not a host class: what the stand-in's persistence manager does for masters and iterations when storing them.
package wt.fc;

import java.util.List;

import wt.enterprise.Master;
import wt.org.WTPrincipalReference;
import wt.pom.InMemoryDatastore;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.IterationInfo;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.VersionControlHelper;
import wt.vc.Versioned;

/**
 * A new master gets the next free number of its class ("0000000001", ...) when it has none. Storing a new
 * iteration stores its master first when that is new, records the session principal as creator and modifier, and
 * makes the other iterations of its version no longer the latest. Modifying an iteration records the modifier.
 */
final class VersionedObjects {

    private VersionedObjects() {
    }

    static void beforeStore(Persistable object) throws WTException {
        if (object instanceof Master master) {
            number(master);
        }
        if (object instanceof Iterated iteration) {
            Mastered master = iteration.getMaster();
            if (master != null && !PersistenceHelper.isPersistent(master)) {
                if (master instanceof Master m) {
                    number(m);
                    if (object instanceof wt.inf.container.WTContained contained && m.getContainerReference() == null) {
                        try {
                            m.setContainerReference(contained.getContainerReference());
                        } catch (WTPropertyVetoException e) {
                            throw new WTException(e, e.getMessage());
                        }
                    }
                }
                InMemoryDatastore.getInstance().insert(master, null, null);
                if (object instanceof wt.enterprise.RevisionControlled revisionControlled) {
                    try {
                        revisionControlled.setMaster(master);
                    } catch (WTPropertyVetoException e) {
                        throw new WTException(e, e.getMessage());
                    }
                }
            }
            IterationInfo info = iteration.getIterationInfo();
            WTPrincipalReference principal = currentPrincipal();
            if (info != null && info.getCreator() == null) {
                info.setCreator(principal);
            }
            if (info != null) {
                info.setModifier(principal != null ? principal : info.getModifier());
                info.setLatest(true);
            }
        }
    }

    static void afterStore(Persistable object) throws WTException {
        if (!(object instanceof Iterated iteration)) {
            return;
        }
        for (Object each : VersionControlHelper.service.allIterationsOf(iteration).toList()) {
            Iterated other = (Iterated) each;
            if (!PersistenceHelper.isEquivalent(other, iteration) && other.isLatestIteration()
                    && sameVersion(other, iteration)) {
                other.getIterationInfo().setLatest(false);
                InMemoryDatastore.getInstance().update(other, false);
            }
        }
    }

    static void beforeModify(Persistable object) {
        if (object instanceof Iterated iteration && iteration.getIterationInfo() != null) {
            WTPrincipalReference principal = currentPrincipal();
            if (principal != null) {
                iteration.getIterationInfo().setModifier(principal);
            }
        }
    }

    private static boolean sameVersion(Iterated a, Iterated b) {
        if (a instanceof Versioned x && b instanceof Versioned y) {
            return String.valueOf(x.getVersionIdentifier()).equals(String.valueOf(y.getVersionIdentifier()));
        }
        return true;
    }

    private static WTPrincipalReference currentPrincipal() {
        try {
            return SessionHelper.manager.getPrincipalReference();
        } catch (WTException e) {
            return null;
        }
    }

    private static void number(Master master) throws WTException {
        if (master.getNumber() != null) {
            return;
        }
        // The new number is the highest numeric number among stored masters of the same class,
        // plus one. Non-numeric numbers are left out. A number freed by a delete can therefore be
        // given out again. Windchill's default numbering takes numbers from a database sequence,
        // which does not look at the numbers already stored.
        long highest = 0;
        List<Persistable> masters = InMemoryDatastore.getInstance().extent(master.getClass(), false);
        for (Persistable each : masters) {
            try {
                highest = Math.max(highest, Long.parseLong(((Master) each).getNumber()));
            } catch (NumberFormatException | NullPointerException e) {
                // numbers that are not numeric do not take part
            }
        }
        try {
            master.setNumber(String.format("%010d", highest + 1));
        } catch (WTPropertyVetoException e) {
            throw new WTException(e, e.getMessage());
        }
    }
}
