package com.dorlenex.oslc.app.wc.server.cm.model;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * Shape for a Windchill change request. It declares the same oslc_cm ChangeRequest type as the
 * problem report shape, so only the type added in the constructors tells the two apart at the type
 * level. Every property is published in the wc_cm namespace with at most one value.
 */
@OslcNamespace("http://namespaces.dorlenex.com/windchill/cm/1.0#")
@OslcName("WindchillChangeRequest")
@OslcResourceShape(title = "Windchill Change Request", describes = { "http://open-services.net/ns/cm#ChangeRequest" })
public final class WindchillChangeRequest extends WindchillChangeObject {

    // The URI fields hold references to enumerated values and are written as references, not
    // literals. The factory fills them by passing the same names as the matching OslcName values
    // ("cr_complexity", "category", "priority", "businessDecisionCategory"). Renaming one side
    // without the other changes the property the factory targets.
    private URI complexity;
    private URI category;
    private URI priority;
    // Written as an XML literal, so the stored text must be well-formed XML. The factory stores
    // the formatted rich text here.
    private String proposedSolution;
    // Both cost fields are kept as text and copied unchanged from the Windchill estimates. No
    // numeric parsing or unit handling happens here, and null stays null.
    private String recurringCost;
    private String nonRecurringCost;
    // Unlike the other URI properties, this one's OslcName has no prefix and matches the field
    // name.
    private URI businessDecisionCategory;
    private String businessDecisionSummary;
    private String reviewDescription;

