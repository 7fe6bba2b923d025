/*
 * Holds a persisted record that pairs a Long attributeId with a non-blank property string. Each
 * setter runs its validator first and assigns the field only if no WTPropertyVetoException is
 * thrown. The record is written and read in two forms: as an Externalizable stream that starts
 * with a version number used to pick the matching reader, and as named columns through the
 * persistent store interfaces. Both forms handle the inherited WTObject state before this class's
 * fields. Each reader must consume the fields in the order its writer emits them.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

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

public abstract class _OslcLinkProperty extends WTObject implements Externalizable {

    static final long serialVersionUID = 1;
    static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.process.db.dbResource";
    /**
     * Name of the concrete subclass; it is the key for introspection lookups, it appears in veto
     * messages, and getConceptualClassname returns it.
     */
    static final String CLASSNAME = OslcLinkProperty.class.getName();
    public static final String ATTRIBUTE_ID = "attributeId";
    /**
     * setAttributeId never stores null, but both readers assign whatever the stream or row holds,
     * including null.
     */
    Long attributeId;

    public Long getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(Long newAttributeId) throws WTPropertyVetoException {
        attributeIdValidate(newAttributeId);
        attributeId = newAttributeId;
    }

    /**
     * Rejects only null; zero and negative ids pass because there is no range check.
     */
    void attributeIdValidate(Long newAttributeId) throws WTPropertyVetoException {
        if (newAttributeId == null) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {
                new PropertyDisplayName(CLASSNAME, "attributeId")
            }, new PropertyChangeEvent(this, "attributeId", attributeId, newAttributeId));
        }
    }
    /**
     * Cached length limit for property, shared by every instance; -1 means not yet looked up, and
     * any value below 1 triggers another lookup on the next validation.
     */
    static int PROPERTY_UPPER_LIMIT = -1;
    public static final String PROPERTY = "property";
    String property;

    /**
     * Return the value of property
     * @return String
     */
    public String getProperty() {
        return property;
    }

    /**
     * Set the value of property
     * @param newProperty
     */
    public void setProperty(String newProperty) throws WTPropertyVetoException {
        propertyValidate(newProperty);
        property = newProperty;
    }

    void propertyValidate(String newProperty) throws WTPropertyVetoException {
        // trim() makes whitespace-only values count as blank, so "   " is vetoed just as "" is.
        if (newProperty == null || newProperty.trim().length() == 0) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {
                new PropertyDisplayName(CLASSNAME, "property")
            }, new PropertyChangeEvent(this, "property", property, newProperty));
        }
        // On first use the limit is read from the UpperLimit value of the property descriptor; if
        // introspection fails it becomes 200 instead.
        if (PROPERTY_UPPER_LIMIT < 1) {
            try {
                PROPERTY_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME)
                        .getPropertyDescriptor(PROPERTY).getValue("UpperLimit")).intValue();
            } catch (WTIntrospectionException wte) {
                PROPERTY_UPPER_LIMIT = 200;
            }
        }
        if (newProperty != null
                && !PersistenceHelper.checkStoredLength(newProperty.toString(), PROPERTY_UPPER_LIMIT,
                        true)) {
            // The limit shown in the message is the smaller of the cached limit and
            // DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR; with a quotient of, say, 1000, a
            // limit of 200 is reported as 200.
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20",
                    new Object[] {
                        new PropertyDisplayName(CLASSNAME, "property"),
                        String.valueOf(_OslcLinkProperty.PROPERTY_UPPER_LIMIT < PersistenceHelper.DB_MAX_SQL_STRING_SIZE
                                                             / PersistenceHelper.DB_MAX_BYTES_PER_CHAR
                                                             ? _OslcLinkProperty.PROPERTY_UPPER_LIMIT : (PersistenceHelper.DB_MAX_SQL_STRING_SIZE
                                                             / PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
                    }, new PropertyChangeEvent(this, "property", property, newProperty));
        }
    }

    public String getConceptualClassname() {
        return _OslcLinkProperty.CLASSNAME;
    }

    public ClassInfo getClassInfo() throws WTIntrospectionException {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    /**
     * Uses the introspected display name and falls back to a tail of the class name, split on '.',
     * if introspection fails.
     */
    public String getType() {
        try {
            return getClassInfo().getDisplayName();
        } catch (WTIntrospectionException wte) {
            return WTStringUtilities.tail(getConceptualClassname(), '.');
        }
    }
    /**
     * Written at the front of the stream and compared in readVersion; a stream holding any other
     * value is handed to readOldVersion, which throws.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -1951777890989042868L;

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // The version goes out before the superclass state so that readExternal can read it first
        // and choose a reader.
        output.writeLong(_OslcLinkProperty.EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(attributeId);
        output.writeObject(property);
    }

    /**
     * Gives subclasses a way to write only the inherited WTObject state, with no version marker
     * and none of this class's fields.
     */
    protected void super_writeExternal_OslcLinkProperty(ObjectOutput output) throws IOException {
        super.writeExternal(output);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        long savedSerialVersionUID = input.readLong();
        // The cast requires the runtime object to be an OslcLinkProperty; fromAggregate is false,
        // so the superclass state is read from this stream as well.
        readVersion(
                (OslcLinkProperty) this, input, savedSerialVersionUID, false, false);
    }

    protected void super_readExternal_OslcLinkProperty(ObjectInput input) throws IOException,
            ClassNotFoundException {
        super.readExternal(input);
    }

    @Override
    public void writeExternal(PersistentStoreIfc output) throws SQLException,
            DatastoreException {
        super.writeExternal(output);
        // Column names come from the ATTRIBUTE_ID and PROPERTY constants, the same names the row
        // reader below uses.
        output.setLongObject(ATTRIBUTE_ID, attributeId);
        output.setString(PROPERTY, property);
    }

    @Override
    public void readExternal(PersistentRetrieveIfc input) throws SQLException,
            DatastoreException {
        super.readExternal(input);
        // Values are assigned directly without the validators, so a null or over-long stored value
        // loads without a veto.
        attributeId = input.getLongObject(ATTRIBUTE_ID);
        property = input.getString(PROPERTY);
    }

    boolean readVersion_1951777890989042868L(ObjectInput input, long
            savedSerialVersionUID, boolean fromAggregate) throws IOException, ClassNotFoundException {
        // When fromAggregate is true the superclass state is treated as already read and skipped;
        // otherwise it comes first, matching the writer's order.
        if (!fromAggregate) {
            super.readExternal(input);
        }
        attributeId = (Long) input.readObject();
        property = (String) input.readObject();
        return true;
    }

    protected boolean readVersion(OslcLinkProperty thisObject,
            ObjectInput input, long savedSerialVersionUID,
            boolean CLNRelease, boolean fromAggregate)
            throws IOException, ClassNotFoundException {
        boolean success = true;
        // Only an exact match with the current version uses the current reader; every other value
        // goes to readOldVersion.
        if (savedSerialVersionUID == _OslcLinkProperty.EXTERNALIZATION_VERSION_UID) {
            success = readVersion_1951777890989042868L(
                    input, savedSerialVersionUID, fromAggregate);
        } else {
            success = readOldVersion(input, savedSerialVersionUID,
                                     CLNRelease, fromAggregate);
            // For persisted blob input, requests that the object be rewritten in the current
            // layout after an older layout has been read.
            if (input instanceof PDSObjectInput) {
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        return success;
    }

    protected boolean super_readVersion_OslcLinkProperty(
            _OslcLinkProperty thisObject, ObjectInput input,
            long savedSerialVersionUID, boolean CLNRelease,
            boolean fromAggregate) throws IOException, ClassNotFoundException {
        return super.readVersion(thisObject, input, savedSerialVersionUID
                                 , CLNRelease, fromAggregate);
    }

    boolean readOldVersion(ObjectInput input, long savedSerialVersionUID, boolean
            CLNRelease, boolean fromAggregate) throws IOException,
            ClassNotFoundException {
        // Throws for every version it receives and reports the stream's version next to the local
        // one.
        throw new InvalidClassException(
                _OslcLinkProperty.CLASSNAME,
                "Local class not compatible:"
                + " stream classdesc externalizationVersionUID="
                + savedSerialVersionUID
                + " local class externalizationVersionUID="
                + _OslcLinkProperty.EXTERNALIZATION_VERSION_UID);
    }
}
