// Stand-in for the Windchill host class wt.query.ClassAttribute.
package wt.query;

/**
 * An attribute of a persistable class, named by its path ("name", "masterReference.key.id", "master>number").
 * It is read from the table it is bound to: by alias, by from-clause index, or else the first table of its class.
 */
public class ClassAttribute implements ColumnExpression {

    private static final long serialVersionUID = 1L;

    private final Class<?> targetClass;
    private final String attribute;
    String fromAlias;
    int fromIndex = -1;
    transient QuerySpec boundSpec;

    public ClassAttribute(Class<?> targetClass, String attribute) {
        this.targetClass = targetClass;
        this.attribute = attribute;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public String getAttribute() {
        return attribute;
    }

    @Override
    public void setFromAlias(String[] aliases, int index) {
        this.fromAlias = aliases[index];
    }

    public String getFromAlias() {
        return fromAlias;
    }

    @Override
    public String toString() {
        return (fromAlias != null ? fromAlias : targetClass.getSimpleName()) + "." + attribute;
    }
}
