// Stand-in for the Windchill host class wt.part.WTPartBaselineConfigSpec.
package wt.part;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import wt.fc.ObjectReference;
import wt.fc.QueryResult;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.vc.baseline.ManagedBaseline;
import wt.vc.config.ConfigSpec;

/** The "baseline" rule: the iterations that are members of the baseline. */
public class WTPartBaselineConfigSpec implements ConfigSpec, Serializable {

    private static final long serialVersionUID = 1L;

    ObjectReference baselineRef;

    public WTPartBaselineConfigSpec() {
    }

    public static WTPartBaselineConfigSpec newWTPartBaselineConfigSpec(ManagedBaseline baseline) throws WTException {
        WTPartBaselineConfigSpec spec = new WTPartBaselineConfigSpec();
        spec.baselineRef = ObjectReference.newObjectReference(baseline);
        return spec;
    }

    public ObjectReference getBaselineRef() {
        return baselineRef;
    }

    @Override
    public QuerySpec appendSearchCriteria(QuerySpec query) throws WTException {
        List<Long> members = new ArrayList<>();
        if (baselineRef != null && baselineRef.getObject() instanceof ManagedBaseline baseline) {
            for (ObjectReference member : baseline.getMemberReferences()) {
                if (member.getKey() != null) {
                    members.add(member.getKey().getId());
                }
            }
        }
        members.add(-1L);
        WTPartStandardConfigSpec.and(query, new SearchCondition(new ClassAttribute(query.getClassAt(0), "thePersistInfo.theObjectIdentifier.id"),
                SearchCondition.IN, new ArrayExpression(members.toArray())));
        return query;
    }

    @Override
    public QueryResult process(QueryResult result) throws WTException {
        return result;
    }
}
