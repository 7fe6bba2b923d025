package com.dorlenex.oslc.server.audit.model;

import com.dorlenex.oslc.core.model.Namespace;

import javax.xml.namespace.QName;

/**
 * Audit namespace definition with all needed properties or types.
 */
public class DorlenexAudit extends Namespace {

    /**
     * The URI ends with '#', so each constant below is this URI followed directly by a local name,
     * such as "...#level".
     */
    public static final String NAMESPACE_URI = "http://www.dorlenex.com/ns/audit#";
    public static final String NAMESPACE_PREFIX = "dorlenex_audit";

    public static final String TYPE_AUDIT_ATTRIBUTE = NAMESPACE_URI + "AuditAttribute";
    public static final String TYPE_AUDIT_EVENT = NAMESPACE_URI + "AuditEvent";
    public static final String TYPE_CHANGED_VALUE = NAMESPACE_URI + "ChangedValue";

    public static final String PROPERTY_AFFECTED_RESOURCE = NAMESPACE_URI + "affectedResource";
    public static final String PROPERTY_AUDIT_ATTRIBUTE = NAMESPACE_URI + "auditAttribute";
    public static final String PROPERTY_CHANGED_VALUE = NAMESPACE_URI + "changedValue";
    public static final String PROPERTY_FROM = NAMESPACE_URI + "from";
    public static final String PROPERTY_LEVEL = NAMESPACE_URI + "level";
    public static final String PROPERTY_TO = NAMESPACE_URI + "to";
    public static final String PROPERTY_VALUE = NAMESPACE_URI + "value";

    /**
     * This is created eagerly. The private constructor makes it the only instance.
     */
    private static final DorlenexAudit INSTANCE = new DorlenexAudit();

    /**
     * Retrieves the single instance of this class.
     *
     * @return this class single instance
     */
    public static DorlenexAudit getInstance() {
        return INSTANCE;
    }

    /**
     * Helper method to retrieve a QName in namespace URI, using this class instance.
     *
     * @see Namespace#getQName(String)
     * @param localPart the local name to qname
     * @return the audit namespaced QName
     */
    public static QName qname(String localPart) {
        // This delegates to the shared instance, so every QName uses the namespace given to the
        // constructor.
        return getInstance().getQName(localPart);
    }

    private DorlenexAudit() {
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }

}
