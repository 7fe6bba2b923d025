/*
 * Declares a persistable record, held in a Windchill container, that ties a resource seed string
 * and an integer resource type to a Long id. The @GenAsPersistable annotation generates the
 * _OslcTrsAmBase superclass, which holds the three fields and their column mapping, so this class
 * adds only constructors and a factory. Callers either fill the keys through the field constructor
 * or get an empty instance from newOslcTrsAmBase and set the keys afterwards.
 */
package com.dorlenex.oslc.app.wc.server.trs.db;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.WTObject;
import wt.inf.container.WTContained;
import wt.util.WTException;

/**
 * All three properties are required and the seed is limited to 200 characters. Both composite
 * indexes end in containerReference.key.id, so a search by id and type, or by type and seed, stays
 * within one container.
 */
@SuppressWarnings("cast")
@GenAsPersistable(
    superClass = WTObject.class, 
    interfaces = { WTContained.class},
    properties = {
        @GeneratedProperty(name = "resourceSeed",
            type = String.class,
            constraints = @PropertyConstraints(upperLimit = 200, required = true),
            javaDoc = "member resource seed"),
        @GeneratedProperty(name = "resourceType",
            type = Integer.class,
            columnProperties = @ColumnProperties(index = true),
            constraints = @PropertyConstraints(required = true),
            javaDoc = "member resource type"),
        @GeneratedProperty(name = "id",
            type = Long.class,
            columnProperties = @ColumnProperties(index = true),
            constraints = @PropertyConstraints(required = true),
            javaDoc = "member id") },
    tableProperties = @TableProperties(
        compositeIndex1 = "id+resourceType+containerReference.key.id",
        compositeIndex2 = "resourceType+resourceSeed+containerReference.key.id"))
public class OslcTrsAmBase extends _OslcTrsAmBase {
	
    static final long serialVersionUID = 1;

    public OslcTrsAmBase() {
    }
    
    // The int resourceType is boxed into the Integer property, so a value such as 3 is stored as
    // Integer 3; only the three key fields are set here.
    public OslcTrsAmBase(Long id, String resourceSeed, int resourceType) {
        this.resourceSeed = resourceSeed;
        this.resourceType = resourceType;
        this.id = id;
    }
    
    /**
     * Creates a new instance of OslcTrsAmBase.
     *
     * @return The newly created OslcTrsAmBase.
     * @throws WTException if the instance cannot be initialized
     */
    public static OslcTrsAmBase newOslcTrsAmBase() throws WTException {
        OslcTrsAmBase instance = new OslcTrsAmBase();
        // The no-argument constructor does not run initialize(); this factory does, and passes on
        // any WTException it raises.
        instance.initialize();
        return instance;
    }
}
