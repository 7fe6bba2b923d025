/*
 * Holds a persisted association record made of five required strings and a required reference to a
 * container: the association type, the service provider name and URL, and the details URL and
 * label. Each setter runs a validator that vetoes values that are blank or longer than a per-field
 * length limit, then assigns the field. The length limits are static, are read lazily from
 * introspection metadata on the first validation, and fall back to fixed numbers if that lookup
 * fails. The record serializes in two ways, through a versioned Externalizable stream and through
 * named persistent-store columns. Both ways write the inherited WTObject state first and the
 * fields in a fixed order, which the readers mirror.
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
 * Because it implements WTContained, the container accessors below supply the container that owns
 * the record.
 */
public abstract class _OslcProjectAssociation extends WTObject implements WTContained, Externalizable {

    static final long serialVersionUID = 1;
    static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.process.db.dbResource";
    /**
     * Name of the concrete subclass; it serves as the key for introspection lookups and as the
     * class name shown in veto messages.
     */
    static final String CLASSNAME = OslcProjectAssociation.class.getName();
    public static final String ASSOCIATION_TYPE = "associationType";
    /**
     * Cached length limit for associationType, shared by all instances; -1 marks it as unresolved,
     * and any value below 1 causes a fresh lookup.
     */
    static int ASSOCIATION_TYPE_UPPER_LIMIT = -1;
    String associationType;

    public String getAssociationType() {
        return associationType;
    }

    public void setAssociationType(String newAssociationType) throws WTPropertyVetoException {
        associationTypeValidate(newAssociationType);
        associationType = newAssociationType;
    }

