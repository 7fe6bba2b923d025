/*
 * Declares a persistable, container-scoped event row that links an event to a stage string instead
 * of a numeric order. Every row requires a stage id and a seed, each limited to 200 characters,
 * plus an integer event type and resource type. The generated _OslcTrsCmStageChangeEvent
 * superclass holds these fields, and this class provides a field constructor and a factory that
 * runs initialize().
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
 * stageId and eventType each have their own index, so events can be picked out by stage or by
 * kind. The composite index on resourceType, resourceSeed and the container key serves lookups for
 * one resource in one container.
 */
@SuppressWarnings("cast")
@GenAsPersistable(
    superClass = WTObject.class, 
    interfaces = { WTContained.class},
    properties = {
        @GeneratedProperty(name = "stageId",
            type = String.class,
            columnProperties = @ColumnProperties(index = true),
            constraints = @PropertyConstraints(upperLimit = 200, required = true),
	        javaDoc = "Stage Id"),
        @GeneratedProperty(name = "eventType",  columnProperties = @ColumnProperties(index = true), type = Integer.class, constraints = @PropertyConstraints(required = true), javaDoc = "Event type"),
        @GeneratedProperty(name = "resourceSeed", type = String.class, constraints = @PropertyConstraints(upperLimit = 200, required = true), javaDoc = "Resource seed"),
        @GeneratedProperty(name = "resourceType", type = Integer.class, constraints = @PropertyConstraints(required = true), javaDoc = "Resource type"),
    },
    tableProperties = @TableProperties(	        
        compositeIndex1 = "resourceType+resourceSeed+containerReference.key.id"))
public class OslcTrsCmStageChangeEvent extends _OslcTrsCmStageChangeEvent {
	
    static final long serialVersionUID = 1;
    	
    public OslcTrsCmStageChangeEvent() {
    }
    
    // Both strings are stored as passed, so they must be non-null and at most 200 characters to
    // meet the constraints; the ints are boxed to Integer.
    public OslcTrsCmStageChangeEvent(String stageId, String resourceSeed, int resourceType, int eventType) {
    	this.stageId = stageId;
        this.resourceSeed = resourceSeed;
        this.resourceType = resourceType;
        this.eventType = eventType;
    }
    
    /**
     * Creates a new instance of OslcTrsCmStageChangeEvent.
     *
     * @return The newly created <code>OslcTrsCmStageChangeEvent</code>.
     * @throws WTException if the instance cannot be initialized
     */
    public static OslcTrsCmStageChangeEvent newOslcTrsCmChangeEvent() throws WTException {
        // The returned instance has been through initialize() but still lacks all four required
        // values, which the caller must set before storing it.
        OslcTrsCmStageChangeEvent instance = new OslcTrsCmStageChangeEvent();
        instance.initialize();
        return instance;
    }
}
