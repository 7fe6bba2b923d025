// Stand-in for the Windchill host class wt.query.ClassTableExpression.
package wt.query;

/** The table of a persistable class (with its subclasses unless told otherwise). */
public class ClassTableExpression implements TableExpression {

    private static final long serialVersionUID = 1L;

    private final Class<?> tableClass;
    private boolean descendantsIncluded = true;

    public ClassTableExpression(Class<?> tableClass) {
        this.tableClass = tableClass;
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    public boolean isDescendantsIncluded() {
        return descendantsIncluded;
    }

    public void setDescendantsIncluded(boolean descendantsIncluded) {
        this.descendantsIncluded = descendantsIncluded;
    }

    @Override
    public String toString() {
        return tableClass.getSimpleName();
    }
}
