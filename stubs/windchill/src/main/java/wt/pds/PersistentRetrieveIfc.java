// Stand-in for the Windchill host class wt.pds.PersistentRetrieveIfc.
package wt.pds;

import java.sql.SQLException;
import java.sql.Timestamp;

import wt.pom.DatastoreException;

/** The columns of one row being read back into a persistable. */
public interface PersistentRetrieveIfc {

    String getString(String name) throws SQLException, DatastoreException;

    Integer getIntObject(String name) throws SQLException, DatastoreException;

    Long getLongObject(String name) throws SQLException, DatastoreException;

    Boolean getBooleanObject(String name) throws SQLException, DatastoreException;

    Timestamp getTimestamp(String name) throws SQLException, DatastoreException;

    Object getObject(String name) throws SQLException, DatastoreException;

    Object readObject(String name, Object current, Class<?> type, boolean nullable) throws SQLException, DatastoreException;

}
