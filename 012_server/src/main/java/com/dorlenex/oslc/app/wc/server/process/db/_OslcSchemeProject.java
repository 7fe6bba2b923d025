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
 * Abstract persistent object that holds a mandatory container reference and a non-blank id. Its
 * stream layout is the version long, then the superclass data, then containerReference, then id.
 */
public abstract class _OslcSchemeProject extends WTObject implements WTContained, Externalizable {

	static final long serialVersionUID = 1L;
	static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.process.db.dbResource";
	static final String CLASSNAME = OslcSchemeProject.class.getName();

	public static final String ID = "id";
	static int ID_UPPER_LIMIT = -1;

	String id;
	WTContainerRef containerReference;

	/**
	 * Get the value of id.
	 * @return value of id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Set the value of id.
	 * @param id  The new value for id.
	 */
	public void setId(String id) throws WTPropertyVetoException {
		idValidate(id);
		this.id = id;
	}

	/**
	 * Validate the given id.
	 * @param id  The new value for id.
	 */
	void idValidate(String id) throws WTPropertyVetoException {
		// Null, empty and whitespace-only ids are all vetoed before any length check.
		if ((id == null) || (id.trim().length() == 0)) {
			throw new WTPropertyVetoException("wt.fc.fcResource",
												"22",
												new Object[] { new PropertyDisplayName(CLASSNAME, "id") },
												new PropertyChangeEvent(this, "id", this.id, id));
		}
		// A limit below 1 means it has not been looked up yet, so introspection runs only until a
		// usable value is cached.
		if (ID_UPPER_LIMIT < 1) {
		    try {
			ID_UPPER_LIMIT =
			   (Integer) WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("id").getValue("UpperLimit");
		    }
		    catch (WTIntrospectionException wie) {
			// The fallback value is cached too, so introspection is not retried after it fails.
			ID_UPPER_LIMIT = 200; // fallback when introspection is not available
		    }
		}
		if (id != null &&
		    !PersistenceHelper.checkStoredLength(id.toString(), ID_UPPER_LIMIT, true)) {

			// The message reports the smaller of the configured limit and the number of characters
			// the database string column can hold.
			throw new WTPropertyVetoException("wt.introspection.introspectionResource",
												"20",
												new Object[] { new PropertyDisplayName(CLASSNAME, "id"),
												String.valueOf(Math.min(ID_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
												new PropertyChangeEvent(this, "id", this.id, id));
            	}
	}

	/**
	 * Get the container name of the container reference.
	 * @return container name.
	 */
	public String getContainerName(){
		String return_value = null;
		// A missing reference surfaces as a NullPointerException and is turned into a null name.
		try {
			return_value = getContainerReference().getName();
		}
		catch (NullPointerException npe) {
			return_value = null;
		}
		return return_value;
	}

	/**
	 * Get container object, if any.
	 * @return container.
	 */
	@Override
	public WTContainer getContainer(){
		return (containerReference != null ? (WTContainer)(containerReference.getObject()) : null);
	}

	/**
	 * Get container reference, if any.
	 * @return container reference.
	 */
	@Override
	public WTContainerRef getContainerReference(){
		return containerReference;
	}

	/**
	 * Sets the container reference.
	 * @param the_container container new value.
	 */
	@Override
	public void setContainer(WTContainer the_container)
		throws WTPropertyVetoException, WTException {
		// A null container becomes a null reference, which containerReferenceValidate vetoes, so
		// passing null always throws.
		setContainerReference(the_container == null ? null : WTContainerRef.newWTContainerRef(the_container));
	}

	/**
	 * Set the value of containerReference.
	 * @param the_containerReference  The new container reference.
	 */
	public void setContainerReference(WTContainerRef the_containerReference)
		throws WTPropertyVetoException {
		containerReferenceValidate(the_containerReference);
		containerReference = the_containerReference;
	}

	/**
	 * Validate the given container reference.
	 * @param the_containerReference  the new container reference.
	 */
	void containerReferenceValidate(WTContainerRef the_containerReference)
		throws WTPropertyVetoException {
		// A reference whose class is known but is not a WTContainer is vetoed. The event carries
		// the current value as both old and new.
		if (the_containerReference != null &&
			the_containerReference.getReferencedClass() != null &&
			!WTContainer.class.isAssignableFrom(
				the_containerReference.getReferencedClass())) {

			throw new WTPropertyVetoException("wt.introspection.introspectionResource",
												"35",
												new Object[] { new PropertyDisplayName(CLASSNAME, "containerReference"), "WTContainerRef" },
												new PropertyChangeEvent(this, "containerReference", this.containerReference, the_containerReference));
		}
		// A null reference, or one whose referenced class is unknown, is vetoed, so every
		// successful set leaves a typed, non-null container reference.
		if ((the_containerReference == null) || (the_containerReference.getReferencedClass() == null)) {
			throw new WTPropertyVetoException("wt.introspection.introspectionResource",
												"22",
												new Object[] { new PropertyDisplayName(CLASSNAME, "containerReference") },
												new PropertyChangeEvent(this, "containerReference", this.containerReference, the_containerReference));
		}
	}

	/**
         * Returns the conceptual class name for this object.
         * @return conceptual class name string.
         */
        public String getConceptualClassname() {
            return CLASSNAME;
        }

        /**
	 * Returns the ClassInfo object for this object.
	 * @return introspection info object.
	 */
	public ClassInfo getClassInfo() throws WTIntrospectionException {
		return WTIntrospector.getClassInfo(getConceptualClassname());
	}

	/**
	 * Returns the simple type name for this object.
	 * @return simple type name string.
	 */
	public String getType() {
		// If introspection fails, falls back to the text after the last dot of the class name, so
		// the result is "OslcSchemeProject".
		String displayName = null;
		try {
			displayName = getClassInfo().getDisplayName();
		}
		catch (WTIntrospectionException wte) {
			displayName = WTStringUtilities.tail(getConceptualClassname(), '.');
		}
		return displayName;
	}

    /**
     * Any change to the stream layout needs a new value here, and the old value must then be
     * handled in readVersion or readOldVersion.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -7070398611997320281L;

    /**
     * Writes the externalization version, the super class data and then this object's data.
     * @serialData The super class of this object, followed by its data.
     * @param output
     * @exception java.io.IOException
     * @see java.io.Externalizable
     */
    @Override
    public void writeExternal(ObjectOutput output)
			throws IOException {
		// The version must come first because readExternal reads it before anything else. The
		// field order must match readVersion_7070398611997320281L.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
		output.writeObject(containerReference);
		output.writeObject(id);
	}

	protected void super_writeExternal_OslcSchemeProject(ObjectOutput output)
			throws IOException {
		super.writeExternal(output);
	}


	/**
	 * Restores values from an ObjectInput.
	 * @serialData The super class of this object, followed by its data.
	 * @param input
	 * @exception java.io.IOException
	 * @see java.io.Externalizable
	 */
	@Override
	public void readExternal(ObjectInput input)
			throws IOException, ClassNotFoundException {
		long readSerialVersionUID = input.readLong();
		// superDone is false here, so the version reader also consumes the superclass data.
		readVersion((OslcSchemeProject)this, input, readSerialVersionUID, false,false);
	}

	protected void super_readExternal_OslcSchemeProject(ObjectInput input)
			throws IOException, ClassNotFoundException {
		super.readExternal(input);
	}

	/**
	 * Writes values to a PersistentStoreIfc.
	 * @param output PersistentStoreIfc representing where to put the data.
	 * @exception java.sql.SQLException
	 * @exception wt.pom.DatastoreException
	 */
	@Override
	public void writeExternal(PersistentStoreIfc output)
			throws SQLException, DatastoreException {
		super.writeExternal(output);
		output.writeObject("containerReference", containerReference, WTContainerRef.class, true);
		output.setString("id", id);
	}

	@Override
	public void readExternal(PersistentRetrieveIfc input)
			throws SQLException, DatastoreException {
		super.readExternal(input);
		containerReference = (WTContainerRef)input.readObject("containerReference", containerReference, WTContainerRef.class, true);
		// Values loaded from the datastore bypass idValidate and containerReferenceValidate.
		id = input.getString("id");
	}

	boolean readVersion_7070398611997320281L( ObjectInput input, long readSerialVersionUID, boolean superDone)
			throws IOException, ClassNotFoundException {
		// Callers that have already read the superclass data pass true so it is not read twice.
		if (!superDone) {
			super.readExternal(input);
		}
		containerReference = (WTContainerRef) input.readObject();
		id = (String) input.readObject();
		return true;
	}

	protected boolean readVersion(OslcSchemeProject thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough,boolean superDone)
			throws IOException, ClassNotFoundException {
		boolean success = true;
		// The current version returns directly and never requests a blob rewrite.
		if  (readSerialVersionUID ==  EXTERNALIZATION_VERSION_UID) {
				return readVersion_7070398611997320281L( input,  readSerialVersionUID,superDone);
		}
		else
				success = readOldVersion( input,  readSerialVersionUID,  passThrough,superDone);

		// This is reached only when an older stream was accepted. A datastore read then asks for
		// the blob to be rewritten in the current layout.
		if (input instanceof PDSObjectInput) {
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}
		return success;
	}

	protected boolean super_readVersion_OslcSchemeProject(_OslcSchemeProject thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough,boolean superDone)
			throws IOException, ClassNotFoundException {
		return super.readVersion((WTObject)thisObject, input, readSerialVersionUID, passThrough, superDone);
	}

	boolean readOldVersion( ObjectInput input, long readSerialVersionUID, boolean passThrough,boolean superDone)
			throws IOException, ClassNotFoundException {
		// No older layout is accepted here. The message shows both the stream and the local
		// version numbers.
		throw new InvalidClassException(CLASSNAME,
				"Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID +
				" local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}

}
