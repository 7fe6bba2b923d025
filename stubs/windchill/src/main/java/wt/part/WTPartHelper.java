// Stand-in for the Windchill host class wt.part.WTPartHelper.
package wt.part;

import java.util.ArrayList;
import java.util.List;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.filter.NavigationCriteria;
import wt.filter.NavigationFilter2;
import wt.pdmlink.PDMLinkProduct;
import wt.pom.InMemoryDatastore;
import wt.util.WTException;
import wt.vc.config.StandardConfigService;

/** Entry point of the part service. */
public final class WTPartHelper {

    public static final WTPartService service = new StandardService();

    private WTPartHelper() {
    }

    private static final class StandardService implements WTPartService {

        @Override
        public WTPart getPrimaryEndItem(PDMLinkProduct product) throws WTException {
            for (Persistable each : InMemoryDatastore.getInstance().extent(WTPartMaster.class, true)) {
                WTPartMaster master = (WTPartMaster) each;
                if (master.isEndItem() && master.getContainerReference() != null
                        && PersistenceHelper.isEquivalent(master.getContainerReference().getReferencedContainer(), product)) {
                    QueryResult versions = wt.vc.VersionControlHelper.service.allVersionsOf(master);
                    return versions.hasMoreElements() ? (WTPart) versions.nextElement() : null;
                }
            }
            return null;
        }

        @Override
        public Persistable[][][] getUsesWTParts(WTCollection parts, NavigationCriteria criteria) throws WTException {
            List<Persistable> parents = new ArrayList<>();
            for (Object each : parts.persistableCollection()) {
                parents.add((Persistable) each);
            }
            List<Persistable> links = InMemoryDatastore.getInstance().extent(WTPartUsageLink.class, true);
            Persistable[][][] result = new Persistable[parents.size()][][];
            for (int i = 0; i < parents.size(); i++) {
                WTPart parent = (WTPart) parents.get(i);
                List<Persistable[]> children = new ArrayList<>();
                for (Persistable each : links) {
                    WTPartUsageLink link = (WTPartUsageLink) each;
                    if (!PersistenceHelper.isEquivalent(link.getUsedBy(), parent) || link.getUses() == null) {
                        continue;
                    }
                    QueryResult chosen = StandardConfigService.newStandardConfigService().filteredIterationsOf(link.getUses(),
                            criteria == null ? null : criteria.getConfigSpecs());
                    if (!chosen.hasMoreElements()) {
                        continue;
                    }
                    // A usage whose master has no iteration chosen by the rules is skipped here.
                    // Windchill's getUsesWTParts instead returns the master in the child slot for
                    // such a usage.
                    WTPart child = (WTPart) chosen.nextElement();
                    if (accepted(criteria, parent, child)) {
                        children.add(new Persistable[] { link, child });
                    }
                }
                result[i] = children.isEmpty() ? null : children.toArray(new Persistable[0][]);
            }
            return result;
        }

        private static boolean accepted(NavigationCriteria criteria, WTPart parent, WTPart child) {
            if (criteria == null || criteria.getFilters() == null) {
                return true;
            }
            for (NavigationFilter2 filter : criteria.getFilters()) {
                if (!filter.accepts(parent, child)) {
                    return false;
                }
            }
            return true;
        }
    }
}
