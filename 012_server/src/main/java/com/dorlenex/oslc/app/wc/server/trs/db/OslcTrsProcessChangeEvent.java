/*
 * Declares a persistable, container-scoped event row that records an ordered event against a
 * resource identified by seed and type. Each row requires an integer event order, an integer event
 * type, an integer resource type and a seed of up to 200 characters. The generated
 * _OslcTrsProcessChangeEvent superclass holds these fields, and this class adds a field
 * constructor and a factory that calls initialize().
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
 * eventOrder and eventType are indexed separately for reads by order or by kind. The composite
 * index on resourceType, resourceSeed and the container key returns all events for a single
 * resource in a single container.
 */
@SuppressWarnings("cast")
@GenAsPersistable(
    superClass = WTObject.class, 
    interfaces = { WTContained.class},
    properties = {
        @GeneratedProperty(name = "eventOrder",
            type = Integer.class,
            columnProperties = @ColumnProperties(index = true),
            constraints = @PropertyConstraints(required = true),
	        javaDoc = "Event order"),
        @GeneratedProperty(name = "eventType",  columnProperties = @ColumnProperties(index = true), type = Integer.class, constraints = @PropertyConstraints(required = true), javaDoc = "Event type"),
        @GeneratedProperty(name = "resourceSeed", type = String.class, constraints = @PropertyConstraints(upperLimit = 200, required = true), javaDoc = "Resource seed"),
        @GeneratedProperty(name = "resourceType", type = Integer.class, constraints = @PropertyConstraints(required = true), javaDoc = "Resource type"),
    },
    tableProperties = @TableProperties(
        compositeIndex1 = "resourceType+resourceSeed+containerReference.key.id"))
public class OslcTrsProcessChangeEvent extends _OslcTrsProcessChangeEvent {
	
    static final long serialVersionUID = 1;
    
    public OslcTrsProcessChangeEvent() {
    }
    
    // The three ints are boxed to Integer as they are assigned, so order 7, type 3 and event type
    // 1 become Integer 7, 3 and 1; the seed is kept as given.
    public OslcTrsProcessChangeEvent(int eventOrder, String resourceSeed, int resourceType, int eventType) {
    	this.eventOrder = eventOrder;
        this.resourceSeed = resourceSeed;
        this.resourceType = resourceType;
        this.eventType = eventType;
    }
    
    /**
     * Creates a new instance of OslcTrsProcessChangeEvent.
     *
     * @return The newly created <code>OslcTrsProcessChangeEvent</code>.
     * @throws WTException if the instance cannot be initialized
     */
    public static OslcTrsProcessChangeEvent newOslcTrsProcessChangeEvent() throws WTException {
        // The instance comes back initialized but with no order, seed or types, all of which the
        // property constraints require before it is stored.
        OslcTrsProcessChangeEvent instance = new OslcTrsProcessChangeEvent();
        instance.initialize();
        return instance;
    }
    
}
