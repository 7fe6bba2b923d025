// Stand-in for the Windchill host class wt.query.FromClause.
package wt.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The tables of a query; table {@code i} has the alias {@code prefix + i} ("A0", "A1", ...). */
public class FromClause implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ClassTableExpression> tables = new ArrayList<>();
    private String aliasPrefix = "A";

    int add(ClassTableExpression table) {
        tables.add(table);
        return tables.size() - 1;
    }

    public String getAliasAt(int index) {
        return aliasPrefix + index;
    }

    public TableExpression getTableExpressionAt(int index) {
        return tables.get(index);
    }

    public int getCount() {
        return tables.size();
    }

    public void setAliasPrefix(String aliasPrefix) throws wt.util.WTPropertyVetoException {
        this.aliasPrefix = aliasPrefix;
    }

    public String getAliasPrefix() {
        return aliasPrefix;
    }

    List<ClassTableExpression> tables() {
        return tables;
    }

    /** Index of the table with this alias, or -1. */
    int indexOfAlias(String alias) {
        if (alias == null || !alias.startsWith(aliasPrefix)) {
            return -1;
        }
        try {
            int index = Integer.parseInt(alias.substring(aliasPrefix.length()));
            return index >= 0 && index < tables.size() ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
