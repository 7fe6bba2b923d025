/*
 * Declares the persisted OAuth consumer record through Windchill's GenAsPersistable annotation.
 * The annotation generates the _OslcConsumer base class, a WTObject subclass with typed getters
 * and setters for each declared property. OslcConsumerDbOperation reads these records by
 * consumerKey, rewrites every property except the key when updating, and removes rows by key. The
 * archived property separates live rows from archived ones: get and getAll there return only rows
 * whose archived value is 0, which is also the initial value declared here.
 */
package com.dorlenex.oslc.app.wc.server.oauth.db;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.WTObject;

/**
 * Required properties must be set before storing, while functionalRoleId and functionalUser may
 * stay null. functionalRoleId starts at 1 and archived starts at 0. The compositeUnique1 entry
 * puts a unique constraint on consumerKey alone, which lets the DbOperation class use that key to
 * single out one row for get, update and delete.
 */
@GenAsPersistable(superClass = WTObject.class
    , properties = {
        @GeneratedProperty(
                name = "name"
                , type = String.class
                , constraints = @PropertyConstraints(
                        upperLimit = 200
                        , required = true
                        )
                , javaDoc = "Define the consumer name"
        ),
        @GeneratedProperty(
                name = "consumerKey"
                , type = String.class
                , constraints = @PropertyConstraints(
                        upperLimit = 250
                        , required = true
                        )
                , javaDoc = "Define the consumer key"
        ),
        @GeneratedProperty(
                name = "secret"
                , type = String.class
                , constraints = @PropertyConstraints(
                        upperLimit = 500
                        , required = true
                        )
                , javaDoc = "Define the consumer secret"
        ),
        @GeneratedProperty(
                name = "provisional"
                , type = Integer.class
                , constraints = @PropertyConstraints(
                        upperLimit = 1
                        , required = true
                        )
                , javaDoc = "Define the validation of the consumer by an administrator"
        ),
        @GeneratedProperty(
                name = "trusted"
                , type = Integer.class
                , constraints = @PropertyConstraints(
                        upperLimit = 1
                        , required = true
                        )
                , javaDoc = "Define if consumer is trusted or not"
        ),
        @GeneratedProperty(
                name = "archived"
                , type = Integer.class
                , initialValue = "0"
                , constraints = @PropertyConstraints(
                        upperLimit = 1
                        , required = true
                        )
                , javaDoc = "By default, the consumer is not archived"
        )
        ,
        @GeneratedProperty(
                name = "functionalRoleId"
                , type = Integer.class
                , initialValue = "1"
                , constraints = @PropertyConstraints(
                        upperLimit = 1
                        , required = false
                        )
                , javaDoc = "Used to determine what role the consumer can use (By default the TRS(1) must be used, until the user can choose the associated role"
        ),
        @GeneratedProperty(
                name = "functionalUser"
                , type = String.class
                , constraints = @PropertyConstraints(
                        upperLimit = 200
                        , required = false
                        )
                , javaDoc = "The functional user"
        ),
}
    , tableProperties = @TableProperties(compositeUnique1 = "+consumerKey")
)
public class OslcConsumer extends _OslcConsumer {

    // Serialization version of the persisted class; changing it makes previously serialized
    // instances unreadable.
    private static final long serialVersionUID = 1;
}
