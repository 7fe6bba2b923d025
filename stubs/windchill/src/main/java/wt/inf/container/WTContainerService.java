// Stand-in for the Windchill host class wt.inf.container.WTContainerService.
package wt.inf.container;

import wt.org.WTPrincipal;
import wt.util.WTException;

/** Container services. */
public interface WTContainerService {

    WTContainerRef getExchangeRef() throws WTException;

    /**
     * Whether the principal administers the container: the site administrator, or a member (directly or through
     * groups) of the container's administrators group ("Administrators" for the site).
     */
    boolean isAdministrator(WTContainerRef container, WTPrincipal principal) throws WTException;
}
