// Stand-in for the Windchill host class wt.filter.NavigationCriteria.
package wt.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import wt.fc.WTObject;
import wt.util.WTPropertyVetoException;
import wt.vc.config.ConfigSpec;

/** A saved structure filter: the rules (config specs) choosing iterations and the structure filters. */
public class NavigationCriteria extends WTObject {

    private static final long serialVersionUID = 1L;

    String name;
    String applicableType;
    boolean sharedToAll;
    ArrayList<ConfigSpec> configSpecs = new ArrayList<>();
    ArrayList<NavigationFilter2> filters = new ArrayList<>();

    public NavigationCriteria() {
    }

    public static NavigationCriteria newNavigationCriteria() {
        return new NavigationCriteria();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) throws WTPropertyVetoException {
        this.name = name;
    }

    public String getApplicableType() {
        return applicableType;
    }

    public void setApplicableType(String applicableType) throws WTPropertyVetoException {
        this.applicableType = applicableType;
    }

    public boolean isSharedToAll() {
        return sharedToAll;
    }

    public void setSharedToAll(boolean sharedToAll) throws WTPropertyVetoException {
        this.sharedToAll = sharedToAll;
    }

    public List<ConfigSpec> getConfigSpecs() {
        return configSpecs;
    }

    public void setConfigSpecs(List<? extends ConfigSpec> configSpecs) {
        this.configSpecs = configSpecs == null ? new ArrayList<>() : new ArrayList<>(configSpecs);
    }

    public Collection<NavigationFilter2> getFilters() {
        return filters;
    }

    public void setFilters(Collection<? extends NavigationFilter2> filters) throws WTPropertyVetoException {
        this.filters = filters == null ? new ArrayList<>() : new ArrayList<>(filters);
    }
}
