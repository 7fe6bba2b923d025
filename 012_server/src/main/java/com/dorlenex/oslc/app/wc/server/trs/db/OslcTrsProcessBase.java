/*
 * Declares a persistable record, scoped to a Windchill container, that links a resource seed and
 * integer resource type to a Long id. The _OslcTrsProcessBase superclass, generated from the
 * @GenAsPersistable properties, holds the fields; this class only adds a field constructor and a
 * factory. Rows built with the field constructor carry their keys at once, while the factory
 * returns an initialized instance whose keys are set later.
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
 * All three properties are required, and the seed may hold at most 200 characters. One composite
 * index covers id, type and container key; the other covers type, seed and container key, so each
 * lookup is limited to one container.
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
public class OslcTrsProcessBase extends _OslcTrsProcessBase {
	
    static final long serialVersionUID = 1;

    public OslcTrsProcessBase() {
    }
    
    // Only the three key properties are set; the int type is boxed, so 4 is stored as Integer 4,
    // and the id is kept as the given Long, null included.
    public OslcTrsProcessBase(Long id, String resourceSeed, int resourceType) {
        this.resourceSeed = resourceSeed;
        this.resourceType = resourceType;
        this.id = id;
    }
    
    /**
     * Creates a new instance of OslcTrsProcessBase.
     *
     * @return The newly created OslcTrsProcessBase.
     * @throws WTException if the instance cannot be initialized
     */
    public static OslcTrsProcessBase newOslcTrsProcessBase() throws WTException {
        // initialize() runs only on this path, not in either constructor, and any WTException from
        // it propagates to the caller.
        OslcTrsProcessBase instance = new OslcTrsProcessBase();
        instance.initialize();
        return instance;
    }
}
