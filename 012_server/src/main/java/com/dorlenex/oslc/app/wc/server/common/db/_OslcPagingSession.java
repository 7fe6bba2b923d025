/*
 * Holds the persisted state of a paging session (an optional name, current page and total count)
 * and moves it through two channels: Java externalization to an object stream, and per-column
 * storage through the persistence layer's store and retrieve interfaces. Each setter runs a
 * validation hook before assigning, and only the name hook checks anything, against a length limit
 * looked up once through introspection. A stream read starts with a version id that readVersion
 * uses to pick a reader, and readOldVersion here throws for any id other than the current one.
 * writeExternal and readVersion7601336020896204291L must keep the same field order.
 */
package com.dorlenex.oslc.app.wc.server.common.db;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/**
 * Persisted base of OslcPagingSession: the audit name and current page and the total count of a paging session, all optional.
 */

public abstract class _OslcPagingSession extends WTObject implements Externalizable {

    static final long serialVersionUID = 1;

    static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.common.db.dbResource";
    /**
     * Names the concrete OslcPagingSession class, so introspection lookups, veto messages and
     * version errors refer to it rather than to this abstract base.
     */
    static final String CLASSNAME = OslcPagingSession.class.getName();

    public static final String CURRENT_PAGE = "currentPage";
    Integer currentPage;

    public static final String NAME = "name";
    /**
     * Static and shared by all instances; -1 marks the limit as not yet loaded, and nameValidate
     * fills it on first use.
     */
    static int NAME_UPPER_LIMIT = -1;
    String name;

    public static final String TOTAL_COUNT = "totalCount";
    Integer totalCount;


    /**
     * Externalization version UID; written first when externalizing to a stream.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 7601336020896204291L;

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) throws WTPropertyVetoException {
        // The hook runs before the assignment, so a veto leaves the previous value unchanged.
        currentPageValidate(currentPage);
        this.currentPage = currentPage;
    }

    /**
     * Empty hook, so any value, null included, is accepted; the same holds for totalCountValidate.
     */
    void currentPageValidate(Integer currentPage) throws WTPropertyVetoException {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) throws WTPropertyVetoException {
        nameValidate(name);
        this.name = name;
    }

