// Stand-in for the Windchill host class wt.fc.collections.AbstractWTCollection.
package wt.fc.collections;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.util.WTException;
import wt.util.WTRuntimeException;

/** Common part of the stand-in's collections: elements are kept as object references. */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class AbstractWTCollection extends AbstractCollection implements WTCollection {

    /** The references, in the order of addition. */
    protected abstract Collection<ObjectReference> references();

    protected abstract AbstractWTCollection newEmpty();

    protected static ObjectReference referenceOf(Object element) {
        if (element instanceof ObjectReference reference) {
            return reference;
        }
        try {
            if (element instanceof Persistable persistable) {
                return ObjectReference.newObjectReference(persistable);
            }
            // This stub turns each reference into an ObjectReference to the object it resolves to,
            // so a version reference is stored as a plain object reference. Windchill collections
            // can also be made to keep version references.
            if (element instanceof WTReference reference) {
                return ObjectReference.newObjectReference(reference.getObject());
            }
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
        throw new ClassCastException("Not a persistable object nor a reference: " + element);
    }

    protected void addAllFrom(Object source) {
        if (source instanceof QueryResult result) {
            for (Object element : result.toList()) {
                add(element);
            }
        } else if (source instanceof Collection<?> collection) {
            for (Object element : collection) {
                add(element);
            }
        }
    }

    /** Adds every row of the query result. */
    public boolean addAll(QueryResult result) {
        boolean changed = false;
        for (Object element : result.toList()) {
            changed |= add(element);
        }
        return changed;
    }

    @Override
    public boolean add(Object element) {
        return references().add(referenceOf(element));
    }

    @Override
    public boolean contains(Object element) {
        return element != null && (element instanceof Persistable || element instanceof WTReference)
                && references().contains(referenceOf(element));
    }

    @Override
    public boolean remove(Object element) {
        return element != null && references().remove(referenceOf(element));
    }

    @Override
    public Iterator iterator() {
        return references().iterator();
    }

    @Override
    public int size() {
        return references().size();
    }

    @Override
    public void clear() {
        references().clear();
    }

    @Override
    public Collection persistableCollection() {
        List<Persistable> objects = new ArrayList<>();
        for (ObjectReference reference : references()) {
            objects.add(reference.getObject());
        }
        return objects;
    }

    @Override
    public Iterator persistableIterator() {
        return persistableCollection().iterator();
    }

    @Override
    public WTCollection subCollection(Class<?> type) {
        AbstractWTCollection result = newEmpty();
        for (ObjectReference reference : references()) {
            Class<?> referenced = reference.getReferencedClass();
            if (referenced != null && type.isAssignableFrom(referenced)) {
                result.references().add(reference);
            }
        }
        return result;
    }
}
