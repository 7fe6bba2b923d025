/*
 * Declares the persisted cache row: an indexed cache name of up to 200 characters, a key of up to
 * 3000, and a Serializable value, all required. The composite unique constraint on cacheName plus
 * cacheKey allows one row per key in a cache, which OslcCacheDbOperation relies on when it reads
 * only the first match and retries after a UniquenessException.
 */
package com.dorlenex.oslc.app.wc.server.common.db;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.Serializable;

import wt.fc.WTObject;

@GenAsPersistable(superClass = WTObject.class, properties = { @GeneratedProperty(name = "cacheName", type = String.class,
    columnProperties = @ColumnProperties(index = true),
    constraints = @PropertyConstraints(upperLimit = 200, required = true),
    javaDoc = "The cache name"),
    @GeneratedProperty(name = "cacheKey", type = String.class,
        constraints = @PropertyConstraints(upperLimit = 3000, required = true),
        javaDoc = "The cache key"),
    @GeneratedProperty(name = "cacheValue", type = Serializable.class,
        constraints = @PropertyConstraints(required = true),
        javaDoc = "The cache value") }, tableProperties = @TableProperties(compositeUnique1 = "+cacheName+cacheKey"))

public class OslcCacheEntry extends _OslcCacheEntry {

  static final long serialVersionUID = 1;

}
