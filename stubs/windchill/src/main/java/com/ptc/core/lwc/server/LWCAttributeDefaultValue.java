// Stand-in for the Windchill host class com.ptc.core.lwc.server.LWCAttributeDefaultValue.
package com.ptc.core.lwc.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Blob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.util.WTException;

/** The default value of an attribute in a type; the value column holds the serialized value. */
public class LWCAttributeDefaultValue extends WTObject {

    private static final long serialVersionUID = 1L;

    ObjectReference attributeReference;
    ObjectReference contextReference;
    SerialBlob value;

    public LWCAttributeDefaultValue() {
    }

    public static LWCAttributeDefaultValue newLWCAttributeDefaultValue(_LWCAttributeDefinition attribute, LWCTypeDefinition context,
            String defaultValue) throws WTException {
        LWCAttributeDefaultValue result = new LWCAttributeDefaultValue();
        result.initialize();
        result.attributeReference = ObjectReference.newObjectReference(attribute);
        result.contextReference = ObjectReference.newObjectReference(context);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(defaultValue);
            }
            result.value = new SerialBlob(bytes.toByteArray());
        } catch (IOException | SQLException e) {
            throw new WTException(e, "Cannot store the default value");
        }
        return result;
    }

    public Blob getValue() {
        return value;
    }
}
