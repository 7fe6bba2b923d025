// Stand-in for the Windchill host class wt.query.TableColumn.
package wt.query;

/**
 * A column of an aliased table named as in the database: "idA2A2" is the object id, "idA3xReference" the id held
 * by reference x, other names are attribute names (any case).
 */
public class TableColumn implements ColumnExpression {

    private static final long serialVersionUID = 1L;

    private String tableAlias;
    private final String columnName;

    public TableColumn(String tableAlias, String columnName) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    @Override
    public void setFromAlias(String[] aliases, int index) {
        this.tableAlias = aliases[index];
    }

    @Override
    public String toString() {
        return tableAlias + "." + columnName;
    }
}
