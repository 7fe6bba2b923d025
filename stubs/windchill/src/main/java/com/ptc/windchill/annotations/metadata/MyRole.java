// Stand-in for the Windchill host class com.ptc.windchill.annotations.metadata.MyRole.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The referencing side of a foreign key. */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface MyRole {

    String name();

    boolean cascade() default false;
}
