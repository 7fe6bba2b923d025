package com.dorlenex.oslc.app.wc.server.trs.db;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.PersistenceHelper;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTStringUtilities;

/**
 * Abstract base for a persisted event that holds a container reference and four required fields.
 * Each setter runs its verifier before assigning, so a rejected value leaves the field unchanged.
 * The stream and database read paths assign the fields directly and do not run the verifiers.
 */
public abstract class _OslcTrsAmStageChangeEvent
extends wt.fc.WTObject
implements wt.inf.container.WTContained, Externalizable {
	/**
	 * Java serialization checks this value. The layout of the externalized fields is versioned
	 * separately by EXTERNALIZATION_VERSION_UID.
	 */
	static final long serialVersionUID = 1;
	static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.trs.db.dbResource";
	/**
	 * Class name - constant used in introspection. 
	**/
	static final String CLASSNAME = OslcTrsAmStageChangeEvent.class.getName() ;

	/**
	 * stageId's field name - use this constant when building queries.
	**/
	public static final String STAGE_ID = "stageId";
	  /**
	   * The value -1 means the limit has not been looked up yet. The first stageId validation
	   * replaces it with the introspected limit, or with 200 if introspection fails. It is static,
	   * so every instance shares it.
	   */
	  static int STAGE_ID_UPPER_LIMIT=-1;


	String stageId;

	/**
	 * stageId's setter method.
	 * @param _stageId  the stageId.
	**/
	public void setStageId(String _stageId ) throws wt.util.WTPropertyVetoException {
		stageIdValidate(_stageId);
		this.stageId = _stageId;
	}

	/**
	 * stageId's verifier.
	 * @param _stageId  the stageId.
	**/
	void stageIdValidate(String _stageId ) throws wt.util.WTPropertyVetoException
	{
		 // Null, empty and whitespace-only ids are all rejected; for example "  " fails here.
		 if (_stageId==null || _stageId.trim().length() ==0) {
		   throw new wt.util.WTPropertyVetoException("wt.fc.fcResource",
			"22",
			new Object []{
				new wt.introspection.PropertyDisplayName(CLASSNAME, "stageId")
			},
			new java.beans.PropertyChangeEvent(this,"stageId",this.stageId,_stageId));
		 }
			 // Look up the maximum length once, falling back to 200.
		 if (STAGE_ID_UPPER_LIMIT < 1) {
			try {
				// The descriptor's "UpperLimit" value is cast to Integer. Only
				// WTIntrospectionException is caught, and it leads to the 200 fallback.
				STAGE_ID_UPPER_LIMIT =  ((Integer)  wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("stageId").getValue("UpperLimit")).intValue();
			} catch (wt.introspection.WTIntrospectionException ex) {
				STAGE_ID_UPPER_LIMIT = 200;
			}
		  }

		  // The message reports the smaller of two values: the property limit, and
		  // DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR. For example, a limit of 200 and a
		  // quotient of 1333 report 200.
		  if (_stageId!=null && !PersistenceHelper.checkStoredLength (_stageId.toString(), STAGE_ID_UPPER_LIMIT, true))
		   throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
			"20",
			new Object[]{
				new wt.introspection.PropertyDisplayName(CLASSNAME, "stageId"),
				String.valueOf(Math.min(STAGE_ID_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
			},
			new java.beans.PropertyChangeEvent(this,"stageId",this.stageId,_stageId));
	} 

	/**
	 * stageId getter method.  
	 * @return java.lang.String
	**/
	public java.lang.String getStageId() {return stageId;}
	/**
	 * eventType's field name - use this constant when building queries.
	**/
	public static final String EVENT_TYPE = "eventType";








	Integer eventType;

	/**
	 * eventType's setter method.
	 * @param _eventType  the eventType.
	**/
	public void setEventType(Integer _eventType ) throws wt.util.WTPropertyVetoException {
		eventTypeValidate(_eventType);
		this.eventType = _eventType;
	}

	/**
	 * eventType's verifier.
	 * @param _eventType  the eventType.
	**/
	void eventTypeValidate(Integer _eventType ) throws wt.util.WTPropertyVetoException
	{
		 // Only null is rejected here; zero and negative values pass.
		 if (_eventType==null) {
		   throw new wt.util.WTPropertyVetoException("wt.fc.fcResource",
			"22",
			new Object []{
				new wt.introspection.PropertyDisplayName(CLASSNAME, "eventType")
			},
			new java.beans.PropertyChangeEvent(this,"eventType",this.eventType,_eventType));
		 }
	} 

	/**
	 * eventType getter method.  
	 * @return Integer
	**/
	public Integer getEventType() {return eventType;}
	/**
	 * resourceSeed's field name - use this constant when building queries.
	**/
	public static final String RESOURCE_SEED = "resourceSeed";
	  /**
	   * This uses the same lazy -1 sentinel as STAGE_ID_UPPER_LIMIT, but resourceSeed's limit is
	   * looked up separately.
	   */
	  static int RESOURCE_SEED_UPPER_LIMIT=-1;


	String resourceSeed;

	/**
	 * resourceSeed's setter method.
	 * @param _resourceSeed  the resourceSeed.
	**/
	public void setResourceSeed(String _resourceSeed ) throws wt.util.WTPropertyVetoException {
		resourceSeedValidate(_resourceSeed);
		this.resourceSeed = _resourceSeed;
	}

	/**
	 * resourceSeed's verifier.
	 * @param _resourceSeed  the resourceSeed.
	**/
	void resourceSeedValidate(String _resourceSeed ) throws wt.util.WTPropertyVetoException
	{
		 if (_resourceSeed==null || _resourceSeed.trim().length() ==0) {
		   throw new wt.util.WTPropertyVetoException("wt.fc.fcResource",
			"22",
			new Object []{
				new wt.introspection.PropertyDisplayName(CLASSNAME, "resourceSeed")
			},
			new java.beans.PropertyChangeEvent(this,"resourceSeed",this.resourceSeed,_resourceSeed));
		 }
			 // Look up the maximum length once, falling back to 200.
		 if (RESOURCE_SEED_UPPER_LIMIT < 1) {
			try {
				RESOURCE_SEED_UPPER_LIMIT =  ((Integer)  wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("resourceSeed").getValue("UpperLimit")).intValue();
			} catch (wt.introspection.WTIntrospectionException ex) {
				RESOURCE_SEED_UPPER_LIMIT = 200;
			}
		  }

		  if (_resourceSeed!=null && !PersistenceHelper.checkStoredLength (_resourceSeed.toString(), RESOURCE_SEED_UPPER_LIMIT, true))
		   throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
			"20",
			new Object[]{
				new wt.introspection.PropertyDisplayName(CLASSNAME, "resourceSeed"),
				String.valueOf(Math.min(RESOURCE_SEED_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
			},
			new java.beans.PropertyChangeEvent(this,"resourceSeed",this.resourceSeed,_resourceSeed));
	} 

	/**
	 * resourceSeed getter method.  
	 * @return java.lang.String
	**/
	public java.lang.String getResourceSeed() {return resourceSeed;}
	/**
	 * resourceType's field name - use this constant when building queries.
	**/
	public static final String RESOURCE_TYPE = "resourceType";




	Integer resourceType;

	/**
	 * resourceType's setter method.
	 * @param _resourceType  the resourceType.
	**/
	public void setResourceType(Integer _resourceType ) throws wt.util.WTPropertyVetoException {
		resourceTypeValidate(_resourceType);
		this.resourceType = _resourceType;
	}

	/**
	 * resourceType's verifier.
	 * @param _resourceType  the resourceType.
	**/
	void resourceTypeValidate(Integer _resourceType ) throws wt.util.WTPropertyVetoException
	{
		 if (_resourceType==null) {
		   throw new wt.util.WTPropertyVetoException("wt.fc.fcResource",
			"22",
			new Object []{
				new wt.introspection.PropertyDisplayName(CLASSNAME, "resourceType")
			},
			new java.beans.PropertyChangeEvent(this,"resourceType",this.resourceType,_resourceType));
		 }
	} 

	/**
	 * resourceType getter method.  
	 * @return Integer
	**/
	public Integer getResourceType() {return resourceType;}
	WTContainerRef containerReference;

	/**
	 * This method is here to fulfill the WTContained interface.
	 * Access the name with getContainerReference().getName()
	 * @see wt.inf.container.WTContained
	 * @see #getContainerReference()
	 * @return java.lang.String
	**/
	public String getContainerName() {
		// A missing container reference yields null instead of an exception. A
		// NullPointerException raised inside getName is swallowed the same way.
		try {
			return getContainerReference().getName();
		} catch (NullPointerException npe) {
			return null;
		}
	}

	/**
	 * containerReference getter method.
	 * This method is here to fulfill the WTContained interface.
	 * Use getContainerReference() to accomplish the same thing but get a 
	 * WTContainerRef back.
	 * @see wt.inf.container.WTContained
	 * @see #getContainerReference()
	 * @return WTContainer
	**/
	public WTContainer getContainer() {
		return containerReference != null ? (WTContainer) containerReference.getObject() : null;
	}

	/**
	 * containerReference getter method.
	 * This method is here to fulfill the WTContained interface.
	 * Use getContainer() to accomplish the same thing but get a 
	 * WTContainer back.
	 * @see wt.inf.container.WTContained
	 * @see #getContainer()
	 * @return wt.inf.container.WTContainerRef
	**/
	public WTContainerRef getContainerReference() {return containerReference;}

	/**
	 * containerReference setter method.
	 * This method is here to fulfill the WTContained interface.
	 * A WTContainerRef is created from the given container.
	 * @param  _container wt.inf.container.WTContainer
	 * @see wt.inf.container.WTContained
	 * @see #setContainerReference(WTContainerRef)
	**/
	public void setContainer( wt.inf.container.WTContainer _container ) throws wt.util.WTPropertyVetoException, wt.util.WTException {
		// A null container becomes a null reference, which the verifier rejects, so passing null
		// throws WTPropertyVetoException.
		setContainerReference(_container == null ? null : WTContainerRef.newWTContainerRef(_container));
	}

	/**
	 * containerReference setter method.  
	 * @param _containerReference wt.inf.container.WTContainerRef
	**/
	public void setContainerReference(WTContainerRef _containerReference ) throws wt.util.WTPropertyVetoException {
		containerReferenceValidate(_containerReference);
		this.containerReference = _containerReference;
	}

	/**
	 * containerReference verifier.
	 * @param _containerReference  the containerReference.
	**/
	void containerReferenceValidate(WTContainerRef _containerReference ) throws wt.util.WTPropertyVetoException
	{
		 // A reference with no referenced class counts as missing and gets the same message key as
		 // a null reference.
		 if (_containerReference==null || _containerReference.getReferencedClass()==null){
		   throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
			"22",
			new Object []{
				new wt.introspection.PropertyDisplayName(CLASSNAME, "containerReference")
			},
			new java.beans.PropertyChangeEvent(this,"containerReference",this.containerReference,_containerReference));
		 }
		 else if (!WTContainer.class.isAssignableFrom(_containerReference.getReferencedClass()) && _containerReference!=null && _containerReference.getReferencedClass()!=null){
		   // The referenced class must be WTContainer or one of its subtypes.
		   throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
			"35",
			new Object []{
				new wt.introspection.PropertyDisplayName(CLASSNAME, "containerReference"),
				"WTContainerRef"
		 },
			new java.beans.PropertyChangeEvent(this,"containerReference",this.containerReference,_containerReference));
		}
 }



	/**
	 * This value is written first in every stream and compared as a literal in readVersion. Any
	 * change to the fields written by writeExternal, or to their order, needs a new value here, in
	 * readVersion, and in the name of the matching readVersion_ method.
	 */
	public  static final long EXTERNALIZATION_VERSION_UID = -6713973297858669866L;


	/**
	 * Get the classname for <this> object suitable
	 * for use in a message context
	 * @return java.lang.String
	**/
	public String getConceptualClassname() {return CLASSNAME;}


	/**
	 * Get the ClassInfo for <this> WTObject.
	 * 
	 * @throws wt.introspection.WTIntrospectionException if the return type cannot be obtained.
	 * @return wt.introspection.ClassInfo for the type of <this> object.
	 * @see wt.introspection.ClassInfo
	**/
	public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException {
		// CLASSNAME names the concrete subclass, so this looks up that class's ClassInfo rather
		// than this abstract one's.
		return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
	}


	/**
	 * Get the display name of the type of <this> object,
	 * or the short class name if introspection fails.
	 * @return java.lang.String
	**/
	public String getType() {
		try {
			return getClassInfo().getDisplayName();
		} catch (wt.introspection.WTIntrospectionException wte) {
			// If introspection fails, the text after the last dot is returned, e.g.
			// "OslcTrsAmStageChangeEvent".
			return WTStringUtilities.tail(getConceptualClassname(), '.');
		}
	}


	/**
	 * Method needed to support the Externalizable interface
	 * @exception java.io.IOException Includes any I/O exceptions that may occur
	 * @see java.io.Externalizable
	** @serialData This <code>Externalizable</code> class is written out as opaque data.  <i> </i>
	**/
	public void writeExternal(ObjectOutput output) throws IOException {
		// The version must come before all other data, because readExternal reads it before
		// anything else.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal ( output );
		// This field order must match readVersion_6713973297858669866L exactly, because readObject
		// calls are positional.
		output.writeObject (containerReference );
		output.writeObject (eventType );
		output.writeObject (resourceSeed );
		output.writeObject (resourceType );
		output.writeObject (stageId );
	}

	/**
	 * This lets a subclass reach WTObject's stream writer without also writing this class's
	 * fields.
	 */
	protected void super_writeExternal_OslcTrsAmStageChangeEvent ( ObjectOutput output ) throws IOException {
		super.writeExternal ( output );
	}

	/**
	 * Method needed to support the Externalizable interface
	 * @exception java.io.IOException Includes any I/O exceptions that may occur
	 * @exception java.lang.ClassNotFoundException Includes any class loading problems that may occur
	 * @see java.io.Externalizable
	 * @see #writeExternal
	**/
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		// This consumes the version written first by writeExternal. passThrough and superDone
		// start false, so the superclass part is read during dispatch.
		long readSerialVersionUID = input.readLong();
		readVersion((OslcTrsAmStageChangeEvent) this, input, readSerialVersionUID, false, false);
	}

	protected void super_readExternal_OslcTrsAmStageChangeEvent ( ObjectInput input ) throws IOException, ClassNotFoundException {
		super.readExternal ( input);
	}

	/**
	 * Method needed to support the PersistenceManager Interface
	 * This method must only be called via the PersistenceManager
	 *
	 * @param output PersistentStoreIfc
	 *
	 * @exception SQLException Includes any database exceptions
	 * @exception DatastoreException any other miscellaneous Object Manager or database exceptions that
	 *				may occur
	 *
	**/
	public void writeExternal(PersistentStoreIfc output ) throws SQLException, DatastoreException {
		super.writeExternal(output);
		// Each column name equals the matching field-name constant used in queries, such as
		// STAGE_ID.
		output.writeObject ( "containerReference" , containerReference , WTContainerRef.class , true );
		output.setIntObject ( "eventType" , eventType );
		output.setString ( "resourceSeed" , resourceSeed );
		output.setIntObject ( "resourceType" , resourceType );
		output.setString ( "stageId" , stageId );
	}

	/**
	 * Method needed to support the PersistenceManager Interface
	 * This method must only be called via the PersistenceManager
	 *
	 * @param input PersistentRetrieveIfc
	 *
	 * @exception SQLException Includes any database exceptions
	 * @exception DatastoreException any other miscellaneous Object Manager or database exceptions that
	 *				may occur
	 *
	**/
	public void readExternal(PersistentRetrieveIfc input ) throws SQLException, DatastoreException {
		super.readExternal(input);
		// This mirrors writeExternal(PersistentStoreIfc); each name here must match the name
		// written there.
		containerReference = (WTContainerRef) input.readObject ( "containerReference" , containerReference , WTContainerRef.class , true );
		eventType = input.getIntObject ( "eventType" );
		resourceSeed = input.getString ( "resourceSeed" );
		resourceType = input.getIntObject ( "resourceType" );
		stageId = input.getString ( "stageId" );
	}

	boolean readVersion_6713973297858669866L ( ObjectInput input,
			long readSerialVersionUID, boolean superDone) throws IOException, ClassNotFoundException {
		// superDone set to true means the caller has already read the superclass part; reading it
		// again would misalign every field after it.
		if (!superDone)
		super.readExternal ( input );

		containerReference = (WTContainerRef) input.readObject ();
		eventType = (Integer) input.readObject ();
		resourceSeed = (java.lang.String) input.readObject ();
		resourceType = (Integer) input.readObject ();
		stageId = (java.lang.String) input.readObject ();
		return true;
	}

	/**
	 * Only the current version ID is read directly; any other value goes to readOldVersion.
	 */
	protected boolean readVersion ( OslcTrsAmStageChangeEvent thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough , boolean superDone) throws IOException, ClassNotFoundException {

		boolean success = true;
		if ( readSerialVersionUID ==  EXTERNALIZATION_VERSION_UID ) {
			return readVersion_6713973297858669866L ( input,  readSerialVersionUID, superDone );
		}
		// readOldVersion in this class throws, so an unknown ID ends the read with
		// InvalidClassException before the rewrite request below.
		success = readOldVersion ( input,  readSerialVersionUID, passThrough, superDone );
		// An older version was read: ask for the blobbed object to be rewritten.
		if (input instanceof wt.pds.PDSObjectInput) EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return success;
	}

	protected boolean super_readVersion_OslcTrsAmStageChangeEvent( _OslcTrsAmStageChangeEvent thisObject,ObjectInput  input,
		long readSerialVersionUID, boolean passThrough, boolean superDone ) throws IOException, ClassNotFoundException
	{
		return super.readVersion((wt.fc.WTObject) thisObject, input, readSerialVersionUID, passThrough, superDone);
	}

	boolean readOldVersion ( ObjectInput input,  long readSerialVersionUID, boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException {
		// The message carries both IDs, the one read from the stream and the local
		// EXTERNALIZATION_VERSION_UID.
		throw new InvalidClassException (CLASSNAME,
										"Local class not compatible: " //$NON-NLS-1$
										+ "stream classdesc externalizationVersionUID=" + readSerialVersionUID //$NON-NLS-1$
										+ " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);  //$NON-NLS-1$
									}
}
