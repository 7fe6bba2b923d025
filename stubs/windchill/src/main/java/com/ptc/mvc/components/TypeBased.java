// Stand-in for the Windchill host class com.ptc.mvc.components.TypeBased.
package com.ptc.mvc.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Restricts a component builder to the given types. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TypeBased {

    String[] value();
}
