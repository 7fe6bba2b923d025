/*
 * Holds the persisted properties of a link decorator: a numeric attribute id, an identifier, a
 * decorator type, a source and a label. Each setter validates before assigning, so a vetoed value
 * never reaches the field. String limits are resolved on first validation through class
 * introspection and then cached in static fields shared across instances. The stream form writes a
 * version marker, then WTObject's state, then the five fields in a fixed order that the matching
 * reader repeats. The datastore form maps each field to its property name with no marker.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

public abstract class _OslcLinkDecorator extends wt.fc.WTObject implements java.io.Externalizable {
   static final long serialVersionUID = 1;

   static final String RESOURCE =
   "com.dorlenex.oslc.app.wc.server.process.db.dbResource";

   /**
    * Resolves to the concrete OslcLinkDecorator subclass, so introspected limits and display names
    * come from that class's metadata rather than from this abstract one.
    */
   static final String CLASSNAME = com.dorlenex.oslc.app.wc.server.process.db.OslcLinkDecorator.class.getName();

   public static final String ATTRIBUTE_ID = "attributeId";
   /**
    * A boxed Long, so it can be null before it is first set; the setter, though, never accepts
    * null.
    */
   Long attributeId;

   public Long getAttributeId()
   {
    return attributeId;
   }

   public void setAttributeId(Long value) throws wt.util.WTPropertyVetoException
   {
      attributeIdValidate(value);
      this.attributeId = value;
   }

   void attributeIdValidate(Long value) throws wt.util.WTPropertyVetoException
   {
      // Only null is refused; zero, negative and repeated ids all pass, so any uniqueness must be
      // kept by callers.
      if (value == null) {
         throw new wt.util.WTPropertyVetoException ("wt.fc.fcResource", "22",
                                                    new Object[] { new wt.introspection.PropertyDisplayName (CLASSNAME, "attributeId") },
                                                    new java.beans.PropertyChangeEvent (this, "attributeId",
                                                                                        this.attributeId,
                                                                                        value));
      }
   }

   public static final String IDENTIFIER = "identifier";
   /**
    * -1 means the limit has not been looked up yet; it is shared by every instance and filled in
    * by identifierValidate.
    */
   static int IDENTIFIER_UPPER_LIMIT = -1;
   String identifier;

   public String getIdentifier()
   {
    return identifier;
   }

   public void setIdentifier(String value) throws wt.util.WTPropertyVetoException
   {
      identifierValidate(value);
      this.identifier = value;
   }

   void identifierValidate(String value) throws wt.util.WTPropertyVetoException
   {
      // The blank check runs before the limit is resolved, so a null or whitespace-only identifier
      // is refused even when introspection would fail.
      if ((value == null) || (value.trim().length() == 0)) {
         throw new wt.util.WTPropertyVetoException ("wt.fc.fcResource", "22",
                                                    new Object[] { new wt.introspection.PropertyDisplayName (CLASSNAME, "identifier") },
                                                    new java.beans.PropertyChangeEvent (this, "identifier",
                                                                                        this.identifier,
                                                                                        value));
      }
      // The limit is fetched from introspection only while it is below 1; once a value of 1 or
      // more is stored, later calls reuse it.
      if (IDENTIFIER_UPPER_LIMIT < 1) {
         try {
            IDENTIFIER_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo (CLASSNAME).getPropertyDescriptor ("identifier").getValue ("UpperLimit")).intValue ();
         }
         catch (wt.introspection.WTIntrospectionException e) {
            // The 200 fallback is cached, so after one failed lookup introspection is not tried
            // again for this field.
            IDENTIFIER_UPPER_LIMIT = 200;
         }
      }
      if ((value != null) && (! wt.fc.PersistenceHelper.checkStoredLength (value.toString (), IDENTIFIER_UPPER_LIMIT, true))) {
         // The reported maximum is the smaller of the cached limit and the database string size
         // over bytes per character; with a limit of 200 and a larger quotient the message shows
         // 200.
         throw new wt.util.WTPropertyVetoException ("wt.introspection.introspectionResource", "20",
                                                    new Object[] { new wt.introspection.PropertyDisplayName (CLASSNAME, "identifier"), String.valueOf (Math.min (IDENTIFIER_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                                                    new java.beans.PropertyChangeEvent (this, "identifier",
                                                                                        this.identifier,
                                                                                        value));
      }
   }

   public static final String DECORATOR_TYPE = "decoratorType";
   static int DECORATOR_TYPE_UPPER_LIMIT = -1;
   String decoratorType;

   public String getDecoratorType()
   {
    return decoratorType;
   }

   public void setDecoratorType(String value) throws wt.util.WTPropertyVetoException
   {
      decoratorTypeValidate(value);
      this.decoratorType = value;
   }

   void decoratorTypeValidate(String value) throws wt.util.WTPropertyVetoException
   {
      // decoratorType follows the same rule as identifier: it must be non-null and contain
      // something other than whitespace before its length is checked.
      if ((value == null) || (value.trim().length() == 0)) {
         throw new wt.util.WTPropertyVetoException ("wt.fc.fcResource", "22",
                                                    new Object[] { new wt.introspection.PropertyDisplayName (CLASSNAME, "decoratorType") },
                                                    new java.beans.PropertyChangeEvent (this, "decoratorType",
                                                                                        this.decoratorType,
                                                                                        value));
      }
      // Has its own static cache, independent of the identifier's, so each field resolves its
      // limit on its own first validation.
      if (DECORATOR_TYPE_UPPER_LIMIT < 1) {
         try {
            DECORATOR_TYPE_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo (CLASSNAME).getPropertyDescriptor ("decoratorType").getValue ("UpperLimit")).intValue ();
         }
         catch (wt.introspection.WTIntrospectionException e) {
            DECORATOR_TYPE_UPPER_LIMIT = 200;
         }
      }
      if ((value != null) && (! wt.fc.PersistenceHelper.checkStoredLength (value.toString (), DECORATOR_TYPE_UPPER_LIMIT, true))) {
         throw new wt.util.WTPropertyVetoException ("wt.introspection.introspectionResource", "20",
                                                    new Object[] { new wt.introspection.PropertyDisplayName (CLASSNAME, "decoratorType"), String.valueOf (Math.min (DECORATOR_TYPE_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                                                    new java.beans.PropertyChangeEvent (this, "decoratorType",
                                                                                        this.decoratorType,
                                                                                        value));
      }
   }

   public static final String SOURCE = "source";
   static int SOURCE_UPPER_LIMIT = -1;
   String source;

   public String getSource()
   {
    return source;
   }

   public void setSource(String value) throws wt.util.WTPropertyVetoException
   {
      sourceValidate(value);
      this.source = value;
   }

   void sourceValidate(String value) throws wt.util.WTPropertyVetoException
   {
      if ((value == null) || (value.trim().length() == 0)) {
         throw new wt.util.WTPropertyVetoException ("wt.fc.fcResource", "22",
                                                    new Object[] { new wt.introspection.PropertyDisplayName (CLASSNAME, "source") },
                                                    new java.beans.PropertyChangeEvent (this, "source",
                                                                                        this.source,
                                                                                        value));
      }
      // source is required like identifier, but its fallback limit is 4000, so a 1000-character
      // source passes the fallback check while the same value would exceed a 200 limit.
      if (SOURCE_UPPER_LIMIT < 1) {
         try {
            SOURCE_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo (CLASSNAME).getPropertyDescriptor ("source").getValue ("UpperLimit")).intValue ();
         }
         catch (wt.introspection.WTIntrospectionException e) {
            SOURCE_UPPER_LIMIT = 4000;
         }
      }
      if ((value != null) && (! wt.fc.PersistenceHelper.checkStoredLength (value.toString (), SOURCE_UPPER_LIMIT, true))) {
         throw new wt.util.WTPropertyVetoException ("wt.introspection.introspectionResource", "20",
                                                    new Object[] { new wt.introspection.PropertyDisplayName (CLASSNAME, "source"), String.valueOf (Math.min (SOURCE_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                                                    new java.beans.PropertyChangeEvent (this, "source",
                                                                                        this.source,
                                                                                        value));
      }
   }

   public static final String LABEL = "label";
   static int LABEL_UPPER_LIMIT = -1;
   String label;

   public String getLabel()
   {
    return label;
   }

   public void setLabel(String value) throws wt.util.WTPropertyVetoException
   {
      labelValidate(value);
      this.label = value;
   }

   void labelValidate(String value) throws wt.util.WTPropertyVetoException
   {
      // label is the one optional string here: there is no blank check, and null skips the length
      // test, so null, "" and "  " are all accepted.
      if (LABEL_UPPER_LIMIT < 1) {
         try {
            LABEL_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo (CLASSNAME).getPropertyDescriptor ("label").getValue ("UpperLimit")).intValue ();
         }
         catch (wt.introspection.WTIntrospectionException e) {
            LABEL_UPPER_LIMIT = 200;
         }
      }
      // Only a non-null label is measured against the stored-length limit; an over-long one throws
      // before the field changes.
      if ((value != null) && (! wt.fc.PersistenceHelper.checkStoredLength (value.toString (), LABEL_UPPER_LIMIT, true))) {
         throw new wt.util.WTPropertyVetoException ("wt.introspection.introspectionResource", "20",
                                                    new Object[] { new wt.introspection.PropertyDisplayName (CLASSNAME, "label"), String.valueOf (Math.min (LABEL_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                                                    new java.beans.PropertyChangeEvent (this, "label",
                                                                                        this.label,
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
      // Prefers the introspected display name; on an introspection failure it returns the part of
      // CLASSNAME after its last dot, e.g. "OslcLinkDecorator".
      return getClassInfo ().getDisplayName ();
     }
     catch (wt.introspection.WTIntrospectionException wte) {
       return wt.util.WTStringUtilities.tail (getConceptualClassname (), '.');
     }
   }

   //  Begin "Externalizable" impl code section
   public static final long EXTERNALIZATION_VERSION_UID = 5046718008620033757L;

   public void writeExternal (java.io.ObjectOutput output) throws java.io.IOException
   {
      // The marker precedes everything, including WTObject's state, because readExternal consumes
      // it first to choose the layout.
      output.writeLong (EXTERNALIZATION_VERSION_UID);
      super.writeExternal(output);
      // Fields are written in the order attributeId, decoratorType, identifier, label, source,
      // which differs from the declaration order; readVersion5046718008620033757L must read them
      // in this same sequence.
      output.writeObject (attributeId);
      output.writeObject (decoratorType);
      output.writeObject (identifier);
      output.writeObject (label);
      output.writeObject (source);
   }

   /**
    * Lets a subclass that overrides writeExternal call WTObject's version directly, without this
    * class's marker and fields.
    */
   protected void super_writeExternal_OslcLinkDecorator(java.io.ObjectOutput output) throws java.io.IOException
   {
      super.writeExternal(output);
   }

   public void readExternal (java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException
   {
      // Reading the marker here leaves the stream positioned at WTObject's state for readVersion.
      long readSerialVersionUID = input.readLong();

      // The cast requires the runtime object to be an OslcLinkDecorator; the boolean result is
      // discarded, so errors surface only as exceptions.
      readVersion ((OslcLinkDecorator)this, input, readSerialVersionUID, false, false);
   }

   protected void super_readExternal_OslcLinkDecorator(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException
   {
      super.readExternal(input);
   }

   public void writeExternal (wt.pds.PersistentStoreIfc output) throws java.sql.SQLException, wt.pom.DatastoreException
   {
      // WTObject's columns are stored first, then the five fields under their property names; no
      // version marker is written in this form.
      super.writeExternal(output);
      output.setLongObject ("attributeId", attributeId);
      output.setString ("decoratorType", decoratorType);
      output.setString ("identifier", identifier);
      output.setString ("label", label);
      output.setString ("source", source);
   }

   public void readExternal (wt.pds.PersistentRetrieveIfc input) throws java.sql.SQLException, wt.pom.DatastoreException
   {
      // Reading is by property name, so it depends on the same names that the datastore
      // writeExternal uses rather than on a stream position.
      super.readExternal(input);
      attributeId = input.getLongObject ("attributeId");
      decoratorType = input.getString ("decoratorType");
      identifier = input.getString ("identifier");
      label = input.getString ("label");
      source = input.getString ("source");
   }

   boolean readVersion5046718008620033757L(java.io.ObjectInput input, long readSerialVersionUID, boolean superDone) throws java.io.IOException, ClassNotFoundException {
      // When superDone is true, WTObject's state has already been consumed; reading it a second
      // time would misalign all five fields.
      if (!superDone)
         super.readExternal(input);
      // The casts assume the writer's types; a stream holding anything but a Long here throws
      // ClassCastException.
      attributeId = (Long)input.readObject();
      decoratorType = (String)input.readObject();
      identifier = (String)input.readObject();
      label = (String)input.readObject();
      source = (String)input.readObject();
      return true;
   }

   protected boolean readVersion(OslcLinkDecorator thisObject, java.io.ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws java.io.IOException, ClassNotFoundException {
      boolean success = true;
      // Only a marker equal to the current constant takes the current-layout path; any other value
      // goes to readOldVersion.
      if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
         return readVersion5046718008620033757L(input, readSerialVersionUID, superDone);
      }
      else {
         success = readOldVersion(input, readSerialVersionUID, passThrough, superDone);
         // Runs only if readOldVersion returns normally; for input that comes from the datastore,
         // it then requests that the stored object be rewritten.
         if (input instanceof wt.pds.PDSObjectInput)
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject ();

         return success;
      }
   }

   /**
    * Exposes WTObject's readVersion to subclasses so they can chain to it without passing through
    * this class's dispatch.
    */
   protected boolean super_readVersion_OslcLinkDecorator(_OslcLinkDecorator thisObject, java.io.ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws java.io.IOException, ClassNotFoundException {
      return  super.readVersion(thisObject, input, readSerialVersionUID, passThrough, superDone);
   }

   boolean readOldVersion(java.io.ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws java.io.IOException, ClassNotFoundException
   {
      // Every unknown marker ends deserialization here with an InvalidClassException that reports
      // both the stream and the local marker.
      throw new java.io.InvalidClassException (CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
   }

   //  End "Externalizable" impl code section
}
