// Stand-in for the Windchill host class com.ptc.windchill.annotations.metadata.ColumnProperties.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The database column of a property or role. */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface ColumnProperties {

    String columnName() default "";

    boolean index() default false;

    boolean unique() default false;
}
