/*
 * Holds the persisted state of an OslcTrsCmStageChangeEvent: a required non-blank stage id and
 * resource seed, required event type and resource type integers, and a required reference to a
 * WTContainer. Setters call a package-private validator first and assign only if it throws
 * nothing, so a vetoed value never replaces the current one. The two string fields follow the same
 * length rule, whose limit is looked up once from introspection and cached in a static field per
 * property. State is written and read either as a versioned Java stream, with a version number
 * ahead of the fields that readExternal uses to pick a reader, or as named database columns
 * through PersistentStoreIfc and PersistentRetrieveIfc.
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

public abstract class _OslcTrsCmStageChangeEvent
   extends WTObject
   implements WTContained, Externalizable
{
   /**
    * Stays at 1; the layout of the fields in a stream is tracked by EXTERNALIZATION_VERSION_UID,
    * which each stream carries in front of the fields.
    */
   static final long serialVersionUID = 1;
   static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.trs.db.dbResource";
   /**
    * Refers to OslcTrsCmStageChangeEvent rather than this abstract class; it is the key for
    * introspection lookups and the class shown in every veto's PropertyDisplayName.
    */
   static final String CLASSNAME = OslcTrsCmStageChangeEvent.class.getName();
   public static final String STAGE_ID = "stageId";
   /**
    * -1 means the limit has not been loaded yet; the first stageIdValidate call fills it, and as a
    * static it then serves every instance.
    */
   static int STAGE_ID_UPPER_LIMIT = -1;
   String stageId;

   public String getStageId () {
      return stageId;
   }
   /**
    * The validator runs first, so a null, blank or too-long id throws and leaves the stored id
    * untouched.
    */
   public void setStageId (String stageId)
      throws WTPropertyVetoException {
      stageIdValidate(stageId);
      this.stageId = stageId;
   }

   /**
    * Checks in order: refuse null or text that is empty after trim, make sure the length limit is
    * loaded, then test the stored length. An id of "\t " is refused at the first step.
    */
   void stageIdValidate (String stageId)
      throws WTPropertyVetoException {
      if ( stageId == null || stageId.trim().length() == 0  ) {
         throw new WTPropertyVetoException(
            "wt.fc.fcResource",
            "22",
            new Object [] { new PropertyDisplayName (CLASSNAME,"stageId")  },
            new PropertyChangeEvent (this,"stageId",this.stageId,stageId)  );
      }
      
      // Any value under 1 triggers a lookup, so a descriptor that yields 0 or less causes the
      // lookup to run again on every call.
      if ( STAGE_ID_UPPER_LIMIT < 1 )	{
         try {
            // Takes the UpperLimit value from the introspected stageId property descriptor; the
            // cast requires that value to be an Integer.
            STAGE_ID_UPPER_LIMIT = ((Integer)(WTIntrospector.getClassInfo(CLASSNAME)).getPropertyDescriptor("stageId").getValue("UpperLimit")).intValue();
         }	
         catch (WTIntrospectionException e) {
            // On an introspection failure the limit becomes 200, which is at least 1, so no
            // further lookup is attempted.
            STAGE_ID_UPPER_LIMIT = 200;
         }
      }
      
      if ( (stageId != null) &&
               (!(PersistenceHelper.checkStoredLength((stageId.toString()),STAGE_ID_UPPER_LIMIT,true))) )	{
         // The maximum shown to the user is Math.min of the limit and DB_MAX_SQL_STRING_SIZE /
         // DB_MAX_BYTES_PER_CHAR; with a limit of 200 the message says 200 unless that database
         // quotient is smaller.
         throw new WTPropertyVetoException(
            "wt.introspection.introspectionResource",
            "20",
            new Object [] { new PropertyDisplayName (CLASSNAME,"stageId"),String.valueOf(Math.min(STAGE_ID_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR))  },
            new PropertyChangeEvent (this,"stageId",this.stageId,stageId)  );
      }
   }

   public static final String EVENT_TYPE = "eventType";
   Integer eventType;

   public Integer getEventType () {
      return eventType;
   }
   /**
    * A null type throws before assignment and the old value stays.
    */
   public void setEventType (Integer eventType)
      throws WTPropertyVetoException {
      eventTypeValidate(eventType);
      this.eventType = eventType;
   }

   /**
    * Null is the only refused value; zero and negative numbers are accepted.
    */
   void eventTypeValidate (Integer eventType)
      throws WTPropertyVetoException {
      if ( eventType == null  ) {
         throw new WTPropertyVetoException(
            "wt.fc.fcResource",
            "22",
            new Object [] { new PropertyDisplayName (CLASSNAME,"eventType")  },
            new PropertyChangeEvent (this,"eventType",this.eventType,eventType)  );
      }
   }

   public static final String RESOURCE_SEED = "resourceSeed";
   /**
    * Separate from STAGE_ID_UPPER_LIMIT: each string property caches its own limit, starting at
    * the -1 not-loaded marker.
    */
   static int RESOURCE_SEED_UPPER_LIMIT = -1;
   String resourceSeed;

   public String getResourceSeed () {
      return resourceSeed;
   }
   public void setResourceSeed (String resourceSeed)
      throws WTPropertyVetoException {
      resourceSeedValidate(resourceSeed);
      this.resourceSeed = resourceSeed;
   }

   /**
    * Follows the same three steps as stageIdValidate, with its own cached limit: refuse null or
    * whitespace-only text, load the limit, then test the stored length.
    */
   void resourceSeedValidate (String resourceSeed)
      throws WTPropertyVetoException {
      if ( resourceSeed == null || resourceSeed.trim().length() == 0  ) {
         throw new WTPropertyVetoException(
            "wt.fc.fcResource",
            "22",
            new Object [] { new PropertyDisplayName (CLASSNAME,"resourceSeed")  },
            new PropertyChangeEvent (this,"resourceSeed",this.resourceSeed,resourceSeed)  );
      }
      
      // A limit below 1 is treated as not yet loaded and looked up again.
      if ( RESOURCE_SEED_UPPER_LIMIT < 1 )	{
         try {
            RESOURCE_SEED_UPPER_LIMIT = ((Integer)(WTIntrospector.getClassInfo(CLASSNAME)).getPropertyDescriptor("resourceSeed").getValue("UpperLimit")).intValue();
         }	
         catch (WTIntrospectionException e) {
            // 200 is kept after an introspection failure, so the failing lookup is not repeated.
            RESOURCE_SEED_UPPER_LIMIT = 200;
         }
      }
      
      if ( (resourceSeed != null) &&
               (!(PersistenceHelper.checkStoredLength((resourceSeed.toString()),RESOURCE_SEED_UPPER_LIMIT,true))) )	{
         // The reported maximum is the lower of the resourceSeed limit and the database string
         // size divided by bytes per character.
         throw new WTPropertyVetoException(
            "wt.introspection.introspectionResource",
            "20",
            new Object [] { new PropertyDisplayName (CLASSNAME,"resourceSeed"),String.valueOf(Math.min(RESOURCE_SEED_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR))  },
            new PropertyChangeEvent (this,"resourceSeed",this.resourceSeed,resourceSeed)  );
      }
   }

   public static final String RESOURCE_TYPE = "resourceType";
   Integer resourceType;

   public Integer getResourceType () {
      return resourceType;
   }
   public void setResourceType (Integer resourceType)
      throws WTPropertyVetoException {
      resourceTypeValidate(resourceType);
      this.resourceType = resourceType;
   }

   void resourceTypeValidate (Integer resourceType)
      throws WTPropertyVetoException {
      if ( resourceType == null  ) {
         throw new WTPropertyVetoException(
            "wt.fc.fcResource",
            "22",
            new Object [] { new PropertyDisplayName (CLASSNAME,"resourceType")  },
            new PropertyChangeEvent (this,"resourceType",this.resourceType,resourceType)  );
      }
   }

   // name of referenced container
   public String getContainerName () {
      String name = null;
      // getName on a missing reference throws NullPointerException, which is swallowed so the
      // method returns null when no container is set.
      try {
         name = getContainerReference().getName();
      }
      catch (NullPointerException npe) {
      }
      return name;
   }

   /**
    * Setters accept only non-null references whose class is a WTContainer type; the two
    * readExternal methods fill it without any check.
    */
   WTContainerRef containerReference;

   // getter for referenced container
   @Override
   public WTContainer getContainer () {
      // Each call resolves the reference again through getObject and casts the result to
      // WTContainer; no reference gives null.
      return (containerReference != null) ? (WTContainer) containerReference.getObject() : null;
   }
   
   // getter for reference to referenced container
   @Override
   public WTContainerRef getContainerReference () {
      return containerReference;
   }
   
   // setter for referenced container
   @Override
   public void setContainer (WTContainer the_container)
      throws WTPropertyVetoException, WTException
   {
      // Passing null yields a null reference that setContainerReference vetoes, so this method
      // cannot clear the container.
      setContainerReference ((the_container == null) ? null : WTContainerRef.newWTContainerRef(the_container));
   }

   // setter for reference to referenced container
   public void setContainerReference (WTContainerRef the_containerReference)
      throws WTPropertyVetoException 
   {
      containerReferenceValidate(the_containerReference);
      containerReference = the_containerReference;
   }

   /**
    * Refuses a missing reference or one with no referenced class, then one whose class is not
    * WTContainer or a subtype; both vetoes fire before containerReference is assigned.
    */
   void containerReferenceValidate (WTContainerRef the_containerReference)
      throws WTPropertyVetoException 
   {
      if (the_containerReference == null || the_containerReference.getReferencedClass() == null) {
         throw new WTPropertyVetoException(
            "wt.introspection.introspectionResource",
            "22",
            new Object [] { new PropertyDisplayName (CLASSNAME,"containerReference")  },
            new PropertyChangeEvent (this,"containerReference",containerReference,the_containerReference)  );
      }
      if (the_containerReference != null && the_containerReference.getReferencedClass() != null) {
         if (!WTContainer.class.isAssignableFrom (the_containerReference.getReferencedClass())) {
            throw new WTPropertyVetoException(
               "wt.introspection.introspectionResource",
               "35", 
               new Object [] { new PropertyDisplayName (CLASSNAME,"containerReference"), 
                               "WTContainerRef"  },
               new PropertyChangeEvent (this,"containerReference",containerReference,the_containerReference)  );
         }
      }
   }

   public String getConceptualClassname () {
      return CLASSNAME;
   }

   public ClassInfo getClassInfo ()
      throws WTIntrospectionException
   {
      return WTIntrospector.getClassInfo(getConceptualClassname());
   }
   public String getType ()
   {
      String type;
      // If introspection fails, the fallback gives "OslcTrsCmStageChangeEvent" for CLASSNAME.
      try {
         type = getClassInfo().getDisplayName();
      }
      catch (WTIntrospectionException wte) { 
         // use last element of class name as fall-back UI display
         type = WTStringUtilities.tail(getConceptualClassname(), '.');
      }
      return type;
   }

   // writes the externalization version first, then the fields in alphabetical order
   @Override
   public void writeExternal (ObjectOutput output)
         throws IOException
   {
      // Leading with the version lets readExternal decide which field layout follows before
      // reading any field.
      output.writeLong (EXTERNALIZATION_VERSION_UID);
      // Superclass state comes right after the version; the matching reader consumes it at this
      // point unless its caller says superDone.
      super.writeExternal (output);
      output.writeObject (containerReference);
      output.writeObject (eventType);
      output.writeObject (resourceSeed);
      output.writeObject (resourceType);
      // stageId comes last because the fields follow alphabetical order; the reader must take them
      // in exactly this order.
      output.writeObject (stageId);
   }

   /**
    * Writes only the superclass's state, letting a subclass bypass this override and the version
    * number it adds.
    */
   protected void super_writeExternal_OslcTrsCmStageChangeEvent (ObjectOutput output)
         throws IOException
   {
      super.writeExternal(output);
   }

   @Override
   public void readExternal (ObjectInput input)
         throws IOException, ClassNotFoundException
   {
      long readSerialVersionUID = input.readLong ();
      // Calls readVersion with passThrough and superDone both false, so the superclass state is
      // read here too; the cast throws ClassCastException unless this object is an
      // OslcTrsCmStageChangeEvent.
      readVersion ((OslcTrsCmStageChangeEvent)this, input, readSerialVersionUID, false, false);
   }

   protected void super_readExternal_OslcTrsCmStageChangeEvent (ObjectInput input)
         throws IOException, ClassNotFoundException
   {
      super.readExternal(input);
   }

   /**
    * Stores each field under its column name; readExternal(PersistentRetrieveIfc) must use the
    * same names, and the integers go through setIntObject as Integer objects.
    */
   @Override
   public void writeExternal (PersistentStoreIfc output)
         throws SQLException, DatastoreException
   {
      super.writeExternal (output);
      output.writeObject ("containerReference", containerReference, wt.inf.container.WTContainerRef.class, true);
      output.setIntObject ("eventType", eventType);
      output.setString ("resourceSeed", resourceSeed);
      output.setIntObject ("resourceType", resourceType);
      output.setString ("stageId", stageId);
   }

   @Override
   public void readExternal (PersistentRetrieveIfc input)
         throws SQLException, DatastoreException
   {
      // Values from the datastore bypass every validator, so whatever the row holds, including
      // null, ends up in the fields.
      super.readExternal (input);
      containerReference = (wt.inf.container.WTContainerRef)input.readObject ("containerReference", containerReference, wt.inf.container.WTContainerRef.class, true);
      eventType = input.getIntObject ("eventType");
      resourceSeed = input.getString ("resourceSeed");
      resourceType = input.getIntObject ("resourceType");
      stageId = input.getString ("stageId");
   }
   /**
    * Must match the first long of a stream for readVersion to use the current reader; any other
    * value is passed to readOldVersion.
    */
   public static final long EXTERNALIZATION_VERSION_UID = -6713973297858669866L;

   /**
    * Reads containerReference, eventType, resourceSeed, resourceType and stageId in the order
    * writeExternal(ObjectOutput) writes them; a mismatch surfaces as a ClassCastException, and a
    * full read returns true.
    */
   boolean readVersion_6713973297858669866L (ObjectInput input, long readSerialVersionUID, boolean superDone)
         throws IOException, ClassNotFoundException
   {
      // Skips the superclass read when the caller has already consumed that state; reading it
      // twice would misalign every field after it.
      if (!superDone) {
         super.readExternal (input);
      }
      containerReference = (wt.inf.container.WTContainerRef)input.readObject ();
      eventType = (Integer)input.readObject ();
      resourceSeed = (String)input.readObject ();
      resourceType = (Integer)input.readObject ();
      stageId = (String)input.readObject ();
      return true;
   }

   // reads the current layout directly; any other version goes through readOldVersion
   protected boolean readVersion (OslcTrsCmStageChangeEvent thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
         throws IOException, ClassNotFoundException
   {
      boolean success = true;
      if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
         return readVersion_6713973297858669866L (input, readSerialVersionUID, superDone);
      }
      // Versions other than the current one go to readOldVersion, which here always throws
      // InvalidClassException, so the lines below run only if an override returns.
      success = readOldVersion (input, readSerialVersionUID, passThrough, superDone);
      // After an older layout is read from a PDSObjectInput, a rewrite of the stored blob is
      // requested so it is saved again in the current layout.
      if (input instanceof PDSObjectInput) {
         EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
      }
      return success;
   }

   /**
    * Exposes the superclass's readVersion to subclasses without going through this class's version
    * comparison.
    */
   protected boolean super_readVersion_OslcTrsCmStageChangeEvent (_OslcTrsCmStageChangeEvent thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
         throws IOException, ClassNotFoundException
   {
      return super.readVersion (thisObject, input, readSerialVersionUID, passThrough, superDone);
   }

   /**
    * Refuses every non-current version; the message shows both numbers, so a stream carrying 1
    * fails next to the local EXTERNALIZATION_VERSION_UID.
    */
   boolean readOldVersion (ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
         throws IOException, ClassNotFoundException
   {
      throw new InvalidClassException (CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID="+EXTERNALIZATION_VERSION_UID);
   }

}
