/*
 * Abstract persistable base for a change-event record that holds a stage id, an event type, a
 * resource seed, a resource type and a container reference. Each setter runs its validator before
 * assigning, so a rejected value throws WTPropertyVetoException and leaves the old value in place.
 * Java externalization writes a version long, then the superclass state, then the five fields in a
 * fixed order, and readExternal reads that long and dispatches through readVersion. The
 * PersistentStoreIfc and PersistentRetrieveIfc pair stores and loads the same fields by column
 * name. String length limits are looked up lazily and cached in static fields shared by all
 * instances.
 */
package com.dorlenex.oslc.app.wc.server.trs.db;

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
 * A database table to store change events on processes and stages
 */

public abstract class _OslcTrsProcessStageChangeEvent extends WTObject implements WTContained, Externalizable {

    /** Named constants **/
    static final long serialVersionUID = 1;
    static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.trs.db.dbResource";
    /**
     * Names the concrete subclass, not this abstract class, so display names, introspection
     * lookups and error messages all refer to OslcTrsProcessStageChangeEvent.
     */
    static final String CLASSNAME = OslcTrsProcessStageChangeEvent.class.getName();

    /** stageId **/
    public static final String STAGE_ID = "stageId";
    /**
     * The value -1 marks the limit as not yet loaded; stageIdValidate replaces it on first use
     * with the introspected UpperLimit, or with 200 if introspection fails.
     */
    static int STAGE_ID_UPPER_LIMIT = -1;
    String stageId;

    public String getStageId() {
        return stageId;
    }

    /** Set methods  **/

    public void setStageId(String _stageId) throws WTPropertyVetoException {
        // Validation runs before assignment, so a vetoed value never reaches the field.
        stageIdValidate(_stageId);
        this.stageId = _stageId;
    }

    /** Validator methods   **/

