// Stand-in for the Windchill host class com.ptc.windchill.annotations.metadata.GeneratedProperty.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** One persisted property: name, type, initial value, constraints and column. */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface GeneratedProperty {

    String name();

    Class<?> type();

    String initialValue() default "";

    PropertyConstraints constraints() default @PropertyConstraints;

    ColumnProperties columnProperties() default @ColumnProperties;

    String javaDoc() default "";
}
