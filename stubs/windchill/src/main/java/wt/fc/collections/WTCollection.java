// Stand-in for the Windchill host class wt.fc.collections.WTCollection.
package wt.fc.collections;

import java.util.Collection;
import java.util.Iterator;

/**
 * A collection of persistable objects held by reference. Its iterator gives {@link wt.fc.ObjectReference}s;
 * {@link #persistableCollection()} gives the objects.
 */
@SuppressWarnings("rawtypes")
public interface WTCollection extends Collection {

    /** The objects themselves. */
    Collection persistableCollection();

    Iterator persistableIterator();

    /** The elements whose class is the given class or one of its subclasses. */
    WTCollection subCollection(Class<?> type);
}
