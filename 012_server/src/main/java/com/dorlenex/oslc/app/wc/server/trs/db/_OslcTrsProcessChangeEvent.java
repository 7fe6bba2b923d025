/*
 * Keeps the stored state of a TRS process change event: its event order and type, its resource
 * seed and type, and the Windchill container that owns it. Setters check each value through a
 * matching validate method and throw WTPropertyVetoException on bad input. The state moves in and
 * out of storage in two ways. One is an object stream, headed by a version number that
 * readExternal uses through readVersion to choose the reading layout. The other is named database
 * columns, written and read by the PersistentStoreIfc and PersistentRetrieveIfc overloads. Both
 * ways handle the WTObject part before these fields.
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
 * Persisted base for OslcTrsProcessChangeEvent: four required values plus a required container
 * reference. Each setter validates before assigning, so a vetoed value leaves the previous one in
 * place.
 */
public abstract class _OslcTrsProcessChangeEvent
   extends WTObject
   implements WTContained, Externalizable
{
   /**
    * Stays at 1; stream compatibility is checked with EXTERNALIZATION_VERSION_UID, which
    * writeExternal puts at the head of the stream.
    */
   static final long serialVersionUID = 1;
   static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.trs.db.dbResource";
   /**
    * Names the concrete subclass, so introspection lookups and the display names inside veto
    * messages resolve against OslcTrsProcessChangeEvent, not this base.
    */
   static final String CLASSNAME = OslcTrsProcessChangeEvent.class.getName();
   public static final String EVENT_ORDER = "eventOrder";
   Integer eventOrder;

   public Integer getEventOrder () {
      return eventOrder;
   }
   public void setEventOrder (Integer eventOrder)
      throws WTPropertyVetoException {
      // Validation runs before the assignment, so a thrown veto leaves the field unchanged.
      eventOrderValidate(eventOrder);
      this.eventOrder = eventOrder;
   }

   void eventOrderValidate (Integer eventOrder)
      throws WTPropertyVetoException {
      // Only null is rejected; zero and negative orders pass.
      if ( eventOrder == null  ) {
         throw new WTPropertyVetoException(
            "wt.fc.fcResource",
            "22",
            new Object [] { new PropertyDisplayName (CLASSNAME,"eventOrder")  },
            new PropertyChangeEvent (this,"eventOrder",this.eventOrder,eventOrder)  );
      }
   }

   public static final String EVENT_TYPE = "eventType";
   Integer eventType;

   public Integer getEventType () {
      return eventType;
   }
   public void setEventType (Integer eventType)
      throws WTPropertyVetoException {
      eventTypeValidate(eventType);
      this.eventType = eventType;
   }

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
    * A value of -1 means the limit is not yet known. The field is static, so the first validation
    * on any instance resolves it for all of them. A looked-up limit below 1 is looked up again on
    * the next call.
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

   void resourceSeedValidate (String resourceSeed)
      throws WTPropertyVetoException {
      // A seed of only spaces, such as "   ", trims to length 0 and is vetoed with the same
      // message as null.
      if ( resourceSeed == null || resourceSeed.trim().length() == 0  ) {
         throw new WTPropertyVetoException(
            "wt.fc.fcResource",
            "22",
            new Object [] { new PropertyDisplayName (CLASSNAME,"resourceSeed")  },
            new PropertyChangeEvent (this,"resourceSeed",this.resourceSeed,resourceSeed)  );
      }
      
      if ( RESOURCE_SEED_UPPER_LIMIT < 1 )	{
         try {
            // The limit comes from the "UpperLimit" value of the introspected resourceSeed
            // property; if introspection fails, 200 is used.
            RESOURCE_SEED_UPPER_LIMIT = ((Integer)(WTIntrospector.getClassInfo(CLASSNAME)).getPropertyDescriptor("resourceSeed").getValue("UpperLimit")).intValue();
         }	
         catch (WTIntrospectionException e) {
            RESOURCE_SEED_UPPER_LIMIT = 200;
         }
      }
      
      if ( (resourceSeed != null) &&
               (!(PersistenceHelper.checkStoredLength((resourceSeed.toString()),RESOURCE_SEED_UPPER_LIMIT,true))) )	{
         // The message reports the smaller of the upper limit and DB_MAX_SQL_STRING_SIZE divided
         // by DB_MAX_BYTES_PER_CHAR. With the fallback of 200, the message shows 200 unless that
         // quotient is smaller.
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
      try {
         // When no container reference is set, the call throws NullPointerException, which is
         // caught so the method returns null.
         name = getContainerReference().getName();
      }
      catch (NullPointerException npe) {
      }
      return name;
   }

   WTContainerRef containerReference;

   // getter for referenced container
   @Override
   public WTContainer getContainer () {
      // getObject resolves the reference to the container itself; with no reference set, null is
      // returned.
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
      // A null container becomes a null reference, which containerReferenceValidate vetoes. So
      // setContainer(null) throws rather than clearing the container.
      setContainerReference ((the_container == null) ? null : WTContainerRef.newWTContainerRef(the_container));
   }

   // setter for reference to referenced container
   public void setContainerReference (WTContainerRef the_containerReference)
      throws WTPropertyVetoException 
   {
      containerReferenceValidate(the_containerReference);
      containerReference = the_containerReference;
   }

   void containerReferenceValidate (WTContainerRef the_containerReference)
      throws WTPropertyVetoException 
   {
      // A missing reference, or one whose referenced class is unknown, is vetoed with message key
      // 22.
      if (the_containerReference == null || the_containerReference.getReferencedClass() == null) {
         throw new WTPropertyVetoException(
            "wt.introspection.introspectionResource",
            "22",
            new Object [] { new PropertyDisplayName (CLASSNAME,"containerReference")  },
            new PropertyChangeEvent (this,"containerReference",containerReference,the_containerReference)  );
      }
      if (the_containerReference != null && the_containerReference.getReferencedClass() != null) {
         // A reference whose class is not a WTContainer type is vetoed with message key 35.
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

   /**
    * Gives the concrete subclass name, which getClassInfo and getType look up.
    */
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
      try {
         // Uses the introspected display name; if that lookup fails, only the last dotted part of
         // the class name is used.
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
      // The version must come first, because readExternal reads it before anything else to pick
      // the layout.
      output.writeLong (EXTERNALIZATION_VERSION_UID);
      // The WTObject data goes before this class's fields, matching the order
      // readVersion3533137369554875794L reads them back in.
      super.writeExternal (output);
      output.writeObject (containerReference);
      output.writeObject (eventOrder);
      output.writeObject (eventType);
      output.writeObject (resourceSeed);
      output.writeObject (resourceType);
   }

   protected void super_writeExternal_OslcTrsProcessChangeEvent (ObjectOutput output)
         throws IOException
   {
      super.writeExternal(output);
   }

   @Override
   public void readExternal (ObjectInput input)
         throws IOException, ClassNotFoundException
   {
      long readSerialVersionUID = input.readLong ();
      // The cast means only an OslcTrsProcessChangeEvent can be read this way. Passing superDone
      // as false makes the version reader also read the WTObject part.
      readVersion ((OslcTrsProcessChangeEvent)this, input, readSerialVersionUID, false, false);
   }

   protected void super_readExternal_OslcTrsProcessChangeEvent (ObjectInput input)
         throws IOException, ClassNotFoundException
   {
      super.readExternal(input);
   }

   @Override
   public void writeExternal (PersistentStoreIfc output)
         throws SQLException, DatastoreException
   {
      // Each column name matches its attribute name; the three Integer values are stored as int
      // objects and the seed as a string.
      super.writeExternal (output);
      output.writeObject ("containerReference", containerReference, wt.inf.container.WTContainerRef.class, true);
      output.setIntObject ("eventOrder", eventOrder);
      output.setIntObject ("eventType", eventType);
      output.setString ("resourceSeed", resourceSeed);
      output.setIntObject ("resourceType", resourceType);
   }

   @Override
   public void readExternal (PersistentRetrieveIfc input)
         throws SQLException, DatastoreException
   {
      super.readExternal (input);
      // The current containerReference is passed along with the column name, type and flag to
      // readObject.
      containerReference = (wt.inf.container.WTContainerRef)input.readObject ("containerReference", containerReference, wt.inf.container.WTContainerRef.class, true);
      eventOrder = input.getIntObject ("eventOrder");
      eventType = input.getIntObject ("eventType");
      resourceSeed = input.getString ("resourceSeed");
      resourceType = input.getIntObject ("resourceType");
   }
   /**
    * Written at the head of each object stream; readVersion compares the stored value with it.
    */
   public static final long EXTERNALIZATION_VERSION_UID = 3533137369554875794L;

   boolean readVersion3533137369554875794L (ObjectInput input, long readSerialVersionUID, boolean superDone)
         throws IOException, ClassNotFoundException
   {
      // When superDone is true, the caller has already read the WTObject part. Reading it again
      // would shift every later read.
      if (!superDone) {
         super.readExternal (input);
      }
      // The five reads follow the exact order of writeExternal. A different order would cast the
      // wrong object and throw ClassCastException.
      containerReference = (wt.inf.container.WTContainerRef)input.readObject ();
      eventOrder = (Integer)input.readObject ();
      eventType = (Integer)input.readObject ();
      resourceSeed = (String)input.readObject ();
      resourceType = (Integer)input.readObject ();
      return true;
   }

   // reads the current layout directly; any other version goes through readOldVersion
   protected boolean readVersion (OslcTrsProcessChangeEvent thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
         throws IOException, ClassNotFoundException
   {
      boolean success = true;
      if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
         return readVersion3533137369554875794L (input, readSerialVersionUID, superDone);
      }
      // Any version other than the current one comes here. As defined in this class,
      // readOldVersion throws, so the rewrite request below is reached only if a same-package
      // subclass overrides it.
      success = readOldVersion (input, readSerialVersionUID, passThrough, superDone);
      // This runs only for reads through PDSObjectInput, asking EvolvableHelper to rewrite the
      // object read in the older layout.
      if (input instanceof PDSObjectInput) {
         EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
      }
      return success;
   }

   /**
    * Passes the read straight to WTObject's readVersion, skipping this class's version dispatch.
    */
   protected boolean super_readVersion_OslcTrsProcessChangeEvent (_OslcTrsProcessChangeEvent thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
         throws IOException, ClassNotFoundException
   {
      return super.readVersion (thisObject, input, readSerialVersionUID, passThrough, superDone);
   }

   boolean readOldVersion (ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone)
         throws IOException, ClassNotFoundException
   {
      // For example, a stream stored with version 5 fails with "stream classdesc
      // externalizationVersionUID=5 local class externalizationVersionUID=3533137369554875794".
      throw new InvalidClassException (CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID="+EXTERNALIZATION_VERSION_UID);
   }

}
