// Stand-in for the Windchill host class com.ptc.core.businessfield.server.BusinessFieldIdentifier.
package com.ptc.core.businessfield.server;

import java.io.Serializable;
import java.util.Objects;

/** Names an attribute of a type. */
public class BusinessFieldIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String attributeName;
    private final String typeName;

    public BusinessFieldIdentifier(String attributeName, String typeName) {
        this.attributeName = attributeName;
        this.typeName = typeName;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BusinessFieldIdentifier that && Objects.equals(attributeName, that.attributeName)
                && Objects.equals(typeName, that.typeName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(attributeName, typeName);
    }

    @Override
    public String toString() {
        return typeName + "~" + attributeName;
    }
}