    /**
     * Complexity of the change request.
     * 
     * @return An instance of {@link URI} representing the complexity of the changeRequest.
     */
    @OslcDescription("The complexity variant for the change request.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcName("cr_complexity")
    @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#cr_complexity")
    @OslcTitle("Complexity")
    @OslcValueType(ValueType.Resource)
    @OslcRepresentation(Representation.Reference)
    public URI getComplexity() {
        return this.complexity;
    }

    /**
     * Set the value of the {@link URI} to the {@link WindchillChangeRequest} complexity field.
     * 
     * @param uri
     *            The value of the {@link URI}
     */
    public void setComplexity(final URI uri) {
        this.complexity = uri;
    }

    /**
     * Business decision category of the change request.
     * 
     * @return An instance of {@link URI} representing the businessdecisioncategory of the changeRequest.
     */
    @OslcDescription("The BusinessDecisionCategory variant for the change request.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcName("businessDecisionCategory")
    @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#businessDecisionCategory")
    @OslcTitle("Business Decision Category")
    @OslcValueType(ValueType.Resource)
    @OslcRepresentation(Representation.Reference)
    public URI getBusinessDecisionCategory() {
        return this.businessDecisionCategory;
    }

    /**
     * Set the value of the {@link URI} to the {@link WindchillChangeRequest} businessdecisioncategory field.
     * 
     * @param uri
     *             The value of the {@link URI}
     */
    public void setBusinessDecisionCategory(final URI uri) {
        this.businessDecisionCategory = uri;
    }

    /**
     * Business Decision Summary of the change request.
     * 
     * @return An instance of {@link String} representing the BusinessDecisionSummary attribute.
     */
    @OslcDescription("The BusinessDecisionSummary variant for the change request.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcName("businessDecisionSummary")
    @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#businessDecisionSummary")
    @OslcTitle("Business Decision Summary")
    public String getBusinessDecisionSummary() {
        return businessDecisionSummary;
    }

    /**
     * Set the value of the BusinessDecisionSummary to the {@link WindchillChangeRequest} businessdecisionsummary field.
     * 
     * @param aValue
     *            The value of the BusinessDecisionSummary.
     */
    public void setBusinessDecisionSummary(final String aValue) {
        this.businessDecisionSummary = aValue;
    }

    /**
     * Review Description of the change request.
     * 
     * @return An instance of {@link String} representing the ReviewDescription attribute.
     */
    @OslcDescription("The ReviewDescription variant for the change request.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcName("reviewDescription")
    @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#reviewDescription")
    @OslcTitle("Review Description")
    public String getReviewDescription() {
        return reviewDescription;
    }

    /**
     * Set the value of the ReviewDescription to the {@link WindchillChangeRequest} reviewdescription field.
     * 
     * @param aValue
     *            The value of the ReviewDescription.
     */
    public void setReviewDescription(final String aValue) {
        this.reviewDescription = aValue;
    }

    /**
     * Set up the RDF type to CHANGE_REQUEST
     */
    public WindchillChangeRequest() {
        super();
        // Both constructors must add this type after the super call. A resource built without it
        // would still carry the shared oslc_cm ChangeRequest description but not the change
        // request type.
        addDctermsType(CMResourceShape.CHANGE_REQUEST.getType());
    }

    /**
     * @param about
     *            A unique ID for the Change Request.
     */
    public WindchillChangeRequest(final URI about) {
        super(about);
        // Same type as the no-argument constructor, so both construction paths yield identically
        // typed resources.
        addDctermsType(CMResourceShape.CHANGE_REQUEST.getType());
    }

    /**
     * Category of the change request.
     * 
     * @return An instance of {@link URI} representing the category of the changeRequest.
     */
    @OslcDescription("The category variant for the change request.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcName("category")
    @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#category")
    @OslcTitle("Category")
    @OslcValueType(ValueType.Resource)
    @OslcRepresentation(Representation.Reference)
    public URI getCategory() {
        return this.category;
    }

    /**
     * Set the value of the {@link URI} to the {@link WindchillChangeRequest} category field.
     * 
     * @param uri
     *            The value of the {@link URI}
     */
    public void setCategory(final URI uri) {
        this.category = uri;
    }

    /**
     * Requester's priority for the change request.
     * 
     * @return An instance of {@link URI} representing the priority of the changeRequest.
     */
    @OslcDescription("Requester's priority for the change request.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcName("priority")
    @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#priority")
    @OslcTitle("Priority")
    @OslcValueType(ValueType.Resource)
    @OslcRepresentation(Representation.Reference)
    public URI getPriority() {
        return this.priority;
    }

    /**
     * Set the value of the {@link URI} to the {@link WindchillChangeRequest} priority field.
     * 
     * @param uri
     *            The value of the {@link URI}
     */
    public void setPriority(final URI uri) {
        this.priority = uri;
    }

    /**
     * Proposed Solution of the change request.
     * 
     * @return An instance of {@link String} representing the ProposedSolution attribute.
     */
    @OslcDescription("The Proposed Solution variant for the change request.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcName("proposedSolution")
    @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#proposedSolution")
    @OslcTitle("Proposed Solution")
    @OslcValueType(ValueType.XMLLiteral)
    public String getProposedSolution() {
        return proposedSolution;
    }

    /**
     * Set the value of the ProposedSolution to the {@link WindchillChangeRequest} proposedsolution field.
     * 
     * @param aValue
     *            The value of the ProposedSolution.
     */
    public void setProposedSolution(final String aValue) {
        this.proposedSolution = aValue;
    }

    /**
     * Recurring Cost of the change request.
     * 
     * @return An instance of {@link String} representing the RecurringCost attribute.
     */
    @OslcDescription("The Recurring Cost variant for the change request.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcName("recurringCost")
    @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#recurringCost")
    @OslcTitle("Recurring Cost")
    public String getRecurringCost() {
        return recurringCost;
    }

    /**
     * Set the value of the RecurringCost to the {@link WindchillChangeRequest} recurringcost field.
     * 
     * @param aValue
     *            The value of the RecurringCost.
     */
    public void setRecurringCost(final String aValue) {
        this.recurringCost = aValue;
    }

    /**
     * Non Recurring Cost of the change request.
     * 
     * @return An instance of {@link String} representing the Non RecurringCost attribute.
     */
    @OslcDescription("The Non Recurring Cost variant for the change request.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcName("nonRecurringCost")
    @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#nonRecurringCost")
    @OslcTitle("Non Recurring Cost")
    public String getNonRecurringCost() {
        return nonRecurringCost;
    }

    /**
     * Set the value of the Non RecurringCost to the {@link WindchillChangeRequest} nonrecurringcost field.
     * 
     * @param aValue
     *            The value of the Non RecurringCost.
     */
    public void setNonRecurringCost(final String aValue) {
        this.nonRecurringCost = aValue;
    }
}
