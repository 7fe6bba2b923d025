// Stand-in for the Windchill host class wt.util.resource.RBEntry.
package wt.util.resource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The text of one entry of a {@link WTListResourceBundle}; the annotated constant holds the key. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RBEntry {

    String value();
}
