/*
 * Describes one artifact type as an OSLC resource with a mandatory identifier and title and an
 * optional icon. The annotations make the Lyo shape and serializers expose these under Dublin Core
 * and OSLC core properties. Instances are embedded inline inside an ArtifactTypeMapping rather
 * than referenced. Plain setters fill the values on the server side, while the read-only markers
 * only change what the published shape tells clients.
 */
package com.dorlenex.oslc.server.process.types.model;

import java.net.URI;
import java.text.MessageFormat;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcReadOnly;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(DorlenexProcessTypes.NAMESPACE_URI)
@OslcResourceShape(
        title = "Artifact Type Resource Shape",
        describes = { DorlenexProcessTypes.TYPE_ARTIFACT_TYPE }
)
public class ArtifactType extends AbstractResource {

    private String identifier;
    private String title;
    private URI icon;

    // ExactlyOne is a shape declaration only, and nothing in this class rejects a null identifier.
    @OslcReadOnly
    @OslcTitle("Identifier")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
    @OslcDescription("The artifact type identifier")
    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    // Declared as an XML literal value, so the title is serialized as XML content rather than as a
    // plain string.
    @OslcTitle("Title")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition("http://purl.org/dc/terms/title")
    @OslcDescription("The artifact type title")
    @OslcValueType(ValueType.XMLLiteral)
    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @OslcReadOnly
    @OslcTitle("Icon")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcPropertyDefinition("http://open-services.net/ns/core#icon")
    @OslcDescription("The artifact type icon")
    public URI getIcon() {
        return this.icon;
    }

    public void setIcon(URI icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        // Joins identifier and title with a bar, so "req" and "Requirement" give
        // "req|Requirement". MessageFormat prints a null part as "null".
        return MessageFormat.format("{0}|{1}", this.identifier, this.title);
    }
}
