/*
 * Declares a persistable, container-scoped event row that records an ordered event against a
 * resource identified by seed and type. Each row carries an integer event order, an integer event
 * type, a seed of up to 200 characters and an integer resource type, all required. The generated
 * _OslcTrsAmChangeEvent superclass holds these fields, and this class supplies a field constructor
 * and an initializing factory.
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
 * eventOrder and eventType each get a single-column index, so rows can be fetched by order or by
 * kind of event. The composite index on resourceType, resourceSeed and the container key finds
 * every event for one resource within one container.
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
public class OslcTrsAmChangeEvent extends _OslcTrsAmChangeEvent {
	
    static final long serialVersionUID = 1;
    
    public OslcTrsAmChangeEvent() {
    }
    
    // All four int and String arguments go straight into the required properties, with the ints
    // boxed to Integer; for example, order 12 with event type 1 stores Integer 12 and Integer 1.
    public OslcTrsAmChangeEvent(int eventOrder, String resourceSeed, int resourceType, int eventType) {
    	this.eventOrder = eventOrder;
        this.resourceSeed = resourceSeed;
        this.resourceType = resourceType;
        this.eventType = eventType;
    }
    
    /**
     * Creates a new instance of OslcTrsAmChangeEvent.
     *
     * @return The newly created <code>OslcTrsAmChangeEvent</code>.
     * @throws WTException if the instance cannot be initialized
     */
    public static OslcTrsAmChangeEvent newOslcTrsAmChangeEvent() throws WTException {
        // An instance built here has no order, seed or types set; all four are required by the
        // property constraints, so the caller must fill them in before storing the row.
        OslcTrsAmChangeEvent instance = new OslcTrsAmChangeEvent();
        instance.initialize();
        return instance;
    }
}
