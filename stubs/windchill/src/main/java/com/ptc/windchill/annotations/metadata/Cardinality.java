// Stand-in for the Windchill host class com.ptc.windchill.annotations.metadata.Cardinality.
package com.ptc.windchill.annotations.metadata;

/** How many objects may play a role. */
public enum Cardinality {
    ONE, ZERO_TO_ONE, ONE_TO_MANY, ZERO_TO_MANY
}
