// Stand-in for the Windchill host class wt.fc.collections.WTHashSet.
package wt.fc.collections;

import java.util.Collection;
import java.util.LinkedHashSet;

import wt.fc.ObjectReference;
import wt.fc.QueryResult;

/** A set of persistable objects; two references to the same stored object count once. */
public class WTHashSet extends AbstractWTCollection implements WTSet {

    private final LinkedHashSet<ObjectReference> references = new LinkedHashSet<>();

    public WTHashSet() {
    }

    public WTHashSet(Collection<?> elements) {
        addAllFrom(elements);
    }

    public WTHashSet(QueryResult result) {
        addAllFrom(result);
    }

    @Override
    protected Collection<ObjectReference> references() {
        return references;
    }

    @Override
    protected AbstractWTCollection newEmpty() {
        return new WTHashSet();
    }
}
