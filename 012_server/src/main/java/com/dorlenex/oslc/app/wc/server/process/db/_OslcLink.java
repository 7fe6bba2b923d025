/*
 * Defines an abstract persistable object that holds four text attributes, a container reference
 * and a reference to a Baselineable object. Each setter runs a validator before it assigns a
 * value. The validators check that values are present where required and within a stored-length
 * limit, which is loaded lazily from introspection metadata. Instances are serialized in two ways:
 * as a versioned stream, where writeExternal writes EXTERNALIZATION_VERSION_UID first and
 * readExternal hands off to readVersion, or as named columns through the persistent-store
 * readExternal/writeExternal pair. The concrete class is OslcLink, to which readExternal casts
 * this.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

import java.io.ObjectInput;

public abstract class _OslcLink
   extends wt.fc.WTObject
   implements wt.inf.container.WTContained, java.io.Externalizable {

       
   /**
    * Because the class is Externalizable, the stream content comes from
    * writeExternal/readExternal, and compatibility is checked against EXTERNALIZATION_VERSION_UID
    * rather than this value.
    */
   final static long serialVersionUID = 1L;
   final static String RESOURCE = "com.dorlenex.oslc.app.wc.server.process.db.dbResource";
   /**
    * This resolves to the subclass OslcLink's name, not this abstract class's name, so
    * introspection lookups and veto messages all name the concrete class.
    */
   final static  String CLASSNAME = OslcLink.class.getName();

   /* Attribute Operations */

   /**
    * getter for the conceptresourcename attribute
    * <BR><BR>
    * @return String
    * @see #setConceptresourcename
    */
   public String getConceptresourcename(){
      return conceptresourcename;
   }

   /**
    * setter for the conceptresourcename attribute
    * <BR><BR>
    * @param  _conceptresourcename - java.lang.String which conforms to the attribute's constraints,
    * @see #getConceptresourcename
    */
   public void setConceptresourcename(String _conceptresourcename)
         throws wt.util.WTPropertyVetoException
   {
      // The validator runs first, so a veto leaves the previous value untouched.
      conceptresourcenameValidate(_conceptresourcename);
      conceptresourcename = _conceptresourcename;
   }

   /**
    * validates a value for the conceptresourcename attribute
    * <BR><BR>
    * @param  _conceptresourcename - java.lang.String which conforms to the attribute's constraints,
    */
   void conceptresourcenameValidate(String _conceptresourcename)
      throws wt.util.WTPropertyVetoException
   {
      // This is a required attribute: null, "" or whitespace such as "   " (trimmed length 0) is
      // vetoed with key "22" of wt.fc.fcResource before any length check is made.
      if (_conceptresourcename == null ||
            _conceptresourcename.trim().length() == 0) {
         throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22",
               new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,CONCEPTRESOURCENAME) },
               new java.beans.PropertyChangeEvent(this,CONCEPTRESOURCENAME,
               this.conceptresourcename, _conceptresourcename));
      }
      // The limit is a static cache shared by every instance; -1 means not yet loaded, and any
      // value below 1 triggers another lookup on the next call.
      if (CONCEPTRESOURCENAME_UPPER_LIMIT < 1) {
         try {
            // The limit comes from the "UpperLimit" value of this attribute's introspected
            // property descriptor, and the cast expects an Integer.
            CONCEPTRESOURCENAME_UPPER_LIMIT = ((Integer) wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(CONCEPTRESOURCENAME).getValue("UpperLimit")).intValue();
         } catch (wt.introspection.WTIntrospectionException e) {
            // If introspection fails, 3000 is stored and kept, so later calls do not retry the
            // lookup.
            CONCEPTRESOURCENAME_UPPER_LIMIT= 3000;
         }
      }
      // checkStoredLength measures the value against the cached limit; on failure, key "20"
      // reports as the maximum the smaller of that limit and DB_MAX_SQL_STRING_SIZE /
      // DB_MAX_BYTES_PER_CHAR.
      if (_conceptresourcename != null &&
            !wt.fc.PersistenceHelper.checkStoredLength(_conceptresourcename.toString(),
            CONCEPTRESOURCENAME_UPPER_LIMIT,true)) {
         throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
               "20",
               new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,CONCEPTRESOURCENAME),
               String.valueOf(Math.min(CONCEPTRESOURCENAME_UPPER_LIMIT,
               wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE /
               wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))},
               new java.beans.PropertyChangeEvent(this,CONCEPTRESOURCENAME,
               this.conceptresourcename, _conceptresourcename));
      }
      return;
   }
   /**
    * This property name keys the introspection lookup, the display name and the
    * PropertyChangeEvent of every veto for this attribute.
    */
   public static final String CONCEPTRESOURCENAME = "conceptresourcename";
   static int CONCEPTRESOURCENAME_UPPER_LIMIT = -1;

   /**
    * getter for the conceptresource attribute
    * <BR><BR>
    * @return String
    * @see #setConceptresource
    */
   public String getConceptresource(){
      return conceptresource;
   }

   /**
    * setter for the conceptresource attribute
    * <BR><BR>
    * @param  _conceptresource - java.lang.String which conforms to the attribute's constraints,
    * @see #getConceptresource
    */
   public void setConceptresource(String _conceptresource)
         throws wt.util.WTPropertyVetoException
   {
      // The value is validated before assignment, so a rejected value never reaches the field.
      conceptresourceValidate(_conceptresource);
      conceptresource = _conceptresource;
   }

   /**
    * validates a value for the conceptresource attribute
    * <BR><BR>
    * @param  _conceptresource - java.lang.String which conforms to the attribute's constraints,
    */
   void conceptresourceValidate(String _conceptresource)
      throws wt.util.WTPropertyVetoException
   {
      // The required-value rule is the same as for conceptresourcename: null or blank input is
      // vetoed with key "22".
      if (_conceptresource == null ||
            _conceptresource.trim().length() == 0) {
         throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22",
               new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,CONCEPTRESOURCE) },
               new java.beans.PropertyChangeEvent(this,CONCEPTRESOURCE,
               this.conceptresource, _conceptresource));
      }
      // This has its own static limit cache, independent of the other attributes' caches.
      if (CONCEPTRESOURCE_UPPER_LIMIT < 1) {
         try {
            CONCEPTRESOURCE_UPPER_LIMIT = ((Integer) wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(CONCEPTRESOURCE).getValue("UpperLimit")).intValue();
         } catch (wt.introspection.WTIntrospectionException e) {
            // If introspection fails, 3000 is cached as the fallback limit.
            CONCEPTRESOURCE_UPPER_LIMIT= 3000;
         }
      }
      if (_conceptresource != null &&
            !wt.fc.PersistenceHelper.checkStoredLength(_conceptresource.toString(),
            CONCEPTRESOURCE_UPPER_LIMIT,true)) {
         throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
               "20",
               new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,CONCEPTRESOURCE),
               String.valueOf(Math.min(CONCEPTRESOURCE_UPPER_LIMIT,
               wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE /
               wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))},
               new java.beans.PropertyChangeEvent(this,CONCEPTRESOURCE,
               this.conceptresource, _conceptresource));
      }
      return;
   }
   public static final String CONCEPTRESOURCE = "conceptresource";
   static int CONCEPTRESOURCE_UPPER_LIMIT = -1;

   /**
    * getter for the linktypeuri attribute
    * <BR><BR>
    * @return String
    * @see #setLinktypeuri
    */
   public String getLinktypeuri(){
      return linktypeuri;
   }

   /**
    * setter for the linktypeuri attribute
    * <BR><BR>
    * @param  _linktypeuri - java.lang.String which conforms to the attribute's constraints,
    * @see #getLinktypeuri
    */
   public void setLinktypeuri(String _linktypeuri)
         throws wt.util.WTPropertyVetoException
   {
      // Validation runs before assignment, as in the other setters.
      linktypeuriValidate(_linktypeuri);
      linktypeuri = _linktypeuri;
   }

   /**
    * validates a value for the linktypeuri attribute
    * <BR><BR>
    * @param  _linktypeuri - java.lang.String which conforms to the attribute's constraints,
    */
   void linktypeuriValidate(String _linktypeuri)
      throws wt.util.WTPropertyVetoException
   {
      // linktypeuri is also mandatory; a whitespace-only value is treated as missing.
      if (_linktypeuri == null ||
            _linktypeuri.trim().length() == 0) {
         throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22",
               new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,LINKTYPEURI) },
               new java.beans.PropertyChangeEvent(this,LINKTYPEURI,
               this.linktypeuri, _linktypeuri));
      }
      if (LINKTYPEURI_UPPER_LIMIT < 1) {
         try {
            LINKTYPEURI_UPPER_LIMIT = ((Integer) wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(LINKTYPEURI).getValue("UpperLimit")).intValue();
         } catch (wt.introspection.WTIntrospectionException e) {
            // If introspection fails, 3000 is cached as the fallback limit.
            LINKTYPEURI_UPPER_LIMIT= 3000;
         }
      }
      if (_linktypeuri != null &&
            !wt.fc.PersistenceHelper.checkStoredLength(_linktypeuri.toString(),
            LINKTYPEURI_UPPER_LIMIT,true)) {
         throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
               "20",
               new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,LINKTYPEURI),
               String.valueOf(Math.min(LINKTYPEURI_UPPER_LIMIT,
               wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE /
               wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))},
               new java.beans.PropertyChangeEvent(this,LINKTYPEURI,
               this.linktypeuri, _linktypeuri));
      }
      return;
   }
   public static final String LINKTYPEURI = "linktypeuri";
   static int LINKTYPEURI_UPPER_LIMIT = -1;

   /**
    * getter for the creator attribute
    * <BR><BR>
    * @return String
    * @see #setCreator
    */
   public String getCreator(){
      return creator;
   }

   /**
    * setter for the creator attribute
    * <BR><BR>
    * @param  _creator - java.lang.String which conforms to the attribute's constraints,
    * @see #getCreator
    */
   public void setCreator(String _creator)
         throws wt.util.WTPropertyVetoException
   {
      creatorValidate(_creator);
      creator = _creator;
   }

   /**
    * validates a value for the creator attribute
    * <BR><BR>
    * @param  _creator - java.lang.String which conforms to the attribute's constraints,
    */
   void creatorValidate(String _creator)
      throws wt.util.WTPropertyVetoException
   {
      // creator is optional: there is no blank check, so null or "" passes and only the length is
      // tested.
      if (CREATOR_UPPER_LIMIT < 1) {
         try {
            CREATOR_UPPER_LIMIT = ((Integer) wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(CREATOR).getValue("UpperLimit")).intValue();
         } catch (wt.introspection.WTIntrospectionException e) {
            // creator's fallback limit is 200, smaller than the 3000 used by the required text
            // attributes.
            CREATOR_UPPER_LIMIT= 200;
         }
      }
      // A null creator skips the length check and is accepted.
      if (_creator != null &&
            !wt.fc.PersistenceHelper.checkStoredLength(_creator.toString(),
            CREATOR_UPPER_LIMIT,true)) {
         throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
               "20",
               new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,CREATOR),
               String.valueOf(Math.min(CREATOR_UPPER_LIMIT,
               wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE /
               wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))},
               new java.beans.PropertyChangeEvent(this,CREATOR,
               this.creator, _creator));
      }
      return;
   }
   public static final String CREATOR = "creator";
   static int CREATOR_UPPER_LIMIT = -1;

   /**
    * getter for the windchillinstanceadapterlink attribute
    * <BR><BR>
    * @return wt.vc.baseline.Baselineable
    * @see #setWindchillinstanceadapterlink
    */
   public wt.vc.baseline.Baselineable getWindchillinstanceadapterlink(){
      // The referenced object is resolved through the stored reference, and null is returned when
      // no reference is set; the cast to Baselineable fails at runtime if the resolved object is
      // not one.
      return (wt.vc.baseline.Baselineable)
      (windchillinstanceadapterlinkReference != null
            ? windchillinstanceadapterlinkReference.getObject() : null);
   }

   /**
    * getter for the windchillinstanceadapterlinkReference attribute
    * <BR><BR>
    * @return wt.fc.ObjectReference
    * @see #setWindchillinstanceadapterlinkReference
    */
   public wt.fc.ObjectReference getWindchillinstanceadapterlinkReference(){
      return windchillinstanceadapterlinkReference;
   }

   /**
    * Set the reference for the windchillinstanceadapterlink attribute.
    * <BR><BR>
    * @param  _windchillinstanceadapterlink a wt.vc.baseline.Baselineable object which conforms to the attribute's constraints
    * @see #getWindchillinstanceadapterlink
    */
   public void setWindchillinstanceadapterlink(wt.vc.baseline.Baselineable _windchillinstanceadapterlink)
         throws wt.util.WTPropertyVetoException, wt.util.WTException
   {
      // A null argument clears the reference; otherwise the object is wrapped in a new
      // ObjectReference, which is why WTException is also declared.
      setWindchillinstanceadapterlinkReference((_windchillinstanceadapterlink == null)
            ? null : wt.fc.ObjectReference.newObjectReference(_windchillinstanceadapterlink));
   }

   /**
    * setter for the windchillinstanceadapterlinkReference attribute
    * <BR><BR>
    * @param  _windchillinstanceadapterlinkReference - wt.fc.ObjectReference which conforms to the attribute's constraints,
    * @see #getWindchillinstanceadapterlinkReference
    */
   public void setWindchillinstanceadapterlinkReference(wt.fc.ObjectReference _windchillinstanceadapterlinkReference)
         throws wt.util.WTPropertyVetoException
   {
         // The validator only inspects the referenced class, so a null reference passes and clears
         // the link.
         windchillinstanceadapterlinkReferenceValidate(_windchillinstanceadapterlinkReference);
         windchillinstanceadapterlinkReference = _windchillinstanceadapterlinkReference;
   }

   /**
    * validates a value for the windchillinstanceadapterlinkReference attribute
    * <BR><BR>
    * @param  _windchillinstanceadapterlinkReference - wt.fc.ObjectReference which conforms to the attribute's constraints,
    */
   void windchillinstanceadapterlinkReferenceValidate(wt.fc.ObjectReference _windchillinstanceadapterlinkReference)
      throws wt.util.WTPropertyVetoException
   {
         // Checking if class is Baselineable
	     if (_windchillinstanceadapterlinkReference != null && _windchillinstanceadapterlinkReference.getReferencedClass() != null 
	         && !wt.vc.baseline.Baselineable.class.isAssignableFrom(_windchillinstanceadapterlinkReference.getReferencedClass())) {
	    	    // A veto with key "35" happens only when the referenced class is known and not
	    	    // Baselineable; a null reference, or one whose referenced class is null, is
	    	    // accepted.
	    	    throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
		    		"35",
		    		new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME, "windchillinstanceadapterlinkReference"), "ObjectReference" },
			     	new java.beans.PropertyChangeEvent(this,"windchillinstanceadapterlinkReference", windchillinstanceadapterlinkReference, _windchillinstanceadapterlinkReference)	); 
	     }	
   }

   /**
    * The name of the container
    * <BR><BR>
    * @return java.lang.String the name of the container
    */
   public java.lang.String getContainerName() {
      try {
         // With no container reference, getName() is invoked on null and the NullPointerException
         // is swallowed, so the method returns null instead of failing.
         return getContainerReference().getName();
      } catch (NullPointerException npe) { }
      return null;
   }

   /**
    * getter for the container attribute
    * <BR><BR>
    * @return wt.inf.container.WTContainer 
    */
   public wt.inf.container.WTContainer getContainer() {
      // The container is resolved through containerReference, and the method yields null when the
      // reference is unset.
      return (wt.inf.container.WTContainer )
      (containerReference != null ? containerReference.getObject() : null);
   }

   /**
    * getter for the containerReference attribute
    * <BR><BR>
    * @return wt.inf.container.WTContainerRef 
    * @see #setContainerReference
    */
   public wt.inf.container.WTContainerRef getContainerReference() {
      return containerReference;
   }

   /**
    * Set the reference for the container attribute.
    * <BR><BR>
    * @param the_container a wt.inf.container.WTContainer object which conforms to the attribute's constraints
    * @see #getContainer
    */
   public void setContainer(wt.inf.container.WTContainer the_container)
      throws wt.util.WTPropertyVetoException, wt.util.WTException
   {
      // A null container becomes a null reference, which containerReferenceValidate vetoes, so the
      // container cannot be cleared through this setter.
      setContainerReference((the_container == null)
            ? null
            : wt.inf.container.WTContainerRef.newWTContainerRef(the_container));
   }

   /**
    * setter for the containerReference attribute
    * <BR><BR>
    * @param  the_containerReference -  the wt.inf.container.WTContainerRef which conforms to the attribute's constraints,
    * @see #getContainerReference
    */
   public void setContainerReference(wt.inf.container.WTContainerRef the_containerReference)
         throws wt.util.WTPropertyVetoException
   {
         // Assignment happens only after the validator accepts the reference; null is never stored
         // through this path.
         containerReferenceValidate(the_containerReference);
       containerReference = the_containerReference;
    }

   /**
    * validates a value for the containerReference attribute
    * <BR><BR>
    * @param  the_containerReference -  the wt.inf.container.WTContainerRef which conforms to the attribute's constraints,
    */
   void containerReferenceValidate(wt.inf.container.WTContainerRef the_containerReference)
      throws wt.util.WTPropertyVetoException
   {
         // Checking if class is WTContainer
	     if (the_containerReference != null && the_containerReference.getReferencedClass() != null) { 
	     // The outer test sends a null reference, or one whose referenced class is null, to the
	     // else branch, which vetoes with key "22". Only a reference to a known class reaches this
	     // inner test, which vetoes with "35" if that class is not a WTContainer.
	     if (the_containerReference != null && the_containerReference.getReferencedClass() != null	 
	         && !wt.inf.container.WTContainer.class.isAssignableFrom(the_containerReference.getReferencedClass())) {
	    	    throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
		    		"35",
		    		new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME, "containerReference"), "WTContainerRef" },
			     	new java.beans.PropertyChangeEvent(this,"containerReference", containerReference, the_containerReference)	); 
     	} } else
     		throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
		    		"22",
		    		new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME, "containerReference") },
		    		new java.beans.PropertyChangeEvent(this,"containerReference", containerReference, the_containerReference) );
   }

   /**
    * getter for the conceptual class name attribute
    * <BR><BR>
    * @return java.lang.String 
    * @see #getType 
    */
   public String getConceptualClassname(){
      // This returns OslcLink's class name through CLASSNAME, so type lookups resolve against the
      // concrete class.
      return CLASSNAME;
   }

   /**
    * getter for the classinfo attribute
    * <BR><BR>
    * @return wt.introspection.ClassInfo 
    * @see #getType 
    */
   public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException {
      // Introspection failures propagate to the caller here; getType is the method that catches
      // them.
      return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
   }

   /**
    * getter for the display name of the type
    * <BR><BR>
    * @return display name of the conceptual class, or its short class name if it cannot be introspected
    */
   public String getType(){
      try {
         return getClassInfo().getDisplayName();
      }
      catch(wt.introspection.WTIntrospectionException wte)
      {
         // When introspection fails, the text after the last '.' is used, e.g. "a.b.OslcLink"
         // gives "OslcLink".
         return wt.util.WTStringUtilities.tail(getConceptualClassname(), '.');
      }
   }

   /* Externalizable Interface */

   public void writeExternal(java.io.ObjectOutput output)
      throws java.io.IOException
   {
       // The version number goes first so that readExternal can pick a reader before consuming
       // anything else.
       output.writeLong(EXTERNALIZATION_VERSION_UID);
       // Superclass state comes next, then the six fields in alphabetical order;
       // readVersion4003900060212727478L must read them in exactly this order and with the same
       // types.
       super.writeExternal(output);
          output.writeObject(conceptresource);
          output.writeObject(conceptresourcename);
          output.writeObject(containerReference);
          output.writeObject(creator);
          output.writeObject(linktypeuri);
          output.writeObject(windchillinstanceadapterlinkReference);

   }

   /**
    * This lets subclass code invoke the WTObject stream writer directly, past any override of
    * writeExternal.
    */
   protected void super_writeExternal_OslcLink(java.io.ObjectOutput output)
      throws java.io.IOException
   {
      super.writeExternal(output);
   }

   public void readExternal(java.io.ObjectInput input)
      throws java.io.IOException, ClassNotFoundException
   {
      // The long written first by writeExternal is consumed here before any object data.
      long readSerialVersionUID = input.readLong ();
      // The cast requires this to be an OslcLink, and a ClassCastException is thrown otherwise;
      // passing superDone as false makes the reader also restore superclass state.
      readVersion((OslcLink)this, input, readSerialVersionUID, false, false);
   }

   /**
    * This lets subclass code invoke the WTObject stream reader directly.
    */
   protected void super_readExternal_OslcLink(java.io.ObjectInput input)
      throws java.io.IOException, ClassNotFoundException
   {
      super.readExternal(input);
   }
   /**
    * The persistent-store path writes no version number; each field is stored under its attribute
    * name, and the two references are written with their declared class and a true flag.
    */
   public void writeExternal(wt.pds.PersistentStoreIfc output)
      throws java.sql.SQLException, wt.pom.DatastoreException
   {
      super.writeExternal(output);
 
      // Strings are written unvalidated here; the setters' rules are enforced only when values are
      // set through them.
      output.setString("conceptresource",conceptresource);
      output.setString("conceptresourcename",conceptresourcename);
      output.writeObject("containerReference",containerReference,wt.inf.container.WTContainerRef.class,true);
      output.setString("creator",creator);
      output.setString("linktypeuri",linktypeuri);
      output.writeObject("windchillinstanceadapterlinkReference",windchillinstanceadapterlinkReference,wt.fc.ObjectReference.class,true);
   }

   /**
    * The same names written by the store writeExternal are read back; the current field values are
    * passed to readObject for the reference columns.
    */
   public void readExternal(wt.pds.PersistentRetrieveIfc input)
      throws java.sql.SQLException, wt.pom.DatastoreException
   {
      super.readExternal(input);
      // Fields are assigned directly, bypassing the validators, so stored data is loaded even if
      // it would fail a setter's checks.
      conceptresource = input.getString("conceptresource");
      conceptresourcename = input.getString("conceptresourcename");
      containerReference = (wt.inf.container.WTContainerRef)input.readObject("containerReference",containerReference,wt.inf.container.WTContainerRef.class, true);
      creator = input.getString("creator");
      linktypeuri = input.getString("linktypeuri");
      windchillinstanceadapterlinkReference = (wt.fc.ObjectReference)input.readObject("windchillinstanceadapterlinkReference",windchillinstanceadapterlinkReference,wt.fc.ObjectReference.class, true);
   }

   /**
    * writeExternal emits this value and readVersion compares against it; a stream carrying any
    * other value goes to readOldVersion.
    */
   static final public long EXTERNALIZATION_VERSION_UID = 4003900060212727478L;

   /**
    * This reader is for the current stream format. When superDone is true, the caller has already
    * restored superclass state and only this class's fields are read.
    */
   boolean readVersion4003900060212727478L(ObjectInput input ,long readSerialVersionUID,boolean superDone)
      throws java.io.IOException, java.lang.ClassNotFoundException
   {
      if (! superDone) {
         super.readExternal(input);
      }
          // The read order mirrors writeExternal: conceptresource, conceptresourcename,
          // containerReference, creator, linktypeuri, windchillinstanceadapterlinkReference.
          conceptresource = (String) input.readObject();
          conceptresourcename = (String) input.readObject();
          containerReference = (wt.inf.container.WTContainerRef) input.readObject();
          creator = (String) input.readObject();
          linktypeuri = (String) input.readObject();
          windchillinstanceadapterlinkReference = (wt.fc.ObjectReference) input.readObject();

      return true;
   }
 /**
  * An exact version match returns the current reader's result immediately; any other version is
  * passed on to readOldVersion, with passThrough and superDone forwarded unchanged.
  */
 protected boolean readVersion(OslcLink thisObject ,java.io.ObjectInput input,long readSerialVersionUID,boolean passThrough,boolean superDone)
      throws java.io.IOException, java.lang.ClassNotFoundException
   {
      boolean success = true;
      if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
         return readVersion4003900060212727478L(input, readSerialVersionUID, superDone);
      } else {
         success = readOldVersion(input, readSerialVersionUID, passThrough, superDone);
      }
 // This is reached only if readOldVersion returns normally; it then asks EvolvableHelper to
 // rewrite a blob read through a PDSObjectInput.
 if (input instanceof wt.pds.PDSObjectInput)
      wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
      return success;
   }

   /**
    * This exposes the superclass readVersion to subclasses so that they can delegate past this
    * class's dispatch.
    */
   protected boolean super_readVersion_OslcLink(_OslcLink thisObject ,java.io.ObjectInput input,long readSerialVersionUID,boolean passThrough,boolean superDone)
      throws java.io.IOException, java.lang.ClassNotFoundException
   {
      return super.readVersion(thisObject, input, readSerialVersionUID, passThrough, superDone);
   }
   
   boolean readOldVersion(java.io.ObjectInput input ,long readSerialVersionUID, boolean passThrough, boolean superDone)
      throws java.io.IOException, java.lang.ClassNotFoundException
   {
      // Every call throws InvalidClassException naming both version numbers, so no stream written
      // under another EXTERNALIZATION_VERSION_UID can be loaded.
      throw new java.io.InvalidClassException(CLASSNAME,
         "Local class not compatible: " +
         "stream classdesc externalizationVersionUID=" + readSerialVersionUID +
         " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
   }
   /**
    * These package-private fields hold the attribute values; the setters validate input, while
    * both readExternal paths assign the fields directly.
    */
   String conceptresource;

   String conceptresourcename;

   /**
    * Set through setContainerReference, which refuses null, or restored directly by the readers.
    */
   wt.inf.container.WTContainerRef containerReference;

   String linktypeuri;

   /**
    * creator is the only text attribute allowed to be null or blank.
    */
   String creator;

   /**
    * This name refers to the resolved Baselineable object, while the constant that follows names
    * its stored reference.
    */
   public static final String WINDCHILLINSTANCEADAPTERLINK = "windchillinstanceadapterlink";
   public static final String WINDCHILLINSTANCEADAPTERLINK_REFERENCE = "windchillinstanceadapterlinkReference";
   /**
    * This reference is written and read in last position in the stream format, after linktypeuri.
    */
   wt.fc.ObjectReference windchillinstanceadapterlinkReference;
}