    void nameValidate(String name) throws WTPropertyVetoException {
        // Any value below 1 counts as not loaded, so a loaded limit of 0 or less would be looked
        // up again on every call.
        if (NAME_UPPER_LIMIT < 1) {
            try {
                NAME_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME)
                        .getPropertyDescriptor("name").getValue("UpperLimit")).intValue();
            } catch (WTIntrospectionException e) {
                // Fallback used when the introspection metadata for the name property can't be
                // read.
                NAME_UPPER_LIMIT = 500;
            }
        }
        // A null name skips the length check entirely.
        if (name != null && !PersistenceHelper.checkStoredLength(name.toString(), NAME_UPPER_LIMIT, true)) {
            // The reported limit is the smaller of NAME_UPPER_LIMIT and the database string size
            // divided by bytes per char; for example, if that quotient were 1000 and the limit
            // 500, the message would show 500.
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20",
                    new Object[] { new PropertyDisplayName(CLASSNAME, "name"),
                            String.valueOf(Math.min(NAME_UPPER_LIMIT,
                                    PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                    new PropertyChangeEvent(this, "name", this.name, name));
        }
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) throws WTPropertyVetoException {
        totalCountValidate(totalCount);
        this.totalCount = totalCount;
    }

    void totalCountValidate(Integer totalCount) throws WTPropertyVetoException {
    }

    public String getConceptualClassname() {
        // Returns the subclass name held in CLASSNAME, which getClassInfo and getType then use.
        return _OslcPagingSession.CLASSNAME;
    }

    public ClassInfo getClassInfo() throws WTIntrospectionException {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    public String getType() {
        try {
            return getClassInfo().getDisplayName();
        } catch (WTIntrospectionException wte) {
            // Fallback is the text after the last dot, here "OslcPagingSession".
            return WTStringUtilities.tail(getConceptualClassname(), '.');
        }
    }

    /**
     * Writes the externalization version, the superclass data and then this class's attributes in alphabetical
     * order, the order read in readVersion7601336020896204291L.
     */
    public void writeExternal(ObjectOutput output) throws IOException {
        // The version id must come first, because readExternal reads it before anything else to
        // choose the reader.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(currentPage);
        output.writeObject(name);
        output.writeObject(totalCount);
    }

    /**
     * Lets subclasses reach WTObject's stream writer directly, skipping this class's fields.
     */
    protected void super_writeExternal_OslcPagingSession(ObjectOutput output) throws IOException {
        super.writeExternal(output);
    }

    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        long readSerialVersionUID = input.readLong();
        // Both flags false, so the superclass state is read from the stream before this class's
        // fields.
        readVersion((OslcPagingSession) this, input, readSerialVersionUID, false, false);
    }

    protected void super_readExternal_OslcPagingSession(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);
    }

    /**
     * transparent persistence writeExternal method.
     * @param output - the stream to write to.
     */
    public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
        super.writeExternal(output);
        // The column keys are the public attribute constants, and
        // readExternal(PersistentRetrieveIfc) reads the same keys.
        output.setIntObject(CURRENT_PAGE, currentPage);
        output.setString(NAME, name);
        output.setIntObject(TOTAL_COUNT, totalCount);
    }

    /**
     * transparent persistence readExternal method.
     * @param input - the stream to read from.
     */
    public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
        super.readExternal(input);
        currentPage = input.getIntObject(CURRENT_PAGE);
        name = input.getString(NAME);
        totalCount = input.getIntObject(TOTAL_COUNT);
    }

    /**
     * Read data written using version 7601336020896204291L.
     * @param superDone if true, skip calling super.readExternal.
     */
    boolean readVersion7601336020896204291L(ObjectInput input, long readSerialVersionUID, boolean superDone)
            throws IOException, ClassNotFoundException {
        if (!superDone) {
            // superDone true means the caller already consumed the superclass data, and reading it
            // again would misalign the stream.
            super.readExternal(input);
        }
        // Fields are read in the order writeExternal wrote them; a different type at any position
        // fails the cast with ClassCastException.
        currentPage = (Integer) input.readObject();
        name = (String) input.readObject();
        totalCount = (Integer) input.readObject();
        return true;
    }

    /**
     * Reads data written using any externalization version, delegating to readOldVersion for versions other than the
     * current one.
     */
    protected boolean readVersion(OslcPagingSession thisObject, ObjectInput input, long readSerialVersionUID,
            boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException {
        boolean success = true;
        if (readSerialVersionUID == _OslcPagingSession.EXTERNALIZATION_VERSION_UID) {
            success = readVersion7601336020896204291L(input, readSerialVersionUID, superDone);
        } else {
            success = readOldVersion(input, readSerialVersionUID, passThrough, superDone);
            // Blobbed data read from an older version is requested to be rewritten
            if (input instanceof PDSObjectInput) {
                // Asks for the blob to be rewritten, which would store it in the current format.
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        return success;
    }

    /**
     * Exposes WTObject's version dispatch to subclasses that need to bypass this class's override.
     */
    protected boolean super_readVersion_OslcPagingSession(_OslcPagingSession thisObject, ObjectInput input, long readSerialVersionUID,
            boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException {
        return super.readVersion(thisObject, input, readSerialVersionUID, passThrough, superDone);
    }

    /**
     * No older version is supported, so this always throws an InvalidClassException.
     */
    boolean readOldVersion(ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
            throws IOException, ClassNotFoundException {
        // Both version ids go into the message so the mismatch can be traced.
        throw new InvalidClassException(CLASSNAME,
                "Local class not compatible: stream classdesc externalizationVersionUID="
                + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
}
