// Stand-in for the Windchill host class com.ptc.windchill.annotations.metadata.GenAsBinaryLink.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Declares a link between two persistable classes (role A, role B), possibly kept in the table of one of them. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GenAsBinaryLink {

    Class<?> superClass() default Object.class;

    boolean myRoleIsRoleA() default true;

    GeneratedRole roleA();

    GeneratedRole roleB();

    GeneratedProperty[] properties() default {};

    TableProperties tableProperties() default @TableProperties;
}
