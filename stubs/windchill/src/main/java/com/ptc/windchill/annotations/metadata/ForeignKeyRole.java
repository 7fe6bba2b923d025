// Stand-in for the Windchill host class com.ptc.windchill.annotations.metadata.ForeignKeyRole.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The referenced side of a foreign key (its reference attribute is {@code name + "Reference"}). */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface ForeignKeyRole {

    String name();

    Class<?> type();

    boolean cascade() default false;

    boolean owner() default true;

    ColumnProperties columnProperties() default @ColumnProperties;
}
