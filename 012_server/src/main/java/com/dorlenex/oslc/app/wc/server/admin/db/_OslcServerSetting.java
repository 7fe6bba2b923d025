/*
 * Abstract persisted base of a setting that pairs a name with a value inside a container, built on
 * the wt framework's WTObject. Each setter runs a validate method before assigning, so a rejected
 * value leaves the field as it was. Name and value must be non-blank and fit a stored-length limit
 * read from introspection metadata, and the container reference must exist and point to a
 * WTContainer. Stream externalization writes a version long, the WTObject data, then container,
 * name and value, and reading accepts only the current version long. The persistent store path
 * reads and writes the same fields by column name, without a version.
 */
package com.dorlenex.oslc.app.wc.server.admin.db;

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
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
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
 * Persisted base of OslcServerSetting: a required name (up to 200 characters) and value (up to 4000) in a required container.
 */

public abstract class _OslcServerSetting extends WTObject implements WTContained, Externalizable {

    /**
     * Standard serialization id; the stream layout itself is checked against
     * EXTERNALIZATION_VERSION_UID, not this value.
     */
    static final long serialVersionUID = 1;

    static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.admin.db.dbResource";
    /**
     * Names the concrete OslcServerSetting subclass, so introspection lookups and veto messages
     * describe it rather than this abstract base.
     */
    static final String CLASSNAME = OslcServerSetting.class.getName();

    public static final String NAME = "name";
    /**
     * A value below 1 means the limit has not been looked up yet; nameValidate replaces it on
     * first use, and the static value is then shared by every instance.
     */
    static int NAME_UPPER_LIMIT = -1;
    /**
     * Package-private, so the readExternal methods can assign it directly without going through
     * nameValidate.
     */
    String name;

    public static final String VALUE = "value";
    static int VALUE_UPPER_LIMIT = -1;
    String value;

    /**
     * Required by containerReferenceValidate, but the read paths assign it as stored without that
     * check.
     */
    WTContainerRef containerReference;

    /**
     * Externalization version UID; written first when externalizing to a stream.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -405987210265447543L;

    public String getName() {
        return name;
    }

    /**
     * Validation runs before the assignment, so a veto leaves the previous name in place.
     */
    public void setName(String name) throws WTPropertyVetoException {
        nameValidate(name);
        this.name = name;
    }