    void associationTypeValidate(String newAssociationType) throws WTPropertyVetoException {
        // Null, empty and whitespace-only types are all vetoed with message 22 of the fc resource,
        // before any length check runs.
        if (newAssociationType == null || newAssociationType.trim().length() == 0) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {
                new PropertyDisplayName(CLASSNAME, "associationType")
            }, new PropertyChangeEvent(this, "associationType", associationType, newAssociationType));
        }
        // The first validation reads the limit from the UpperLimit value of the associationType
        // property descriptor; if introspection throws, the limit becomes 50, the smallest
        // fallback in this class.
        if (ASSOCIATION_TYPE_UPPER_LIMIT < 1) {
            try {
                ASSOCIATION_TYPE_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME)
                        .getPropertyDescriptor(ASSOCIATION_TYPE).getValue("UpperLimit")).intValue();
            } catch (WTIntrospectionException wte) {
                ASSOCIATION_TYPE_UPPER_LIMIT = 50;
            }
        }
        // With the fallback of 50, a type whose stored length exceeds 50 is vetoed here and the
        // field keeps its old value.
        if (newAssociationType != null
                && !PersistenceHelper.checkStoredLength(newAssociationType.toString(),
                        ASSOCIATION_TYPE_UPPER_LIMIT, true)) {
            // The message reports the smaller of the cached limit and DB_MAX_SQL_STRING_SIZE /
            // DB_MAX_BYTES_PER_CHAR; for example, a limit of 50 against a quotient of 1000 is
            // reported as 50.
            throw new WTPropertyVetoException("wt.introspection.introspectionResource",
                    "20",
                    new Object[] {
                        new PropertyDisplayName(CLASSNAME,
                                "associationType"),
                        String.valueOf(_OslcProjectAssociation.ASSOCIATION_TYPE_UPPER_LIMIT < PersistenceHelper.DB_MAX_SQL_STRING_SIZE
                                                             / PersistenceHelper.DB_MAX_BYTES_PER_CHAR
                                                             ? _OslcProjectAssociation.ASSOCIATION_TYPE_UPPER_LIMIT : (PersistenceHelper.DB_MAX_SQL_STRING_SIZE
                                                             / PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
                    },
                    new PropertyChangeEvent(this, "associationType", associationType, newAssociationType));
        }
    }
    /**
     * This limit, like those for serviceProviderUrl, detailsUrl and detailsLabel, falls back to
     * 3000 when introspection fails.
     */
    static int SERVICE_PROVIDER_NAME_UPPER_LIMIT = -1;
    public static final String SERVICE_PROVIDER_NAME = "serviceProviderName";
    String serviceProviderName;

    /**
     * Return the value of serviceProviderName
     * @return String
     */
    public String getServiceProviderName() {
        return serviceProviderName;
    }

    /**
     * Set the value of serviceProviderName
     * @param newServiceProviderName
     */
    public void setServiceProviderName(String newServiceProviderName) throws WTPropertyVetoException {
        // If validation throws, serviceProviderName keeps its previous value, because the
        // assignment is never reached.
        serviceProviderNameValidate(newServiceProviderName);
        serviceProviderName = newServiceProviderName;
    }

    void serviceProviderNameValidate(String newServiceProviderName) throws WTPropertyVetoException {
        // A blank provider name is vetoed before the limit is resolved, so a blank value never
        // triggers the introspection lookup.
        if (newServiceProviderName == null || newServiceProviderName.trim().length() == 0) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {
                new PropertyDisplayName(CLASSNAME, "serviceProviderName")
            }, new PropertyChangeEvent(this, "serviceProviderName", serviceProviderName, newServiceProviderName));
        }
        // The lookup is retried on every validation until a limit of at least 1 is cached.
        if (SERVICE_PROVIDER_NAME_UPPER_LIMIT < 1) {
            try {
                SERVICE_PROVIDER_NAME_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME)
                        .getPropertyDescriptor(SERVICE_PROVIDER_NAME).getValue("UpperLimit")).intValue();
            } catch (WTIntrospectionException wte) {
                SERVICE_PROVIDER_NAME_UPPER_LIMIT = 3000;
            }
        }
        if (newServiceProviderName != null
                && !PersistenceHelper.checkStoredLength(newServiceProviderName.toString(),
                        SERVICE_PROVIDER_NAME_UPPER_LIMIT, true)) {
            // The veto for an over-long name carries the old and new values in its
            // PropertyChangeEvent, so listeners can see the rejected value.
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20",
                    new Object[] {
                        new PropertyDisplayName(CLASSNAME, "serviceProviderName"),
                        String.valueOf(_OslcProjectAssociation.SERVICE_PROVIDER_NAME_UPPER_LIMIT < PersistenceHelper.DB_MAX_SQL_STRING_SIZE
                                                             / PersistenceHelper.DB_MAX_BYTES_PER_CHAR
                                                             ? _OslcProjectAssociation.SERVICE_PROVIDER_NAME_UPPER_LIMIT : (PersistenceHelper.DB_MAX_SQL_STRING_SIZE
                                                             / PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
                    }, new PropertyChangeEvent(this, "serviceProviderName", serviceProviderName, newServiceProviderName));
        }
    }
    /**
     * Cached limit for serviceProviderUrl, kept separate from the name's limit although both fall
     * back to 3000.
     */
    static int SERVICE_PROVIDER_URL_UPPER_LIMIT = -1;
    public static final String SERVICE_PROVIDER_URL = "serviceProviderUrl";
    String serviceProviderUrl;

    /**
     * Return the value of serviceProviderUrl
     * @return String
     */
    public String getServiceProviderUrl() {
        return serviceProviderUrl;
    }

    /**
     * Set the value of serviceProviderUrl
     * @param newServiceProviderUrl
     */
    public void setServiceProviderUrl(String newServiceProviderUrl) throws WTPropertyVetoException {
        serviceProviderUrlValidate(newServiceProviderUrl);
        serviceProviderUrl = newServiceProviderUrl;
    }

    void serviceProviderUrlValidate(String newServiceProviderUrl) throws WTPropertyVetoException {
        // A URL is only checked for being non-blank and within the length limit; its syntax is not
        // validated.
        if (newServiceProviderUrl == null || newServiceProviderUrl.trim().length() == 0) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {
                new PropertyDisplayName(CLASSNAME, "serviceProviderUrl")
            }, new PropertyChangeEvent(this, "serviceProviderUrl", serviceProviderUrl, newServiceProviderUrl));
        }
        // Resolved from the serviceProviderUrl descriptor; a failed lookup sets 3000, and that
        // value then stays cached.
        if (SERVICE_PROVIDER_URL_UPPER_LIMIT < 1) {
            try {
                SERVICE_PROVIDER_URL_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME)
                        .getPropertyDescriptor(SERVICE_PROVIDER_URL).getValue("UpperLimit")).intValue();
            } catch (WTIntrospectionException wte) {
                SERVICE_PROVIDER_URL_UPPER_LIMIT = 3000;
            }
        }
        if (newServiceProviderUrl != null
                && !PersistenceHelper.checkStoredLength(newServiceProviderUrl.toString(),
                        SERVICE_PROVIDER_URL_UPPER_LIMIT, true)) {
            // The reported limit is capped by DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR; if
            // that quotient were 1000, the 3000 fallback would be reported as 1000.
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20",
                    new Object[] {
                        new PropertyDisplayName(CLASSNAME, "serviceProviderUrl"),
                        String.valueOf(_OslcProjectAssociation.SERVICE_PROVIDER_URL_UPPER_LIMIT < PersistenceHelper.DB_MAX_SQL_STRING_SIZE
                                                             / PersistenceHelper.DB_MAX_BYTES_PER_CHAR
                                                             ? _OslcProjectAssociation.SERVICE_PROVIDER_URL_UPPER_LIMIT : (PersistenceHelper.DB_MAX_SQL_STRING_SIZE
                                                             / PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
                    }, new PropertyChangeEvent(this, "serviceProviderUrl", serviceProviderUrl, newServiceProviderUrl));
        }
    }
    /**
     * Cached limit for detailsUrl; -1 until the first validation resolves it.
     */
    static int DETAILS_URL_UPPER_LIMIT = -1;
    public static final String DETAILS_URL = "detailsUrl";
    String detailsUrl;

    /**
     * Return the value of detailsUrl
     * @return String
     */
    public String getDetailsUrl() {
        return detailsUrl;
    }

    /**
     * Set the value of detailsUrl
     * @param newDetailsUrl
     */
    public void setDetailsUrl(String newDetailsUrl) throws WTPropertyVetoException {
        detailsUrlValidate(newDetailsUrl);
        detailsUrl = newDetailsUrl;
    }

    void detailsUrlValidate(String newDetailsUrl) throws WTPropertyVetoException {
        // Like the other string fields, detailsUrl cannot be cleared through its setter, because
        // null and blank values are vetoed.
        if (newDetailsUrl == null || newDetailsUrl.trim().length() == 0) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {
                new PropertyDisplayName(CLASSNAME, "detailsUrl")
            }, new PropertyChangeEvent(this, "detailsUrl", detailsUrl, newDetailsUrl));
        }
        // Resolved from the detailsUrl descriptor, with a fallback of 3000 if introspection fails.
        if (DETAILS_URL_UPPER_LIMIT < 1) {
            try {
                DETAILS_URL_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME)
                        .getPropertyDescriptor(DETAILS_URL).getValue("UpperLimit")).intValue();
            } catch (WTIntrospectionException wte) {
                DETAILS_URL_UPPER_LIMIT = 3000;
            }
        }
        if (newDetailsUrl != null
                && !PersistenceHelper.checkStoredLength(newDetailsUrl.toString(), DETAILS_URL_UPPER_LIMIT,
                        true)) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20",
                    new Object[] {
                        new PropertyDisplayName(CLASSNAME, "detailsUrl"),
                        String.valueOf(_OslcProjectAssociation.DETAILS_URL_UPPER_LIMIT < PersistenceHelper.DB_MAX_SQL_STRING_SIZE
                                                             / PersistenceHelper.DB_MAX_BYTES_PER_CHAR
                                                             ? _OslcProjectAssociation.DETAILS_URL_UPPER_LIMIT : (PersistenceHelper.DB_MAX_SQL_STRING_SIZE
                                                             / PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
                    }, new PropertyChangeEvent(this, "detailsUrl", detailsUrl, newDetailsUrl));
        }
    }
    /**
     * Cached limit for detailsLabel, resolved in the same lazy way as the other limits.
     */
    static int DETAILS_LABEL_UPPER_LIMIT = -1;
    public static final String DETAILS_LABEL = "detailsLabel";
    String detailsLabel;

    /**
     * Return the value of detailsLabel
     * @return String
     */
    public String getDetailsLabel() {
        return detailsLabel;
    }

    /**
     * Set the value of detailsLabel
     * @param newDetailsLabel
     */
    public void setDetailsLabel(String newDetailsLabel) throws WTPropertyVetoException {
        detailsLabelValidate(newDetailsLabel);
        detailsLabel = newDetailsLabel;
    }

    void detailsLabelValidate(String newDetailsLabel) throws WTPropertyVetoException {
        // Whitespace counts as blank here too, so a label made only of spaces is vetoed.
        if (newDetailsLabel == null || newDetailsLabel.trim().length() == 0) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {
                new PropertyDisplayName(CLASSNAME, "detailsLabel")
            }, new PropertyChangeEvent(this, "detailsLabel", detailsLabel, newDetailsLabel));
        }
        // Resolved from the detailsLabel descriptor; an introspection failure leaves 3000 in place
        // for later calls.
        if (DETAILS_LABEL_UPPER_LIMIT < 1) {
            try {
                DETAILS_LABEL_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME)
                        .getPropertyDescriptor(DETAILS_LABEL).getValue("UpperLimit")).intValue();
            } catch (WTIntrospectionException wte) {
                DETAILS_LABEL_UPPER_LIMIT = 3000;
            }
        }
        // A label longer than the resolved limit is vetoed and the current label is left
        // unchanged.
        if (newDetailsLabel != null
                && !PersistenceHelper.checkStoredLength(newDetailsLabel.toString(), DETAILS_LABEL_UPPER_LIMIT,
                        true)) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20",
                    new Object[] {
                        new PropertyDisplayName(CLASSNAME, "detailsLabel"),
                        String.valueOf(_OslcProjectAssociation.DETAILS_LABEL_UPPER_LIMIT < PersistenceHelper.DB_MAX_SQL_STRING_SIZE
                                                             / PersistenceHelper.DB_MAX_BYTES_PER_CHAR
                                                             ? _OslcProjectAssociation.DETAILS_LABEL_UPPER_LIMIT : (PersistenceHelper.DB_MAX_SQL_STRING_SIZE
                                                             / PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
                    }, new PropertyChangeEvent(this, "detailsLabel", detailsLabel, newDetailsLabel));
        }
    }
    /**
     * Reference to the owning container; both setters require a non-null reference whose
     * referenced class is a WTContainer, but the readers assign it without that check.
     */
    WTContainerRef containerReference;

    public String getConceptualClassname() {
        return _OslcProjectAssociation.CLASSNAME;
    }

    /**
     * Relies on the NullPointerException thrown when containerReference is null to return null,
     * instead of checking the reference first.
     */
    public String getContainerName() {
        try {
            return this.getContainerReference().getName();
        } catch (NullPointerException npe) {
            return null;
        }
    }

    @Override
    public WTContainer getContainer() {
        // Resolves the referenced object on each call and returns null when no reference is set.
        return ((this.containerReference != null) ? (WTContainer) this.containerReference.getObject() : (WTContainer) null);
    }

    @Override
    public WTContainerRef getContainerReference() {
        return this.containerReference;
    }

    @Override
    public void setContainer(WTContainer the_container) throws WTPropertyVetoException, WTException {
        // Wraps the container in a new reference; null is passed through to setContainerReference
        // and vetoed there, so a container is always required.
        this.setContainerReference((the_container == null) ? null
                : WTContainerRef.newWTContainerRef(the_container));
    }

    public void setContainerReference(WTContainerRef the_containerReference) throws WTPropertyVetoException {
        containerReferenceValidate(the_containerReference);
        this.containerReference = the_containerReference;
    }

    void containerReferenceValidate(WTContainerRef the_containerReference) throws WTPropertyVetoException {
        // Rejects both a missing reference and a reference whose referenced class is unknown,
        // using message 22 of the introspection resource.
        if (the_containerReference == null || the_containerReference.getReferencedClass() == null) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "22", new Object[] {
                new PropertyDisplayName(CLASSNAME, "containerReference")
            }, new PropertyChangeEvent(this, "containerReference", this.containerReference, the_containerReference));
        }
        // The referenced class must be WTContainer or a subtype of it; any other class is vetoed
        // with message 35, which names WTContainerRef as the expected type.
        if (the_containerReference != null && the_containerReference.getReferencedClass() != null
                && !(WTContainer.class).isAssignableFrom(the_containerReference.getReferencedClass())) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource",
                    "35",
                    new Object[] {
                        new PropertyDisplayName(CLASSNAME, "containerReference"),
                        "WTContainerRef"
                    },
                    new PropertyChangeEvent(this, "containerReference", this.containerReference, the_containerReference));
        }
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
     * Written at the front of the stream and compared in readVersion; any other stored value ends
     * in readOldVersion's exception.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 5881078083912526128L;

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // The version goes first so that readExternal can read it before the superclass state and
        // the fields.
        output.writeLong(_OslcProjectAssociation.EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(associationType);
        // Fields are written in alphabetical order, with the container reference as a nested
        // object; readVersion5881078083912526128L reads them back in exactly this sequence.
        output.writeObject(containerReference);
        output.writeObject(detailsLabel);
        output.writeObject(detailsUrl);
        output.writeObject(serviceProviderName);
        output.writeObject(serviceProviderUrl);
    }

    /**
     * Gives subclasses a way to write only the inherited WTObject state, with no version marker
     * and none of this class's fields.
     */
    protected void super_writeExternal_OslcProjectAssociation(ObjectOutput output) throws IOException {
        super.writeExternal(output);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        long savedSerialVersionUID = input.readLong();
        // The cast requires the runtime object to be an OslcProjectAssociation; fromAggregate is
        // false, so the superclass state is read from the stream.
        readVersion(
                (OslcProjectAssociation) this, input, savedSerialVersionUID, false, false);
    }

    protected void super_readExternal_OslcProjectAssociation(ObjectInput input) throws IOException,
            ClassNotFoundException {
        super.readExternal(input);
    }

    @Override
    public void writeExternal(PersistentStoreIfc output) throws SQLException,
            DatastoreException {
        super.writeExternal(output);
        output.setString(ASSOCIATION_TYPE, associationType);
        // The container reference is stored as an object under the name containerReference rather
        // than as a plain string column; the reader passes the same name, class and flag.
        output.writeObject("containerReference", containerReference,
                WTContainerRef.class, true);
        output.setString(DETAILS_LABEL, detailsLabel);
        output.setString(DETAILS_URL, detailsUrl);
        output.setString(SERVICE_PROVIDER_NAME, serviceProviderName);
        output.setString(SERVICE_PROVIDER_URL, serviceProviderUrl);
    }

    @Override
    public void readExternal(PersistentRetrieveIfc input) throws SQLException,
            DatastoreException {
        super.readExternal(input);
        // Fields are assigned straight from the row without their validators, so blank or
        // over-long stored values load without a veto.
        associationType = input.getString(ASSOCIATION_TYPE);
        containerReference = (WTContainerRef) input.readObject(
                "containerReference", containerReference, WTContainerRef.class, true);
        detailsLabel = input.getString(DETAILS_LABEL);
        detailsUrl = input.getString(DETAILS_URL);
        serviceProviderName = input.getString(SERVICE_PROVIDER_NAME);
        serviceProviderUrl = input.getString(SERVICE_PROVIDER_URL);
    }

    boolean readVersion5881078083912526128L(ObjectInput input, long
            savedSerialVersionUID, boolean fromAggregate) throws IOException, ClassNotFoundException {
        // When fromAggregate is true the superclass state is treated as already read; otherwise it
        // is read first, matching the writer.
        if (!fromAggregate) {
            super.readExternal(input);
        }
        // Each cast matches the type written at the same position, so reordering either list
        // shifts every later field and breaks the casts.
        associationType = (String) input.readObject();
        containerReference = (WTContainerRef) input.readObject();
        detailsLabel = (String) input.readObject();
        detailsUrl = (String) input.readObject();
        serviceProviderName = (String) input.readObject();
        serviceProviderUrl = (String) input.readObject();
        return true;
    }

    protected boolean readVersion(OslcProjectAssociation thisObject,
            ObjectInput input, long savedSerialVersionUID,
            boolean CLNRelease, boolean fromAggregate)
            throws IOException, ClassNotFoundException {
        boolean success = true;
        // Only the current version takes the current reader; every other version goes to
        // readOldVersion.
        if (savedSerialVersionUID == _OslcProjectAssociation.EXTERNALIZATION_VERSION_UID) {
            success = readVersion5881078083912526128L(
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

    protected boolean super_readVersion_OslcProjectAssociation(
            _OslcProjectAssociation thisObject, ObjectInput input,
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
                _OslcProjectAssociation.CLASSNAME,
                "Local class not compatible:"
                + " stream classdesc externalizationVersionUID="
                + savedSerialVersionUID
                + " local class externalizationVersionUID="
                + _OslcProjectAssociation.EXTERNALIZATION_VERSION_UID);
    }
}
