package com.dorlenex.oslc.server.audit.model;

import com.dorlenex.oslc.core.model.ResourceFields;
import com.dorlenex.solstice.core.util.Strings;

import java.util.List;
import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * Audit Event class for audit.
 */
@OslcNamespace(DorlenexAudit.NAMESPACE_URI)
@OslcResourceShape(title = "Audit Event Shape", describes = {DorlenexAudit.TYPE_AUDIT_EVENT})
public class AuditEvent extends AbstractResource {

    private String title;
    // This holds the CoverageLevel name, such as "BASE", as a String. setLevel accepts any string.
    private String coverageLevel;

    // These lists stay null until the first add or set, which both go through ResourceFields.
    private List<AuditAttribute> attributes;
    private List<ChangedValue> changedValues;
    private List<Link> affectedResources;

    private static void requireNonEmptyTitle(String title) {
        Strings.requireNonEmpty(title, "Title must not be empty");
    }

    /**
     * Gets a fluent interface to build an {@link AuditEvent}
     *
     * @param title the title of the event to build, must not be empty.
     * @return an {@link AuditEventBuilder}
     */
    public static AuditEventBuilder builder(String title) {
        // The title is checked before any event exists, so an empty title never yields a builder.
        requireNonEmptyTitle(title);

        AuditEvent event = new AuditEvent();
        event.setTitle(title);

        // Every built event starts at BASE, so it passes the validating store's level check unless
        // the level is overwritten with an empty value.
        return new AuditEventBuilder(event)
            .level(CoverageLevel.BASE);
    }

    /**
     * In order to ease the creation of custom audit events you can setup some properties of an {@link AuditEvent}
     * using this builder. The potential default behavior between the different levels is not provided by this builder.
     * The client code having the burden to fill the required information accordingly to the coverage level and it has
     * the flexibility to tune the event according to its very needs.
     */
    public static class AuditEventBuilder {

        /**
         * All builder calls change this one event. build() hands out the same instance, so calls
         * made after build() still change the returned event.
         */
        private final AuditEvent event;

        private AuditEventBuilder(AuditEvent event) {
            this.event = event;
        }

        /**
         * Registers the importance of this {@link AuditEvent}.
         *
         * @param coverageLevel coverage level of the created event
         * @return this {@link AuditEventBuilder}
         */
        public AuditEventBuilder level(CoverageLevel coverageLevel) {
            Objects.requireNonNull(coverageLevel, "Coverage Level must not be null");
            // The enum name is stored, so ADVANCED is stored as "ADVANCED".
            event.setLevel(coverageLevel.name());
            return this;
        }

        /**
         * Stores an {@link AuditAttribute} into the created {@link AuditEvent}. The value of the attribute is set by
         * calling the {@link Object#toString() toString()} of the given {@link Object value}. If the value instance is
         * {@code null} then a {@code null} attribute value will be set.
         *
         * @param title the title of the attribute
         * @param value the value of the attribute.
         * @return this {@link AuditEventBuilder}
         */
        public AuditEventBuilder attribute(String title, Object value) {
            requireNonEmptyTitle(title);
            AuditAttribute attribute = new AuditAttribute();
            attribute.setTitle(title);
            // The value is converted when this is called. For example 42 becomes "42", and later
            // changes to the object are not reflected.
            attribute.setValue(value == null ? null : value.toString());
            event.addAuditAttribute(attribute);
            return this;
        }

        /**
         * Stores an {@link ChangedValue} into the created {@link AuditEvent}. The {@link ChangedValue#setFrom(String)
         * from} and {@link ChangedValue#setTo(String) to} properties of the {@link ChangedValue} are set by calling
         * the {@link Object#toString() toString()} of those given parameters. If the {@code from} and/or {@code to}
         * instance is {@code null} then a {@code null} property value will be set accordingly.
         *
         * @param title the title of the changed value
         * @param from the old value of the changed value
         * @param to the new value of the changed value
         * @return this {@link AuditEventBuilder}
         */
        public AuditEventBuilder changedValue(String title, Object from, Object to) {
            requireNonEmptyTitle(title);
            ChangedValue changedValue = new ChangedValue();
            changedValue.setTitle(title);
            // Either side may be null, for example when a property had no value before the change.
            changedValue.setFrom(from == null ? null : from.toString());
            changedValue.setTo(to == null ? null : to.toString());
            event.addChangedValue(changedValue);
            return this;
        }

