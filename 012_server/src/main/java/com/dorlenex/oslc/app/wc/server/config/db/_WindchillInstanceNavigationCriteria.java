package com.dorlenex.oslc.app.wc.server.config.db;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.ForeignKeyLink;
import wt.filter.NavigationCriteria;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/**
 * Abstract base for a link whose role A is an OslcLocalConfiguration and whose role B is a
 * NavigationCriteria. The typed accessors below wrap the generic role A and role B accessors.
 */
public abstract class _WindchillInstanceNavigationCriteria extends ForeignKeyLink implements Externalizable {

	static final long serialVersionUID = 1;

	/**
	* Windcal-generation resource file
	**/
	static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.config.db.dbResource";

	/**
	* Fully qualified class name
	**/
	static final String CLASSNAME = WindchillInstanceNavigationCriteria.class.getName();

	/* Role names */

	public static final String OSLCLOCALCONF_ROLE = "oslclocalconf";
	/**
	* Getter method for role oslclocalconf
	**/
	public OslcLocalConfiguration getOslclocalconf() {
		// This cast fails with ClassCastException if role A holds anything other than an
		// OslcLocalConfiguration.
		return (OslcLocalConfiguration)getRoleAObject();
	}

	/**
	* Setter method for role oslclocalconf
	**/
	public void setOslclocalconf(OslcLocalConfiguration the_oslclocalconf) throws WTPropertyVetoException {
		 setRoleAObject(the_oslclocalconf);
	}


	public static final String WINDCHILL_INSTANCE_NAVIGATION_CRITERIA_ROLE = "windchillInstanceNavigationCriteria";
	/**
	* Getter method for role windchillInstanceNavigationCriteria
	**/
	public NavigationCriteria getWindchillInstanceNavigationCriteria() {
		return (NavigationCriteria)getRoleBObject();
	}

	/**
	* Setter method for role windchillInstanceNavigationCriteria
	**/
	public void setWindchillInstanceNavigationCriteria(NavigationCriteria the_windchillInstanceNavigationCriteria) throws WTPropertyVetoException {
		 setRoleBObject(the_windchillInstanceNavigationCriteria);
	}


	/**
	* Returns the fully qualified conceptual class name of this instance
	**/
	public String getConceptualClassname() {
		// CLASSNAME is the concrete subclass name, so introspection and getType describe
		// WindchillInstanceNavigationCriteria rather than this abstract class.
		return CLASSNAME;
	}

	/**
	* Returns a ClassInfo object describing this instance
	* @see ClassInfo
	**/
	public ClassInfo getClassInfo() throws WTIntrospectionException {
		return WTIntrospector.getClassInfo(getConceptualClassname());
	}

	/**
	* Returns a String containing the display name (localized) for the
	* type of this instance
	**/
	public String getType() {
		try {
			return this.getClassInfo().getDisplayName();
		}
		catch (WTIntrospectionException wte) {
			// If introspection fails, the tail of the class name is returned instead, so getType
			// never throws.
			return WTStringUtilities.tail(getConceptualClassname(), '.');
		}
	}

	/****************************************************/
	/**     Preprocess method for the writeExternal routine     **/
	/****************************************************/
	public void writeExternal(ObjectOutput output) throws IOException {
		// The version UID must be written before the superclass state, because readExternal reads
		// it first to pick the matching reader.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
	}

	/**
	 * Lets a subclass reach this class's superclass writeExternal even when it overrides
	 * writeExternal itself.
	 */
	protected void super_writeExternal_WindchillInstanceNavigationCriteria(ObjectOutput output) throws IOException {
		super.writeExternal(output);
	}

	/**
	* externalizationVersionUID is used by the serialization mechanism during the 
	* expansion process to identify which attributes are expected for
	* this class, what their types, and what methods are used to set them.
	**/
	public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;

	/****************************************************/
	/**        Preprocess method for the readExternal routine         **/
	/****************************************************/
	public void readExternal(ObjectInput input) throws IOException,ClassNotFoundException {
		long readSerialVersionUID = input.readLong();
		// Both flags are false, so the current-version reader also reads the superclass state.
		readVersion((com.dorlenex.oslc.app.wc.server.config.db.WindchillInstanceNavigationCriteria)this, input, readSerialVersionUID, false, false);
	}

	/**
	 * Lets a subclass reach this class's superclass readExternal even when it overrides
	 * readExternal itself.
	 */
	protected void super_readExternal_WindchillInstanceNavigationCriteria(ObjectInput input) throws IOException,ClassNotFoundException {
		super.readExternal(input);
	}

	/****************************************************/
	/**     Preprocess method for the writeExternal routine     **/
	/****************************************************/
	public void writeExternal(PersistentStoreIfc output) throws SQLException,DatastoreException {
		// Database storage is fully delegated to the superclass; this class adds no stored
		// attributes of its own.
		super.writeExternal(output);
	}


	/****************************************************/
	/**     Preprocess method for the readExternal routine     **/
	/****************************************************/
	public void readExternal(PersistentRetrieveIfc input) throws SQLException,DatastoreException {
		super.readExternal(input);
	}


	/**
	* This routine is only invoked if the serial version unique id (SUID) of the
	* persistent stream matches that of the one specified by the externalization
	* specification of this class, which is identified as EXTERNALIZATION_VERSION_UID.
	* Use this routine by adding properties after the super.readExternal()
	* has been performed.
	**/
	boolean readVersion2454203546147727912L(ObjectInput input, long readSerialVersionUID, boolean superDone) throws IOException, ClassNotFoundException {
		// When superDone is true the superclass state was already read. Reading it again would
		// consume stream data meant for later fields.
		if (!superDone) {
			super.readExternal(input);
		}
		boolean success = true;
		return success;
	}



	/**
	* This routine will find the appropriate read routine to invoke
	* depending on the serialVersionUID of the blob being retrieved.  This serialVersionUID
	* is represented by the value of the variable 'readSerialVersionUID'.
	**/
	protected boolean readVersion(WindchillInstanceNavigationCriteria thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
		throws IOException, ClassNotFoundException {
		boolean success = true;

		/****************************************************/
		/**      Invoke read routine for versioned object      **/
		/****************************************************/
		if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {

			/************************************************/
			/**         Invoke read routine for current version         **/
			/************************************************/
			return readVersion2454203546147727912L(input, readSerialVersionUID, superDone);
		} else {
			/************************************************/
			/**         Invoke pre-processing for older versions         **/
			/************************************************/
			success = readOldVersion(input, readSerialVersionUID, passThrough, superDone);
		}

		// Reached only for a non-current version whose readOldVersion returns instead of throwing.
		// When the object came from the persistent store, a rewrite of the blob in the current
		// format is requested.
		if (input instanceof PDSObjectInput) {
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}
		return success;
	}


	/**
	 * Lets a subclass reach the superclass readVersion dispatcher without going through this
	 * class's override.
	 */
	protected boolean super_readVersion_WindchillInstanceNavigationCriteria(_WindchillInstanceNavigationCriteria thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
		throws IOException, ClassNotFoundException {
		return super.readVersion(thisObject, input, readSerialVersionUID, passThrough, superDone);
	}


	boolean readOldVersion(ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
		throws IOException, ClassNotFoundException {
		// Any stream whose version UID differs from EXTERNALIZATION_VERSION_UID is rejected, and
		// both UIDs are put in the message.
		throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}


}
