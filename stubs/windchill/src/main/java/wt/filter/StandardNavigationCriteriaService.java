// Stand-in for the Windchill host class wt.filter.StandardNavigationCriteriaService.
package wt.filter;

import wt.fc.PersistenceHelper;
import wt.util.WTException;

/** Saves navigation criteria. */
public class StandardNavigationCriteriaService {

    public static StandardNavigationCriteriaService newStandardNavigationCriteriaService() throws WTException {
        return new StandardNavigationCriteriaService();
    }

    /** Stores new criteria or saves changed ones, and returns them. */
    public NavigationCriteria saveNavigationCriteria(NavigationCriteria criteria) throws WTException {
        return (NavigationCriteria) PersistenceHelper.manager.save(criteria);
    }
}
