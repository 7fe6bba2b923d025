// Stand-in for the Windchill host class wt.part.WTPartConfigSpec.
package wt.part;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.admin.AdminDomainRef;
import wt.fc.ObjectIdentifier;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.ownership.Ownership;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.Versioned;
import wt.vc.config.ConfigSpec;

/** A stored part rule: the standard (latest) rule, or the baseline rule when the baseline is active. */
public class WTPartConfigSpec extends WTObject implements ConfigSpec {

    private static final long serialVersionUID = 1L;

    WTPartStandardConfigSpec standard;
    WTPartBaselineConfigSpec baseline;
    boolean baselineActive;
    Ownership ownership;
    AdminDomainRef domainRef;

    public WTPartConfigSpec() {
    }

    public static WTPartConfigSpec newWTPartConfigSpec() throws WTException {
        WTPartConfigSpec spec = new WTPartConfigSpec();
        spec.initialize();
        return spec;
    }

    public WTPartStandardConfigSpec getStandard() {
        return standard;
    }

    public void setStandard(WTPartStandardConfigSpec standard) throws WTPropertyVetoException {
        this.standard = standard;
    }

    public WTPartBaselineConfigSpec getBaseline() {
        return baseline;
    }

    public void setBaseline(WTPartBaselineConfigSpec baseline) throws WTPropertyVetoException {
        this.baseline = baseline;
    }

    public boolean isBaselineActive() {
        return baselineActive;
    }

    public void setBaselineActive(boolean baselineActive) throws WTPropertyVetoException {
        this.baselineActive = baselineActive;
    }

    public Ownership getOwnership() {
        return ownership;
    }

    public void setOwnership(Ownership ownership) throws WTPropertyVetoException {
        this.ownership = ownership;
    }

    public AdminDomainRef getDomainRef() {
        return domainRef;
    }

    public void setDomainRef(AdminDomainRef domainRef) throws WTPropertyVetoException {
        this.domainRef = domainRef;
    }

    /**
     * This stub picks only between the baseline and standard rules. Windchill's part rule can also
     * hold an effectivity rule.
     */
    private ConfigSpec active() throws WTException {
        if (baselineActive && baseline != null) {
            return baseline;
        }
        return standard != null ? standard : WTPartStandardConfigSpec.newWTPartStandardConfigSpec();
    }

    @Override
    public QuerySpec appendSearchCriteria(QuerySpec query) throws WTException {
        return active().appendSearchCriteria(query);
    }

    @Override
    public QueryResult process(QueryResult result) throws WTException {
        return active().process(result);
    }

    /** Of the iterations, the one of the newest version of each master, in first-seen master order. */
    static QueryResult newestVersionPerMaster(QueryResult result) {
        Map<ObjectIdentifier, Object> newest = new LinkedHashMap<>();
        List<Object> others = new ArrayList<>();
        for (Object element : result.toList()) {
            if (element instanceof Iterated iteration && iteration.getMasterReference() != null
                    && iteration.getMasterReference().getKey() != null) {
                newest.merge(iteration.getMasterReference().getKey(), element, (a, b) -> sortId(b).compareTo(sortId(a)) > 0 ? b : a);
            } else {
                others.add(element);
            }
        }
        List<Object> kept = new ArrayList<>(newest.values());
        kept.addAll(others);
        return new QueryResult(kept);
    }

    private static String sortId(Object iteration) {
        return iteration instanceof Versioned v && v.getVersionIdentifier() != null ? v.getVersionIdentifier().getVersionSortId() : "";
    }
}
