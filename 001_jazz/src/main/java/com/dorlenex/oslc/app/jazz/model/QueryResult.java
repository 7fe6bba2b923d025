package com.dorlenex.oslc.app.jazz.model;

import java.net.URI;
import java.util.Date;

/**
 * A Query Result, as part of {@link QueryResultSet}.
 * <p>
 * Provides access to query result properties.
 */
public interface QueryResult {

    /**
     * Returns the URI value of a specified query result property.
     * <p>
     * This method always return <code>null</code> if the supplied property name is not a result of the query, that is, the given property is not
     * declared in the query projection.
     * 
     * @param name The local name of a property in the result.
     * @return The URI value of the specified result property, or <code>null</code> if no value.
     */
    URI getURI(String name);

    /**
     * Returns the string value of a specified query result property.
     * <p>
     * This method always return <code>null</code> if the supplied property name is not a result of the query, that is, the given property is not
     * declared in the query projection.
     * 
     * @param name The local name of a property in the result.
     * @return The string value of a specified result property, or <code>null</code> if no value.
     */
    String getString(String name);

    /**
     * Returns the boolean value of a specified query result property.
     * <p>
     * This method always return <code>null</code> if the supplied property name is not a result of the query, that is, the given property is not
     * declared in the query projection.
     * 
     * @param name The local name of a property in the result.
     * @return The boolean value of a specified result property, or <code>null</code> if no value.
     */
    Boolean getBoolean(String name);

    /**
     * Returns the integer value of a specified query result property.
     * <p>
     * This method always return <code>null</code> if the supplied property name is not a result of the query, that is, the given property is not
     * declared in the query projection.
     * 
     * @param name The local name of a property in the result.
     * @return The integer value of a specified result property, or <code>null</code> if no value.
     */
    Integer getInteger(String name);

    /**
     * Returns the date value of a specified query result property.
     * <p>
     * This method always return <code>null</code> if the supplied property name is not a result of the query, that is, the given property is not
     * declared in the query projection.
     * 
     * @param name The local name of a property in the result.
     * @return The date value of a specified result property, or <code>null</code> if no value.
     */
    Date getDate(String name);
}
