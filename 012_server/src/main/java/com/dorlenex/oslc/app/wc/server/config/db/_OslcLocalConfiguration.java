/*
 * Holds the persisted fields of a navigation-criteria object that lives in a Windchill container:
 * a free-text description, a required configuration type, and object references to another
 * NavigationCriteria and to a creating and a modifying WTUser. Each setter runs a package-private
 * validator first and assigns the field only if no WTPropertyVetoException is thrown. The two
 * string validators lazily cache a maximum length, read from introspection metadata, in static
 * fields shared by all instances. State is carried in two forms: a stream form that starts with a
 * version number and is read back only when that number matches, and a named-column form for the
 * persistent store. Both forms write and read the six fields in the same order and under the same
 * names.
 */
package com.dorlenex.oslc.app.wc.server.config.db;

import java.io.Externalizable;

import wt.fc.ObjectReference;
import wt.inf.container.WTContainerRef;

/**
 * A NavigationCriteria concerns one and only one Windchill Instance.
 * This instance is referenced by windchillInstanceNavigationCriteria.
 * The creator and modifier are referenced as well.
 */
public abstract class
_OslcLocalConfiguration
    extends wt.filter.NavigationCriteria
    implements Externalizable, wt.inf.container.WTContained 
{
    /**
     * Standard Java serialization version; the externalized stream form is versioned separately by
     * EXTERNALIZATION_VERSION_UID.
     */
    static final long serialVersionUID = 1L;
    static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.config.db.dbResource";
    /**
     * Name of the concrete OslcLocalConfiguration class, not of this abstract base; introspection
     * lookups, veto messages and getConceptualClassname all key on it.
     */
    static final String CLASSNAME = com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration.class.getName();

    /**
     * Property name used both to look up the description's metadata and to label veto events.
     */
    public static final String DESCRIPTION = "description";
    /**
     * Cached maximum stored length for description; -1 means not yet resolved, and because the
     * field is static the first resolution is shared by every instance.
     */
    static int DESCRIPTION_UPPER_LIMIT=-1;

    
    String description;


    
    /**
     * 
     * Description of the configuration.
     *
     **/
    public String getDescription() {
        return description;
    }


    
    /**
     * 
     * Description of the configuration.
     *
     **/
    public void setDescription( String  the_description) throws wt.util.WTPropertyVetoException {
        // Validation comes first, so a rejected value leaves the current description unchanged.
        descriptionValidate( the_description);
        description= the_description;
    }


    
    /**
     * 
     * Description of the configuration.
     *
     **/
    void descriptionValidate( String  the_description) throws wt.util.WTPropertyVetoException {
        
        // The limit is resolved only while it is below 1: the first call reads UpperLimit from the
        // introspected property descriptor, and later calls reuse the cached value.
        if (DESCRIPTION_UPPER_LIMIT<1) {
            try {
                DESCRIPTION_UPPER_LIMIT=((Integer)(wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(DESCRIPTION)).getValue("UpperLimit")).intValue();
            }
            catch (wt.introspection.WTIntrospectionException wie) {
                // When introspection fails, 3000 is used and cached, so the lookup is not retried
                // on later calls.
                DESCRIPTION_UPPER_LIMIT=3000;
            }
        }

        
                
        // A null description is accepted; otherwise the stored length must fit the limit. The
        // message reports the smaller of the limit and the database string size divided by bytes
        // per character, so with, say, a 3000 limit and a column that holds only 2000 characters,
        // the error states 2000.
        if (the_description!=null && !wt.fc.PersistenceHelper.checkStoredLength(the_description.toString(),DESCRIPTION_UPPER_LIMIT,true) )
            throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
                                                      "20",
                                                      new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,DESCRIPTION), String.valueOf(Math.min(DESCRIPTION_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                                                      new java.beans.PropertyChangeEvent(this, DESCRIPTION, description, the_description));
    }


    /**
     * Property name for the configuration type, used for the metadata lookup and for veto events.
     */
    public static final String CONFIGURATION_TYPE = "configurationType";
    /**
     * Same lazy, shared cache as DESCRIPTION_UPPER_LIMIT, applied to the configuration type.
     */
    static int CONFIGURATION_TYPE_UPPER_LIMIT=-1;

    
    /**
     * Required value: the validator rejects null and blank strings.
     */
    String configurationType;
    /**
     * Logical property name for the referenced NavigationCriteria; the _REFERENCE name labels the
     * stored reference in veto events and persistence.
     */
    public static final String WINDCHILL_INSTANCE_NAVIGATION_CRITERIA = "windchillInstanceNavigationCriteria";
    public static final String WINDCHILL_INSTANCE_NAVIGATION_CRITERIA_REFERENCE = "windchillInstanceNavigationCriteriaReference";

    
    /**
     * Holds a reference to the NavigationCriteria rather than the object itself; the getter
     * resolves it on each call.
     */
    ObjectReference windchillInstanceNavigationCriteriaReference;
    public static final String CREATOR_INSTANCE = "creatorInstance";
    public static final String CREATOR_INSTANCE_REFERENCE = "creatorInstanceReference";

    
    /**
     * Reference to the creating WTUser; null means no creator is set.
     */
    ObjectReference creatorInstanceReference;
    public static final String MODIFIER_INSTANCE = "modifierInstance";
    public static final String MODIFIER_INSTANCE_REFERENCE = "modifierInstanceReference";

    
    /**
     * Reference to the modifying WTUser; null means none is set.
     */
    ObjectReference modifierInstanceReference;
    /**
     * Container this object lives in; setContainerReference vetoes null, so once a container is
     * set through the setter it cannot be cleared.
     */
    WTContainerRef containerReference;
    
    
    /**
     * 
     * Type of configuration
     *
     **/
    public String getConfigurationType() {
        return configurationType;
    }


    
    /**
     * 
     * Type of configuration
     *
     **/
    public void setConfigurationType( String  the_configurationType) throws wt.util.WTPropertyVetoException {
        // Validation runs before the assignment, so a rejected type leaves the old value in place.
        configurationTypeValidate( the_configurationType);
        configurationType= the_configurationType;
    }


    
    /**
     * 
     * Type of configuration; must not be null or blank.
     *
     **/
    void configurationTypeValidate( String  the_configurationType) throws wt.util.WTPropertyVetoException {
        
        // Null or whitespace-only input is rejected before any length check; for example "   "
        // trims to length 0 and throws here.
        if  (the_configurationType==null || the_configurationType.trim().length()==0)
            throw new wt.util.WTPropertyVetoException("wt.fc.fcResource",
                                                      "22",
                                                      new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,CONFIGURATION_TYPE) },
                                                      new java.beans.PropertyChangeEvent(this, CONFIGURATION_TYPE, configurationType, the_configurationType));
        
        
        // Lazy lookup of the length limit, following the same pattern as the description's.
        if (CONFIGURATION_TYPE_UPPER_LIMIT<1) {
            try {
                CONFIGURATION_TYPE_UPPER_LIMIT=((Integer)(wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(CONFIGURATION_TYPE)).getValue("UpperLimit")).intValue();
            }
            catch (wt.introspection.WTIntrospectionException wie) {
                // Fallback limit of 50 when the type has no introspection data; it is cached just
                // like a looked-up value.
                CONFIGURATION_TYPE_UPPER_LIMIT=50;
            }
        }

        
                
        // The argument is already known to be non-null here, so only the stored length decides;
        // the reported maximum is again capped by the database string size per character.
        if (the_configurationType!=null && !wt.fc.PersistenceHelper.checkStoredLength(the_configurationType.toString(),CONFIGURATION_TYPE_UPPER_LIMIT,true) )
            throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
                                                      "20",
                                                      new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,CONFIGURATION_TYPE), String.valueOf(Math.min(CONFIGURATION_TYPE_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                                                      new java.beans.PropertyChangeEvent(this, CONFIGURATION_TYPE, configurationType, the_configurationType));
    }


    
    /**
     * 
     * referencing the one and unique windchill instance run by the local configuration
     *
     **/
    public wt.filter.NavigationCriteria getWindchillInstanceNavigationCriteria() {
        // Resolves the reference on each call and casts the result to NavigationCriteria; returns
        // null when no reference is held.
        return windchillInstanceNavigationCriteriaReference!=null ? (wt.filter.NavigationCriteria)windchillInstanceNavigationCriteriaReference.getObject() : null;
    }


    
    /**
     * 
     * referencing the one and unique windchill instance run by the local configuration
     *
     **/
    public wt.fc.ObjectReference getWindchillInstanceNavigationCriteriaReference() {
        return windchillInstanceNavigationCriteriaReference;
    }


    
    /**
     * 
     * referencing the one and unique windchill instance run by the local configuration
     *
     **/
    public void setWindchillInstanceNavigationCriteria(wt.filter.NavigationCriteria the_windchillInstanceNavigationCriteria) throws wt.util.WTPropertyVetoException, wt.util.WTException {
        // Wraps the object in a new ObjectReference so that every assignment goes through the
        // reference setter and its validation; null clears the reference.
        setWindchillInstanceNavigationCriteriaReference( the_windchillInstanceNavigationCriteria==null ? null : wt.fc.ObjectReference.newObjectReference(the_windchillInstanceNavigationCriteria) );
    }


    
    /**
     * 
     * referencing the one and unique windchill instance run by the local configuration
     *
     **/
    public void setWindchillInstanceNavigationCriteriaReference( wt.fc.ObjectReference
                                                                     the_windchillInstanceNavigationCriteriaReference) throws wt.util.WTPropertyVetoException {
        // The referenced class is checked before the reference is stored.
        windchillInstanceNavigationCriteriaReferenceValidate( the_windchillInstanceNavigationCriteriaReference);
        windchillInstanceNavigationCriteriaReference= the_windchillInstanceNavigationCriteriaReference;
    }


    
    /**
     * 
     * referencing the one and unique windchill instance run by the local configuration
     *
     **/
    void windchillInstanceNavigationCriteriaReferenceValidate( wt.fc.ObjectReference
                                                                   the_windchillInstanceNavigationCriteriaReference) throws wt.util.WTPropertyVetoException {
        
                
        // Null is allowed, and so is a reference whose referenced class is unknown; only a known
        // class that is not a NavigationCriteria is rejected.
        if (the_windchillInstanceNavigationCriteriaReference!=null && the_windchillInstanceNavigationCriteriaReference.getReferencedClass()!=null && !wt.filter.NavigationCriteria.class.isAssignableFrom(the_windchillInstanceNavigationCriteriaReference.getReferencedClass()) )
            throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
                                                      "35",
                                                      new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,WINDCHILL_INSTANCE_NAVIGATION_CRITERIA_REFERENCE), "ObjectReference" },
                                                      new java.beans.PropertyChangeEvent(this, WINDCHILL_INSTANCE_NAVIGATION_CRITERIA_REFERENCE, windchillInstanceNavigationCriteriaReference, windchillInstanceNavigationCriteriaReference));

    }


    
    /**
     * 
     * Creator Instance of Windchill
     *
     **/
    public wt.org.WTUser getCreatorInstance() {
        // Resolves the creator reference and casts it to WTUser, or returns null when unset.
        return creatorInstanceReference!=null ? (wt.org.WTUser)creatorInstanceReference.getObject() : null;
    }


    
    /**
     * 
     * Creator Instance of Windchill
     *
     **/
    public wt.fc.ObjectReference getCreatorInstanceReference() {
        return creatorInstanceReference;
    }


    
    /**
     * 
     * Creator Instance of Windchill
     *
     **/
    public void setCreatorInstance(wt.org.WTUser the_creatorInstance) throws wt.util.WTPropertyVetoException, wt.util.WTException {
        // Wraps the user in an ObjectReference and delegates to the reference setter; null clears
        // the creator.
        setCreatorInstanceReference( the_creatorInstance==null ? null : wt.fc.ObjectReference.newObjectReference(the_creatorInstance) );
    }


    
    /**
     * 
     * Creator Instance of Windchill
     *
     **/
    public void setCreatorInstanceReference( wt.fc.ObjectReference
                                                 the_creatorInstanceReference) throws wt.util.WTPropertyVetoException {
        // Only a reference that passes the WTUser class check is stored.
        creatorInstanceReferenceValidate( the_creatorInstanceReference);
        creatorInstanceReference= the_creatorInstanceReference;
    }


    
    /**
     * 
     * Creator Instance of Windchill
     *
     **/
    void creatorInstanceReferenceValidate( wt.fc.ObjectReference the_creatorInstanceReference) throws wt.util.WTPropertyVetoException {
        
                
        // Accepts null and references of unknown class; any known referenced class must be WTUser
        // or a subtype.
        if (the_creatorInstanceReference!=null && the_creatorInstanceReference.getReferencedClass()!=null && !wt.org.WTUser.class.isAssignableFrom(the_creatorInstanceReference.getReferencedClass()) )
            throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
                                                      "35",
                                                      new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,CREATOR_INSTANCE_REFERENCE), "ObjectReference" },
                                                      new java.beans.PropertyChangeEvent(this, CREATOR_INSTANCE_REFERENCE, creatorInstanceReference, creatorInstanceReference));

    }


    
    /**
     * 
     * Modifier Instance of Windchill
     *
     **/
    public wt.org.WTUser getModifierInstance() {
        // Same resolution as getCreatorInstance, applied to the modifier.
        return modifierInstanceReference!=null ? (wt.org.WTUser)modifierInstanceReference.getObject() : null;
    }


    
    /**
     * 
     * Modifier Instance of Windchill
     *
     **/
    public wt.fc.ObjectReference getModifierInstanceReference() {
        return modifierInstanceReference;
    }


    
    /**
     * 
     * Modifier Instance of Windchill
     *
     **/
    public void setModifierInstance(wt.org.WTUser the_modifierInstance) throws wt.util.WTPropertyVetoException, wt.util.WTException {
        // Delegates to the reference setter, so the modifier goes through the same WTUser check;
        // null clears it.
        setModifierInstanceReference( the_modifierInstance==null ? null : wt.fc.ObjectReference.newObjectReference(the_modifierInstance) );
    }


    
    /**
     * 
     * Modifier Instance of Windchill
     *
     **/
    public void setModifierInstanceReference( wt.fc.ObjectReference
                                                  the_modifierInstanceReference) throws wt.util.WTPropertyVetoException {
        // Stored only after validation passes.
        modifierInstanceReferenceValidate( the_modifierInstanceReference);
        modifierInstanceReference= the_modifierInstanceReference;
    }


    
    /**
     * 
     * Modifier Instance of Windchill
     *
     **/
    void modifierInstanceReferenceValidate( wt.fc.ObjectReference the_modifierInstanceReference) throws wt.util.WTPropertyVetoException {
        
                
        // Same rule as the creator check: null and unknown classes pass, and any other class must
        // be a WTUser type.
        if (the_modifierInstanceReference!=null && the_modifierInstanceReference.getReferencedClass()!=null && !wt.org.WTUser.class.isAssignableFrom(the_modifierInstanceReference.getReferencedClass()) )
            throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
                                                      "35",
                                                      new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,MODIFIER_INSTANCE_REFERENCE), "ObjectReference" },
                                                      new java.beans.PropertyChangeEvent(this, MODIFIER_INSTANCE_REFERENCE, modifierInstanceReference, modifierInstanceReference));

    }


    
    /**
     * getContainerName returns the name of the container in which this persistable resides.
     * 
     * @return  a java.lang.String contatining the container name.
     *
     **/
    public String getContainerName() {
        // A NullPointerException from this chained call, such as when no container reference is
        // set, is turned into a null name.
        try {
            return getContainerReference().getName();
        } catch ( NullPointerException npe ) {
            
         return null;
        }
    }


    
    /**
     * getContainer returns the container in which this persistable resides.
     * 
     * @return  a wt.inf.container.WTContainer.
     *
     **/
    @Override
    public wt.inf.container.WTContainer getContainer() {
        // Resolves the container reference and casts it to WTContainer; returns null when no
        // reference is held.
        return containerReference!=null ? (wt.inf.container.WTContainer)(containerReference.getObject()) : null;
    }


    
    /**
     * getContainerReference returns the WTContainerRef of the container in which this
     * persistable resides.
     * 
     * @return  a wt.inf.container.WTContainerRef.
     *
     **/
    @Override
    public wt.inf.container.WTContainerRef getContainerReference() {
        return containerReference;
    }


    
    /**
     * setContainer takes the specified container and associates this persisable to it.
     * 
     * @param  the_container wt.inf.container.WTContainer indicating the container to be
     *         associated.
     *
     * @throws wt.util.WTPropertyVetoException
     * @throws wt.util.WTException
     *
     **/
    @Override
    public void setContainer( wt.inf.container.WTContainer the_container) throws wt.util.WTPropertyVetoException, wt.util.WTException {
        // Wraps the container in a WTContainerRef; a null container forwards null, which
        // containerReferenceValidate rejects with a veto.
        setContainerReference( the_container==null ? null : wt.inf.container.WTContainerRef.newWTContainerRef(the_container) );
    }


    
    /**
     * setContainerReference takes the specified wt.inf.container.WTContainerRef and associates
     * this persisable to it.
     * 
     * @param  the_containerReference wt.inf.container.WTContainerRef indicating the WTContainerRef
     *         to be associated.
     *
     * @throws wt.util.WTPropertyVetoException
     *
     **/
    public void setContainerReference( wt.inf.container.WTContainerRef
                                           the_containerReference) throws wt.util.WTPropertyVetoException {
        // Validation runs first; a vetoed reference leaves the current container in place.
        containerReferenceValidate( the_containerReference);
        containerReference= the_containerReference;
    }


    
    /**
     * Validates the specified wt.inf.container.WTContainerRef: it must be set and
     * reference a wt.inf.container.WTContainer.
     * 
     * @param  the_containerReference wt.inf.container.WTContainerRef to be validated.
     *
     * @throws wt.util.WTPropertyVetoException
     *
     **/
    void containerReferenceValidate( wt.inf.container.WTContainerRef
                                         the_containerReference) throws wt.util.WTPropertyVetoException {
        
        // Unlike the other references, the container is mandatory: null, or a reference with no
        // referenced class, is vetoed.
        if  (the_containerReference==null || the_containerReference.getReferencedClass()==null )
            throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
                                                      "22",
                                                      new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,"containerReference") },
                                                      new java.beans.PropertyChangeEvent(this, "containerReference", containerReference, the_containerReference));
        
        
        // A known referenced class must be a WTContainer type.
        if (the_containerReference!=null && the_containerReference.getReferencedClass()!=null && !wt.inf.container.WTContainer.class.isAssignableFrom(the_containerReference.getReferencedClass()) )
            throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource",
                                                      "35",
                                                      new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,"containerReference"), "WTContainerRef" },
                                                      new java.beans.PropertyChangeEvent(this, "containerReference", containerReference, the_containerReference));

    }


    
    /**
     * Returns the conceptual class name for this object.
     *
     * @return java.lang.String
     *
     **/
    public String getConceptualClassname() {
        // Returns the concrete class name, so getClassInfo and getType describe
        // OslcLocalConfiguration rather than this base.
        return _OslcLocalConfiguration.CLASSNAME;
    }


    
    /**
     * Returns a class info object that describes the properties of this type.
     *
     * @return wt.introspection.ClassInfo
     *
     * @throws wt.introspection.WTIntrospectionException
     *
     **/
    public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException {
        // Looks up introspection metadata by the conceptual class name, which is also the key the
        // validators use.
        return wt.introspection.WTIntrospector.getClassInfo(this.getConceptualClassname());
    }


    
    /**
     * getType returns a user-friendly type String for this object.
     *
     * @return java.lang.String
     *
     **/
    public String getType() {
        try {
            // Prefers the display name from introspection metadata.
            return this.getClassInfo().getDisplayName();
        } catch (wt.introspection.WTIntrospectionException wte) {
            // Without metadata, falls back to the tail of the conceptual class name cut at '.'.
            return wt.util.WTStringUtilities.tail(this.getConceptualClassname(), '.');
        }
    }


    /**
     * Version stamp written at the head of the stream form; readVersion accepts only this value as
     * the current layout.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 7619316233875571407L;


    /**
     * Stream layout: version number, then superclass state, then the six fields in a fixed order
     * that readVersion7619316233875571407L reads back in exactly the same order; changing either
     * side alone breaks reads.
     */
    @Override
    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
        
        // Written before anything else, so readExternal can choose a reader before consuming any
        // other data.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        
        super.writeExternal(output);
        output.writeObject(configurationType);
        output.writeObject(containerReference);
        output.writeObject(creatorInstanceReference);
        output.writeObject(description);
        output.writeObject(modifierInstanceReference);
        output.writeObject(windchillInstanceNavigationCriteriaReference);
        
        
    
    }
    

    /**
     * Lets subclasses write only the NavigationCriteria state, without this class's version number
     * and fields.
     */
    protected void super_writeExternal_OslcLocalConfiguration(java.io.ObjectOutput output) throws java.io.IOException {
        super.writeExternal(output);
    }


    /**
     * Reads the version number, then delegates to readVersion, which reads the superclass state
     * and the fields; passThrough and superDone start as false.
     */
    @Override
    public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
        
        long readSerialVersionUID=input.readLong();
        // The cast requires this object to be an OslcLocalConfiguration, so only instances of that
        // class or its subclasses can be read back.
        readVersion((OslcLocalConfiguration)this, input, readSerialVersionUID, false, false);
        
    }
    

    /**
     * Lets subclasses read only the NavigationCriteria state.
     */
    protected void super_readExternal_OslcLocalConfiguration(java.io.ObjectInput input)  throws java.io.IOException, ClassNotFoundException  {
        super.readExternal(input);
    }


    /**
     * Store layout: superclass columns first, then each field under its own column name;
     * readExternal(PersistentRetrieveIfc) must use the same names and classes.
     */
    @Override
    public void writeExternal(wt.pds.PersistentStoreIfc output) throws java.sql.SQLException, wt.pom.DatastoreException {
        
        super.writeExternal(output);
        output.setString("configurationType",configurationType);
        output.writeObject("containerReference",containerReference,wt.inf.container.WTContainerRef.class,true);
        output.writeObject("creatorInstanceReference",creatorInstanceReference,wt.fc.ObjectReference.class,true);
        output.setString("description",description);
        output.writeObject("modifierInstanceReference",modifierInstanceReference,wt.fc.ObjectReference.class,true);
        output.writeObject("windchillInstanceNavigationCriteriaReference",windchillInstanceNavigationCriteriaReference,wt.fc.ObjectReference.class,true);
        
        
    
    }


    /**
     * Mirror of the store writer with the same column names and classes; each readObject call is
     * also given the field's current value.
     */
    @Override
    public void readExternal(wt.pds.PersistentRetrieveIfc input) throws java.sql.SQLException, wt.pom.DatastoreException {
        
        super.readExternal(input);
        
        configurationType=input.getString("configurationType");
        containerReference=(wt.inf.container.WTContainerRef)input.readObject("containerReference",containerReference,wt.inf.container.WTContainerRef.class,true);
        creatorInstanceReference=(wt.fc.ObjectReference)input.readObject("creatorInstanceReference",creatorInstanceReference,wt.fc.ObjectReference.class,true);
        description=input.getString("description");
        modifierInstanceReference=(wt.fc.ObjectReference)input.readObject("modifierInstanceReference",modifierInstanceReference,wt.fc.ObjectReference.class,true);
        windchillInstanceNavigationCriteriaReference=(wt.fc.ObjectReference)input.readObject("windchillInstanceNavigationCriteriaReference",windchillInstanceNavigationCriteriaReference,wt.fc.ObjectReference.class,true);
        
        
    
    }


    /**
     * Reader for the current stream layout; superDone true means the caller has already consumed
     * the NavigationCriteria state, so it is not read twice. Returns true once all six fields are
     * read.
     */
    boolean readVersion7619316233875571407L(java.io.ObjectInput input, long readSerialVersionUID, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        
        if (!superDone) {
            
            super.readExternal(input);
        }
        
         // Field order here must match writeExternal(ObjectOutput).
         configurationType = (String)input.readObject(); 
         containerReference = (wt.inf.container.WTContainerRef)input.readObject(); 
         creatorInstanceReference = (wt.fc.ObjectReference)input.readObject(); 
         description = (String)input.readObject(); 
         modifierInstanceReference = (wt.fc.ObjectReference)input.readObject(); 
         windchillInstanceNavigationCriteriaReference = (wt.fc.ObjectReference)input.readObject(); 
        
        
        
        
    
        return true;
    }


    /**
     * Dispatches on the version number read from the stream: a match reads the current layout and
     * returns its result, and any other number goes to readOldVersion.
     */
    protected boolean readVersion(OslcLocalConfiguration thisObject, java.io.ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws  java.io.IOException, ClassNotFoundException {
        
        boolean success=true;
        
        
        if (readSerialVersionUID==EXTERNALIZATION_VERSION_UID)  
            return readVersion7619316233875571407L(input, readSerialVersionUID, superDone);
        
        
        success = readOldVersion(input, readSerialVersionUID, passThrough, superDone);
        
        // Reached only when readOldVersion returns normally; for PDS-backed input it requests that
        // the stored blob be rewritten in the current layout. readOldVersion as written in this
        // class throws, so this step runs only if an override returns.
        if (input instanceof wt.pds.PDSObjectInput)
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        
        return success;
        
    }


    /**
     * Exposes NavigationCriteria's readVersion to subclasses, bypassing this class's own dispatch.
     */
    protected boolean super_readVersion_OslcLocalConfiguration(_OslcLocalConfiguration thisObject, java.io.ObjectInput input, long readSerialVersionUID,  boolean passThrough, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        return super.readVersion(thisObject, input, readSerialVersionUID, passThrough, superDone);
    }



    /**
     * Handles stream versions other than the current one; here every such version is refused.
     */
    boolean readOldVersion(java.io.ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws  java.io.IOException, ClassNotFoundException {
        
        
        
        // The exception message gives both the stream's version number and the local
        // EXTERNALIZATION_VERSION_UID.
        throw new java.io.InvalidClassException(CLASSNAME,"Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        
        
    }


}
