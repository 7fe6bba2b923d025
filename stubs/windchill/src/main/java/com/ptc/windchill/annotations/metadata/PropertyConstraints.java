// Stand-in for the Windchill host class com.ptc.windchill.annotations.metadata.PropertyConstraints.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Constraints of a property: required, and the longest value (-1 when none is set). */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface PropertyConstraints {

    boolean required() default false;

    int upperLimit() default -1;
}
