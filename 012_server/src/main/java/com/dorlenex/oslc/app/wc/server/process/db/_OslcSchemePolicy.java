/*
 * Stores the id, friendId, resourceType, linkType, value and usage strings of an OslcSchemePolicy
 * record on a WTObject base, and moves them between Java object streams and datastore columns.
 * Every setter calls a validate method before assigning. That method caches a per-class length cap
 * taken from introspection metadata, with a fixed fallback, and vetoes strings that are too long
 * to store. Only id is also required to be non-blank. Stream output is prefixed with a version
 * number, and readVersion accepts only that number, sending every other one to readOldVersion. The
 * runtime object must be an OslcSchemePolicy, because readExternal casts to that type.
 */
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
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

public abstract class _OslcSchemePolicy extends WTObject implements Externalizable {
   static final long serialVersionUID = 1;
   static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.process.db.dbResource";
   /**
    * Names the concrete OslcSchemePolicy class, which is the one introspected for caps and display
    * names and quoted in veto messages.
    */
   static final String CLASSNAME = OslcSchemePolicy.class.getName ();
   public static final String ID = "id";
   /**
    * Each *_UPPER_LIMIT field starts at -1 and is filled lazily by its validate method; because it
    * is static, one loaded cap serves every instance.
    */
   static int ID_UPPER_LIMIT = -1;
   String id;
   public static final String FRIEND_ID = "friendId";
   static int FRIEND_ID_UPPER_LIMIT = -1;
   String friendId;
   public static final String RESOURCE_TYPE = "resourceType";
   static int RESOURCE_TYPE_UPPER_LIMIT = -1;
   String resourceType;
   public static final String LINK_TYPE = "linkType";
   static int LINK_TYPE_UPPER_LIMIT = -1;
   String linkType;
   public static final String VALUE = "value";
   static int VALUE_UPPER_LIMIT = -1;
   String value;
   public static final String USAGE = "usage";
   static int USAGE_UPPER_LIMIT = -1;
   String usage;
   /**
    * Written before the object state in the stream form; on read, any other number is passed to
    * readOldVersion.
    */
   public static final long EXTERNALIZATION_VERSION_UID = -6818295467052867662L;
   
   public String getId() {
      return this.id;
   }
   
   /**
    * The assignment follows validation, so a veto keeps the old id in place.
    */
   public void setId(String id) throws WTPropertyVetoException {
      idValidate (id);
      this.id = id;
   }
   
