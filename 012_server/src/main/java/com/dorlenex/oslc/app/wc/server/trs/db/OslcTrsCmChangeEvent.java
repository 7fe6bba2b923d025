/*
 * Declares a persistable, container-scoped event row recording an ordered event against a resource
 * identified by seed and type. Each row holds a required integer event order, event type and
 * resource type, plus a required seed of up to 200 characters. The generated _OslcTrsCmChangeEvent
 * superclass carries the fields, and this class supplies a field constructor and a factory that
 * applies initialize().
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
 * Separate indexes on eventOrder and eventType let rows be read by order or by kind. The composite
 * index on resourceType, resourceSeed and the container key lists the events for one resource
 * within one container.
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
public class OslcTrsCmChangeEvent extends _OslcTrsCmChangeEvent {
	
    static final long serialVersionUID = 1;
    
    public OslcTrsCmChangeEvent() {
    }
    
    // Each argument lands in its required property, with the ints boxed to Integer; order 40 and
    // type 2 are stored as Integer 40 and Integer 2, and the seed is stored as given.
    public OslcTrsCmChangeEvent(int eventOrder, String resourceSeed, int resourceType, int eventType) {
    	this.eventOrder = eventOrder;
        this.resourceSeed = resourceSeed;
        this.resourceType = resourceType;
        this.eventType = eventType;
    }
    
    /**
     * Creates a new instance of OslcTrsCmChangeEvent.
     *
     * @return The newly created <code>OslcTrsCmChangeEvent</code>.
     * @throws WTException if the instance cannot be initialized
     */
    public static OslcTrsCmChangeEvent newOslcTrsCmChangeEvent() throws WTException {
        // The new instance is initialized but has no order, seed or types yet; the property
        // constraints require all four before the row can be stored.
        OslcTrsCmChangeEvent instance = new OslcTrsCmChangeEvent();
        instance.initialize();
        return instance;
    }
    
}
