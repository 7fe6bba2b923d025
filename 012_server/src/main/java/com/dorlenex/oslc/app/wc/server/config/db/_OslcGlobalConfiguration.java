/*
 * Holds a named configuration record with a URL, an optional short type string, a reference to a
 * Baselineable object and a required owning container, and keeps these values valid whenever they
 * are set. Each setter runs a validator that throws WTPropertyVetoException before the field
 * changes. Validators read their length limits from class introspection once and cache them in
 * static fields shared by all instances. The same five fields travel two ways: by stream
 * externalization, led by a version number that reading checks, and by keyed column writes for the
 * persistence layer.
 */
package com.dorlenex.oslc.app.wc.server.config.db;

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
import wt.vc.baseline.Baselineable;

/**
 * Implements a Database object.
 */

public abstract class _OslcGlobalConfiguration extends WTObject implements WTContained, Externalizable {

    static final long serialVersionUID = 1;

    static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.config.db.dbResource";
    /**
     * Resolves to the concrete OslcGlobalConfiguration class, so introspection lookups and veto
     * messages use that name rather than this abstract base.
     */
    static final String CLASSNAME = OslcGlobalConfiguration.class.getName();

    public static final String CONFIGURATIONNAME = "configurationname";
    /**
     * Each *_UPPER_LIMIT starts at -1 as a marker for "not loaded yet"; the first validation fills
     * it, and the value is then shared across instances until the class is reloaded.
     */
    static int CONFIGURATIONNAME_UPPER_LIMIT = -1;

    /**
     * Both read paths assign the stored fields directly and bypass the validators, so a value read
     * back from a stream or the database is not re-checked.
     */
    String configurationname;
    public static final String CONFIGURATIONURL = "configurationurl";
    static int CONFIGURATIONURL_UPPER_LIMIT = -1;

    String configurationurl;
    public static final String GCTYPE = "gctype";
    static int GCTYPE_UPPER_LIMIT = -1;

    String gctype;
    public static final String WINDCHILLINSTANCE = "windchillinstance";

    public static final String WINDCHILLINSTANCE_REFERENCE = "windchillinstanceReference";

    ObjectReference windchillinstanceReference;
    /**
     * Stored as a container reference; getContainer resolves it only on demand, and
     * getContainerName reads its name.
     */
    WTContainerRef containerReference;

    /**
     * Externalization version UID; written first when externalizing to a stream.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -8437417648279569315L;

    public String getConfigurationname() {
        return configurationname;
    }

    /**
     * Validation runs before assignment, so a vetoed value leaves the old field untouched.
     */
    public void setConfigurationname(String configurationname) throws WTPropertyVetoException {
        configurationnameValidate(configurationname);
        this.configurationname = configurationname;
    }

