// Stand-in for the Windchill host class wt.introspection.PropertyDisplayName.
package wt.introspection;

import java.util.Locale;

import wt.util.LocalizableMessage;

/** The shown name of a property of a class, used in messages. */
public class PropertyDisplayName implements LocalizableMessage {

    private final String classname;
    private final String property;

    public PropertyDisplayName(String classname, String property) {
        this.classname = classname;
        this.property = property;
    }

    public String getClassname() {
        return classname;
    }

    public String getProperty() {
        return property;
    }

    @Override
    public String getLocalizedMessage(Locale locale) {
        return property;
    }

    @Override
    public String toString() {
        return property;
    }
}
