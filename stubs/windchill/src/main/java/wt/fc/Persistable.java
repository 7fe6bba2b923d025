// Stand-in for the Windchill host class wt.fc.Persistable.
package wt.fc;

import java.sql.SQLException;

import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;

/** An object the persistence manager can store: it writes its columns and reads them back. */
public interface Persistable {

    PersistInfo getPersistInfo();

    void setPersistInfo(PersistInfo persistInfo);

    String getConceptualClassname();

    ClassInfo getClassInfo() throws WTIntrospectionException;

    String getType();

    String getIdentity();

    void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException;

    void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException;
}
