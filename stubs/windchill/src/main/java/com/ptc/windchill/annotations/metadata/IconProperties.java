// Stand-in for the Windchill host class com.ptc.windchill.annotations.metadata.IconProperties.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The icons shown for objects of the class. */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface IconProperties {

    String standardIcon() default "";

    String openIcon() default "";
}
