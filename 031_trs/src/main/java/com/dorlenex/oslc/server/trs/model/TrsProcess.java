/*
 * Models a TRS process as an OSLC resource, and the annotations on its getters tell the OSLC4J
 * binding what each property is called, what type it has and how many values it may hold. Plain
 * setters store values directly. The project-area list is the exception: every read, replace and
 * add goes through ResourceFields helpers. The status is a separate resource, TrsProcessStatus,
 * which is embedded inline instead of being linked.
 */
package com.dorlenex.oslc.server.trs.model;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.core.model.ResourceFields;

import java.util.Date;
import java.util.List;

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
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * Publishes the type under the trs namespace, and the resource shape declared here describes the
 * Process class in that namespace.
 */
@OslcName("Process")
@OslcNamespace("http://www.dorlenex.com/ns/trs#")
@OslcResourceShape(title = "TRS Feed Process Resource Shape", describes = "http://www.dorlenex.com/ns/trs#Process")
public class TrsProcess extends AbstractResource {

    private String processType;
    private String identifier;
    /**
     * Only the ResourceFields helpers read or write this field, so how the stored list is created,
     * copied or returned is up to them.
     */
    private List<ProjectArea> projectAreas;
    private Date created;

    private String creator;
    private TrsProcessStatus status;

    @OslcOccurs(Occurs.ExactlyOne)
    @OslcValueType(ValueType.String)
    @OslcPropertyDefinition(value = "http://www.dorlenex.com/ns/trs#processType")
    public String getProcessType() {
        return processType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    @OslcOccurs(Occurs.ExactlyOne)
    @OslcValueType(ValueType.String)
    @OslcPropertyDefinition(value = "http://purl.org/dc/terms/identifier")
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Project areas are embedded as inline local resources under the jazz process property. Zero
     * entries are allowed here, while every other property of a process is declared exactly one.
     */
    @OslcName("projectArea")
    @OslcOccurs(Occurs.ZeroOrMany)
    @OslcValueType(ValueType.LocalResource)
    @OslcRepresentation(Representation.Inline)
    @OslcPropertyDefinition(value = "http://jazz.net/ns/process#projectArea")
    public List<ProjectArea> getProjectAreas() {
        return ResourceFields.get(projectAreas);
    }

    public void setProjectAreas(List<ProjectArea> projectAreas) {
        this.projectAreas = ResourceFields.set(this.projectAreas, projectAreas);
    }

    /**
     * Appends one project area. The helper receives the current field and its return value
     * replaces that field, so after the call the field may hold a different list object.
     */
    public void addProjectArea(ProjectArea projectArea) {
        this.projectAreas = ResourceFields.add(this.projectAreas, projectArea);
    }

    @OslcOccurs(Occurs.ExactlyOne)
    @OslcValueType(ValueType.DateTime)
    @OslcDescription("The process creation time")
    @OslcPropertyDefinition(value = "http://purl.org/dc/terms/created")
    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * The Java name creator differs from the published property name processCreator set here.
     */
    @OslcName("processCreator")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcValueType(ValueType.String)
    @OslcPropertyDefinition(value = "http://www.dorlenex.com/ns/trs#processCreator")
    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * Marked inline local resource, so the status's own properties are written inside the process
     * rather than referenced by a link.
     */
    @OslcName("processStatus")
    @OslcDescription("The TRS process status")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcValueType(ValueType.LocalResource)
    @OslcRepresentation(Representation.Inline)
    @OslcPropertyDefinition(value = "http://www.dorlenex.com/ns/trs#processStatus")
    @OslcTitle("Status")
    public TrsProcessStatus getStatus() {
        return status;
    }

    public void setStatus(TrsProcessStatus status) {
        this.status = status;
    }
}