        /**
         * Stores an affected resource into the created {@link AuditEvent}
         *
         * @param affectedResource the affected resource
         * @return this {@link AuditEventBuilder}
         */
        public AuditEventBuilder affects(Link affectedResource) {
            Objects.requireNonNull(affectedResource, "Affected Resource must not be null");
            // The label is checked here and again by the validating store when the event is
            // stored.
            Strings.requireNonEmpty(affectedResource.getLabel(), "Affected Resource Label must not be null");
            event.addAffectedResource(affectedResource);
            return this;
        }

        /**
         * Builds and returns the stored {@link AuditEvent}.
         *
         * @return the built event.
         */
        public AuditEvent build() {
            return event;
        }
    }

    // ExactlyOne matches the rule, enforced by builder() and by the validating store, that the
    // title is never empty.
    @OslcDescription("Title (reference: Dublin Core) or often a single line summary of the resource represented as rich text in XHTML content.")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition("http://purl.org/dc/terms/title")
    @OslcTitle("Title")
    @OslcValueType(ValueType.XMLLiteral)
    public String getTitle() {
        return title;
    }

    /**
     * Updates the value of this event's title.
     *
     * @param title value to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Retrieves the {@link CoverageLevel} of this event as a String.
     *
     * @return this event's coverage level
     */
    @OslcPropertyDefinition(DorlenexAudit.PROPERTY_LEVEL)
    public String getLevel() {
        return coverageLevel;
    }

    /**
     * Updates the coverage level of this event.
     *
     * @param coverageLevel the level to be set for this event.
     */
    public void setLevel(String coverageLevel) {
        this.coverageLevel = coverageLevel;
    }

    @OslcName("auditAttribute")
    @OslcPropertyDefinition(DorlenexAudit.PROPERTY_AUDIT_ATTRIBUTE)
    @OslcTitle("Attributes")
    @OslcRepresentation(Representation.Inline)
    @OslcValueType(ValueType.LocalResource)
    public AuditAttribute[] getAuditAttributes() {
        // The class argument gives the array its element type, which the erased List cannot
        // supply.
        return ResourceFields.get(attributes, AuditAttribute.class);
    }

    public void addAuditAttribute(AuditAttribute attribute) {
        // The field starts null, so the value returned by ResourceFields.add is stored back into
        // it.
        this.attributes = ResourceFields.add(attributes, attribute);
    }

    public void setAuditAttributes(AuditAttribute[] attributes) {
        // The current list is passed in along with the new array, and the result replaces the
        // field.
        this.attributes = ResourceFields.set(this.attributes, attributes);
    }

    @OslcName("changedValue")
    @OslcPropertyDefinition(DorlenexAudit.PROPERTY_CHANGED_VALUE)
    @OslcTitle("ChangedValues")
    @OslcRepresentation(Representation.Inline)
    @OslcValueType(ValueType.LocalResource)
    public ChangedValue[] getChangedValues() {
        return ResourceFields.get(changedValues, ChangedValue.class);
    }

    public boolean hasChangedValues() {
        // This checks the list directly, without building an array, and treats null and empty
        // alike.
        return changedValues != null && !changedValues.isEmpty();
    }

    public void addChangedValue(ChangedValue changedValue) {
        this.changedValues = ResourceFields.add(changedValues, changedValue);
    }

    public void setChangedValues(ChangedValue[] changedValues) {
        this.changedValues = ResourceFields.set(this.changedValues, changedValues);
    }

    @OslcName("affectedResource")
    @OslcPropertyDefinition(DorlenexAudit.PROPERTY_AFFECTED_RESOURCE)
    public Link[] getAffectedResources() {
        return ResourceFields.get(affectedResources, Link.class);
    }

    public void addAffectedResource(Link affectedResource) {
        this.affectedResources = ResourceFields.add(affectedResources, affectedResource);
    }

    public void setAffectedResources(Link[] affectedResources) {
        this.affectedResources = ResourceFields.set(this.affectedResources, affectedResources);
    }
}
