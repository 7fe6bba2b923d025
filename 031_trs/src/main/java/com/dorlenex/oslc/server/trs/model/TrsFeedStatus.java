/*
 * Describes the status of a TRS feed, embedded inline in a TrsFeed, with an identifier, an
 * optional resource count and any number of nested TrsProcess entries. The processes list is read
 * and changed only through ResourceFields helpers.
 */
package com.dorlenex.oslc.server.trs.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.util.List;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRepresentation;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcName("FeedStatus")
@OslcNamespace(DorlenexTrs.NAMESPACE_URI)
@OslcResourceShape(title = "TRS Feed Status Resource Shape", describes = DorlenexTrs.TYPE_FEED_STATUS)
public class TrsFeedStatus extends AbstractResource {

    private String identifier;
    /**
     * A Long, so that null can mean the count is absent, which matches its zero-or-one occurrence;
     * the getter declares it as an RDF integer.
     */
    private Long resourcesCount;
    private List<TrsProcess> processes;

    @OslcOccurs(Occurs.ExactlyOne)
    @OslcValueType(ValueType.String)
    @OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcValueType(ValueType.Integer)
    @OslcPropertyDefinition(DorlenexTrs.PROPERTY_RESOURCES_COUNT)
    public Long getResourcesCount() {
        return resourcesCount;
    }

    public void setResourcesCount(Long resourcesCount) {
        this.resourcesCount = resourcesCount;
    }

    /**
     * The singular name process reflects that each list element becomes its own inline value of
     * the one process property.
     */
    @OslcName("process")
    @OslcOccurs(Occurs.ZeroOrMany)
    @OslcValueType(ValueType.LocalResource)
    @OslcRepresentation(Representation.Inline)
    @OslcPropertyDefinition(DorlenexTrs.PROPERTY_PROCESS)
    public List<TrsProcess> getProcesses() {
        return ResourceFields.get(processes);
    }

    public void addProcess(TrsProcess process) {
        // The helper's result is stored back into the field, so whatever list it returns replaces
        // the previous reference.
        this.processes = ResourceFields.add(processes, process);
    }

    public void setProcesses(List<TrsProcess> processes) {
        // Like addProcess, it passes the current field to the helper and stores the list that
        // comes back.
        this.processes = ResourceFields.set(this.processes, processes);
    }
}