   void idValidate(String id) throws WTPropertyVetoException {
      // id is the only mandatory field in this class: null, "" and strings that trim to nothing,
      // such as "\t", are all rejected.
      if (id == null || id.trim ().length () == 0)
         throw new WTPropertyVetoException (
            "wt.fc.fcResource",
            "22",
            new Object[]{new PropertyDisplayName (CLASSNAME, "id")},
            new PropertyChangeEvent (this, "id", this.id, id));
      
      // The metadata lookup runs while the cached cap is still below 1, and usually only once.
      if (ID_UPPER_LIMIT < 1) {
         try {
            ID_UPPER_LIMIT =  (Integer)(WTIntrospector.getClassInfo (CLASSNAME).
               getPropertyDescriptor ("id").getValue ("UpperLimit"));
         }
         catch (WTIntrospectionException wte) {
            // Fallback of 200 when introspecting the class metadata throws.
            ID_UPPER_LIMIT = 200;
         }
      }
      // checkStoredLength measures the string against the cap; a failure raises the veto instead
      // of storing a value the column cannot hold.
      if (id != null && !PersistenceHelper.checkStoredLength (id.toString (),
         ID_UPPER_LIMIT, true)) {
         // The reported maximum is min(cap, DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR), e.g.
         // a cap of 4000 against a quotient of 1333 reports 1333.
         throw new WTPropertyVetoException ("wt.introspection.introspectionResource",
            "20",
            new Object[] {new PropertyDisplayName (CLASSNAME, "id"),
               String.valueOf (Math.min (ID_UPPER_LIMIT,
               ((PersistenceHelper.DB_MAX_SQL_STRING_SIZE) / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))},
            new PropertyChangeEvent (this, "id", this.id, id));
      }
   }
   
   public String getFriendId() {
      return this.friendId;
   }
   
   /**
    * friendId may be set to null; only an overlong value is vetoed.
    */
   public void setFriendId(String friendId) throws WTPropertyVetoException {
      friendIdValidate (friendId);
      this.friendId = friendId;
   }
   
   void friendIdValidate(String friendId) throws WTPropertyVetoException {
      // No blank check here, so empty strings are accepted and only length is enforced.
      if (FRIEND_ID_UPPER_LIMIT < 1) {
         try {
            FRIEND_ID_UPPER_LIMIT =  (Integer)(WTIntrospector.getClassInfo (CLASSNAME).
               getPropertyDescriptor ("friendId").getValue ("UpperLimit"));
         }
         catch (WTIntrospectionException wte) {
            FRIEND_ID_UPPER_LIMIT = 200;
         }
      }
      // A null friendId bypasses the length check and is stored as null.
      if (friendId != null && !PersistenceHelper.checkStoredLength (friendId.toString (),
         FRIEND_ID_UPPER_LIMIT, true)) {
         throw new WTPropertyVetoException ("wt.introspection.introspectionResource",
            "20",
            new Object[] {new PropertyDisplayName (CLASSNAME, "friendId"),
               String.valueOf (Math.min (FRIEND_ID_UPPER_LIMIT,
               ((PersistenceHelper.DB_MAX_SQL_STRING_SIZE) / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))},
            new PropertyChangeEvent (this, "friendId", this.friendId, friendId));
      }
   }
   
   public String getResourceType() {
      return this.resourceType;
   }
   
   public void setResourceType(String resourceType) throws WTPropertyVetoException {
      resourceTypeValidate (resourceType);
      this.resourceType = resourceType;
   }
   
   /**
    * Same optional-field rule as friendId: null and empty are allowed, with a fallback cap of 200.
    */
   void resourceTypeValidate(String resourceType) throws WTPropertyVetoException {
      if (RESOURCE_TYPE_UPPER_LIMIT < 1) {
         try {
            RESOURCE_TYPE_UPPER_LIMIT =  (Integer)(WTIntrospector.getClassInfo (CLASSNAME).
               getPropertyDescriptor ("resourceType").getValue ("UpperLimit"));
         }
         catch (WTIntrospectionException wte) {
            RESOURCE_TYPE_UPPER_LIMIT = 200;
         }
      }
      if (resourceType != null && !PersistenceHelper.checkStoredLength (resourceType.
         toString (), RESOURCE_TYPE_UPPER_LIMIT, true)) {
         throw new WTPropertyVetoException ("wt.introspection.introspectionResource",
            "20",
            new Object[] {new PropertyDisplayName (CLASSNAME, "resourceType"),
               String.valueOf (Math.min (RESOURCE_TYPE_UPPER_LIMIT,
               ((PersistenceHelper.DB_MAX_SQL_STRING_SIZE) / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))},
            new PropertyChangeEvent (this, "resourceType", this.resourceType, resourceType));
      }
   }
   
   public String getLinkType() {
      return this.linkType;
   }
   
   public void setLinkType(String linkType) throws WTPropertyVetoException {
      linkTypeValidate (linkType);
      this.linkType = linkType;
   }
   
   /**
    * linkType follows the same pattern: it is optional and length-checked, with a fallback cap of
    * 200.
    */
   void linkTypeValidate(String linkType) throws WTPropertyVetoException {
      if (LINK_TYPE_UPPER_LIMIT < 1) {
         try {
            LINK_TYPE_UPPER_LIMIT =  (Integer)(WTIntrospector.getClassInfo (CLASSNAME).
               getPropertyDescriptor ("linkType").getValue ("UpperLimit"));
         }
         catch (WTIntrospectionException wte) {
            LINK_TYPE_UPPER_LIMIT = 200;
         }
      }
      if (linkType != null && !PersistenceHelper.checkStoredLength (linkType.toString (),
         LINK_TYPE_UPPER_LIMIT, true)) {
         throw new WTPropertyVetoException ("wt.introspection.introspectionResource",
            "20",
            new Object[] {new PropertyDisplayName (CLASSNAME, "linkType"),
               String.valueOf (Math.min (LINK_TYPE_UPPER_LIMIT,
               ((PersistenceHelper.DB_MAX_SQL_STRING_SIZE) / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))},
            new PropertyChangeEvent (this, "linkType", this.linkType, linkType));
      }
   }
   
   public String getValue() {
      return this.value;
   }
   
   public void setValue(String value) throws WTPropertyVetoException {
      valueValidate (value);
      this.value = value;
   }
   
   /**
    * value is optional and, unlike the other fields, falls back to a cap of 4000, so longer texts
    * fit when metadata is unavailable.
    */
   void valueValidate(String value) throws WTPropertyVetoException {
      if (VALUE_UPPER_LIMIT < 1) {
         try {
            VALUE_UPPER_LIMIT =  (Integer)(WTIntrospector.getClassInfo (CLASSNAME).
               getPropertyDescriptor ("value").getValue ("UpperLimit"));
         }
         catch (WTIntrospectionException wte) {
            VALUE_UPPER_LIMIT = 4000;
         }
      }
      // The null guard lets value be cleared; a non-null string over the cap raises a veto, and
      // the old value stays.
      if (value != null && !PersistenceHelper.checkStoredLength (value.toString (),
         VALUE_UPPER_LIMIT, true)) {
         throw new WTPropertyVetoException ("wt.introspection.introspectionResource",
            "20",
            new Object[] {new PropertyDisplayName (CLASSNAME, "value"),
               String.valueOf (Math.min (VALUE_UPPER_LIMIT,
               ((PersistenceHelper.DB_MAX_SQL_STRING_SIZE) / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))},
            new PropertyChangeEvent (this, "value", this.value, value));
      }
   }
   
   public String getUsage() {
      return this.usage;
   }
   
   public void setUsage(String usage) throws WTPropertyVetoException {
      usageValidate (usage);
      this.usage = usage;
   }
   
   /**
    * usage is optional too, with a fallback cap of 200.
    */
   void usageValidate(String usage) throws WTPropertyVetoException {
      if (USAGE_UPPER_LIMIT < 1) {
         try {
            USAGE_UPPER_LIMIT =  (Integer)(WTIntrospector.getClassInfo (CLASSNAME).
               getPropertyDescriptor ("usage").getValue ("UpperLimit"));
         }
         catch (WTIntrospectionException wte) {
            USAGE_UPPER_LIMIT = 200;
         }
      }
      if (usage != null && !PersistenceHelper.checkStoredLength (usage.toString (),
         USAGE_UPPER_LIMIT, true)) {
         throw new WTPropertyVetoException ("wt.introspection.introspectionResource",
            "20",
            new Object[] {new PropertyDisplayName (CLASSNAME, "usage"),
               String.valueOf (Math.min (USAGE_UPPER_LIMIT,
               ((PersistenceHelper.DB_MAX_SQL_STRING_SIZE) / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))},
            new PropertyChangeEvent (this, "usage", this.usage, usage));
      }
   }
   
   public String getConceptualClassname() {
      return CLASSNAME;
   }
   
   public ClassInfo getClassInfo() throws WTIntrospectionException {
      return WTIntrospector.getClassInfo (getConceptualClassname ());
   }
   
   /**
    * Uses the introspected display name; on an introspection failure it returns the tail of
    * CLASSNAME after '.', so no exception escapes.
    */
   public String getType() {
      try {
         return getClassInfo ().getDisplayName ();
      }
      catch (wt.introspection.WTIntrospectionException wte) {
         return WTStringUtilities.tail (getConceptualClassname (), '.');
      }
   }
   
   /**
    * Writes the version number, then WTObject state, then the six fields in alphabetical order;
    * readVersion_6818295467052867662L reads the same order, so the two must change together.
    */
   public void writeExternal(ObjectOutput output) throws IOException {
      output.writeLong (EXTERNALIZATION_VERSION_UID);
      super.writeExternal (output);
      output.writeObject (this.friendId);
      output.writeObject (this.id);
      output.writeObject (this.linkType);
      output.writeObject (this.resourceType);
      output.writeObject (this.usage);
      output.writeObject (this.value);
   }
   
   /**
    * Exposes WTObject's stream writer to subclasses, skipping the version number and fields
    * written above.
    */
   protected void super_writeExternal_OslcSchemePolicy(ObjectOutput output) throws IOException {
      super.writeExternal (output);
   }
   
   /**
    * The leading long is consumed here, so readVersion receives the stream positioned at the
    * superclass state.
    */
   public void readExternal(ObjectInput input) throws IOException,
            ClassNotFoundException {
      long readSerialVersionUID = input.readLong ();
      // passThrough and superDone are both false, so the version reader reads WTObject's state
      // itself; the cast fails unless this is an OslcSchemePolicy.
      readVersion ((OslcSchemePolicy)this, input, readSerialVersionUID, false, false); 
   }
   
   protected void super_readExternal_OslcSchemePolicy(ObjectInput input) throws IOException,
            ClassNotFoundException {
      super.readExternal (input);
   }
   
   /**
    * Datastore form: superclass columns first, then each field under its property name; no version
    * number is stored here.
    */
   public void writeExternal(PersistentStoreIfc output) throws SQLException,
            DatastoreException {
      super.writeExternal (output);
      output.setString ("friendId", this.friendId);
      output.setString ("id", this.id);
      output.setString ("linkType", this.linkType);
      output.setString ("resourceType", this.resourceType);
      output.setString ("usage", this.usage);
      output.setString ("value", this.value);
   }
   
   /**
    * Loads columns straight into the fields, so data read from the store is not revalidated by the
    * setters.
    */
   public void readExternal(PersistentRetrieveIfc input) throws SQLException,
            DatastoreException {
      super.readExternal (input);
      this.friendId = input.getString ("friendId");
      this.id = input.getString ("id");
      this.linkType = input.getString ("linkType");
      this.resourceType = input.getString ("resourceType");
      this.usage = input.getString ("usage");
      this.value = input.getString ("value");
   }
   
   /**
    * Reads the current stream layout; it skips the superclass read when superDone is true, so
    * callers that have already consumed it do not misalign the six fields.
    */
   boolean readVersion_6818295467052867662L(ObjectInput input,long readSerialVersionUID,
            boolean superDone) throws IOException, ClassNotFoundException {
      if (!superDone) {
         super.readExternal (input);
      }
      this.friendId = (String)input.readObject ();
      this.id = (String)input.readObject ();
      this.linkType = (String)input.readObject ();
      this.resourceType = (String)input.readObject ();
      this.usage = (String)input.readObject ();
      this.value = (String)input.readObject ();
      return true;
   }
   
   /**
    * Entry point for versioned stream reads; thisObject is not used in this body.
    */
   protected boolean readVersion(OslcSchemePolicy thisObject, ObjectInput input,
            long readSerialVersionUID, boolean passThrough, boolean superDone)
            throws IOException, ClassNotFoundException {
      boolean success = true;
      // Matching version: read the current layout and return, without requesting a rewrite.
      if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID)
         return readVersion_6818295467052867662L (input, readSerialVersionUID, superDone); 
      // A mismatched version is delegated to readOldVersion, which throws InvalidClassException in
      // this class.
      success = readOldVersion (input, readSerialVersionUID, passThrough, superDone);
      // Only after readOldVersion returns normally, and only for PDSObjectInput blobs, is a
      // rewrite of the stored object in the current layout requested.
      if (input instanceof PDSObjectInput)
         EvolvableHelper.requestRewriteOfEvolvedBlobbedObject ();
      return success;
   }
   
   /**
    * Lets subclasses call WTObject's readVersion directly, bypassing the version match in this
    * class.
    */
   protected boolean super_readVersion_OslcSchemePolicy(_OslcSchemePolicy thisObject,
            ObjectInput input, long readSerialVersionUID, boolean passThrough,
            boolean superDone) throws IOException, ClassNotFoundException {
      return super.readVersion (thisObject, input, readSerialVersionUID, passThrough,
         superDone);
   }
   
   /**
    * Package-private hook for older layouts; here every other version fails, and the message
    * quotes the stream's number next to EXTERNALIZATION_VERSION_UID.
    */
   boolean readOldVersion(ObjectInput input,long readSerialVersionUID,boolean
            passThrough,boolean superDone)throws IOException, ClassNotFoundException {
      throw new InvalidClassException (CLASSNAME,
         "Local class not compatible: stream classdesc externalizationVersionUID=" +
         readSerialVersionUID + " local class externalizationVersionUID=" +
         EXTERNALIZATION_VERSION_UID);
   }
}
