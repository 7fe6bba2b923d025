/*
 * Stores the id, title, description and usage strings of an OslcScheme record on a WTObject base,
 * and writes them to and reads them from both a Java object stream and datastore columns. Each
 * setter first runs a validate method. That method loads the field's length cap from introspection
 * metadata the first time it is needed, then vetoes values that are too long to store. id and
 * title must also be non-blank. Stream output starts with a version number, and reading dispatches
 * on that number, so only the current layout is accepted. The class is abstract and names
 * OslcScheme as its conceptual class, so the runtime object must be an OslcScheme.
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

public abstract class _OslcScheme extends WTObject implements Externalizable {
   static final long serialVersionUID = 1;
   static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.process.db.dbResource";
   /**
    * Resolves to the concrete subclass's name, so introspection lookups, veto messages and
    * getConceptualClassname all refer to OslcScheme rather than this abstract base.
    */
   static final String CLASSNAME = OslcScheme.class.getName ();
   public static final String ID = "id";
   /**
    * Per-class length cap for id, shared by all instances; -1 marks it as not yet loaded, and
    * idValidate fills it on first use so later calls reuse the cached number.
    */
   static int ID_UPPER_LIMIT = -1;
   String id;
   public static final String TITLE = "title";
   static int TITLE_UPPER_LIMIT = -1;
   String title;
   public static final String DESCRIPTION = "description";
   static int DESCRIPTION_UPPER_LIMIT = -1;
   String description;
   public static final String USAGE = "usage";
   static int USAGE_UPPER_LIMIT = -1;
   String usage;
   /**
    * Written first in the stream form and compared on read; a record written under any other
    * number is handed to readOldVersion.
    */
   public static final long EXTERNALIZATION_VERSION_UID = 788702688118704262L;
   
   public String getId() {
      return this.id;
   }
   
   /**
    * Validation runs before assignment, so a vetoed value leaves the current id untouched.
    */
   public void setId(String id) throws WTPropertyVetoException {
      idValidate (id);
      this.id = id;
   }
   
   void idValidate(String id) throws WTPropertyVetoException {
      // Null, empty and whitespace-only ids are all refused, e.g. "  " trims to length 0; the
      // event carries the current id as old value and the rejected one as new value.
      if (id == null || id.trim ().length () == 0)
         throw new WTPropertyVetoException (
            "wt.fc.fcResource",
            "22",
            new Object[]{new PropertyDisplayName (CLASSNAME, "id")},
            new PropertyChangeEvent (this, "id", this.id, id));
      
      // Any value below 1 counts as unloaded, so the metadata lookup repeats only until a positive
      // cap has been stored.
      if (ID_UPPER_LIMIT < 1) {
         try {
            ID_UPPER_LIMIT =  (Integer)(WTIntrospector.getClassInfo (CLASSNAME).
               getPropertyDescriptor ("id").getValue ("UpperLimit"));
         }
         catch (WTIntrospectionException wte) {
            // When the class metadata cannot be introspected, the cap falls back to 200.
            ID_UPPER_LIMIT = 200;
         }
      }
      // checkStoredLength decides whether the string fits the cap; a failing value is vetoed
      // before setId can assign it.
      if (id != null && !PersistenceHelper.checkStoredLength (id.toString (),
         ID_UPPER_LIMIT, true)) {
         // The limit quoted in the message is the smaller of the cap and DB_MAX_SQL_STRING_SIZE
         // divided by DB_MAX_BYTES_PER_CHAR, e.g. a cap of 200 against a quotient of 1000 reports
         // 200.
         throw new WTPropertyVetoException ("wt.introspection.introspectionResource",
            "20",
            new Object[] {new PropertyDisplayName (CLASSNAME, "id"),
               String.valueOf (Math.min (ID_UPPER_LIMIT,
               ((PersistenceHelper.DB_MAX_SQL_STRING_SIZE) / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))},
            new PropertyChangeEvent (this, "id", this.id, id));
      }
   }
   
   public String getTitle() {
      return this.title;
   }
   
   public void setTitle(String title) throws WTPropertyVetoException {
      titleValidate (title);
      this.title = title;
   }
   
   void titleValidate(String title) throws WTPropertyVetoException {
      // Like id, title is mandatory: null or blank titles are vetoed before any length check runs.
      if (title == null || title.trim ().length () == 0)
         throw new WTPropertyVetoException (
            "wt.fc.fcResource",
            "22",
            new Object[]{new PropertyDisplayName (CLASSNAME, "title")},
            new PropertyChangeEvent (this, "title", this.title, title));
      
      if (TITLE_UPPER_LIMIT < 1) {
         try {
            TITLE_UPPER_LIMIT =  (Integer)(WTIntrospector.getClassInfo (CLASSNAME).
               getPropertyDescriptor ("title").getValue ("UpperLimit"));
         }
         catch (WTIntrospectionException wte) {
            TITLE_UPPER_LIMIT = 200;
         }
      }
      if (title != null && !PersistenceHelper.checkStoredLength (title.toString (),
         TITLE_UPPER_LIMIT, true)) {
         throw new WTPropertyVetoException ("wt.introspection.introspectionResource",
            "20",
            new Object[] {new PropertyDisplayName (CLASSNAME, "title"),
               String.valueOf (Math.min (TITLE_UPPER_LIMIT,
               ((PersistenceHelper.DB_MAX_SQL_STRING_SIZE) / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))},
            new PropertyChangeEvent (this, "title", this.title, title));
      }
   }
   
   public String getDescription() {
      return this.description;
   }
   
   public void setDescription(String description) throws WTPropertyVetoException {
      descriptionValidate (description);
      this.description = description;
   }
   
   void descriptionValidate(String description) throws WTPropertyVetoException {
      // Unlike id and title, description has no blank check, so null and empty values pass and
      // only length is limited.
      if (DESCRIPTION_UPPER_LIMIT < 1) {
         try {
            DESCRIPTION_UPPER_LIMIT =  (Integer)(WTIntrospector.getClassInfo (CLASSNAME).
               getPropertyDescriptor ("description").getValue ("UpperLimit"));
         }
         catch (WTIntrospectionException wte) {
            // Description gets a larger fallback cap of 4000, against 200 for the other fields
            // here.
            DESCRIPTION_UPPER_LIMIT = 4000;
         }
      }
      // A null description skips the length check and is stored as null.
      if (description != null && !PersistenceHelper.checkStoredLength (description.toString (),
         DESCRIPTION_UPPER_LIMIT, true)) {
         throw new WTPropertyVetoException ("wt.introspection.introspectionResource",
            "20",
            new Object[] {new PropertyDisplayName (CLASSNAME, "description"),
               String.valueOf (Math.min (DESCRIPTION_UPPER_LIMIT,
               ((PersistenceHelper.DB_MAX_SQL_STRING_SIZE) / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))},
            new PropertyChangeEvent (this, "description", this.description, description));
      }
   }
   
   public String getUsage() {
      return this.usage;
   }
   
   public void setUsage(String usage) throws WTPropertyVetoException {
      usageValidate (usage);
      this.usage = usage;
   }
   
   void usageValidate(String usage) throws WTPropertyVetoException {
      // usage is optional like description, but its fallback cap is 200.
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
    * Prefers the introspected display name; if introspection fails it falls back to the tail of
    * CLASSNAME after '.', so callers never see the introspection exception.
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
    * Layout is version number, WTObject state, then the four fields in alphabetical order;
    * readVersion788702688118704262L must read them in exactly this order or values land in the
    * wrong fields.
    */
   public void writeExternal(ObjectOutput output) throws IOException {
      output.writeLong (EXTERNALIZATION_VERSION_UID);
      super.writeExternal (output);
      output.writeObject (this.description);
      output.writeObject (this.id);
      output.writeObject (this.title);
      output.writeObject (this.usage);
   }
   
   /**
    * Lets subclasses reach WTObject's stream writer directly, without the version number and field
    * writes done here.
    */
   protected void super_writeExternal_OslcScheme(ObjectOutput output) throws IOException {
      super.writeExternal (output);
   }
   
   /**
    * Reads the version number that writeExternal put first and passes passThrough and superDone as
    * false, so the version reader also consumes WTObject's state.
    */
   public void readExternal(ObjectInput input) throws IOException,
            ClassNotFoundException {
      long readSerialVersionUID = input.readLong ();
      // The cast requires the runtime object to be an OslcScheme, otherwise it throws
      // ClassCastException.
      readVersion ((OslcScheme)this, input, readSerialVersionUID, false, false); 
   }
   
   protected void super_readExternal_OslcScheme(ObjectInput input) throws IOException,
            ClassNotFoundException {
      super.readExternal (input);
   }
   
   /**
    * Datastore form: superclass columns first, then one string column per field keyed by its
    * property name; unlike the stream form, no version number is written.
    */
   public void writeExternal(PersistentStoreIfc output) throws SQLException,
            DatastoreException {
      super.writeExternal (output);
      output.setString ("description", this.description);
      output.setString ("id", this.id);
      output.setString ("title", this.title);
      output.setString ("usage", this.usage);
   }
   
   /**
    * Values are assigned to the fields directly, so rows loaded here bypass the setters and their
    * validation.
    */
   public void readExternal(PersistentRetrieveIfc input) throws SQLException,
            DatastoreException {
      super.readExternal (input);
      this.description = input.getString ("description");
      this.id = input.getString ("id");
      this.title = input.getString ("title");
      this.usage = input.getString ("usage");
   }
   
   /**
    * Reader for the current layout; superDone true means the caller has already consumed
    * WTObject's state, and reading it again would shift every field.
    */
   boolean readVersion788702688118704262L(ObjectInput input,long readSerialVersionUID,
            boolean superDone) throws IOException, ClassNotFoundException {
      if (!superDone) {
         super.readExternal (input);
      }
      this.description = (String)input.readObject ();
      this.id = (String)input.readObject ();
      this.title = (String)input.readObject ();
      this.usage = (String)input.readObject ();
      return true;
   }
   
   protected boolean readVersion(OslcScheme thisObject, ObjectInput input,
            long readSerialVersionUID, boolean passThrough, boolean superDone)
            throws IOException, ClassNotFoundException {
      boolean success = true;
      // An exact version match reads the current layout and returns at once, skipping the rewrite
      // request below.
      if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID)
         return readVersion788702688118704262L (input, readSerialVersionUID, superDone); 
      // Any other version goes to readOldVersion, which in this class always throws
      // InvalidClassException.
      success = readOldVersion (input, readSerialVersionUID, passThrough, superDone);
      // Reached only if readOldVersion returns; for blob input from PDSObjectInput it asks
      // EvolvableHelper to rewrite the stored object in the current layout.
      if (input instanceof PDSObjectInput)
         EvolvableHelper.requestRewriteOfEvolvedBlobbedObject ();
      return success;
   }
   
   /**
    * Gives subclasses access to WTObject's readVersion without passing through the version check
    * in this class.
    */
   protected boolean super_readVersion_OslcScheme(_OslcScheme thisObject,
            ObjectInput input, long readSerialVersionUID, boolean passThrough,
            boolean superDone) throws IOException, ClassNotFoundException {
      return super.readVersion (thisObject, input, readSerialVersionUID, passThrough,
         superDone);
   }
   
   /**
    * Package-private, so a subclass in this package can override it; as written, every version
    * that does not match fails, and the message quotes both numbers.
    */
   boolean readOldVersion(ObjectInput input,long readSerialVersionUID,boolean
            passThrough,boolean superDone)throws IOException, ClassNotFoundException {
      throw new InvalidClassException (CLASSNAME,
         "Local class not compatible: stream classdesc externalizationVersionUID=" +
         readSerialVersionUID + " local class externalizationVersionUID=" +
         EXTERNALIZATION_VERSION_UID);
   }
}
