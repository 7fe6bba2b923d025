// Stand-in for the Windchill host class wt.part.WTPartStandardConfigSpec.
package wt.part;

import java.io.Serializable;

import wt.fc.QueryResult;
import wt.lifecycle.State;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.vc.config.ConfigSpec;
import wt.vc.views.View;
import wt.vc.views.ViewReference;
import wt.vc.wip.WorkInProgressState;

/**
 * The "latest" rule: latest iterations, of the view when one is set, in the life cycle state when one is set;
 * working copies only when working copies are included. Of the iterations found, the newest version of each master
 * is kept.
 */
public class WTPartStandardConfigSpec implements ConfigSpec, Serializable {

    private static final long serialVersionUID = 1L;

    ViewReference view;
    State lifeCycleState;
    boolean workingIncluded;

    public WTPartStandardConfigSpec() {
    }

    public static WTPartStandardConfigSpec newWTPartStandardConfigSpec() throws WTException {
        return new WTPartStandardConfigSpec();
    }

    public static WTPartStandardConfigSpec newWTPartStandardConfigSpec(View view, State lifeCycleState) throws WTException {
        WTPartStandardConfigSpec spec = new WTPartStandardConfigSpec();
        try {
            spec.setView(view);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e, e.getMessage());
        }
        spec.lifeCycleState = lifeCycleState;
        return spec;
    }

    public View getView() {
        return view == null ? null : view.getView();
    }

    public void setView(View view) throws WTPropertyVetoException {
        try {
            this.view = view == null ? null : ViewReference.newViewReference(view);
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }

    public State getLifeCycleState() {
        return lifeCycleState;
    }

    public void setLifeCycleState(State lifeCycleState) throws WTPropertyVetoException {
        this.lifeCycleState = lifeCycleState;
    }

    public boolean isWorkingIncluded() {
        return workingIncluded;
    }

    public void setWorkingIncluded(boolean workingIncluded) throws WTPropertyVetoException {
        this.workingIncluded = workingIncluded;
    }

    @Override
    public QuerySpec appendSearchCriteria(QuerySpec query) throws WTException {
        Class<?> type = query.getClassAt(0);
        and(query, new SearchCondition(type, "iterationInfo.latest", SearchCondition.IS_TRUE));
        if (view != null && view.getKey() != null) {
            and(query, new SearchCondition(type, "view.key.id", SearchCondition.EQUAL, view.getKey().getId()));
        }
        if (lifeCycleState != null) {
            and(query, new SearchCondition(type, "state.state", SearchCondition.EQUAL, lifeCycleState.toString()));
        }
        if (!workingIncluded) {
            and(query, new SearchCondition(type, "checkoutInfo.state", SearchCondition.NOT_EQUAL, WorkInProgressState.WORKING.toString()));
        }
        return query;
    }

    static void and(QuerySpec query, SearchCondition condition) throws QueryException {
        if (!query.isWhereEmpty()) {
            query.appendAnd();
        }
        query.appendWhere(condition, new int[] { 0 });
    }

    @Override
    public QueryResult process(QueryResult result) throws WTException {
        return WTPartConfigSpec.newestVersionPerMaster(result);
    }

}
