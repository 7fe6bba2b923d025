package com.dorlenex.oslc.app.wc.server.config.db;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.part.WTPartConfigSpec;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTStringUtilities;

/**
 * Implements a Database object.
 */

public abstract class _OslcLocalConfigSpec extends WTPartConfigSpec implements Externalizable {

    /**
     * Java serialization identifier. The reader is chosen by EXTERNALIZATION_VERSION_UID instead.
     */
    static final long serialVersionUID = 1;

    static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.config.db.dbResource";
    static final String CLASSNAME = OslcLocalConfigSpec.class.getName();


    /**
     * Externalization version UID; written first when externalizing to a stream.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 6427985393602538481L;

    public String getConceptualClassname() {
        // Names the concrete OslcLocalConfigSpec class, so introspection uses that type rather
        // than this abstract base.
        return _OslcLocalConfigSpec.CLASSNAME;
    }

    public ClassInfo getClassInfo() throws WTIntrospectionException {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    public String getType() {
        try {
            return getClassInfo().getDisplayName();
        } catch (WTIntrospectionException wte) {
            return WTStringUtilities.tail(getConceptualClassname(), '.');
        }
    }

    /**
     * Writes the externalization version and then the superclass data.
     * 
     * @param output stream to write this object to.
     * 
     * @see #readExternal(ObjectInput)
     */
    public void writeExternal(ObjectOutput output) throws IOException {
        // Written first so readExternal can choose the reader. This class writes no fields of its
        // own, so adding any needs a new value here and a matching read in
        // readVersion6427985393602538481L.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);

    }

    protected void super_writeExternal_OslcLocalConfigSpec(ObjectOutput output) throws IOException {
        super.writeExternal(output);
    }

    /**
     * Reads the externalization version and then the data written for that version.
     * 
     * @param input stream to read from.
     * 
     * @see #writeExternal(ObjectOutput)
     */
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        long readSerialVersionUID = input.readLong();
        // The cast means only OslcLocalConfigSpec instances can be read this way. With superDone
        // false, the superclass data is read as part of this call.
        readVersion((OslcLocalConfigSpec) this, input, readSerialVersionUID, false, false);
    }

    protected void super_readExternal_OslcLocalConfigSpec(ObjectInput input)
            throws IOException, ClassNotFoundException {
        super.readExternal(input);
    }

    /**
     * transparent persistence writeExternal method.
     * @param output - the stream to write to.
     */
    public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
        // No columns of its own; all persisted state comes from WTPartConfigSpec.
        super.writeExternal(output);
    }

    /**
     * transparent persistence readExternal method.
     * @param input - the stream to read from.
     */
    public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
        super.readExternal(input);
    }

    /**
     * Read data written using version 6427985393602538481L.
     * Returns true.
     * @param input the stream to read from.
     * @param readSerialVersionUID the version of the class data to read.
     * @param superDone if true, skip calling super.readExternal.
     */
    boolean readVersion6427985393602538481L(ObjectInput input, long readSerialVersionUID, boolean superDone)
            throws IOException, ClassNotFoundException {
        if (!superDone) {
            // superDone true means the caller has already read the superclass data, which is
            // everything this version contains.
            super.readExternal(input);
        }
        return true;
    }

    /**
     * Reads data written using any externalization version, delegating to readOldVersion for versions other than the
     * current one.
     * @param readSerialVersionUID the version of the class that wrote the input stream.
     * @param passThrough passed on to readOldVersion.
     * @param superDone if true, don't call super.readExternal.
     */
    protected boolean readVersion(OslcLocalConfigSpec thisObject, ObjectInput input, long readSerialVersionUID,
            boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException {
        boolean success = true;
        if (readSerialVersionUID == _OslcLocalConfigSpec.EXTERNALIZATION_VERSION_UID) {
            success = readVersion6427985393602538481L(input, readSerialVersionUID, superDone);
        } else {
            // The readOldVersion shown here throws for every version, so the rewrite request below
            // is reached only when an override returns.
            success = readOldVersion(input, readSerialVersionUID, passThrough, superDone);
            // Blobbed data read from an older version is requested to be rewritten
            if (input instanceof PDSObjectInput) {
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        return success;
    }

    protected boolean super_readVersion_OslcLocalConfigSpec(_OslcLocalConfigSpec thisObject, ObjectInput input,
            long readSerialVersionUID, boolean passThrough, boolean superDone)
            throws IOException, ClassNotFoundException {
        return super.readVersion(thisObject, input, readSerialVersionUID, passThrough, superDone);
    }

    /**
     * Reads data written using an older externalization version. No older version is supported, so this always
     * throws an InvalidClassException.
     * @param input The ObjectInput stream to read from
     * @param readSerialVersionUID the version of the class data to read
     * @param passThrough unused
     * @param superDone unused
     */
    boolean readOldVersion(ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
            throws IOException, ClassNotFoundException {
        throw new InvalidClassException(CLASSNAME,
                "Local class not compatible: stream classdesc externalizationVersionUID="
                + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
}
