// Stand-in for the Windchill host class com.ptc.core.meta.container.common.AttributeTypeSummary.
package com.ptc.core.meta.container.common;

import java.io.Serializable;

import com.ptc.core.meta.common.DataSet;

/** What the type system knows of an attribute: its data type, whether it is required, its legal values. */
public class AttributeTypeSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String dataType;
    private final boolean required;
    private final DataSet legalValueSet;

    public AttributeTypeSummary(String name, String dataType, boolean required, DataSet legalValueSet) {
        this.name = name;
        this.dataType = dataType;
        this.required = required;
        this.legalValueSet = legalValueSet;
    }

    public String getName() {
        return name;
    }

    public String getDataType() {
        return dataType;
    }

    public boolean isRequired() {
        return required;
    }

    /** The values the attribute may take, or null when any value of its type is allowed. */
    public DataSet getLegalValueSet() {
        return legalValueSet;
    }
}
