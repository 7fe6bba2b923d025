/*
 * Top-level resource that gathers artifact type mappings, the domains they apply to, optional
 * feedback and a list of suggested mappings. Each multi-valued field is read, extended one item at
 * a time or replaced in bulk through ResourceFields. After each change the field is reassigned to
 * whatever ResourceFields returns. Mappings and suggested mappings are held in Lists, which keep
 * insertion order and duplicates. Domains are held in a Set, so equal Links collapse to one entry.
 */
package com.dorlenex.oslc.server.process.types.model;

import com.dorlenex.oslc.core.model.ResourceFields;
import com.dorlenex.oslc.server.model.Feedback;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(DorlenexProcessTypes.NAMESPACE_URI)
@OslcResourceShape(
        title = "Artifact Type Mappings Resource Shape",
        describes = { DorlenexProcessTypes.TYPE_ARTIFACT_TYPE_MAPPINGS }
)
public class ArtifactTypeMappings extends AbstractResource {

    private List<ArtifactTypeMapping> mappings;
    private Set<Link> domains;
    private Feedback feedback;
    private List<SuggestedMapping> suggestedMappings;

    // Feedback is optional and uses its own feedback namespace rather than DorlenexProcessTypes.
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcValueType(ValueType.LocalResource)
    @OslcRepresentation(Representation.Inline)
    @OslcPropertyDefinition("http://www.dorlenex.com/ns/feedback#feedback")
    public Feedback getFeedback() {
        return this.feedback;
    }

    public void setFeedback(Feedback feedback) {
        this.feedback = feedback;
    }

    // OslcName sets the singular local name artifactTypeMapping, which is repeated once for each
    // mapping value.
    @OslcName("artifactTypeMapping")
    @OslcOccurs(Occurs.ZeroOrMany)
    @OslcValueType(ValueType.LocalResource)
    @OslcRepresentation(Representation.Inline)
    @OslcPropertyDefinition(DorlenexProcessTypes.PROPERTY_ARTIFACT_TYPE_MAPPING)
    public Collection<ArtifactTypeMapping> getMappings() {
        return ResourceFields.get(this.mappings);
    }

    public void addMapping(ArtifactTypeMapping mappings) {
        // The result is assigned back, so after the add the field refers to the collection
        // ResourceFields returned.
        this.mappings = ResourceFields.add(this.mappings, mappings);
    }

    public void setMappings(Collection<ArtifactTypeMapping> mappings) {
        // Bulk replacement passes both the current list and the new values, and the field then
        // takes the returned collection.
        this.mappings = ResourceFields.set(this.mappings, mappings);
    }

    @OslcName("domain")
    @OslcOccurs(Occurs.ZeroOrMany)
    @OslcValueType(ValueType.Resource)
    @OslcRepresentation(Representation.Reference)
    @OslcPropertyDefinition("http://open-services.net/ns/core#domain")
    public Collection<Link> getDomains() {
        // Domain links are written as references, one URI each, and because the field is a Set an
        // equal Link added twice stays a single domain.
        return ResourceFields.get(this.domains);
    }

    public void addDomain(Link domain) {
        this.domains = ResourceFields.add(this.domains, domain);
    }

    public void setDomains(Collection<Link> domains) {
        this.domains = ResourceFields.set(this.domains, domains);
    }

    // Suggestions are embedded inline like the confirmed mappings, under the local name
    // suggestedMapping.
    @OslcName("suggestedMapping")
    @OslcOccurs(Occurs.ZeroOrMany)
    @OslcValueType(ValueType.LocalResource)
    @OslcRepresentation(Representation.Inline)
    @OslcPropertyDefinition(DorlenexProcessTypes.PROPERTY_SUGGESTED_MAPPING)
    public List<SuggestedMapping> getSuggestedMappings() {
        return ResourceFields.get(this.suggestedMappings);
    }

    public void addSuggestedMappings(SuggestedMapping mapping) {
        // Appends one suggestion, with the field reassigned to the list ResourceFields returns, as
        // for confirmed mappings.
        this.suggestedMappings = ResourceFields.add(this.suggestedMappings, mapping);
    }

    public void setSuggestedMappings(List<SuggestedMapping> suggestedMappings) {
        this.suggestedMappings = ResourceFields.set(this.suggestedMappings, suggestedMappings);
    }
}