    void stageIdValidate(String _stageId) throws WTPropertyVetoException {
        // Rejects null, empty and whitespace-only ids, e.g. "   ", because of the trim.
        if (!(_stageId != null && _stageId.trim().length() != 0)) {
            throw new WTPropertyVetoException(
                    "wt.fc.fcResource",
                    "22",
                    new Object[] { new PropertyDisplayName(CLASSNAME, "stageId") },
                    new PropertyChangeEvent(this, "stageId", this.stageId, _stageId));
        }

        // Any cached value below 1 triggers a lookup, so if introspection itself returns a value
        // below 1 the lookup repeats on every call.
        if (STAGE_ID_UPPER_LIMIT < 1) {
            try {
                STAGE_ID_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("stageId").getValue("UpperLimit")).intValue();
            } catch (WTIntrospectionException iex) {
                // Fallback used when the class information or property descriptor cannot be
                // introspected.
                STAGE_ID_UPPER_LIMIT = 200;
            }
        }
        // The error message reports the smaller of the cached limit and the database string size
        // divided by bytes per char; with a limit of 200 and a quotient of 1000, it shows 200.
        if (_stageId != null && !PersistenceHelper.checkStoredLength(_stageId.toString(), STAGE_ID_UPPER_LIMIT, true)) {
            throw new WTPropertyVetoException(
                    "wt.introspection.introspectionResource",
                    "20",
                    new Object[] {
                            new PropertyDisplayName(CLASSNAME, "stageId"),
                            String.valueOf(Math.min(STAGE_ID_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
                        },
                    new PropertyChangeEvent(this, "stageId", this.stageId, _stageId));
        }
    }

    /** eventType **/
    public static final String EVENT_TYPE = "eventType";
    /**
     * Declared as Integer so that an unset value can be null; the setter rejects null, but
     * readExternal can still load one.
     */
    Integer eventType;

    public Integer getEventType() {
        return eventType;
    }

    /** Set methods  **/

    public void setEventType(Integer _eventType) throws WTPropertyVetoException {
        eventTypeValidate(_eventType);
        this.eventType = _eventType;
    }

    /** Validator methods   **/

    void eventTypeValidate(Integer _eventType) throws WTPropertyVetoException {
        // Only null is rejected; any integer, including zero or a negative value, is accepted.
        if (_eventType == null) {
            throw new WTPropertyVetoException(
                    "wt.fc.fcResource",
                    "22",
                    new Object[] { new PropertyDisplayName(CLASSNAME, "eventType") },
                    new PropertyChangeEvent(this, "eventType", this.eventType, _eventType));
        }
    }

    /** resourceSeed **/
    public static final String RESOURCE_SEED = "resourceSeed";
    /**
     * Same lazy-cache scheme as STAGE_ID_UPPER_LIMIT: -1 until the first validation, then the
     * introspected limit or 200.
     */
    static int RESOURCE_SEED_UPPER_LIMIT = -1;
    String resourceSeed;

    public String getResourceSeed() {
        return resourceSeed;
    }

    /** Set methods  **/

    public void setResourceSeed(String _resourceSeed) throws WTPropertyVetoException {
        resourceSeedValidate(_resourceSeed);
        this.resourceSeed = _resourceSeed;
    }

    /** Validator methods   **/

    void resourceSeedValidate(String _resourceSeed) throws WTPropertyVetoException {
        // Null, empty and blank seeds are vetoed with the same required-value message used for
        // stageId.
        if (!(_resourceSeed != null && _resourceSeed.trim().length() != 0)) {
            throw new WTPropertyVetoException(
                    "wt.fc.fcResource",
                    "22",
                    new Object[] { new PropertyDisplayName(CLASSNAME, "resourceSeed") },
                    new PropertyChangeEvent(this, "resourceSeed", this.resourceSeed, _resourceSeed));
        }

        // The cache is filled only on the first call whose stored value is below 1 and is then
        // reused by every instance.
        if (RESOURCE_SEED_UPPER_LIMIT < 1) {
            try {
                RESOURCE_SEED_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("resourceSeed").getValue("UpperLimit")).intValue();
            } catch (WTIntrospectionException iex) {
                RESOURCE_SEED_UPPER_LIMIT = 200;
            }
        }
        // Checks the seed's stored length against the cached limit; the reported maximum is capped
        // in the same way as for stageId.
        if (_resourceSeed != null && !PersistenceHelper.checkStoredLength(_resourceSeed.toString(), RESOURCE_SEED_UPPER_LIMIT, true)) {
            throw new WTPropertyVetoException(
                    "wt.introspection.introspectionResource",
                    "20",
                    new Object[] {
                            new PropertyDisplayName(CLASSNAME, "resourceSeed"),
                            String.valueOf(Math.min(RESOURCE_SEED_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
                        },
                    new PropertyChangeEvent(this, "resourceSeed", this.resourceSeed, _resourceSeed));
        }
    }

    /** resourceType **/
    public static final String RESOURCE_TYPE = "resourceType";
    /**
     * Nullable for the same reason as eventType; only the setter enforces non-null.
     */
    Integer resourceType;

    public Integer getResourceType() {
        return resourceType;
    }

    /** Set methods  **/

    public void setResourceType(Integer _resourceType) throws WTPropertyVetoException {
        resourceTypeValidate(_resourceType);
        this.resourceType = _resourceType;
    }

    /** Validator methods   **/

    void resourceTypeValidate(Integer _resourceType) throws WTPropertyVetoException {
        // Required-value check only; no range is enforced.
        if (_resourceType == null) {
            throw new WTPropertyVetoException(
                    "wt.fc.fcResource",
                    "22",
                    new Object[] { new PropertyDisplayName(CLASSNAME, "resourceType") },
                    new PropertyChangeEvent(this, "resourceType", this.resourceType, _resourceType));
        }
    }

    /** containerReference **/
    WTContainerRef containerReference;

    /**
     * Returns null when no container reference is set, because calling getName on the null
     * reference throws NullPointerException and that exception is caught here.
     */
    public String getContainerName() {
        try {
            return getContainerReference().getName();
        } catch (NullPointerException e) {
            return null;
        }
    }

    public WTContainer getContainer() {
        // Resolves the stored reference to the container object each time; returns null instead of
        // throwing when no reference is set.
        return (containerReference != null ? (WTContainer)containerReference.getObject() : null);
    }

    public WTContainerRef getContainerReference() {
        return containerReference;
    }

    public void setContainer(WTContainer the_container) throws WTPropertyVetoException, WTException {
        // A null container is turned into a null reference, which containerReferenceValidate
        // rejects, so a container cannot be cleared this way.
        setContainerReference(the_container == null ? null : WTContainerRef.newWTContainerRef(the_container));
    }

    /** Set methods  **/

    public void setContainerReference(WTContainerRef the_containerReference) throws WTPropertyVetoException {
        containerReferenceValidate(the_containerReference);
        containerReference = the_containerReference;
    }

    /** Validator methods   **/

    void containerReferenceValidate(WTContainerRef the_containerReference) throws WTPropertyVetoException {
        // The reference must exist and know its referenced class; otherwise the required-value
        // veto is thrown.
        if (!(the_containerReference != null && the_containerReference.getReferencedClass() != null)) {
            throw new WTPropertyVetoException(
                    "wt.introspection.introspectionResource",
                    "22",
                    new Object[] { new PropertyDisplayName(CLASSNAME, "containerReference") },
                    new PropertyChangeEvent(this, "containerReference", containerReference, the_containerReference));
        }

        // The null parts repeat the first check, so only the type test can fail here: the
        // referenced class must be WTContainer or a subtype of it.
        if (!(the_containerReference != null && the_containerReference.getReferencedClass() != null && WTContainer.class.isAssignableFrom(the_containerReference.getReferencedClass()))) {
            throw new WTPropertyVetoException(
                    "wt.introspection.introspectionResource",
                    "35",
                    new Object[] {
                            new PropertyDisplayName(CLASSNAME, "containerReference"),
                            "WTContainerRef"
                        },
                    new PropertyChangeEvent(this, "containerReference", containerReference, the_containerReference));
        }
    }

    /** Navigator methods **/
    public String getConceptualClassname() {
        // Returns the subclass name held in CLASSNAME, which is what getClassInfo and getType
        // introspect.
        return CLASSNAME;
    }

    /**
     * Obtain the conceptual class information
     * @throws WTIntrospectionException
     * 		if the class information cannot be obtained
     */
    public ClassInfo getClassInfo() throws WTIntrospectionException {
        // Throws WTIntrospectionException when the conceptual class cannot be introspected;
        // getType catches it.
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    /** Return a display name associated with the conceptual object **/
    public String getType() {
        try {
            return getClassInfo().getDisplayName();
        } catch (WTIntrospectionException wte) {
            // When introspection fails, the display name is derived from the conceptual class name
            // instead.
            return WTStringUtilities.tail(getConceptualClassname(), '.');
        }
    }

    /**
     * Externalizable Methods
     * @throws IOException If an I/O exception occurs while writing.
     **/
    public static final long EXTERNALIZATION_VERSION_UID = -6713973297858669866L;

    public void writeExternal(ObjectOutput output)
            throws IOException {
        // The version long goes first so that readExternal can choose the matching reader before
        // touching any other data.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        // Field order here must match readVersion_6713973297858669866L exactly: container,
        // eventType, resourceSeed, resourceType, stageId.
        output.writeObject(containerReference);
        output.writeObject(eventType);
        output.writeObject(resourceSeed);
        output.writeObject(resourceType);
        output.writeObject(stageId);
    }

    /**
     * Lets a subclass write only the WTObject state, skipping this class's five fields.
     */
    protected void super_writeExternal_OslcTrsProcessStageChangeEvent(ObjectOutput output)
            throws IOException {
        super.writeExternal(output);
    }

    /**
     * Externalizable Methods
     * @throws IOException If an I/O exception occurs while reading.
     * @throws ClassNotFoundException If the class for an object being restored cannot be found.
     **/
    public void readExternal(ObjectInput input)
            throws IOException, ClassNotFoundException {
        // Consumes the version long, then dispatches with passThrough and superDone both false, so
        // the superclass state is read here as part of the current-version path.
        long readSerialVersionUID = input.readLong();
        readVersion((OslcTrsProcessStageChangeEvent)this, input, readSerialVersionUID, false, false);
    }

    protected void super_readExternal_OslcTrsProcessStageChangeEvent(ObjectInput input)
            throws IOException, ClassNotFoundException {
        // Exposes WTObject's stream read without this class's fields, for subclasses that handle
        // their own layout.
        super.readExternal(input);
    }

    /**
     * Persistable Method
     **/
    public void writeExternal(PersistentStoreIfc output)
            throws SQLException, DatastoreException {
        // Database path: no version long; each field is bound to a column by name after the
        // superclass columns.
        super.writeExternal(output);
        output.writeObject("containerReference", containerReference, WTContainerRef.class, true);
        output.setIntObject("eventType", eventType);
        output.setString("resourceSeed", resourceSeed);
        output.setIntObject("resourceType", resourceType);
        output.setString("stageId", stageId);
    }

    /**
     * Persistable Method
     **/
    public void readExternal(PersistentRetrieveIfc input)
            throws SQLException, DatastoreException {
        super.readExternal(input);
        // Values are assigned directly without the validators, so a null or oversized value in the
        // row is loaded as is.
        containerReference = (WTContainerRef)input.readObject("containerReference", containerReference, WTContainerRef.class, true);
        eventType = input.getIntObject("eventType");
        resourceSeed = input.getString("resourceSeed");
        resourceType = input.getIntObject("resourceType");
        stageId = input.getString("stageId");
    }

    boolean readVersion_6713973297858669866L(ObjectInput input, long readSerialVersionUID, boolean superDone)
            throws IOException, ClassNotFoundException {

        // When superDone is true the caller has already read the superclass state; reading it
        // again would shift every later field in the stream.
        if (!superDone) {
            super.readExternal(input);
        }
        // Reads the objects in the same order writeExternal wrote them; the casts fail with
        // ClassCastException if the stream holds other types.
        containerReference = (WTContainerRef)input.readObject();
        eventType = (Integer)input.readObject();
        resourceSeed = (String)input.readObject();
        resourceType = (Integer)input.readObject();
        stageId = (String)input.readObject();
        // Always true for the current layout.
        return true;
    }

    protected boolean readVersion(OslcTrsProcessStageChangeEvent thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
            throws IOException, ClassNotFoundException {

        boolean success = true;

        // Only an exact match with EXTERNALIZATION_VERSION_UID uses the current reader; every
        // other value goes to readOldVersion.
        if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
            return readVersion_6713973297858669866L(input, readSerialVersionUID, superDone);
        }

        // readOldVersion here throws InvalidClassException, so the rewrite request below is
        // reached only when that call returns normally.
        success = readOldVersion(input, readSerialVersionUID, passThrough, superDone);
        if (input instanceof PDSObjectInput) {
            // When reading from a PDSObjectInput, asks EvolvableHelper to rewrite the stored blob
            // in the current format.
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }
        return success;
    }

    protected boolean super_readVersion_OslcTrsProcessStageChangeEvent(_OslcTrsProcessStageChangeEvent thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
            throws IOException, ClassNotFoundException {
        // Delegates to WTObject's version dispatch, bypassing this class's override.
        return super.readVersion(thisObject, input, readSerialVersionUID, passThrough, superDone);
    }

    boolean readOldVersion(ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
            throws IOException, ClassNotFoundException {
        // The message carries both values, e.g. a stream value of 5 against the local
        // -6713973297858669866, so a mismatch can be traced.
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
}
