// Stand-in for the Windchill host class com.ptc.windchill.annotations.metadata.GeneratedForeignKey.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A reference column to another persistable class, with the link class named after it. */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface GeneratedForeignKey {

    String name();

    ForeignKeyRole foreignKeyRole();

    MyRole myRole() default @MyRole(name = "");
}
