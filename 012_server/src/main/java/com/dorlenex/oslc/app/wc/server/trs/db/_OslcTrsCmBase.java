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
 * Abstract base for a persisted record that holds a container reference, a Long id and two
 * resource fields. Setters validate before assigning, so a rejected value leaves the field
 * unchanged. The stream and database read paths assign the fields directly and do not run the
 * verifiers.
 */
public abstract class _OslcTrsCmBase
extends wt.fc.WTObject
implements wt.inf.container.WTContained, Externalizable {
	/**
	 * Java serialization checks this value. The field layout is versioned separately by
	 * EXTERNALIZATION_VERSION_UID.
	 */
	static final long serialVersionUID = 1;
	static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.trs.db.dbResource";
	/**
	 * Class name - constant used in introspection. 
	**/
	static final String CLASSNAME = OslcTrsCmBase.class.getName() ;

	/**
	 * resourceSeed's field name - use this constant when building queries.
	**/
	public static final String RESOURCE_SEED = "resourceSeed";
	  /**
	   * The value -1 means the limit has not been looked up yet. The first resourceSeed validation
	   * sets it to the introspected limit, or to 200 on failure. It is shared by all instances.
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
		 // Null, empty and whitespace-only values are rejected.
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

		  // The message shows the smaller of the limit and DB_MAX_SQL_STRING_SIZE /
		  // DB_MAX_BYTES_PER_CHAR. For example, 200 against 1333 shows 200.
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
		 // Only null is rejected; zero and negative values pass.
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
	/**
	 * id's field name - use this constant when building queries.
	**/
	public static final String ID = "id";








	Long id;

	/**
	 * id's setter method.
	 * @param _id  the id.
	**/
	public void setId(Long _id ) throws wt.util.WTPropertyVetoException {
		idValidate(_id);
		this.id = _id;
	}

	/**
	 * id's verifier.
	 * @param _id  the id.
	**/
	void idValidate(Long _id ) throws wt.util.WTPropertyVetoException
	{
		 // Only null is rejected; any long value, including zero and negatives, is accepted.
		 if (_id==null) {
		   throw new wt.util.WTPropertyVetoException("wt.fc.fcResource",
			"22",
			new Object []{
				new wt.introspection.PropertyDisplayName(CLASSNAME, "id")
			},
			new java.beans.PropertyChangeEvent(this,"id",this.id,_id));
		 }
	} 

	/**
	 * id getter method.  
	 * @return Long
	**/
	public Long getId() {return id;}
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
		// NullPointerException inside getName is also swallowed.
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
		// A null container becomes a null reference, which the verifier rejects, so null throws
		// WTPropertyVetoException.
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
		 // A reference without a referenced class is treated like a null reference.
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
	 * This value is written first in every stream and compared as a literal in readVersion. A
	 * change to the written fields or their order needs a new value here, in readVersion, and in
	 * the name of readVersion2033096468775848141L.
	 */
	public  static final long EXTERNALIZATION_VERSION_UID = 2033096468775848141L;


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
		// CLASSNAME names the concrete subclass OslcTrsCmBase, so that class's ClassInfo is used.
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
			// If introspection fails, the short name after the last dot is returned, e.g.
			// "OslcTrsCmBase".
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
		// The version must precede all other data, because readExternal reads it first.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal ( output );
		// This order (containerReference, id, resourceSeed, resourceType) must match
		// readVersion2033096468775848141L exactly.
		output.writeObject (containerReference );
		output.writeObject (id );
		output.writeObject (resourceSeed );
		output.writeObject (resourceType );
	}

	protected void super_writeExternal_OslcTrsCmBase ( ObjectOutput output ) throws IOException {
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
		long readSerialVersionUID = input.readLong();
		// passThrough and superDone start false, so the superclass part is read during version
		// dispatch.
		readVersion((OslcTrsCmBase) this, input, readSerialVersionUID, false, false);
	}

	protected void super_readExternal_OslcTrsCmBase ( ObjectInput input ) throws IOException, ClassNotFoundException {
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
		// Column names equal the field-name constants used in queries, such as ID and
		// RESOURCE_SEED.
		output.writeObject ( "containerReference" , containerReference , WTContainerRef.class , true );
		output.setLongObject ( "id" , id );
		output.setString ( "resourceSeed" , resourceSeed );
		output.setIntObject ( "resourceType" , resourceType );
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
		// Each name here must match the one written in writeExternal(PersistentStoreIfc).
		containerReference = (WTContainerRef) input.readObject ( "containerReference" , containerReference , WTContainerRef.class , true );
		id = input.getLongObject ( "id" );
		resourceSeed = input.getString ( "resourceSeed" );
		resourceType = input.getIntObject ( "resourceType" );
	}

	boolean readVersion2033096468775848141L ( ObjectInput input,
			long readSerialVersionUID, boolean superDone) throws IOException, ClassNotFoundException {
		// Skipping this step when superDone is true keeps the superclass part from being read
		// twice.
		if (!superDone)
		super.readExternal ( input );

		containerReference = (WTContainerRef) input.readObject ();
		id = (Long) input.readObject ();
		resourceSeed = (java.lang.String) input.readObject ();
		resourceType = (Integer) input.readObject ();
		return true;
	}

	protected boolean readVersion ( OslcTrsCmBase thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough , boolean superDone) throws IOException, ClassNotFoundException {

		boolean success = true;
		if ( readSerialVersionUID ==  EXTERNALIZATION_VERSION_UID ) {
			return readVersion2033096468775848141L ( input,  readSerialVersionUID, superDone );
		}
		// readOldVersion in this class throws, so any unknown ID ends with InvalidClassException
		// before the rewrite request.
		success = readOldVersion ( input,  readSerialVersionUID, passThrough, superDone );
		// An older version was read: ask for the blobbed object to be rewritten.
		if (input instanceof wt.pds.PDSObjectInput) EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return success;
	}

	protected boolean super_readVersion_OslcTrsCmBase( _OslcTrsCmBase thisObject,ObjectInput  input,
		long readSerialVersionUID, boolean passThrough, boolean superDone ) throws IOException, ClassNotFoundException
	{
		return super.readVersion((wt.fc.WTObject) thisObject, input, readSerialVersionUID, passThrough, superDone);
	}

	boolean readOldVersion ( ObjectInput input,  long readSerialVersionUID, boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException {
		throw new InvalidClassException (CLASSNAME,
										"Local class not compatible: " //$NON-NLS-1$
										+ "stream classdesc externalizationVersionUID=" + readSerialVersionUID //$NON-NLS-1$
										+ " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);  //$NON-NLS-1$
									}
}
