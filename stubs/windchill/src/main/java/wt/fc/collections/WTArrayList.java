// Stand-in for the Windchill host class wt.fc.collections.WTArrayList.
package wt.fc.collections;

import java.util.ArrayList;
import java.util.Collection;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;

/** A list of persistable objects in the order they were added. */
public class WTArrayList extends AbstractWTCollection implements WTList {

    private final ArrayList<ObjectReference> references = new ArrayList<>();

    public WTArrayList() {
    }

    public WTArrayList(Collection<?> elements) {
        addAllFrom(elements);
    }

    public WTArrayList(QueryResult result) {
        addAllFrom(result);
    }

    @Override
    protected Collection<ObjectReference> references() {
        return references;
    }

    @Override
    protected AbstractWTCollection newEmpty() {
        return new WTArrayList();
    }

    @Override
    public Persistable getPersistable(int index) {
        return references.get(index).getObject();
    }

    public ObjectReference get(int index) {
        return references.get(index);
    }
}
