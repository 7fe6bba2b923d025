/*
 * Declares a persistable key/value setting that belongs to a Windchill container. The annotation
 * drives generation of the _OslcServerSetting base, which supplies the name and value fields and
 * their accessors. Both properties are required: the name holds up to 200 characters and the value
 * up to 4000. A composite unique index on name and container reference lets a name repeat across
 * containers but not within one.
 */
package com.dorlenex.oslc.app.wc.server.admin.db;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.WTObject;
import wt.inf.container.WTContained;

@GenAsPersistable(
        superClass = WTObject.class,
        interfaces = {
            WTContained.class
        },
        properties = {
            @GeneratedProperty(
                    name = "name",
                    type = String.class,
                    javaDoc = "Any key",
                    constraints = @PropertyConstraints(
                            upperLimit = 200,
                            required = true
                    )
            ),
            @GeneratedProperty(
                    name = "value",
                    type = String.class,
                    javaDoc = "Any value",
                    constraints = @PropertyConstraints(
                            upperLimit = 4000,
                            required = true
                    )
            )
        },
        iconProperties = @IconProperties(
                standardIcon = "netmarkets/images/stop.gif",
                openIcon = "netmarkets/images/stop.gif"
        ),
        tableProperties = @TableProperties(compositeUnique1 = "+name+containerReference.key.id")
)
public class OslcServerSetting extends _OslcServerSetting {

       private static final long serialVersionUID = 1L;

    public OslcServerSetting() {
        // empty
    }

    // Sets only name and value; the container stays unset until the caller assigns one.
    public OslcServerSetting(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
