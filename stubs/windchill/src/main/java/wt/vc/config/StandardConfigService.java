// Stand-in for the Windchill host class wt.vc.config.StandardConfigService.
package wt.vc.config;

import java.util.List;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.vc.Mastered;
import wt.vc.VersionControlHelper;

/** Applies rules (config specs) to the iterations of masters. */
public class StandardConfigService {

    public static StandardConfigService newStandardConfigService() throws WTException {
        return new StandardConfigService();
    }

    /** The iterations of the master chosen by the rules (all rules' conditions, then each rule's choice). */
    public QueryResult filteredIterationsOf(Mastered master, List<? extends ConfigSpec> configSpecs) throws WTException {
        QueryResult versions = VersionControlHelper.service.allVersionsOf(master);
        if (!versions.hasMoreElements()) {
            return versions;
        }
        Class<?> type = versions.nextElement().getClass();
        QuerySpec query = new QuerySpec(type);
        query.appendWhere(new SearchCondition(type, "masterReference.key.id", SearchCondition.EQUAL,
                PersistenceHelper.getObjectIdentifier(master).getId()), new int[] { 0 });
        if (configSpecs != null) {
            for (ConfigSpec spec : configSpecs) {
                query = spec.appendSearchCriteria(query);
            }
        }
        QueryResult result = PersistenceHelper.manager.find(query);
        if (configSpecs != null) {
            for (ConfigSpec spec : configSpecs) {
                result = spec.process(result);
            }
        }
        return result;
    }

}
