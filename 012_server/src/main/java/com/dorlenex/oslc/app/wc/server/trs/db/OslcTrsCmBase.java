/*
 * Declares a persistable record, held in a Windchill container, that maps a resource seed and an
 * integer resource type to a Long id. The generated _OslcTrsCmBase superclass holds the three
 * fields described by @GenAsPersistable, and this class only adds ways to build instances. The
 * field constructor fills the keys directly, while newOslcTrsCmBase returns an initialized
 * instance with no keys set.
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
 * The seed is required and capped at 200 characters, and type and id are required and indexed. The
 * composite indexes pair id with type, and type with seed, each scoped by the container key id.
 */
@SuppressWarnings("cast")
@GenAsPersistable(
    superClass = WTObject.class, 
    interfaces = { WTContained.class},
    properties = {
    	@GeneratedProperty(name = "resourceSeed", type = String.class, constraints = @PropertyConstraints(upperLimit = 200, required = true)),
    	@GeneratedProperty(name = "resourceType",
            columnProperties = @ColumnProperties(index = true),
            type = Integer.class,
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
public class OslcTrsCmBase extends _OslcTrsCmBase {
	
    static final long serialVersionUID = 1;

    public OslcTrsCmBase() {
    }
    
    // Only the key fields are assigned here; resourceType is boxed from int, so 5 becomes Integer
    // 5, and a null id would leave the required id column empty.
    public OslcTrsCmBase(Long id, String resourceSeed, int resourceType) {
        this.resourceSeed = resourceSeed;
        this.resourceType = resourceType;
        this.id = id;
    }
    
    /**
     * Creates a new instance of OslcTrsCmBase.
     *
     * @return The newly created OslcTrsCmBase.
     * @throws WTException if the instance cannot be initialized
     */
    public static OslcTrsCmBase newOslcTrsCmBase() throws WTException {
        // Unlike the constructors, this path runs initialize(), which can throw WTException before
        // any instance is returned.
        OslcTrsCmBase instance = new OslcTrsCmBase();
        instance.initialize();
        return instance;
    }
}
