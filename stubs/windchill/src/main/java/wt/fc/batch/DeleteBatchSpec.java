// Stand-in for the Windchill host class wt.fc.batch.DeleteBatchSpec.
package wt.fc.batch;

/** Deletes the rows of the target table that satisfy the where clause. */
public class DeleteBatchSpec extends BatchSpec {
}
