// Stand-in for the Windchill host class wt.fc.batch.UpdateBatchSpec.
package wt.fc.batch;

import wt.util.WTPropertyVetoException;

/** Sets columns of the rows of the target table that satisfy the where clause. */
public class UpdateBatchSpec extends BatchSpec {

    private UpdateColumnExpression[] updateColumns = new UpdateColumnExpression[0];

    public void setUpdateColumns(UpdateColumnExpression[] updateColumns) throws WTPropertyVetoException {
        this.updateColumns = updateColumns == null ? new UpdateColumnExpression[0] : updateColumns.clone();
    }

    public UpdateColumnExpression[] getUpdateColumns() {
        return updateColumns.clone();
    }

    @Override
    public String toString() {
        return super.toString() + " SET " + java.util.Arrays.toString(updateColumns);
    }
}
