/*
 * Singleton namespace for the gc vocabulary, plus a check of whether a publisher's version permits
 * deliverable links.
 */
package com.dorlenex.oslc.app.jazz.gcm.model;

import com.dorlenex.oslc.app.jazz.model.PublisherVersion;
import com.dorlenex.oslc.core.model.Namespace;

import java.util.Optional;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.Publisher;

public class Gcm extends Namespace {

    public static final String NAMESPACE_URI = "http://jazz.net/ns/gc#";
    public static final String NAMESPACE_PREFIX = "gc";

    // Non-OSLC Types/Properties

    public static final String PROPERTY_CONFIGURATION_PICKER = NAMESPACE_URI + "configurationPicker";

    private static final Gcm INSTANCE = new Gcm();

    public static Gcm getInstance() {
        return INSTANCE;
    }

    /**
     * Shortcut over the singleton's getQName, so callers need not call getInstance first.
     */
    public static QName qname(String localPart) {
        return getInstance().getQName(localPart);
    }

    private Gcm() {
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }

    /**
     * Returns true only when PublisherVersion.of finds a version and it is compliant with 7.0.2;
     * an empty version gives false.
     */
    public static boolean isDeliverableLinkSupported(Publisher gcmPublisher) {
        Optional<PublisherVersion> version = PublisherVersion.of(gcmPublisher);
        if (version.isPresent() && version.get().isCompliantWith(PublisherVersion.parse("7.0.2"))) {
            return true;
        } else {
            return false;
        }
    }
}
