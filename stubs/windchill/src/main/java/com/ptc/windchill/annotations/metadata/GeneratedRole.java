// Stand-in for the Windchill host class com.ptc.windchill.annotations.metadata.GeneratedRole.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** One role of a link. */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface GeneratedRole {

    String name();

    Class<?> type();

    boolean cascade() default false;

    Cardinality cardinality() default Cardinality.ZERO_TO_MANY;

    boolean owner() default true;

    ColumnProperties columnProperties() default @ColumnProperties;
}
