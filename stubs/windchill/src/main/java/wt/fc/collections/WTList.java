// Stand-in for the Windchill host class wt.fc.collections.WTList.
package wt.fc.collections;

import wt.fc.Persistable;

/** An ordered collection of persistable objects. */
public interface WTList extends WTCollection {

    Persistable getPersistable(int index);
}
