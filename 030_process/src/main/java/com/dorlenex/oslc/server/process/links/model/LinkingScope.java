/*
 * Groups container scopes with optional feedback into one OSLC resource, the container scopes
 * written inline as an RDF Seq. The constructors choose which of the two parts start set.
 * Afterwards, scopes are appended with addContainerScope or replaced with setContainerScopes, and
 * isEmpty tells whether any scope is held.
 */
package com.dorlenex.oslc.server.process.links.model;

import com.dorlenex.oslc.core.model.ResourceFields;
import com.dorlenex.oslc.server.model.Feedback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRdfCollectionType;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace("http://www.dorlenex.com/ns/process#")
@OslcResourceShape(title = "Linking Scope Resource Shape", describes = "http://www.dorlenex.com/ns/process#LinkingScope")
public class LinkingScope extends AbstractResource {
    private Feedback feedback;
    private List<ContainerScope> containerScopes;

    public LinkingScope(Collection<ContainerScope> containerScopes, Feedback feedback) {
        // Copies the given collection into a new ArrayList, so later changes to the caller's
        // collection do not reach this scope; a null collection throws NullPointerException from
        // the ArrayList constructor.
        this.containerScopes = new ArrayList<>(containerScopes);
        this.feedback = feedback;
    }

    public LinkingScope(Collection<ContainerScope> containerScopes) {
        this.containerScopes = new ArrayList<>(containerScopes);
    }

    public LinkingScope(Feedback feedback) {
        // Starts from an empty list rather than null, so the scope holds feedback only and isEmpty
        // returns true.
        this(Collections.emptyList());
        this.feedback = feedback;
    }
    
    /**
     * Leaves both fields null; isEmpty still returns true because it checks for null first.
     */
    public LinkingScope() {}

    @OslcPropertyDefinition("http://www.dorlenex.com/ns/feedback#feedback")
    @OslcValueType(ValueType.LocalResource)
    public Feedback getFeedback() {
        return this.feedback;
    }

    public void setFeedback(Feedback feedback) {
        this.feedback = feedback;
    }

    @OslcName("containerScope")
    @OslcTitle("ContainerScopes")
    @OslcRdfCollectionType(collectionType = "Seq")
    @OslcRepresentation(Representation.Inline)
    @OslcValueType(ValueType.LocalResource)
    @OslcPropertyDefinition("http://www.dorlenex.com/ns/process#containerScope")
    public ContainerScope[] getContainerScopes() {
        return ResourceFields.get(containerScopes, ContainerScope.class);
    }

    public void addContainerScope(ContainerScope scope) {
        // Keeps the returned list, which may be a new one when the field was null.
        this.containerScopes = ResourceFields.add(this.containerScopes, scope);
    }

    public boolean isEmpty() {
        return this.containerScopes == null || this.containerScopes.isEmpty();
    }
    
    public void setContainerScopes(ContainerScope[] scopes) {
        this.containerScopes = ResourceFields.set(this.containerScopes, scopes);
    }
}
