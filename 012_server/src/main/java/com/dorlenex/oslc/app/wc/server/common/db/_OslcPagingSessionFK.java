/*
 * Links an OslcPageResults row (role A) to an OslcPagingSession (role B) as a Windchill
 * foreign-key link, with typed accessors over the generic role objects. Type names come from
 * introspection on the concrete OslcPagingSessionFK class name. Stream externalization puts a
 * version number before the superclass state, and reading checks that number first: a match reads
 * the superclass state, any other number goes to readOldVersion, which throws. Persistent-store
 * reads and writes pass straight to the superclass.
 */
package com.dorlenex.oslc.app.wc.server.common.db;

import java.io.Externalizable;

/**
 * Links an OslcPageResults row (role A) to its OslcPagingSession (role B), stored in the OslcPageResults table.
 */
public abstract class
_OslcPagingSessionFK
    extends wt.fc.ForeignKeyLink
    implements Externalizable 
{
    static final long serialVersionUID = 1L;
    static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.common.db.dbResource";
    /**
     * Names the concrete OslcPagingSessionFK class, used for introspection and as the name in
     * version errors.
     */
    static final String CLASSNAME = com.dorlenex.oslc.app.wc.server.common.db.OslcPagingSessionFK.class.getName();

    /**
     * These role names match the accessor pairs below: the OslcPagingSession role pairs with
     * getOslcPagingSession (role A) and the windchillinstance role with getWindchillinstance (role
     * B).
     */
    public static final String OSLC_PAGING_SESSION_ROLE = "OslcPagingSession";
    public static final String WINDCHILLINSTANCE_ROLE = "windchillinstance";

    
    
    public com.dorlenex.oslc.app.wc.server.common.db.OslcPageResults getOslcPagingSession() {
        // The cast fails with ClassCastException if role A holds anything other than an
        // OslcPageResults.
        return (com.dorlenex.oslc.app.wc.server.common.db.OslcPageResults)getRoleAObject();
    }


    
    /**
     * Stores the row in role A, which getOslcPagingSession reads back; setRoleAObject may refuse
     * the value with WTPropertyVetoException.
     */
    public void setOslcPagingSession(com.dorlenex.oslc.app.wc.server.common.db.OslcPageResults the_OslcPagingSession) throws wt.util.WTPropertyVetoException {
        setRoleAObject(the_OslcPagingSession);
    }


    
    public com.dorlenex.oslc.app.wc.server.common.db.OslcPagingSession getWindchillinstance() {
        // The cast fails with ClassCastException if role B holds anything other than an
        // OslcPagingSession.
        return (com.dorlenex.oslc.app.wc.server.common.db.OslcPagingSession)getRoleBObject();
    }


    
    /**
     * Stores the session in role B, which getWindchillinstance reads back.
     */
    public void setWindchillinstance(com.dorlenex.oslc.app.wc.server.common.db.OslcPagingSession the_windchillinstance) throws wt.util.WTPropertyVetoException {
        setRoleBObject(the_windchillinstance);
    }


    /**
     * 
     *         
     * Returns the conceptual class name for this object.
     *
     * @return java.lang.String
     *
     **/
    public String getConceptualClassname() {
        // Returns the concrete OslcPagingSessionFK name, not this abstract class's name, so
        // introspection describes the concrete link.
        return _OslcPagingSessionFK.CLASSNAME;
    }


    /**
     * 
     *         
     * Returns a class info object that describes the properties of this type.
     *
     * @return wt.introspection.ClassInfo
     *
     * @throws wt.introspection.WTIntrospectionException
     *
     **/
    public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException {
        return wt.introspection.WTIntrospector.getClassInfo(this.getConceptualClassname());
    }


    /**
     * 
     *         
     * getType returns a user-friendly type String for this object.
     *
     * @return java.lang.String
     *
     **/
    public String getType() {
        try {
            return this.getClassInfo().getDisplayName();
        } catch (wt.introspection.WTIntrospectionException wte) {
            // When introspection fails, the type falls back to WTStringUtilities.tail of the class
            // name with '.'.
            return wt.util.WTStringUtilities.tail(this.getConceptualClassname(), '.');
        }
    }


    /**
     * Written ahead of the superclass state and compared on read, so changing it makes every
     * stream written with the earlier value fail in readOldVersion.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;


    @Override
    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
        
        // The version must come first, because readExternal reads it before any other data.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        
        super.writeExternal(output);
    
    }
    

    /**
     * Gives subclasses a separate name for ForeignKeyLink's stream write, reachable even after
     * they override writeExternal.
     */
    protected void super_writeExternal_OslcPagingSessionFK(java.io.ObjectOutput output) throws java.io.IOException {
        super.writeExternal(output);
    }


    @Override
    public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
        
        // superDone is false, so the superclass state is still read once the version matches.
        long readSerialVersionUID=input.readLong();
        readVersion((OslcPagingSessionFK)this, input, readSerialVersionUID, false, false);
        
    }
    

    protected void super_readExternal_OslcPagingSessionFK(java.io.ObjectInput input)  throws java.io.IOException, ClassNotFoundException  {
        super.readExternal(input);
    }


    @Override
    public void writeExternal(wt.pds.PersistentStoreIfc output) throws java.sql.SQLException, wt.pom.DatastoreException {
        
        // Writes nothing beyond the superclass state.
        super.writeExternal(output);
        
        
    
    }


    @Override
    public void readExternal(wt.pds.PersistentRetrieveIfc input) throws java.sql.SQLException, wt.pom.DatastoreException {
        
        super.readExternal(input);
        
        
    
    }


    boolean readVersion2454203546147727912L(java.io.ObjectInput input, long readSerialVersionUID, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        
        // The class adds no fields, so after the superclass state there is nothing more to read.
        if (!superDone) {
            
            super.readExternal(input);
        }
        
        
        
        
    
        return true;
    }


    protected boolean readVersion(OslcPagingSessionFK thisObject, java.io.ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws  java.io.IOException, ClassNotFoundException {
        
        boolean success=true;
        
        
        // For a matching version the method returns here. The rewrite request below is reached
        // only if readOldVersion returns instead of throwing.
        if (readSerialVersionUID==EXTERNALIZATION_VERSION_UID)  
            return readVersion2454203546147727912L(input, readSerialVersionUID, superDone);
        
        
        success = readOldVersion(input, readSerialVersionUID, passThrough, superDone);
        
        if (input instanceof wt.pds.PDSObjectInput)
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        
        return success;
        
    }


    protected boolean super_readVersion_OslcPagingSessionFK(_OslcPagingSessionFK thisObject, java.io.ObjectInput input, long readSerialVersionUID,  boolean passThrough, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        return super.readVersion(thisObject, input, readSerialVersionUID, passThrough, superDone);
    }



    boolean readOldVersion(java.io.ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws  java.io.IOException, ClassNotFoundException {
        
        
        
        // For a stream version of 42, the message reads "stream classdesc
        // externalizationVersionUID=42 local class externalizationVersionUID=2454203546147727912".
        throw new java.io.InvalidClassException(CLASSNAME,"Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        
        
    }


}