    void configurationnameValidate(String configurationname) throws WTPropertyVetoException {

        boolean canSet = false;

        // Rejects null and whitespace-only names, so "   " fails here before any length check
        // runs.
        if ((configurationname == null) || (configurationname.trim()).length() == 0) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {
                    new PropertyDisplayName(CLASSNAME, "configurationname") },
                    new PropertyChangeEvent(this, "configurationname", this.configurationname, configurationname));

        }

        // Any value below 1, including a limit that loaded as 0, sends the lookup back to
        // introspection on the next call.
        if (CONFIGURATIONNAME_UPPER_LIMIT < 1) {
            try {
                CONFIGURATIONNAME_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME)
                        .getPropertyDescriptor("configurationname").getValue("UpperLimit")).intValue();
            } catch (WTIntrospectionException e) {
                // Falls back to a fixed limit when the property descriptor can't be read; the
                // fallback is then cached like a loaded value.
                CONFIGURATIONNAME_UPPER_LIMIT = 3000;
            }
        }
        if (configurationname != null) {
            // The stored-length check decides the result; false falls through to the size veto
            // below.
            canSet = PersistenceHelper.checkStoredLength(configurationname.toString(), CONFIGURATIONNAME_UPPER_LIMIT, true);
        }
        if (canSet) {
            return;
        }
        // The limit shown in the message is whichever is smaller: the property limit or the
        // database string size divided by the maximum bytes per character.
        throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20",
                new Object[] { new PropertyDisplayName(CLASSNAME, "configurationname"),
                        String.valueOf(Math.min(CONFIGURATIONNAME_UPPER_LIMIT,
                                PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                new PropertyChangeEvent(this, "configurationname", this.configurationname, configurationname));
    }

    public String getConfigurationurl() {
        return configurationurl;
    }

    public void setConfigurationurl(String configurationurl) throws WTPropertyVetoException {
        configurationurlValidate(configurationurl);
        this.configurationurl = configurationurl;
    }

    void configurationurlValidate(String configurationurl) throws WTPropertyVetoException {

        boolean canSet = false;

        // Same rules as the name: a URL must be non-null and non-blank, then fit its own cached
        // length limit.
        if ((configurationurl == null) || (configurationurl.trim()).length() == 0) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "22",
                    new Object[] {
                            new PropertyDisplayName(CLASSNAME, "configurationurl") },
                    new PropertyChangeEvent(this, "configurationurl", this.configurationurl, configurationurl));

        }

        if (CONFIGURATIONURL_UPPER_LIMIT < 1) {
            try {
                CONFIGURATIONURL_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME)
                        .getPropertyDescriptor("configurationurl").getValue("UpperLimit")).intValue();
            } catch (WTIntrospectionException e) {
                CONFIGURATIONURL_UPPER_LIMIT = 3000;
            }
        }
        if (configurationurl != null) {
            canSet = PersistenceHelper.checkStoredLength(configurationurl.toString(), CONFIGURATIONURL_UPPER_LIMIT, true);
        }
        if (canSet) {
            return;
        }
        throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20",
                new Object[] { new PropertyDisplayName(CLASSNAME, "configurationurl"),
                        String.valueOf(Math.min(CONFIGURATIONURL_UPPER_LIMIT,
                                PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                new PropertyChangeEvent(this, "configurationurl", this.configurationurl, configurationurl));
    }

    public String getGctype() {
        return gctype;
    }

    public void setGctype(String gctype) throws WTPropertyVetoException {
        gctypeValidate(gctype);
        this.gctype = gctype;
    }

    void gctypeValidate(String gctype) throws WTPropertyVetoException {

        // A null gctype is accepted
        boolean canSet = true;

        // Loads its own limit independently of the other two strings, with a smaller fallback
        // below.
        if (GCTYPE_UPPER_LIMIT < 1) {
            try {
                GCTYPE_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME)
                        .getPropertyDescriptor("gctype").getValue("UpperLimit")).intValue();
            } catch (WTIntrospectionException e) {
                GCTYPE_UPPER_LIMIT = 32;
            }
        }
        // When gctype is null the length check is skipped and canSet stays true.
        if (gctype != null) {
            canSet = PersistenceHelper.checkStoredLength(gctype.toString(), GCTYPE_UPPER_LIMIT, true);
        }
        if (canSet) {
            return;
        }
        throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20",
                new Object[] { new PropertyDisplayName(CLASSNAME, "gctype"),
                        String.valueOf(Math.min(GCTYPE_UPPER_LIMIT,
                                PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                new PropertyChangeEvent(this, "gctype", this.gctype, gctype));
    }

    public Baselineable getWindchillinstance()

    {
        // Resolves the referenced object each time it is called; a null reference yields null, not
        // an exception.
        return (windchillinstanceReference != null) ? (Baselineable) windchillinstanceReference.getObject() : null;
    }

    public ObjectReference getWindchillinstanceReference() {
        return windchillinstanceReference;
    }

    public void setWindchillinstance(Baselineable the_windchillinstance)
            throws WTPropertyVetoException, WTException {
        // Wraps the object in a new reference, or passes null to clear it, so both setters share
        // the same validation.
        setWindchillinstanceReference(
                (the_windchillinstance == null) ? null : ObjectReference.newObjectReference(the_windchillinstance));
    }

    public void setWindchillinstanceReference(ObjectReference the_windchillinstanceReference)
            throws WTPropertyVetoException {
        windchillinstanceReferenceValidate(the_windchillinstanceReference);
        this.windchillinstanceReference = the_windchillinstanceReference;
    }

    /**
     * Validates new value for windchillinstanceReference: a reference to a class that is not Baselineable is
     * rejected.
     */
    void windchillinstanceReferenceValidate(ObjectReference the_windchillinstanceReference)
            throws WTPropertyVetoException {
        // Only a reference whose class is known and not Baselineable is rejected; null and
        // references with no class pass, so a null reference clears the field.
        if ((the_windchillinstanceReference != null) && (the_windchillinstanceReference.getReferencedClass() != null)
                && (!Baselineable.class.isAssignableFrom(the_windchillinstanceReference.getReferencedClass()))) {
            throw new WTPropertyVetoException(
                    "wt.introspection.introspectionResource", "35", new Object[] {
                            new PropertyDisplayName(CLASSNAME, "windchillinstanceReference"),
                            "ObjectReference" },
                    new PropertyChangeEvent(this, "windchillinstanceReference", this.windchillinstanceReference,
                            the_windchillinstanceReference));
        }
    }

    public String getContainerName() {
        try {
            // Returns null instead of failing when no container reference is set, by catching the
            // NullPointerException from the null reference.
            return this.getContainerReference().getName();
        } catch (NullPointerException npe) {
            return null;
        }
    }

    public wt.inf.container.WTContainer getContainer() {
        return (containerReference != null) ? (wt.inf.container.WTContainer) containerReference.getObject() : null;
    }

    public wt.inf.container.WTContainerRef getContainerReference() {
        return containerReference;
    }

    public void setContainer(wt.inf.container.WTContainer the_container)
            throws WTPropertyVetoException, WTException {
        // Wraps the container in a new reference; a null container gives a null reference, which
        // the validator rejects, so the container can't be cleared.
        setContainerReference(
                (the_container == null) ? null : WTContainerRef.newWTContainerRef(the_container));
    }

    public void setContainerReference(wt.inf.container.WTContainerRef the_containerReference)
            throws WTPropertyVetoException {
        containerReferenceValidate(the_containerReference);
        this.containerReference = the_containerReference;
    }

    /**
     * Validates new value for containerReference: it is required and must reference a WTContainer.
     */
    void containerReferenceValidate(WTContainerRef the_containerReference)
            throws WTPropertyVetoException {

        // Requires both a reference and a known referenced class; either missing throws at once.
        if ((the_containerReference) == null || (the_containerReference.getReferencedClass() == null)) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "22",
                    new Object[] {
                            new PropertyDisplayName(CLASSNAME, "containerReference") },
                    new PropertyChangeEvent(this, "containerReference", this.containerReference,
                            the_containerReference));

        }
		// From here a reference passes only if its class is a WTContainer or a subclass; any other
		// class falls through to the type veto.
		if ((the_containerReference == null) || (the_containerReference
				.getReferencedClass() == null) || (WTContainer.class
						.isAssignableFrom(the_containerReference.getReferencedClass()))) {
			return;
		}
		throw new WTPropertyVetoException("wt.introspection.introspectionResource", "35",
				new Object[] { new PropertyDisplayName(CLASSNAME, "containerReference"),
						"WTContainerRef" },
				new PropertyChangeEvent(this, "containerReference", this.containerReference, the_containerReference));
    }

    public String getConceptualClassname() {
        return _OslcGlobalConfiguration.CLASSNAME;
    }

    public ClassInfo getClassInfo() throws WTIntrospectionException {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    /**
     * Prefers the introspected display name; if introspection fails it falls back to a tail of the
     * conceptual class name split on '.'.
     */
    public String getType() {
        try {
            return getClassInfo().getDisplayName();
        } catch (WTIntrospectionException wte) {
            return WTStringUtilities.tail(getConceptualClassname(), '.');
        }
    }

    /**
     * Writes the externalization version, the superclass data and then this class's attributes. The order of the
     * attributes must match the one read in readVersion_8437417648279569315L.
     * 
     * @param output stream to write this object to.
     * 
     * @see #readExternal(ObjectInput)
     */
    public void writeExternal(ObjectOutput output) throws IOException {
        // The version is written before anything else, so readExternal can read it first and
        // choose how to parse the rest of the stream.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(configurationname);
        output.writeObject(configurationurl);
        // The five fields go out in a fixed order: name, URL, container, gctype, instance
        // reference; readVersion_8437417648279569315L must read them in exactly this order or the
        // casts will fail.
        output.writeObject(containerReference);
        output.writeObject(gctype);
        output.writeObject(windchillinstanceReference);
    }

    /**
     * Lets a subclass that overrides writeExternal still reach the WTObject implementation
     * directly, skipping this class's field writing.
     */
    protected void super_writeExternal_OslcGlobalConfiguration(ObjectOutput output) throws IOException {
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
        // The cast throws ClassCastException unless this object is an OslcGlobalConfiguration;
        // both flags are false, so the superclass data is read as well.
        readVersion((OslcGlobalConfiguration) this, input, readSerialVersionUID, false, false);
    }

    protected void super_readExternal_OslcGlobalConfiguration(ObjectInput input)
            throws IOException, ClassNotFoundException {
        super.readExternal(input);
    }

    /**
     * transparent persistence writeExternal method.
     * @param output - the stream to write to.
     */
    public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
        // Superclass columns are written first, then this class's values under fixed keys;
        // readExternal(PersistentRetrieveIfc) must use the same keys.
        super.writeExternal(output);
        output.setString(CONFIGURATIONNAME, configurationname);
        output.setString(CONFIGURATIONURL, configurationurl);
        // The container uses a literal key while the instance reference uses the
        // WINDCHILLINSTANCE_REFERENCE constant; reads must match each key exactly.
        output.writeObject("containerReference", containerReference, WTContainerRef.class, true);
        output.setString(GCTYPE, gctype);
        output.writeObject(WINDCHILLINSTANCE_REFERENCE, windchillinstanceReference, ObjectReference.class, true);
    }

    /**
     * transparent persistence readExternal method.
     * @param input - the stream to read from.
     */
    public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
        super.readExternal(input);
        configurationname = input.getString(CONFIGURATIONNAME);
        configurationurl = input.getString(CONFIGURATIONURL);
        // The current field value is passed in with the key, along with the expected class, to the
        // retrieve call.
        containerReference = (WTContainerRef) input.readObject("containerReference", containerReference, WTContainerRef.class, true);
        gctype = input.getString(GCTYPE);
        windchillinstanceReference = (ObjectReference) input.readObject(WINDCHILLINSTANCE_REFERENCE,
                windchillinstanceReference, ObjectReference.class, true);
    }

    /**
     * Read data written using version -8437417648279569315L.
     * Returns true.
     * @param input the stream to read from.
     * @param readSerialVersionUID the version of the class data to read.
     * @param superDone if true, skip calling super.readExternal.
     */
    boolean readVersion_8437417648279569315L(ObjectInput input, long readSerialVersionUID, boolean superDone)
            throws IOException, ClassNotFoundException {
        // superDone lets a caller that has already read the superclass data skip reading it a
        // second time.
        if (!superDone) {
            super.readExternal(input);
        }
        configurationname = (String) input.readObject();
        configurationurl = (String) input.readObject();
        containerReference = (WTContainerRef) input.readObject();
        gctype = (String) input.readObject();
        windchillinstanceReference = (ObjectReference) input.readObject();
        return true;
    }

    /**
     * Reads data written using any externalization version, delegating to readOldVersion for versions other than the
     * current one.
     * @param readSerialVersionUID the version of the class that wrote the input stream.
     * @param passThrough passed on to readOldVersion.
     * @param superDone if true, don't call super.readExternal.
     */
    protected boolean readVersion(OslcGlobalConfiguration thisObject, ObjectInput input, long readSerialVersionUID,
            boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException {
        boolean success = true;
        // Only a stream whose leading version equals EXTERNALIZATION_VERSION_UID is parsed with
        // the current field layout; any other version goes to readOldVersion.
        if (readSerialVersionUID == _OslcGlobalConfiguration.EXTERNALIZATION_VERSION_UID) {
            success = readVersion_8437417648279569315L(input, readSerialVersionUID, superDone);
        } else {
            // For a PDSObjectInput, a rewrite of the blobbed object is requested after the
            // older-version read.
            success = readOldVersion(input, readSerialVersionUID, passThrough, superDone);
            // Blobbed data read from an older version is requested to be rewritten
            if (input instanceof PDSObjectInput) {
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        return success;
    }

    /**
     * Exposes the superclass readVersion so subclasses can delegate past this class's version
     * handling.
     */
    protected boolean super_readVersion_OslcGlobalConfiguration(_OslcGlobalConfiguration thisObject,
            ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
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
        // Any unrecognized version stops reading here, and the message carries both the stream's
        // and the local version numbers.
        throw new InvalidClassException(CLASSNAME,
                "Local class not compatible: stream classdesc externalizationVersionUID="
                + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
}
