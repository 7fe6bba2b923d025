// Stand-in for the Windchill host class wt.pds.PersistentStoreIfc.
package wt.pds;

import java.sql.SQLException;
import java.sql.Timestamp;

import wt.pom.DatastoreException;

/** The columns of one row being written: each persistable writes its attributes by column name. */
public interface PersistentStoreIfc {

    void setString(String name, String value) throws SQLException, DatastoreException;

    void setIntObject(String name, Integer value) throws SQLException, DatastoreException;

    void setLongObject(String name, Long value) throws SQLException, DatastoreException;

    void setBooleanObject(String name, Boolean value) throws SQLException, DatastoreException;

    void setTimestamp(String name, Timestamp value) throws SQLException, DatastoreException;

    void setObject(String name, java.io.Serializable value) throws SQLException, DatastoreException;

    void writeObject(String name, Object value, Class<?> type, boolean nullable) throws SQLException, DatastoreException;
}
