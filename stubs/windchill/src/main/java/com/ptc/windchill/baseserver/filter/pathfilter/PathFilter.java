// Stand-in for the Windchill host class com.ptc.windchill.baseserver.filter.pathfilter.PathFilter.
package com.ptc.windchill.baseserver.filter.pathfilter;

import java.util.LinkedHashSet;
import java.util.Set;

import wt.filter.NavigationFilter2;
import wt.part.WTPart;

/** A structure filter keeping only the parts whose numbers it lists (an empty list keeps every part). */
public class PathFilter implements NavigationFilter2 {

    private static final long serialVersionUID = 1L;

    private final LinkedHashSet<String> includedNumbers = new LinkedHashSet<>();

    public PathFilter() {
    }

    public PathFilter(Set<String> includedNumbers) {
        this.includedNumbers.addAll(includedNumbers);
    }

    public Set<String> getIncludedNumbers() {
        return new LinkedHashSet<>(includedNumbers);
    }

    @Override
    public boolean accepts(WTPart parent, WTPart child) {
        return includedNumbers.isEmpty() || includedNumbers.contains(child.getNumber());
    }
}
