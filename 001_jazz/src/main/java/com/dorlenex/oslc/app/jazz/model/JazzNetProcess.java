/*
 * Describes the Jazz process namespace used for project areas and offers static helpers to read
 * and write a resource's project area link through ResourceProperties. The nested GenericEntities
 * wraps project area collections in a ResponseInfoCollection inside a typed GenericEntity, so a
 * JAX-RS response keeps its element type.
 */
package com.dorlenex.oslc.app.jazz.model;

import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.model.ResourceProperties;

import jakarta.ws.rs.core.GenericEntity;

import java.net.URI;
import java.util.Collection;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;

/**
 * This is the Jazz Namespace for process.
 */
public class JazzNetProcess extends Namespace {

    public static final String NAMESPACE_URI = "http://jazz.net/ns/process#";
    public static final String NAMESPACE_PREFIX = "process";

    public static final String TYPE_PROJECT_AREA = NAMESPACE_URI + "ProjectArea";

    public static final String PROPERTY_PROJECT_AREA = NAMESPACE_URI + "projectArea";

    private static final JazzNetProcess INSTANCE = new JazzNetProcess();

    public static JazzNetProcess getInstance() {
        return INSTANCE;
    }

    public static URI getProjectArea(IExtendedResource resource) {
        // Reads using the full property URI string, whereas the setter first converts that same
        // string to a QName through the singleton before writing.
        return ResourceProperties.getURI(resource, PROPERTY_PROJECT_AREA);
    }

    public static void setProjectArea(IExtendedResource resource, URI projectArea) {
        QName property = getInstance().getQName(PROPERTY_PROJECT_AREA);
        ResourceProperties.setURI(resource, property, projectArea);
    }

    /**
     * Creates a qualified name for the specified local part property in the {@link #getNamespaceURI() namespace}.
     * 
     * @param localPart
     *            the local part
     * @return the qualified name built on this namespace
     */
    public static QName qname(String localPart) {
        return getInstance().getQName(localPart);
    }

    private JazzNetProcess() {
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }

    /**
     * Generic entities wrapping project area collections.
     *
     */
    public static class GenericEntities {

        private static <T> ResponseInfoCollection<T> createResponseInfo(Collection<T> collection) {
           // Treats the whole collection as one page: the total count is its size and the
           // remaining arguments are left null. A null collection throws a NullPointerException at
           // size().
           return new ResponseInfoCollection<>(collection, null, collection.size(), (String) null);
        }

        public static GenericEntity<ResponseInfoCollection<ProjectArea>> forProjectAreas(Collection<ProjectArea> projectAreas) {
            return forProjectAreas(createResponseInfo(projectAreas));
        }

        public static GenericEntity<ResponseInfoCollection<ProjectArea>> forProjectAreas(ResponseInfoCollection<ProjectArea> projectAreas) {
            // The empty anonymous subclass records the full parameterized type
            // ResponseInfoCollection<ProjectArea>, so JAX-RS can select a message body writer for
            // that type instead of for a raw collection.
            return new GenericEntity<>(projectAreas) {
            };
        }

        private GenericEntities() {}
    }
}
