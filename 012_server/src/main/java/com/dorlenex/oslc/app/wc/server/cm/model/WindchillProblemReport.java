package com.dorlenex.oslc.app.wc.server.cm.model;

import java.net.URI;
import java.util.Date;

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
 * {@link OslcResourceShape} for a Windchill Problem Report.<br>
 * RDF type is set to {@link CMResourceShape#PROBLEM_REPORT}.
 * 
 */
@OslcNamespace("http://namespaces.dorlenex.com/windchill/cm/1.0#")
@OslcName("WindchillProblemReport")
@OslcResourceShape(title = "Windchill Problem Report", describes = { "http://open-services.net/ns/cm#ChangeRequest" })
public final class WindchillProblemReport extends WindchillChangeObject {

    /**
     * @param about
     *            The resource's URI
     * @return the new {@link WindchillProblemReport}
     */
    public static WindchillProblemReport about(final URI about) {
        // Delegates to the URI constructor, so the problem report type is added exactly as with
        // direct construction.
        return new WindchillProblemReport(about);
    }

    // Category and priority are published as "pr_category" and "issuePriority", not under their
    // field names. These differ from the change request's "category" and "priority", and the
    // factory passes these exact strings to the enum helper.
    private URI               category;
    private URI               confirmationCategory;
    // "occurence" is spelled this way in the field, property name and property URI. Correcting it
    // in any one place changes the published property, and clients using the old name would no
    // longer match.
    private Date              occurenceDate;
    private URI               priority;
    // Boxed so that null can mean "not set" and the property is omitted. A primitive would always
    // publish false.
    private Boolean           recurring;
    // Requester is kept as plain text, not as a reference to a user resource.
    private String            requester;

    /**
     * Set up the RDF type to PROBLEM_REPORT
     */
    public WindchillProblemReport() {
        super();
        // Both constructors add the problem report type after the super call. Without it, the
        // resource carries only the oslc_cm ChangeRequest description that it shares with change
        // requests.
        addDctermsType(CMResourceShape.PROBLEM_REPORT.getType());
    }

    /**
     * @param about
     *            A unique ID for the Problem Report.
     */
    public WindchillProblemReport(final URI about) {
        super(about);
        addDctermsType(CMResourceShape.PROBLEM_REPORT.getType());
    }

    /**
     * Category of this Problem Report.
     * 
     * @return An instance of {@link URI} representing the category of this Problem Report.
     */
    @OslcDescription("The category variant for the problem report.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcName("pr_category")
    @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#pr_category")
    @OslcTitle("Category")
    @OslcValueType(ValueType.Resource)
    @OslcRepresentation(Representation.Reference)
    public URI getCategory() {
        return this.category;
    }

    /**
     * Set the value of the {@link URI} to the {@link WindchillProblemReport}'s {@link WindchillProblemReport#category} field.
     * 
     * @param type
     *            The value of the {@link URI}
     */
    public void setCategory(final URI type) {
        this.category = type;
    }

    /**
     * Confirmation Category of this Problem Report.
     * 
     * @return An instance of {@link URI} representing the Confirmation Category of this Problem Report.
     */
    @OslcDescription("The Confirmation Category variant for the problem report.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcName("confirmationCategory")
    @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#confirmationCategory")
    @OslcTitle("Confirmation Category")
    @OslcValueType(ValueType.Resource)
    @OslcRepresentation(Representation.Reference)
    public URI getConfirmationCategory() {
        return this.confirmationCategory;
    }

    /**
     * Set the value of the {@link URI} to the {@link WindchillProblemReport} confirmationCategory field.
     * 
     * @param type
     *            The value of the {@link URI}
     */
    public void setConfirmationCategory(final URI type) {
        this.confirmationCategory = type;
    }

    /**
     * Occurence date of this Problem Report.
     * 
     * @return An instance of {@link Date} representing the Occurence date of the Problem Report.
     */
    @OslcDescription("Occurence date of the problem report.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcName("occurenceDate")
    @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#occurenceDate")
    @OslcTitle("Occurence Date")
    public Date getOccurenceDate() {
        return this.occurenceDate;
    }

    /**
     * Set the value of the {@link Date} to the {@link WindchillProblemReport} occurence date field.
     * 
     * @param type
     *            The value of the {@link Date}
     */
    public void setOccurenceDate(final Date type) {
        this.occurenceDate = type;
    }

    /**
     * Priority of this Problem Report.
     * 
     * @return An instance of {@link URI} representing the priority of this Problem Report.
     */
    @OslcDescription("The priority variant for the problem report.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcName("issuePriority")
    @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#issuePriority")
    @OslcTitle("Issue Priority")
    @OslcValueType(ValueType.Resource)
    @OslcRepresentation(Representation.Reference)
    public URI getPriority() {
        return this.priority;
    }

    /**
     * Set the value of the {@link URI} to the {@link WindchillProblemReport} priority field.
     * 
     * @param type
     *            The value of the {@link URI}
     */
    public void setPriority(final URI type) {
        this.priority = type;
    }

    /**
     * Recurring status of this Problem Report.
     * 
     * @return An instance of {@link Boolean} representing the Recurring status of the Problem Report.
     */
    @OslcDescription("The recurring variant for the problem report.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcName("recurring")
    @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#recurring")
    @OslcTitle("Recurring")
    public Boolean getRecurring() {
        return this.recurring;
    }

    /**
     * Set the value of the {@link Boolean} to the {@link WindchillProblemReport} recurring field.
     * 
     * @param type
     *            The value of the {@link Boolean}
     */
    public void setRecurring(final Boolean type) {
        this.recurring = type;
    }

    /**
     * Requester of this Problem Report.
     * 
     * @return An instance of {@link String} representing the Requester of this Problem Report.
     */
    @OslcDescription("The Requester variant for the problem report.")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcName("requester")
    @OslcPropertyDefinition("http://namespaces.dorlenex.com/windchill/cm/1.0#requester")
    @OslcTitle("Requester")
    public String getRequester() {
        return this.requester;
    }

    /**
     * Set the value of the {@link String} to the {@link WindchillProblemReport} requester field.
     * 
     * @param type
     *            The value of the {@link String}
     */
    public void setRequester(final String type) {
        this.requester = type;
    }
}
