// Stand-in for the Windchill host class wt.fc.collections.WTSet.
package wt.fc.collections;

/** A collection of persistable objects holding each object once. */
public interface WTSet extends WTCollection {
}
