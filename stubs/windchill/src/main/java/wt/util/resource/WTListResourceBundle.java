// Stand-in for the Windchill host class wt.util.resource.WTListResourceBundle.
package wt.util.resource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;

/** A resource bundle whose entries are its {@link RBEntry}-annotated String constants: key = value, text = annotation. */
public abstract class WTListResourceBundle extends ListResourceBundle {

    @Override
    protected Object[][] getContents() {
        List<Object[]> entries = new ArrayList<>();
        for (Field field : getClass().getDeclaredFields()) {
            RBEntry entry = field.getAnnotation(RBEntry.class);
            if (entry != null && Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                try {
                    field.setAccessible(true);
                    entries.add(new Object[] { field.get(null), entry.value() });
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return entries.toArray(new Object[0][]);
    }
}
