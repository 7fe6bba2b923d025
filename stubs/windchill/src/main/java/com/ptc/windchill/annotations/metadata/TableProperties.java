// Stand-in for the Windchill host class com.ptc.windchill.annotations.metadata.TableProperties.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The table of a class: its name and its composite unique keys and indexes ("+attr1+attr2"). */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface TableProperties {

    String tableName() default "";

    String compositeUnique1() default "";

    String compositeUnique2() default "";

    String compositeUnique3() default "";

    String compositeUnique4() default "";

    String compositeIndex1() default "";

    String compositeIndex2() default "";
}
