/*
 * Defines the persisted attributes of an OslcTrsAmChangeEvent object (event order, event type,
 * resource seed, resource type and owning container reference), each with a validating setter.
 * Setters call their validate method before assigning, so a WTPropertyVetoException leaves the
 * previous value in place. Object streams carry a version long, WTObject data, then the five
 * fields in a fixed order that readVersion3533137369554875794L reads back; any other version is
 * refused by readOldVersion. The database path binds the same five attributes by name through
 * PersistentStoreIfc and PersistentRetrieveIfc, with no version. The resource seed length limit is
 * a static shared by all instances and looked up lazily.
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

public abstract class _OslcTrsAmChangeEvent extends WTObject implements WTContained, Externalizable {

   static final long serialVersionUID = 1;

   /**
    * Resource file in which default values of Strings are defined for this class.
    */
   final static String RESOURCE = "com.dorlenex.oslc.app.wc.server.trs.db.dbResource";

   /**
    * Name this class.
    */
   final static String CLASSNAME = OslcTrsAmChangeEvent.class.getName();

   /**
    * Name of the attribute
    */
   public static final String EVENT_ORDER = "eventOrder";
   /**
    * Required: the setter vetoes null but accepts any Integer value. It is stored through
    * setIntObject and read back with getIntObject.
    */
   Integer eventOrder;

   /**
    * Name of the attribute
    */
   public static final String EVENT_TYPE = "eventType";
   /**
    * Required like eventOrder; no range or set of allowed values is checked here.
    */
   Integer eventType;

   /**
    * Name of the attribute
    */
   public static final String RESOURCE_SEED = "resourceSeed";
   /**
    * -1 marks the limit as not yet looked up. The first resourceSeedValidate call replaces it, and
    * every instance shares the result.
    */
   static int RESOURCE_SEED_UPPER_LIMIT = -1;
   String resourceSeed;

   /**
    * Name of the attribute
    */
   public static final String RESOURCE_TYPE = "resourceType";
   Integer resourceType;

   /**
    * Must refer to a WTContainer type; see containerReferenceValidate.
    */
   WTContainerRef containerReference;

   public Integer getEventOrder() {
       return eventOrder;
   }
   public void setEventOrder(Integer eventOrder)
           throws WTPropertyVetoException {
       // Validation runs before assignment, so on a veto the stored order is unchanged.
       eventOrderValidate(eventOrder);
       this.eventOrder = eventOrder;
   }
   void eventOrderValidate(Integer eventOrder)
          throws WTPropertyVetoException {
          // Only null is vetoed; zero, negative values and orders duplicated across events all
          // pass this check.
          if (eventOrder==null) {
       throw new WTPropertyVetoException(
          "wt.fc.fcResource", "22",
          new Object[]{new PropertyDisplayName(CLASSNAME,"eventOrder")},
          new PropertyChangeEvent(this, "eventOrder",
                                   this.eventOrder,
                                   eventOrder));
          }
   }

   public Integer getEventType() {
       return eventType;
   }
   public void setEventType(Integer eventType)
           throws WTPropertyVetoException {
       eventTypeValidate(eventType);
       this.eventType = eventType;
   }
   void eventTypeValidate(Integer eventType)
          throws WTPropertyVetoException {
          // Only null is vetoed; the event type's value is not compared against any known set.
          if (eventType==null) {
       throw new WTPropertyVetoException(
          "wt.fc.fcResource", "22",
          new Object[]{new PropertyDisplayName(CLASSNAME,"eventType")},
          new PropertyChangeEvent(this, "eventType",
                                   this.eventType,
                                   eventType));
          }
   }

   public String getResourceSeed() {
       return resourceSeed;
   }
   public void setResourceSeed(String resourceSeed)
           throws WTPropertyVetoException {
       // Validation precedes assignment, so the old seed is kept when the new one is refused.
       resourceSeedValidate(resourceSeed);
       this.resourceSeed = resourceSeed;
   }
   void resourceSeedValidate(String resourceSeed)
          throws WTPropertyVetoException {
          // trim() makes whitespace-only seeds such as " \t" count as empty, so they are vetoed
          // together with null and "".
          if (resourceSeed == null || resourceSeed.trim().length()==0) {
       throw new WTPropertyVetoException(
          "wt.fc.fcResource", "22",
          new Object[]{new PropertyDisplayName(CLASSNAME,"resourceSeed")},
          new PropertyChangeEvent(this, "resourceSeed",
                                   this.resourceSeed,
                                   resourceSeed));
          }

          // the upper limit is looked up once from the introspection data
          if(RESOURCE_SEED_UPPER_LIMIT < 1) {
          // The introspection lookup runs only while the cached limit is below 1.
          try {
   // The limit is the "UpperLimit" value of the resourceSeed property descriptor in the
   // introspection data for CLASSNAME.
   RESOURCE_SEED_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("resourceSeed").getValue("UpperLimit")).intValue();
          } catch (WTIntrospectionException wie){
   // Falls back to 200 if introspection fails; because that is at least 1, it also stops further
   // lookups.
   RESOURCE_SEED_UPPER_LIMIT = 200;
          }
          }
          // A seed too long for the stored column is vetoed. The message shows the smaller of the
          // limit and DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR, so a limit beyond the
          // database's string capacity is reported as that capacity.
          if (resourceSeed != null && !PersistenceHelper.checkStoredLength(resourceSeed.toString(), RESOURCE_SEED_UPPER_LIMIT, true)) {
       throw new WTPropertyVetoException(
          "wt.introspection.introspectionResource", "20",
          new Object[]{new PropertyDisplayName(CLASSNAME,"resourceSeed"), String.valueOf(Math.min(RESOURCE_SEED_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR))},
          new PropertyChangeEvent(this, "resourceSeed",
                                   this.resourceSeed,
                                   resourceSeed));
          }
   }

   public Integer getResourceType() {
       return resourceType;
   }
   public void setResourceType(Integer resourceType)
           throws WTPropertyVetoException {
       resourceTypeValidate(resourceType);
       this.resourceType = resourceType;
   }
   void resourceTypeValidate(Integer resourceType)
          throws WTPropertyVetoException {
          // Only null is vetoed; any Integer is accepted.
          if (resourceType==null) {
       throw new WTPropertyVetoException(
          "wt.fc.fcResource", "22",
          new Object[]{new PropertyDisplayName(CLASSNAME,"resourceType")},
          new PropertyChangeEvent(this, "resourceType",
                                   this.resourceType,
                                   resourceType));
          }
   }

   public String getContainerName() {
           try {
           // With no container reference, the call throws a NullPointerException, which is caught
           // and reported as a null name.
           return getContainerReference().getName();
           }
           catch ( NullPointerException npe ) {
           return null;
           }
   }


   @Override
   public WTContainer getContainer() {
   // Null when no reference is set; otherwise the referenced object, cast to WTContainer.
   return this.containerReference != null ? (WTContainer)this.containerReference.getObject() : null;
   }


   @Override
   public WTContainerRef getContainerReference() {
   return this.containerReference;
   }


   @Override
   public void setContainer( WTContainer the_container)
                         throws WTPropertyVetoException, WTException {
       // Passing null produces a null reference, which validation vetoes, so the container cannot
       // be cleared through this method.
       setContainerReference( the_container == null ? null : WTContainerRef.newWTContainerRef(the_container));

   }


   public void setContainerReference(WTContainerRef the_containerReference) throws WTPropertyVetoException {
     containerReferenceValidate(the_containerReference);
     this.containerReference = the_containerReference;
   }


   void containerReferenceValidate( WTContainerRef the_containerReference )
                         throws WTPropertyVetoException {
       // Vetoes both a missing reference and one whose referenced class is null, before the type
       // check below calls getReferencedClass again.
       if ( the_containerReference == null || the_containerReference.getReferencedClass() == null ) {
       throw new WTPropertyVetoException( "wt.introspection.introspectionResource", "22",
                                           new Object[] { new PropertyDisplayName( CLASSNAME, "containerReference") },  new PropertyChangeEvent( this, "containerReference", containerReference  , the_containerReference));
       }

       // A reference to any class that is not WTContainer or a subclass of it is vetoed, and the
       // message names WTContainerRef.
       if (( the_containerReference != null ) && (the_containerReference != null  ) && (!WTContainer.class.isAssignableFrom(the_containerReference.getReferencedClass()) )) {
       throw new WTPropertyVetoException( "wt.introspection.introspectionResource", "35",
           new Object[] {new PropertyDisplayName( CLASSNAME, "containerReference") , "WTContainerRef"},  new PropertyChangeEvent( this, "containerReference", containerReference, the_containerReference));
      }
   }

   /**
    * Gets the conceptual class name of this object.
    */
   public String getConceptualClassname() {
       // Returns the OslcTrsAmChangeEvent name rather than this base's, so getClassInfo and
       // getType describe that type.
       return CLASSNAME;
   }

   public ClassInfo getClassInfo() throws WTIntrospectionException {
      return WTIntrospector.getClassInfo(getConceptualClassname());
   }

   public String getType() {
       try {
          return getClassInfo().getDisplayName();
       } catch(WTIntrospectionException wte) {
           // When the introspection data is unavailable, the type falls back to
           // WTStringUtilities.tail of the conceptual class name at '.'.
           return WTStringUtilities.tail(getConceptualClassname(),'.');
       }
   }

   /**
    * Version written first when the object is externalized.
    */
   public static final long EXTERNALIZATION_VERSION_UID = 3533137369554875794L;

   /**
    * Write the object to the specified stream.
    *
    * The following data is written in order:
    * - the externalization version,
    * - bytes written by super class WTObject.writeExternal,
    * - containerReference, eventOrder, eventType, resourceSeed and resourceType.
    *
    * @param output The output stream.
    * @exception IOException Thrown if an input/output error occurs.
    */
   @Override
   public void writeExternal(ObjectOutput output) throws IOException {
      // The version goes first so the reader can pick a matching layout. After WTObject's data,
      // the five fields are written in the order readVersion3533137369554875794L reads them, and
      // changing either side alone misaligns the stream.
      output.writeLong(EXTERNALIZATION_VERSION_UID);
      super.writeExternal(output);
      output.writeObject(containerReference);
      output.writeObject(eventOrder);
      output.writeObject(eventType);
      output.writeObject(resourceSeed);
      output.writeObject(resourceType);
   }

   /**
    * Write the object to the specified stream.
    *
    * The following data is written in order:
    * - bytes written by super class WTObject.writeExternal.
    *
    * @param output The output stream.
    * @exception IOException Thrown if an input/output error occurs.
    */
   protected void super_writeExternal_OslcTrsAmChangeEvent(ObjectOutput output) throws IOException {
      // Writes WTObject's part alone, with no version long and none of this class's fields.
      super.writeExternal(output);
   }

   /**
    * Read the object from the specified stream.
    *
    * The externalization version is read first, then the data written
    * for that version.
    *
    * @param input The input stream.
    * @exception IOException Thrown if an input/output error occurs.
    */
   @Override
   public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
      long readSerialVersionUID = input.readLong();
      // Both flags are false: no pass-through, and WTObject's data is still unread, so the chosen
      // reader consumes it first. The cast fails with ClassCastException unless this is an
      // OslcTrsAmChangeEvent.
      readVersion((OslcTrsAmChangeEvent) this, input, readSerialVersionUID, false, false);
   }

   /**
    * Read the object from the specified stream.
    *
    * The following data is read in order:
    * - bytes read by super class WTObject.readExternal.
    *
    * @param input The input stream.
    * @exception IOException Thrown if an input/output error occurs.
    */
   protected void super_readExternal_OslcTrsAmChangeEvent(ObjectInput input) throws IOException, ClassNotFoundException {
      // Counterpart of super_writeExternal_OslcTrsAmChangeEvent; reads WTObject's part alone.
      super.readExternal(input);
   }

   /**
    * Write the attributes using the given persistent store interface.
    * @param output database persistent store interface.
    */
   @Override
   public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
      // WTObject's attributes are stored first, then the five attributes by name; the names must
      // match those used in readExternal(PersistentRetrieveIfc).
      super.writeExternal(output);
      output.writeObject("containerReference", containerReference, WTContainerRef.class, true);
      output.setIntObject("eventOrder", eventOrder);
      output.setIntObject("eventType", eventType);
      output.setString("resourceSeed", resourceSeed);
      output.setIntObject("resourceType", resourceType);
   }

   /**
    * Read the attributes using the given persistent retrieve interface.
    * @param input database persistent retrieve interface.
    */
   @Override
   public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
      super.readExternal(input);
      // The current reference is passed to readObject, and the returned value replaces it.
      containerReference = (WTContainerRef) input.readObject("containerReference", containerReference, WTContainerRef.class, true);
      eventOrder = input.getIntObject("eventOrder");
      eventType = input.getIntObject("eventType");
      resourceSeed = input.getString("resourceSeed");
      resourceType = input.getIntObject("resourceType");
   }

   boolean readVersion3533137369554875794L(ObjectInput input, long readSerialVersionUID, boolean superDone) throws IOException, ClassNotFoundException {
      // With superDone true, the WTObject data is taken as already read and is skipped, so the
      // next object in the stream is the container reference.
      if(!superDone) super.readExternal(input);
      containerReference = (WTContainerRef)input.readObject();
      eventOrder = (Integer)input.readObject();
      eventType = (Integer)input.readObject();
      resourceSeed = (String)input.readObject();
      resourceType = (Integer)input.readObject();
      return true;
   }

   protected boolean readVersion(OslcTrsAmChangeEvent thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException {
      boolean success = true;

      // Only the exact current version is accepted by this branch.
      if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
         return readVersion3533137369554875794L(input, readSerialVersionUID, superDone);
      }

      // Other versions go to readOldVersion, which in this class throws InvalidClassException. If
      // it returns instead and the input is a PDSObjectInput, EvolvableHelper is asked to rewrite
      // the stored blobbed object.
      success = ((OslcTrsAmChangeEvent)this).readOldVersion(input, readSerialVersionUID, passThrough, superDone);
      if (input instanceof PDSObjectInput) {
         EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
      }

      return success;
   }

   protected boolean super_readVersion_OslcTrsAmChangeEvent(_OslcTrsAmChangeEvent thisObject, ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException {
      // Passes every argument straight to WTObject.readVersion.
      return super.readVersion(thisObject, input, readSerialVersionUID, passThrough, superDone);
   }

   boolean readOldVersion(ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException {
         // The exception message names both the version found in the stream and
         // EXTERNALIZATION_VERSION_UID, so the mismatch is visible.
         throw new InvalidClassException(CLASSNAME,   "Local class not compatible: " +
                              "stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID="
                              + EXTERNALIZATION_VERSION_UID);
   }
}
