/*
 * Declares a persistable, container-scoped event row that ties an event to a stage string rather
 * than a numeric order. Each row requires a stage id and a seed of at most 200 characters each,
 * plus integer event and resource types. The generated _OslcTrsProcessStageChangeEvent superclass
 * carries these fields, and this class provides a field constructor and a factory that applies
 * initialize().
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
 * stageId and eventType are each indexed, so events can be selected by stage or by kind of event.
 * The composite index on resourceType, resourceSeed and the container key finds the events for one
 * resource within one container.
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
public class OslcTrsProcessStageChangeEvent extends _OslcTrsProcessStageChangeEvent {
	
    static final long serialVersionUID = 1;
    	
    public OslcTrsProcessStageChangeEvent() {
    }
    
    // The stage id and seed are kept exactly as passed and must be non-null and within 200
    // characters; the two ints are boxed to Integer on assignment.
    public OslcTrsProcessStageChangeEvent(String stageId, String resourceSeed, int resourceType, int eventType) {
    	this.stageId = stageId;
        this.resourceSeed = resourceSeed;
        this.resourceType = resourceType;
        this.eventType = eventType;
    }
    
    /**
     * Creates a new instance of OslcTrsProcessStageChangeEvent.
     *
     * @return The newly created <code>OslcTrsProcessStageChangeEvent</code>.
     * @throws WTException if the instance cannot be initialized
     */
    public static OslcTrsProcessStageChangeEvent newOslcTrsProcessChangeEvent() throws WTException {
    	// This instance is initialized, but its stage, seed and types are still unset and must be
    	// filled in, since the constraints require all four.
    	OslcTrsProcessStageChangeEvent instance = new OslcTrsProcessStageChangeEvent();
        instance.initialize();
        return instance;
    }
}
