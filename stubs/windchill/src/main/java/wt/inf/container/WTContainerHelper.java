// Stand-in for the Windchill host class wt.inf.container.WTContainerHelper.
package wt.inf.container;

import java.util.Enumeration;
import java.util.List;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.pom.InMemoryDatastore;
import wt.pom.PersistentObjectManager;
import wt.query.QueryException;
import wt.query.SearchCondition;
import wt.session.SessionHelper;
import wt.util.WTException;

/** Container helpers. The site container is made on first use (name from {@code wt.site.name}, "Site" by default). */
public final class WTContainerHelper {

    public static final WTContainerService service = new StandardService();

    /** Name of the site group whose members administer the site. */
    public static final String ADMINISTRATORS = "Administrators";

    private WTContainerHelper() {
    }

    /** Condition "the object's container is this container" for a query on a contained class. */
    public static SearchCondition getWhereContainerIs(WTContainer container) throws QueryException {
        if (container == null || PersistenceHelper.getObjectIdentifier(container) == null) {
            throw new QueryException("The container is not stored");
        }
        return new SearchCondition(WTContained.class, WTContained.CONTAINER_ID, SearchCondition.EQUAL,
                PersistenceHelper.getObjectIdentifier(container).getId());
    }

    public static SearchCondition getWhereContainerIs(WTContainerRef container) throws QueryException {
        if (container == null || container.getKey() == null) {
            throw new QueryException("The container is not stored");
        }
        return new SearchCondition(WTContained.class, WTContained.CONTAINER_ID, SearchCondition.EQUAL, container.getKey().getId());
    }

    public static WTContainerRef getExchangeRef() throws WTException {
        return service.getExchangeRef();
    }

    private static final class StandardService implements WTContainerService {

        @Override
        public synchronized WTContainerRef getExchangeRef() throws WTException {
            List<Persistable> sites = InMemoryDatastore.getInstance().extent(ExchangeContainer.class, true);
            ExchangeContainer site;
            // This stub makes and stores the site container on the first call when none is found.
            // In Windchill, the site container already exists from installation.
            if (sites.isEmpty()) {
                site = ExchangeContainer.newExchangeContainer(System.getProperty("wt.site.name", "Site"));
                PersistentObjectManager.getPom().insert(site, null, null);
            } else {
                site = (ExchangeContainer) sites.get(0);
            }
            return WTContainerRef.newWTContainerRef(site);
        }

        @Override
        public boolean isAdministrator(WTContainerRef container, WTPrincipal principal) throws WTException {
            if (principal == null) {
                return false;
            }
            if (PersistenceHelper.isEquivalent(principal, SessionHelper.manager.getAdministrator())) {
                return true;
            }
            // This stub ignores the container argument and checks only the site group
            // "Administrators" for every container. Windchill checks the administrators of the
            // given container.
            WTGroup administrators = OrganizationServicesHelper.manager.getGroup(ADMINISTRATORS);
            if (administrators == null) {
                return false;
            }
            if (administrators.isMember(principal)) {
                return true;
            }
            Enumeration<WTPrincipalReference> groups = OrganizationServicesHelper.manager.parentGroups(principal, true);
            while (groups.hasMoreElements()) {
                if (PersistenceHelper.isEquivalent(groups.nextElement().getPrincipal(), administrators)) {
                    return true;
                }
            }
            return false;
        }
    }
}
