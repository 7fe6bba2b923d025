/*
 * Holds three persisted properties of a link attribute (a title, a description and an ordering
 * number) and offers two ways to persist them. Each setter runs its validator first, so a refused
 * value leaves the field as it was. String length limits are looked up lazily through class
 * introspection and cached in static fields shared by every instance. The stream path writes a
 * version marker ahead of the fields, and readVersion dispatches on that marker. The datastore
 * path reads and writes fields by property name and uses no marker.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

public abstract class _OslcLinkAttribute extends wt.fc.WTObject implements java.io.Externalizable {
   static final long serialVersionUID = 1;

   static final String RESOURCE =
   "com.dorlenex.oslc.app.wc.server.process.db.dbResource";

   /**
    * CLASSNAME names the concrete subclass, not this abstract class, so every introspection
    * lookup, display name and veto message below resolves against the subclass.
    */
   static final String CLASSNAME = com.dorlenex.oslc.app.wc.server.process.db.OslcLinkAttribute.class.getName();

   public static final String TITLE = "title";
   /**
    * -1 means "not yet resolved"; titleValidate fills it in on first use and stops looking it up
    * once it holds 1 or more.
    */
   static int TITLE_UPPER_LIMIT = -1;
   String title;

   public String getTitle()
   {
    return title;
   }

   public void setTitle(String value) throws wt.util.WTPropertyVetoException
   {
      titleValidate(value);
      this.title = value;
   }

   void titleValidate(String value) throws wt.util.WTPropertyVetoException
   {
      // Null, empty and whitespace-only titles are all refused, e.g. "   " trims to length 0 and
      // throws before any length check runs.
      if ((value == null) || (value.trim().length() == 0)) {
         throw new wt.util.WTPropertyVetoException ("wt.fc.fcResource", "22",
                                                    new Object[] { new wt.introspection.PropertyDisplayName (CLASSNAME, "title") },
                                                    new java.beans.PropertyChangeEvent (this, "title",
                                                                                        this.title,
                                                                                        value));
      }
      // An introspected value below 1 is stored but still counts as unresolved, so the lookup
      // repeats on the next call.
      if (TITLE_UPPER_LIMIT < 1) {
         try {
            TITLE_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo (CLASSNAME).getPropertyDescriptor ("title").getValue ("UpperLimit")).intValue ();
         }
         catch (wt.introspection.WTIntrospectionException e) {
            // Used only when the property descriptor can't be read; the 200 is then cached like an
            // introspected limit.
            TITLE_UPPER_LIMIT = 200;
         }
      }
      if ((value != null) && (! wt.fc.PersistenceHelper.checkStoredLength (value.toString (), TITLE_UPPER_LIMIT, true))) {
         // The message reports the smaller of the configured limit and the database string size
         // divided by bytes per character, so with a limit of 200 and a larger quotient it shows
         // 200.
         throw new wt.util.WTPropertyVetoException ("wt.introspection.introspectionResource", "20",
                                                    new Object[] { new wt.introspection.PropertyDisplayName (CLASSNAME, "title"), String.valueOf (Math.min (TITLE_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                                                    new java.beans.PropertyChangeEvent (this, "title",
                                                                                        this.title,
                                                                                        value));
      }
   }

   public static final String DESCRIPTION = "description";
   static int DESCRIPTION_UPPER_LIMIT = -1;
   String description;

   public String getDescription()
   {
    return description;
   }

   public void setDescription(String value) throws wt.util.WTPropertyVetoException
   {
      descriptionValidate(value);
      this.description = value;
   }

   void descriptionValidate(String value) throws wt.util.WTPropertyVetoException
   {
      // Unlike title, description has no null or blank check: null skips the length test and is
      // accepted, and the fallback limit is 4000 rather than 200.
      if (DESCRIPTION_UPPER_LIMIT < 1) {
         try {
            DESCRIPTION_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo (CLASSNAME).getPropertyDescriptor ("description").getValue ("UpperLimit")).intValue ();
         }
         catch (wt.introspection.WTIntrospectionException e) {
            DESCRIPTION_UPPER_LIMIT = 4000;
         }
      }
      if ((value != null) && (! wt.fc.PersistenceHelper.checkStoredLength (value.toString (), DESCRIPTION_UPPER_LIMIT, true))) {
         throw new wt.util.WTPropertyVetoException ("wt.introspection.introspectionResource", "20",
                                                    new Object[] { new wt.introspection.PropertyDisplayName (CLASSNAME, "description"), String.valueOf (Math.min (DESCRIPTION_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                                                    new java.beans.PropertyChangeEvent (this, "description",
                                                                                        this.description,
                                                                                        value));
      }
   }

   public static final String ATTRIBUTE_ORDER = "attributeOrder";
   Integer attributeOrder;

   public Integer getAttributeOrder()
   {
    return attributeOrder;
   }

   public void setAttributeOrder(Integer value) throws wt.util.WTPropertyVetoException
   {
      attributeOrderValidate(value);
      this.attributeOrder = value;
   }

   void attributeOrderValidate(Integer value) throws wt.util.WTPropertyVetoException
   {
      // attributeOrder only has to be non-null; zero, negative and repeated orders all pass here.
      if (value == null) {
         throw new wt.util.WTPropertyVetoException ("wt.fc.fcResource", "22",
                                                    new Object[] { new wt.introspection.PropertyDisplayName (CLASSNAME, "attributeOrder") },
                                                    new java.beans.PropertyChangeEvent (this, "attributeOrder",
                                                                                        this.attributeOrder,
                                                                                        value));
      }
   }

   @Override
   public String getConceptualClassname()
   {
      return CLASSNAME;
   }

   @Override
   public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException
   {
     return wt.introspection.WTIntrospector.getClassInfo (getConceptualClassname ());
   }

   @Override
   public String getType()
   {
     try {
      // Prefers the introspected display name; if introspection fails, it falls back to the text
      // after the last dot of CLASSNAME, e.g. "OslcLinkAttribute".
      return getClassInfo ().getDisplayName ();
     }
     catch (wt.introspection.WTIntrospectionException wte) {
       return wt.util.WTStringUtilities.tail (getConceptualClassname (), '.');
     }
   }

   //  Begin "Externalizable" impl code section
   public static final long EXTERNALIZATION_VERSION_UID = 5677498244803509218L;

   public void writeExternal (java.io.ObjectOutput output) throws java.io.IOException
   {
      // The marker must come first because readExternal reads it before anything else to choose a
      // layout.
      output.writeLong (EXTERNALIZATION_VERSION_UID);
      super.writeExternal(output);
      // Fields go out as attributeOrder, description, title, and readVersion5677498244803509218L
      // reads them back in that same order; changing either side alone misaligns the stream.
      output.writeObject (attributeOrder);
      output.writeObject (description);
      output.writeObject (title);
   }

   /**
    * Lets a subclass that overrides writeExternal reach WTObject's version directly, without this
    * class's marker and fields.
    */
   protected void super_writeExternal_OslcLinkAttribute(java.io.ObjectOutput output) throws java.io.IOException
   {
      super.writeExternal(output);
   }

   public void readExternal (java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException
   {
      long readSerialVersionUID = input.readLong();

      // The cast requires the runtime object to be an OslcLinkAttribute; the boolean result is
      // dropped, so a failed read shows up only as an exception.
      readVersion ((OslcLinkAttribute)this, input, readSerialVersionUID, false, false);
   }

   protected void super_readExternal_OslcLinkAttribute(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException
   {
      super.readExternal(input);
   }

   public void writeExternal (wt.pds.PersistentStoreIfc output) throws java.sql.SQLException, wt.pom.DatastoreException
   {
      // No version marker is written here; each field is stored under its property name after the
      // WTObject state.
      super.writeExternal(output);
      output.setIntObject ("attributeOrder", attributeOrder);
      output.setString ("description", description);
      output.setString ("title", title);
   }

   public void readExternal (wt.pds.PersistentRetrieveIfc input) throws java.sql.SQLException, wt.pom.DatastoreException
   {
      super.readExternal(input);
      attributeOrder = input.getIntObject ("attributeOrder");
      description = input.getString ("description");
      title = input.getString ("title");
   }

   boolean readVersion5677498244803509218L(java.io.ObjectInput input, long readSerialVersionUID, boolean superDone) throws java.io.IOException, ClassNotFoundException {
      // superDone true means the caller has already consumed WTObject's state from the stream, and
      // reading it again would shift every field that follows.
      if (!superDone)
         super.readExternal(input);
      attributeOrder = (Integer)input.readObject();
      description = (String)input.readObject();
      title = (String)input.readObject();
      return true;
   }

   protected boolean readVersion(OslcLinkAttribute thisObject, java.io.ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws java.io.IOException, ClassNotFoundException {
      boolean success = true;
      // Only the exact current marker is read with the current layout; every other value is handed
      // to readOldVersion.
      if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
         return readVersion5677498244803509218L(input, readSerialVersionUID, superDone);
      }
      else {
         success = readOldVersion(input, readSerialVersionUID, passThrough, superDone);
         // Reached only if readOldVersion returns rather than throws; it then asks for the stored
         // object to be rewritten when the input comes from the datastore.
         if (input instanceof wt.pds.PDSObjectInput)
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject ();

         return success;
      }
   }

   protected boolean super_readVersion_OslcLinkAttribute(_OslcLinkAttribute thisObject, java.io.ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws java.io.IOException, ClassNotFoundException {
      return  super.readVersion(thisObject, input, readSerialVersionUID, passThrough, superDone);
   }

   boolean readOldVersion(java.io.ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws java.io.IOException, ClassNotFoundException
   {
      // Any marker other than the current one ends deserialization with an InvalidClassException
      // that names both values.
      throw new java.io.InvalidClassException (CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
   }

   //  End "Externalizable" impl code section
}
