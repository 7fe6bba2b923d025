/*
 * Abstract persisted base of one stored entry in a paged result, built on the wt framework's
 * WTObject. An entry holds a page number, a row order, a string value and a reference to an
 * OslcPagingSession. Setters validate before assigning: page and rowOrder must be non-null with no
 * range check, and value must be non-blank and fit a stored-length limit from introspection
 * metadata. The reference may be null, but otherwise it must point to an OslcPagingSession. Stream
 * externalization writes a version long, the WTObject data, then page, rowOrder, value and the
 * reference, and reads back only that version; the persistent store path handles the same fields
 * by column name.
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
import wt.fc.ObjectReference;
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
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/**
 * Persisted base of OslcPageResults: one required value (up to 500 characters) at a page and row order, and the foreign key
 * to its OslcPagingSession.
 */

public abstract class _OslcPageResults extends WTObject implements Externalizable {

    /**
     * Standard serialization id; the field layout is guarded by EXTERNALIZATION_VERSION_UID
     * instead.
     */
    static final long serialVersionUID = 1;

    static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.common.db.dbResource";
    /**
     * Holds the concrete OslcPageResults name, which is used for introspection lookups and in veto
     * messages.
     */
    static final String CLASSNAME = OslcPageResults.class.getName();

    /**
     * Column name for page, used by both the store write and the store read so that both refer to
     * one column.
     */
    public static final String PAGE = "page";
    /**
     * Boxed, so an unset page is null, which pageValidate refuses; any integer passes, zero and
     * negatives included.
     */
    Integer page;

    public static final String ROW_ORDER = "rowOrder";
    Integer rowOrder;

    public static final String VALUE = "value";
    /**
     * Starts below 1 to mean not yet fetched; valueValidate stores the fetched or fallback limit
     * here for all instances.
     */
    static int VALUE_UPPER_LIMIT = -1;
    String value;

    public static final String WINDCHILLINSTANCE = "windchillinstance";

    /**
     * Column name under which the OslcPagingSession reference is kept in the persistent store.
     */
    public static final String WINDCHILLINSTANCE_REFERENCE = "windchillinstanceReference";

    /**
     * May stay null: unlike page, rowOrder and value, nothing requires it to be set.
     */
    ObjectReference windchillinstanceReference;

    /**
     * Externalization version UID; written first when externalizing to a stream.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 3903911976459020308L;

    public Integer getPage() {
        return page;
    }

    /**
     * pageValidate runs first, so a null argument leaves the previous page untouched.
     */
    public void setPage(Integer page) throws WTPropertyVetoException {
        pageValidate(page);
        this.page = page;
    }

