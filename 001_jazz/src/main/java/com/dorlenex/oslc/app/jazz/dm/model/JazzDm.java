/*
 * Singleton namespace for link-type properties, each URI built by appending a local name to
 * NAMESPACE_URI, for example PROPERTY_TRACE is NAMESPACE_URI followed by trace; qname turns a
 * local name into a QName of this namespace.
 */
package com.dorlenex.oslc.app.jazz.dm.model;

import com.dorlenex.oslc.core.model.Namespace;

import javax.xml.namespace.QName;

public class JazzDm extends Namespace {

    public static final String NAMESPACE_URI = "http://jazz.net/ns/dm/linktypes#";
    public static final String NAMESPACE_PREFIX = "jazz_dm";

    // Non-OSLC Types/Properties

    public static final String PROPERTY_ALLOCATED_BY = NAMESPACE_URI + "allocatedByArchitectureElement"; // inverseOf (allocatesArchitectureElement)
    /**
     * Several constants here are the forward side of an inverse pair noted beside their partner,
     * such as allocatesArchitectureElement for allocatedByArchitectureElement.
     */
    public static final String PROPERTY_ALLOCATES = NAMESPACE_URI + "allocatesArchitectureElement";
    public static final String PROPERTY_DERIVES = NAMESPACE_URI + "derives"; // inverseOf (elaborates)
    public static final String PROPERTY_ELABORATES = NAMESPACE_URI + "elaborates";
    public static final String PROPERTY_REALIZED_BY = NAMESPACE_URI + "realizedByArchitectureElement"; // inverseOf(realizesArchitectureElement)
    public static final String PROPERTY_REALIZES = NAMESPACE_URI + "realizesArchitectureElement";
    public static final String PROPERTY_REFINE = NAMESPACE_URI + "refine";
    public static final String PROPERTY_SATISFY = NAMESPACE_URI + "satisfy";
    public static final String PROPERTY_TRACE = NAMESPACE_URI + "trace";
    public static final String PROPERTY_TRACKED_BY_AM = NAMESPACE_URI + "trackedByArchitectureElement"; // inverseOf (tracksArchitectureElement)
    public static final String PROPERTY_TRACKS_AM = NAMESPACE_URI + "tracksArchitectureElement";

    private static final JazzDm INSTANCE = new JazzDm();

    public static JazzDm getInstance() {
        return INSTANCE;
    }

    /**
     * Delegates to getQName on the shared instance, which was built with NAMESPACE_URI and
     * NAMESPACE_PREFIX, so callers need no instance of their own.
     */
    public static QName qname(String localPart) {
        return getInstance().getQName(localPart);
    }

    private JazzDm() {
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }
}
