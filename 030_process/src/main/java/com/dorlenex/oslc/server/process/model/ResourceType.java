/*
 * Wraps the process core's resource-type model as an OSLC resource that keeps its parent and
 * children only as URIs. getParentType and getChildrenTypes resolve those URIs through
 * LinkingTypesStore and cache the results. The setters drop the caches so the next access resolves
 * again. isCompatibleWith uses the parent chain to test whether this type is, or descends from,
 * another type by comparing about URIs.
 */
package com.dorlenex.oslc.server.process.model;

import com.dorlenex.oslc.core.model.ResourceFields;
import com.dorlenex.oslc.server.process.LinkingTypesStore;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.util.Locales;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://www.process-vendor.example/ns/process#")
@OslcResourceShape(describes = "http://www.process-vendor.example/ns/process#ResourceType", title = "Resource Type Resource Shape")
public class ResourceType extends AbstractResource {

    private String title;
    private Domain domain;
    private URI parent;
    private List<URI> children;

    /**
     * Caches filled lazily by getParentType and getChildrenTypes. setParent and setChildren reset
     * them to null, so stale resolved objects are never returned after the URIs change.
     */
    private ResourceType parentType;
    private Collection<ResourceType> childrenTypes;

    public ResourceType() {
    }

    /**
     * super sets the about URI from the core type, and isCompatibleWith compares that value. The
     * parent is reduced to its URI or null, and the children to a list of URIs.
     */
    public ResourceType(com.dorlenex.oslc.core.process.model.ResourceType resourceType) {
        super(resourceType.getURI());
        this.title = resourceType.getTitle(Locales.getLocales());
        this.domain = new Domain(resourceType.getDomain());
        this.parent = resourceType.getParent().map(com.dorlenex.oslc.core.process.model.ResourceType::getURI).orElse(null);
        this.children = resourceType.getChildren().stream().map(com.dorlenex.oslc.core.process.model.ResourceType::getURI).toList();
    }

    @OslcPropertyDefinition("http://purl.org/dc/terms/title")
    @OslcValueType(ValueType.XMLLiteral)
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @OslcPropertyDefinition("http://open-services.net/ns/core#domain")
    @OslcRepresentation(Representation.Inline)
    @OslcValueType(ValueType.LocalResource)
    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    @OslcPropertyDefinition("http://www.process-vendor.example/ns/process#parent")
    public URI getParent() {
        return parent;
    }

    public void setParent(URI parent) {
        this.parent = parent;
        this.parentType = null;
    }

    @OslcName("child")
    @OslcPropertyDefinition("http://www.process-vendor.example/ns/process#child")
    public Collection<URI> getChildren() {
        return ResourceFields.get(children);
    }

    public void setChildren(Collection<URI> children) {
        this.children = ResourceFields.set(this.children, children);
        this.childrenTypes = null;
    }

    /**
     * Returns true when the given type is this type or any ancestor reached through getParentType,
     * comparing about URIs. For example, if A's parent is B and B's parent is C, then
     * A.isCompatibleWith(C) walks A, B, C and returns true. C.isCompatibleWith(A) returns false
     * because C has no parent. The walk stops at the first ancestor whose parent is null or is not
     * found in the store.
     */
    public boolean isCompatibleWith(ResourceType resourceType) throws LinkingTypesStoreException {
        if (this.getAbout().equals(resourceType.getAbout())) {
            return true;
        } else {
            Optional<ResourceType> ancestor = getParentType();
            while (ancestor.isPresent()) {
                ResourceType ancestorType = ancestor.get();
                if (ancestorType.getAbout().equals(resourceType.getAbout())) {
                    return true;
                } else {
                    ancestor = ancestorType.getParentType();
                }
            }
            return false;
        }
    }

    /**
     * Only a successful lookup is cached. When the store does not know the parent URI, empty is
     * returned and the store is asked again on the next call.
     */
    public Optional<ResourceType> getParentType() throws LinkingTypesStoreException {
        if (this.parentType != null) {
            return Optional.of(this.parentType);
        } else if (this.parent == null) {
            return Optional.empty();
        } else {
            Optional<ResourceType> parentTypeFromStore = LinkingTypesStore.getInstance().getResourceType(this.parent);
            if (parentTypeFromStore.isPresent()) {
                this.parentType = parentTypeFromStore.get();
            }
            return parentTypeFromStore;
        }
    }

    /**
     * Children whose URIs the store cannot resolve are dropped without error, so the result can be
     * shorter than getChildren. The resolved list is cached as unmodifiable even when empty, but a
     * null children list returns a fresh empty list and is not cached.
     */
    public Collection<ResourceType> getChildrenTypes() throws LinkingTypesStoreException {
        if (this.childrenTypes != null) {
            return this.childrenTypes;
        } else if (this.children == null) {
            return Collections.emptyList();
        } else {
            List<ResourceType> childrenTypesFromStore = new ArrayList<>();
            for (URI child : this.children) {
                Optional<ResourceType> resourceType = LinkingTypesStore.getInstance().getResourceType(child);
                resourceType.ifPresent(childrenTypesFromStore::add);
            }
            this.childrenTypes = Collections.unmodifiableList(childrenTypesFromStore);
            return this.childrenTypes;
        }
    }
}
