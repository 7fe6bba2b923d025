// Stand-in for the Windchill host class wt.meta.LocalizedValues.
package wt.meta;

import java.io.Serializable;

/** The localized texts of an enumeration entry. */
public class LocalizedValues implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String display;
    private final String description;

    public LocalizedValues(String display, String description) {
        this.display = display;
        this.description = description;
    }

    public String getDisplay() {
        return display;
    }

    public String getDescription() {
        return description;
    }
}
