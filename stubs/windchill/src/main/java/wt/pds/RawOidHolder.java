// Stand-in for the Windchill host class wt.pds.RawOidHolder.
package wt.pds;

import java.io.Serializable;
import java.util.Objects;

/** An object identifier as a query row gives it: the class name and the raw (numeric column) id. */
public class RawOidHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String className;
    private final Object id;

    public RawOidHolder(String className, Object id) {
        this.className = className;
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public Object getId() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RawOidHolder that && Objects.equals(className, that.className) && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(className, id);
    }

    @Override
    public String toString() {
        return className + ":" + id;
    }
}
