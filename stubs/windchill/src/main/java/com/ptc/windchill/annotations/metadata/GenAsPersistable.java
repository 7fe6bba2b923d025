// Stand-in for the Windchill host class com.ptc.windchill.annotations.metadata.GenAsPersistable.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Declares a persistable class: its superclass, interfaces, properties, foreign keys and table. Read at run time. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GenAsPersistable {

    Class<?> superClass() default Object.class;

    Class<?>[] interfaces() default {};

    GeneratedProperty[] properties() default {};

    GeneratedForeignKey[] foreignKeys() default {};

    TableProperties tableProperties() default @TableProperties;

    IconProperties iconProperties() default @IconProperties;
}
