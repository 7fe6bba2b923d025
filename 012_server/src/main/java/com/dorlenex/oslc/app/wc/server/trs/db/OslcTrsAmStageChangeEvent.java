/*
 * Declares a persistable, container-scoped event row that ties an event to a stage string rather
 * than to a numeric order. Each row holds a stage id and a seed of up to 200 characters each, plus
 * integer event and resource types, and all four are required. The generated
 * _OslcTrsAmStageChangeEvent superclass carries the fields, and this class adds a field
 * constructor and a factory that runs initialize().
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
 * stageId and eventType are indexed on their own, so all events of one stage or one kind can be
 * selected. The composite index on resourceType, resourceSeed and the container key gathers the
 * events for one resource in one container.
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
public class OslcTrsAmStageChangeEvent extends _OslcTrsAmStageChangeEvent {
	
    static final long serialVersionUID = 1;
    	
    public OslcTrsAmStageChangeEvent() {
    }
    
    // The stage id and seed are stored as given; they must not be null and must fit within 200
    // characters to meet the property constraints. The two int arguments are boxed to Integer.
    public OslcTrsAmStageChangeEvent(String stageId, String resourceSeed, int resourceType, int eventType) {
    	this.stageId = stageId;
        this.resourceSeed = resourceSeed;
        this.resourceType = resourceType;
        this.eventType = eventType;
    }
    
    /**
     * Creates a new instance of OslcTrsAmStageChangeEvent.
     *
     * @return The newly created <code>OslcTrsAmStageChangeEvent</code>.
     * @throws WTException if the instance cannot be initialized
     */
    public static OslcTrsAmStageChangeEvent newOslcTrsAmChangeEvent() throws WTException {
        // The returned instance has initialize() applied but no stage, seed or types, so all four
        // required values still have to be set before the row is stored.
        OslcTrsAmStageChangeEvent instance = new OslcTrsAmStageChangeEvent();
        instance.initialize();
        return instance;
    }
}
