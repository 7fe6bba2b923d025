// Stand-in for the Windchill host class com.ptc.mvc.components.ComponentBuilder.
package com.ptc.mvc.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Registers a UI component builder under the given component ids. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ComponentBuilder {

    String[] value();
}