    void nameValidate(String name) throws WTPropertyVetoException {
        // null, empty and whitespace-only names such as "  " all fail here with the required-value
        // message.
        if ((name == null) || (name.trim()).length() == 0) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {
                    new PropertyDisplayName(CLASSNAME, "name") },
                    new PropertyChangeEvent(this, "name", this.name, name));
        }
        // Once a limit of 1 or more is stored, whether fetched or the fallback of 200 after an
        // introspection failure, no further lookup happens.
        if (NAME_UPPER_LIMIT < 1) {
            try {
                // Reads the UpperLimit value of the name property from the subclass's
                // introspection metadata.
                NAME_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME)
                        .getPropertyDescriptor("name").getValue("UpperLimit")).intValue();
            } catch (WTIntrospectionException e) {
                NAME_UPPER_LIMIT = 200;
            }
        }
        if (name != null && !PersistenceHelper.checkStoredLength(name.toString(), NAME_UPPER_LIMIT, true)) {
            // The maximum named in the message is the smaller of the limit and the database string
            // size divided by bytes per character.
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20",
                    new Object[] { new PropertyDisplayName(CLASSNAME, "name"),
                            String.valueOf(Math.min(NAME_UPPER_LIMIT,
                                    PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                    new PropertyChangeEvent(this, "name", this.name, name));
        }
    }

    public String getValue() {
        return value;
    }

    /**
     * Same order as setName: a veto leaves the old value untouched.
     */
    public void setValue(String value) throws WTPropertyVetoException {
        valueValidate(value);
        this.value = value;
    }

    void valueValidate(String value) throws WTPropertyVetoException {
        if ((value == null) || (value.trim()).length() == 0) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {
                    new PropertyDisplayName(CLASSNAME, "value") },
                    new PropertyChangeEvent(this, "value", this.value, value));
        }
        // Looked up like the name limit, but after an introspection failure the fallback is 4000.
        if (VALUE_UPPER_LIMIT < 1) {
            try {
                VALUE_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME)
                        .getPropertyDescriptor("value").getValue("UpperLimit")).intValue();
            } catch (WTIntrospectionException e) {
                VALUE_UPPER_LIMIT = 4000;
            }
        }
        if (value != null && !PersistenceHelper.checkStoredLength(value.toString(), VALUE_UPPER_LIMIT, true)) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20",
                    new Object[] { new PropertyDisplayName(CLASSNAME, "value"),
                            String.valueOf(Math.min(VALUE_UPPER_LIMIT,
                                    PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                    new PropertyChangeEvent(this, "value", this.value, value));
        }
    }

    /**
     * With no container reference set, getContainerReference returns null, and the resulting
     * NullPointerException is turned into a null name.
     */
    public String getContainerName() {
        try {
            return this.getContainerReference().getName();
        } catch (NullPointerException npe) {
            return null;
        }
    }

    public WTContainer getContainer() {
        // Resolves the stored reference to its object; returns null when no reference was set.
        return (containerReference != null) ? (WTContainer) containerReference.getObject() : null;
    }

    public WTContainerRef getContainerReference() {
        return containerReference;
    }

    /**
     * A null container is passed on as a null reference, which containerReferenceValidate rejects,
     * so this method cannot clear the container.
     */
    public void setContainer(WTContainer the_container) throws WTPropertyVetoException, WTException {
        setContainerReference((the_container == null) ? null : WTContainerRef.newWTContainerRef(the_container));
    }

    public void setContainerReference(WTContainerRef the_containerReference) throws WTPropertyVetoException {
        containerReferenceValidate(the_containerReference);
        this.containerReference = the_containerReference;
    }

    /**
     * Validates new value for containerReference: it is required and must reference a WTContainer.
     */
    void containerReferenceValidate(WTContainerRef the_containerReference) throws WTPropertyVetoException {
        // A reference whose referenced class is unknown is refused just like a missing one, with
        // message key 22.
        if ((the_containerReference) == null || (the_containerReference.getReferencedClass() == null)) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "22",
                    new Object[] { new PropertyDisplayName(CLASSNAME, "containerReference") },
                    new PropertyChangeEvent(this, "containerReference", this.containerReference, the_containerReference));
        }
        // A referenced class that is neither WTContainer nor a subtype of it is refused with
        // message key 35, which names WTContainerRef as the expected type.
        if (!WTContainer.class.isAssignableFrom(the_containerReference.getReferencedClass())) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "35",
                    new Object[] { new PropertyDisplayName(CLASSNAME, "containerReference"), "WTContainerRef" },
                    new PropertyChangeEvent(this, "containerReference", this.containerReference, the_containerReference));
        }
    }

    public String getConceptualClassname() {
        // Returning the subclass name makes getClassInfo and getType resolve OslcServerSetting's
        // metadata.
        return _OslcServerSetting.CLASSNAME;
    }

    public ClassInfo getClassInfo() throws WTIntrospectionException {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    /**
     * Uses the introspected display name; if introspection fails, it falls back to a short form of
     * the class name cut at '.' by WTStringUtilities.tail.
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
     * order, the order read in readVersion_405987210265447543L.
     */
    public void writeExternal(ObjectOutput output) throws IOException {
        // The version long goes first so that readExternal can choose the field layout before
        // reading anything else.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(containerReference);
        output.writeObject(name);
        output.writeObject(value);
    }

    /**
     * Lets a subclass write only the WTObject data, without this class's fields.
     */
    protected void super_writeExternal_OslcServerSetting(ObjectOutput output) throws IOException {
        super.writeExternal(output);
    }

    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        long readSerialVersionUID = input.readLong();
        // passThrough and superDone are false, so the WTObject data is read here as well. The
        // boolean result is dropped, and an unknown version shows up only as the exception from
        // readOldVersion.
        readVersion((OslcServerSetting) this, input, readSerialVersionUID, false, false);
    }

    protected void super_readExternal_OslcServerSetting(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);
    }

    /**
     * transparent persistence writeExternal method.
     * @param output - the stream to write to.
     */
    public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
        // Values are stored under column names rather than by position, and no version long is
        // written on this path.
        super.writeExternal(output);
        output.writeObject("containerReference", containerReference, WTContainerRef.class, true);
        output.setString(NAME, name);
        output.setString(VALUE, value);
    }

    /**
     * transparent persistence readExternal method.
     * @param input - the stream to read from.
     */
    public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
        super.readExternal(input);
        containerReference = (WTContainerRef) input.readObject("containerReference", containerReference, WTContainerRef.class, true);
        name = input.getString(NAME);
        value = input.getString(VALUE);
    }

    /**
     * Read data written using version -405987210265447543L.
     * @param superDone if true, skip calling super.readExternal.
     */
    boolean readVersion_405987210265447543L(ObjectInput input, long readSerialVersionUID, boolean superDone)
            throws IOException, ClassNotFoundException {
        // superDone true means a caller has already read the WTObject data, and reading it again
        // would shift every later value.
        if (!superDone) {
            super.readExternal(input);
        }
        // Reads must follow writeExternal's order of container reference, name, value; if the two
        // drift apart, the casts fail or values land in the wrong field.
        containerReference = (WTContainerRef) input.readObject();
        name = (String) input.readObject();
        value = (String) input.readObject();
        return true;
    }

    /**
     * Reads data written using any externalization version, delegating to readOldVersion for versions other than the
     * current one.
     */
    protected boolean readVersion(OslcServerSetting thisObject, ObjectInput input, long readSerialVersionUID,
            boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException {
        boolean success = true;
        // Only the exact current version long is read with the current layout; every other value
        // goes to readOldVersion.
        if (readSerialVersionUID == _OslcServerSetting.EXTERNALIZATION_VERSION_UID) {
            success = readVersion_405987210265447543L(input, readSerialVersionUID, superDone);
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
     * Exposes WTObject's own readVersion to subclasses, bypassing this class's dispatch.
     */
    protected boolean super_readVersion_OslcServerSetting(_OslcServerSetting thisObject, ObjectInput input, long readSerialVersionUID,
            boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException {
        return super.readVersion(thisObject, input, readSerialVersionUID, passThrough, superDone);
    }

    /**
     * No older version is supported, so this always throws an InvalidClassException.
     */
    boolean readOldVersion(ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
            throws IOException, ClassNotFoundException {
        // The message carries both the stream's version long and the local one, so the mismatch is
        // visible.
        throw new InvalidClassException(CLASSNAME,
                "Local class not compatible: stream classdesc externalizationVersionUID="
                + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
}
