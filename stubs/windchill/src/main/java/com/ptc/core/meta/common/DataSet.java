// Stand-in for the Windchill host class com.ptc.core.meta.common.DataSet.
package com.ptc.core.meta.common;

import java.io.Serializable;

/** A set of values an attribute may take. */
public interface DataSet extends Serializable {
}
