package com.dorlenex.oslc.app.wc.server.config.db;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.ForeignKeyLink;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.org.WTUser;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/**
 * This class is a link class.  This type of link is attached to an
 * OslcLocalConfiguration and wt.org.WTUser.
 */
public abstract class _CreatorlocalConfiguration extends ForeignKeyLink implements Externalizable
{

  /**
   * Stays at 1; format changes are tracked by EXTERNALIZATION_VERSION_UID instead.
   */
  static final long serialVersionUID = 1;
  static final String RESOURCE =
    "com.dorlenex.oslc.app.wc.server.config.db.dbResource";
  /**
   * Names the concrete subclass, not this abstract class. Introspection lookups and the
   * version-mismatch message use it.
   */
  static final String CLASSNAME =
    CreatorlocalConfiguration.class.getName();
  /**
   * These role names must match the names in the CreatorlocalConfiguration foreign key on
   * OslcLocalConfiguration.
   */
  public static final String OSLCLOCALCONFIGURATION_ROLE = "oslclocalconfiguration";
  public static final String CREATOR_INSTANCE_ROLE = "creatorInstance";
  /**
   * Current externalization prologue: The class- and externalization- version
   * IDs and instance's persisted fields.
   */
  public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;

  /**
   * Accessor for the role "oslclocalconfiguration".  The visibility for this method
   * matches the visibility for the "oslclocalconfiguration" role in the
   * metadata source.
   * @return com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration
   */
  public OslcLocalConfiguration getOslclocalconfiguration ()
  {
    // Role A holds the configuration. Any other type stored there fails here with
    // ClassCastException.
    return (OslcLocalConfiguration) getRoleAObject();
  }

  /**
   * Mutator for the role "oslclocalconfiguration".  The visibility for this method
   * matches the visibility for the "oslclocalconfiguration" role in the
   * metadata source.
   * @param the_oslclocalconfiguration The value to set for the role oslclocalconfiguration.
   * @exception wt.util.WTPropertyVetoException
   */
  public void setOslclocalconfiguration (OslcLocalConfiguration the_oslclocalconfiguration)
        throws WTPropertyVetoException
  {
  
      setRoleAObject(the_oslclocalconfiguration);
  }

  /**
   * Accessor for the role "creatorInstance".  The visibility for this method
   * matches the visibility for the "creatorInstance" role in the
   * metadata source.
   * @return wt.org.WTUser
   */
  public WTUser getCreatorInstance ()
  {
    // Role B holds the user that created the configuration.
    return (WTUser) getRoleBObject();
  }

  /**
   * Mutator for the role "creatorInstance".  The visibility for this method
   * matches the visibility for the "creatorInstance" role in the
   * metadata source.
   * @param the_creatorInstance The value to set for the role creatorInstance.
   * @exception wt.util.WTPropertyVetoException
   */
  public void setCreatorInstance (WTUser the_creatorInstance)
        throws WTPropertyVetoException
  {
  
      setRoleBObject(the_creatorInstance);
  }

  /**
   * Just an override of getConceptualClassname, which is already documented in
   * the inherited references.
   * 
   * @see wt.fc.ObjectReference#getConceptualClassname()
   */
  public String getConceptualClassname ()
  {
    // Returning the subclass name makes introspection resolve CreatorlocalConfiguration rather
    // than this base class.
    return CLASSNAME;
  }

  /**
   * Get the introspection information available for this class.
   * @return ClassInfo for the type represented by this object
   * @exception wt.introspection.WTIntrospectionException
   */
  public ClassInfo getClassInfo() throws   WTIntrospectionException
  {
    return WTIntrospector.getClassInfo( getConceptualClassname() );
  }

  /**
   * Get the display name for the type of this object.
   * @return String representing the type of this object
   */
  public String getType()
  {
    String introspectedType = null;
    try
    {
      // Falls back to the last segment of the class name when introspection fails. For example,
      // a.b.CreatorlocalConfiguration gives CreatorlocalConfiguration.
      introspectedType = getClassInfo().getDisplayName();
    }
    catch(WTIntrospectionException wte)
    {
      introspectedType = WTStringUtilities.tail(getConceptualClassname(), '.');
    }

    return introspectedType ;
  }

  /**
   * Externalize the fields of this class onto the output stream.  
   * @param output The output stream to write the object to.
   * @exception IOException Any I/O exception from the underlying OutputStream.
   */
  public void writeExternal (ObjectOutput output)
        throws IOException
  {
    // The version UID is written before the superclass fields. readExternal reads it back first,
    // so this order must not change.
    output.writeLong(EXTERNALIZATION_VERSION_UID);
    super.writeExternal( output );
  }

  /**
   * Provides access to the superclass as defined in externalization theory.
   * Using this method is not required, but can provide better performance
   * in certain situations. 
   * @param output The output stream to write the object to.
   * @exception IOException Any I/O exception from the underlying OutputStream.
   */
  protected void super_writeExternal_CreatorlocalConfiguration (ObjectOutput output)
        throws IOException
  {
    super.writeExternal(output);
  }

  /**
   * Read in the fields of this class necessary for reconstruction of the object.
   * @param input The input stream to read from.
   * @exception IOException Any I/O exception from the underlying InputStream.
   * @exception ClassNotFoundException Class of a serialized object cannot be found.
   */
  public void readExternal (ObjectInput input)
        throws IOException, ClassNotFoundException
  {
    // Reads the leading version UID written by writeExternal.
    long readSerialVersionUID = input.readLong();
    // superDone is false, so the superclass fields are still to be read from the stream.
    readVersion((CreatorlocalConfiguration)this, input, readSerialVersionUID, false, false);
  }

