package com.dorlenex.oslc.app.wc.server.process.db;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.ForeignKeyLink;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;
import wt.vc.baseline.Baselineable;

/**
 * Foreign-key link with no fields of its own. Role A is an OslcLink and role B is a Baselineable.
 * Its stream is the version long followed by the superclass data.
 */
public abstract class _WindchillInstanceAdapterLink extends ForeignKeyLink implements Externalizable {

	static final long serialVersionUID = 1L;
	static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.process.db.dbResource";
	static final String CLASSNAME = WindchillInstanceAdapterLink.class.getName();

	public static final String OSLCLINK_ROLE = "oslclink";
	public static final String WINDCHILLINSTANCEADAPTERLINK_ROLE = "windchillinstanceadapterlink";
	/**
	 * get the value of oslclink.
	 * @return value of oslclink.
	 */
	public OslcLink getOslclink(){
		// The cast throws ClassCastException if role A holds something other than an OslcLink.
		return (OslcLink) getRoleAObject();
	}

	/**
	 * Set the value of oslclink.
	 * @param the_oslclink  The new value for oslclink.
	 */
	public void setOslclink(OslcLink the_oslclink)
		throws WTPropertyVetoException
	{
		setRoleAObject(the_oslclink);
	}
	/**
	 * get the value of windchillinstanceadapterlink.
	 * @return value of windchillinstanceadapterlink.
	 */
	public Baselineable getWindchillinstanceadapterlink(){
		// The cast throws ClassCastException if role B is not a Baselineable.
		return (Baselineable) getRoleBObject();
	}

	/**
	 * Set the value of windchillinstanceadapterlink.
	 * @param the_windchillinstanceadapterlink  The new value for windchillinstanceadapterlink.
	 */
	public void setWindchillinstanceadapterlink(Baselineable the_windchillinstanceadapterlink)
		throws WTPropertyVetoException
	{
		setRoleBObject(the_windchillinstanceadapterlink);
	}
	/**
         * Returns the conceptual class name for this link.
         * @return conceptual class name string.
         */
        public String getConceptualClassname() {
            return CLASSNAME;
        }

        /**
	 * Returns the ClassInfo object for this link.
	 * @return introspection info object.
	 */
	public ClassInfo getClassInfo() throws WTIntrospectionException {
		return WTIntrospector.getClassInfo(getConceptualClassname());
	}

	/**
	 * Returns the simple type name for this link.
	 * @return simple type name string.
	 */
	public String getType() {
		String displayName = null;
		try {
			displayName = getClassInfo().getDisplayName();
		}
		catch (WTIntrospectionException wte) {
			// If introspection fails, the text after the last dot of the class name is used,
			// giving "WindchillInstanceAdapterLink".
			displayName = WTStringUtilities.tail(getConceptualClassname(), '.');
		}
		return displayName;
	}

    /**
     * Changing the stream layout needs a new value here, plus handling of the previous value in
     * readOldVersion.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;

    /**
     * Writes the externalization version followed by the super class data.
     * @serialData The super class of this object, followed by its data.
     * @param output
     * @exception java.io.IOException
     * @see java.io.Externalizable
     */
    @Override
    public void writeExternal(ObjectOutput output)
			throws IOException {
		// The version must precede the superclass data because readExternal reads it first to pick
		// a reader.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
	}

	protected void super_writeExternal_WindchillInstanceAdapterLink(ObjectOutput output)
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
		readVersion((WindchillInstanceAdapterLink)this, input, readSerialVersionUID, false,false);
	}

	protected void super_readExternal_WindchillInstanceAdapterLink(ObjectInput input)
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
		// There are no columns of its own; only the superclass link data is stored.
		super.writeExternal(output);
	}

	@Override
	public void readExternal(PersistentRetrieveIfc input)
			throws SQLException, DatastoreException {
		super.readExternal(input);
	}

	boolean readVersion2454203546147727912L( ObjectInput input, long readSerialVersionUID, boolean superDone)
			throws IOException, ClassNotFoundException {
		// superDone true means the caller has already consumed the superclass data.
		if (!superDone) {
			super.readExternal(input);
		}
		return true;
	}

	protected boolean readVersion(WindchillInstanceAdapterLink thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough,boolean superDone)
			throws IOException, ClassNotFoundException {
		boolean success = true;
		// Only the current version returns directly, without a rewrite request.
		if  (readSerialVersionUID ==  EXTERNALIZATION_VERSION_UID) {
				return readVersion2454203546147727912L( input,  readSerialVersionUID,superDone);
		}
		else
				success = readOldVersion( input,  readSerialVersionUID,  passThrough,superDone);

		// This is reached only for an accepted older stream. A datastore read then requests a
		// rewrite in the current layout.
		if (input instanceof PDSObjectInput) {
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}
		return success;
	}

	protected boolean super_readVersion_WindchillInstanceAdapterLink(_WindchillInstanceAdapterLink thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough,boolean superDone)
			throws IOException, ClassNotFoundException {
		return super.readVersion((ForeignKeyLink)thisObject, input, readSerialVersionUID, passThrough, superDone);
	}

	boolean readOldVersion( ObjectInput input, long readSerialVersionUID, boolean passThrough,boolean superDone)
			throws IOException, ClassNotFoundException {
		// Every unknown version fails, and the message reports both version numbers.
		throw new InvalidClassException(CLASSNAME,
				"Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID +
				" local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}

}