    void pageValidate(Integer page) throws WTPropertyVetoException {
        // Only null is refused; the page number has no lower or upper bound.
        if (page == null) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {
                    new PropertyDisplayName(CLASSNAME, "page") },
                    new PropertyChangeEvent(this, "page", this.page, page));
        }
    }

    public Integer getRowOrder() {
        return rowOrder;
    }

    public void setRowOrder(Integer rowOrder) throws WTPropertyVetoException {
        rowOrderValidate(rowOrder);
        this.rowOrder = rowOrder;
    }

    void rowOrderValidate(Integer rowOrder) throws WTPropertyVetoException {
        // As with page, only null is refused for rowOrder.
        if (rowOrder == null) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {
                    new PropertyDisplayName(CLASSNAME, "rowOrder") },
                    new PropertyChangeEvent(this, "rowOrder", this.rowOrder, rowOrder));
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) throws WTPropertyVetoException {
        valueValidate(value);
        this.value = value;
    }

    void valueValidate(String value) throws WTPropertyVetoException {
        // A value of only spaces trims to empty and is refused just like null or "".
        if ((value == null) || (value.trim()).length() == 0) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {
                    new PropertyDisplayName(CLASSNAME, "value") },
                    new PropertyChangeEvent(this, "value", this.value, value));
        }
        // Once a limit of 1 or more is stored, whether fetched or the fallback of 500 after an
        // introspection failure, no further lookup happens.
        if (VALUE_UPPER_LIMIT < 1) {
            try {
                VALUE_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME)
                        .getPropertyDescriptor("value").getValue("UpperLimit")).intValue();
            } catch (WTIntrospectionException e) {
                VALUE_UPPER_LIMIT = 500;
            }
        }
        if (value != null && !PersistenceHelper.checkStoredLength(value.toString(), VALUE_UPPER_LIMIT, true)) {
            // The maximum quoted in the message is the lower of the limit and the database string
            // size divided by bytes per character.
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20",
                    new Object[] { new PropertyDisplayName(CLASSNAME, "value"),
                            String.valueOf(Math.min(VALUE_UPPER_LIMIT,
                                    PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                    new PropertyChangeEvent(this, "value", this.value, value));
        }
    }

    public OslcPagingSession getWindchillinstance() {
        // Resolves the reference to its object and casts it to OslcPagingSession; returns null
        // when no reference is set.
        return (windchillinstanceReference != null) ? (OslcPagingSession) windchillinstanceReference.getObject() : null;
    }

    public ObjectReference getWindchillinstanceReference() {
        return windchillinstanceReference;
    }

    public void setWindchillinstance(OslcPagingSession the_windchillinstance) throws WTPropertyVetoException, WTException {
        // Passing null stores a null reference, which the validator accepts, so this can detach
        // the entry from its session.
        setWindchillinstanceReference((the_windchillinstance == null) ? null : ObjectReference.newObjectReference(the_windchillinstance));
    }

    public void setWindchillinstanceReference(ObjectReference the_windchillinstanceReference) throws WTPropertyVetoException {
        windchillinstanceReferenceValidate(the_windchillinstanceReference);
        this.windchillinstanceReference = the_windchillinstanceReference;
    }

    /**
     * Validates new value for windchillinstanceReference: a reference to a class that is not OslcPagingSession is rejected.
     */
    void windchillinstanceReferenceValidate(ObjectReference the_windchillinstanceReference) throws WTPropertyVetoException {
        // A null reference passes, and so does one whose referenced class is unknown; only a known
        // class that is neither OslcPagingSession nor a subtype of it is refused.
        if ((the_windchillinstanceReference != null) && (the_windchillinstanceReference.getReferencedClass() != null)
                && (!OslcPagingSession.class.isAssignableFrom(the_windchillinstanceReference.getReferencedClass()))) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "35", new Object[] {
                    new PropertyDisplayName(CLASSNAME, "windchillinstanceReference"), "ObjectReference" },
                    new PropertyChangeEvent(this, "windchillinstanceReference", this.windchillinstanceReference, the_windchillinstanceReference));
        }
    }

    public String getConceptualClassname() {
        // Makes introspection resolve the metadata of OslcPageResults rather than of this base
        // class.
        return _OslcPageResults.CLASSNAME;
    }

    public ClassInfo getClassInfo() throws WTIntrospectionException {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    /**
     * Returns the display name from introspection, or a short form of the class name from
     * WTStringUtilities.tail when introspection fails.
     */
    public String getType() {
        try {
            return getClassInfo().getDisplayName();
        } catch (WTIntrospectionException wte) {
            return WTStringUtilities.tail(getConceptualClassname(), '.');
        }
    }

    /**
     * Writes the externalization version, the superclass data and then this class's attributes in alphabetical
     * order, the order read in readVersion3903911976459020308L.
     */
    public void writeExternal(ObjectOutput output) throws IOException {
        // Written first so that readExternal can check the layout before reading any field.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(page);
        output.writeObject(rowOrder);
        output.writeObject(value);
        output.writeObject(windchillinstanceReference);
    }

    /**
     * Lets a subclass call WTObject's stream write without writing this class's fields.
     */
    protected void super_writeExternal_OslcPageResults(ObjectOutput output) throws IOException {
        super.writeExternal(output);
    }

    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        long readSerialVersionUID = input.readLong();
        // superDone is false, so the WTObject data is read before this class's fields; the result
        // flag is ignored.
        readVersion((OslcPageResults) this, input, readSerialVersionUID, false, false);
    }

    protected void super_readExternal_OslcPageResults(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);
    }

    /**
     * transparent persistence writeExternal method.
     * @param output - the stream to write to.
     */
    public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
        super.writeExternal(output);
        // Each value is stored under its column constant, so the order of these calls does not
        // define a layout.
        output.setIntObject(PAGE, page);
        output.setIntObject(ROW_ORDER, rowOrder);
        output.setString(VALUE, value);
        output.writeObject(WINDCHILLINSTANCE_REFERENCE, windchillinstanceReference, ObjectReference.class, true);
    }

    /**
     * transparent persistence readExternal method.
     * @param input - the stream to read from.
     */
    public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
        super.readExternal(input);
        page = input.getIntObject(PAGE);
        rowOrder = input.getIntObject(ROW_ORDER);
        value = input.getString(VALUE);
        windchillinstanceReference = (ObjectReference) input.readObject(WINDCHILLINSTANCE_REFERENCE, windchillinstanceReference, ObjectReference.class, true);
    }

    /**
     * Read data written using version 3903911976459020308L.
     * @param superDone if true, skip calling super.readExternal.
     */
    boolean readVersion3903911976459020308L(ObjectInput input, long readSerialVersionUID, boolean superDone)
            throws IOException, ClassNotFoundException {
        // Skipping the superclass read is correct only when a caller has already consumed the
        // WTObject data.
        if (!superDone) {
            super.readExternal(input);
        }
        // These four reads mirror writeExternal exactly; changing the write order without matching
        // it here misassigns values or fails the casts.
        page = (Integer) input.readObject();
        rowOrder = (Integer) input.readObject();
        value = (String) input.readObject();
        windchillinstanceReference = (ObjectReference) input.readObject();
        return true;
    }

    /**
     * Reads data written using any externalization version, delegating to readOldVersion for versions other than the
     * current one.
     */
    protected boolean readVersion(OslcPageResults thisObject, ObjectInput input, long readSerialVersionUID,
            boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException {
        boolean success = true;
        // Anything other than the exact current version long goes to readOldVersion.
        if (readSerialVersionUID == _OslcPageResults.EXTERNALIZATION_VERSION_UID) {
            success = readVersion3903911976459020308L(input, readSerialVersionUID, superDone);
        } else {
            success = readOldVersion(input, readSerialVersionUID, passThrough, superDone);
            // Blobbed data read from an older version is requested to be rewritten
            if (input instanceof PDSObjectInput) {
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        return success;
    }

    /**
     * Gives subclasses WTObject's own readVersion, bypassing this class's dispatch.
     */
    protected boolean super_readVersion_OslcPageResults(_OslcPageResults thisObject, ObjectInput input, long readSerialVersionUID,
            boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException {
        return super.readVersion(thisObject, input, readSerialVersionUID, passThrough, superDone);
    }

    /**
     * No older version is supported, so this always throws an InvalidClassException.
     */
    boolean readOldVersion(ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
            throws IOException, ClassNotFoundException {
        // Reports both the stream's version long and the local one.
        throw new InvalidClassException(CLASSNAME,
                "Local class not compatible: stream classdesc externalizationVersionUID="
                + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
}