  /**
   * Provides access to the superclass as defined in externalization theory.
   * Using this method is not required, but can provide better performance
   * in certain situations. 
   * @param input The input stream to read from.
   * @exception IOException Any I/O exception from the underlying InputStream.
   * @exception ClassNotFoundException Class of a serialized object cannot be found.
   */
  protected void super_readExternal_CreatorlocalConfiguration (ObjectInput input)
        throws IOException, ClassNotFoundException
  {
    super.readExternal(input);
  }

  /**
   * Externalize the fields of this class onto the output stream.
   * @param output The output stream to write the object to.
   * @exception SQLException Any SQL exception from the underlying datastore.
   * @exception DatastoreException Any datastore exception.
   */
  public void writeExternal(PersistentStoreIfc output)
        throws SQLException, DatastoreException
  {
    // This link adds no columns of its own; the superclass writes all datastore state.
    super.writeExternal( output );
  }

  /**
   * Read in the fields of this class necessary for reconstruction of the object.
   * @param input The input stream to read from.
   * @exception SQLException Any SQL exception from the underlying datastore.
   * @exception DatastoreException Any datastore exception.
   */
  public void readExternal(PersistentRetrieveIfc input)
        throws SQLException, DatastoreException
  {
    // Reads back only what the superclass wrote, matching writeExternal above.
    super.readExternal( input );
  }

  /**
   * This method reads all persisted variables in the order in which they
   * were written.
   * @param input The input stream to read from.
   * @param readSerialVersionUID Class version UID to be matched against the
   * current version stored in static EXTERNALIZATION_VERSION_UID component.
   * @param superDone A boolean value to indicate whether superclass is
   * externalized or not.
   * @exception IOException Any I/O exception from the underlying InputStream.
   * @exception ClassNotFoundException Class of a serialized object cannot be found.
   */
  boolean readVersion2454203546147727912L (ObjectInput input, long readSerialVersionUID,
        boolean superDone) throws  IOException, ClassNotFoundException
  {
    // When superDone is true, the caller has already consumed the superclass fields. Reading them
    // again would misalign the stream.
    if( !superDone )
      super.readExternal(input);

    // The class has no persisted fields of its own, so this reads nothing further.
    return true;
  }

  /**
   * Determines how to read the version written to the input stream.
   * @param input The input stream to read from.
   * @param readSerialVersionUID Version UID contained in the input stream.
   * @param passThrough A boolean value whether to continue without a version check.
   * @param superDone A boolean value to indicate whether superclass is
   * externalized or not.
   * @exception IOException Any I/O exception from the underlying InputStream.
   * @exception ClassNotFoundException Class of a serialized object cannot be found.
   */
  protected boolean readVersion (CreatorlocalConfiguration thisObject, ObjectInput input,
        long readSerialVersionUID, boolean passThrough, boolean superDone)
        throws  IOException, ClassNotFoundException
  {
    // The current version returns early, which skips the rewrite request below. Any other UID goes
    // to readOldVersion, which always throws, so success stays true whenever this method returns.
    boolean success = true;

    // if this is the current version, use the optimized approach
    if( readSerialVersionUID == EXTERNALIZATION_VERSION_UID )
      return readVersion2454203546147727912L( input, readSerialVersionUID, superDone );
    else
      success = readOldVersion( input, readSerialVersionUID,
          passThrough, superDone );

    // upgrade the blobbed data to the latest version but only if we
    // aren't currently upgrading this object during the opaque "overlay"
    // phase done when writing out an object; this avoids invalid
    // forward references
    // If this is PDS, this requires more work, since we are only
    // reading a buffer in here, and not actually reading from PDS
    // directly, so we have to make sure to upgrade the full
    // blobbed object when we deserialize it from PDS
    if( input instanceof PDSObjectInput )
      EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();

    return success;
  }

  /**
   * Provides access to the superclass as defined in externalization theory.
   * Using this method is not required, but can provide better performance
   * in certain situations. 
   * @param thisObject A reference to this object (for performance).
   * @param input The input stream to read from.
   * @param readSerialVersionUID The version UID contained in the input stream.
   * @param passThrough A boolean value whether to continue without a version check.
   * @param superDone A boolean value to indicate whether superclass is
   * externalized or not.
   * @exception IOException Any I/O exception from the underlying InputStream.
   * @exception ClassNotFoundException Class of a serialized object cannot be found.
   */
  protected boolean super_readVersion_CreatorlocalConfiguration (_CreatorlocalConfiguration thisObject,
        ObjectInput input, long readSerialVersionUID,
        boolean passThrough, boolean superDone)
        throws  IOException, ClassNotFoundException
  {
    // Goes straight to the superclass version handling, bypassing this class's UID check.
    return super.readVersion(thisObject, input, readSerialVersionUID, passThrough, superDone);
  }

  /**
   * In the readOldVersion method, old ways of reading renamed
   * versions should be implemented for any old versions.
   * @param input The input stream to read from.
   * @param readSerialVersionUID The version UID contained in the input stream.
   * @param passThrough A boolean value whether to continue without a version check.
   * @param superDone A boolean value to indicate whether superclass is
   * externalized or not.
   * @exception IOException Any I/O exception from the underlying InputStream.
   * @exception ClassNotFoundException Class of a serialized object cannot be found.
   */
  boolean readOldVersion (ObjectInput input, long readSerialVersionUID,
      boolean passThrough, boolean superDone) throws  IOException, ClassNotFoundException
  {
    // Every UID other than the current one is rejected. The message reports both UIDs so the
    // mismatch can be traced.
    throw new InvalidClassException( CLASSNAME,
        "Local class not compatible: stream classdesc externalizationVersionUID=" +
        readSerialVersionUID + " local class externalizationVersionUID=" +
        EXTERNALIZATION_VERSION_UID);
  }
}
