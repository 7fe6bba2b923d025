/*
 * Models the status of a TRS process as an OSLC resource, which TrsProcess embeds inline. The
 * identifier is declared exactly one, and every other property is optional: a completion time, a
 * valid-through time, and three counts of modified, created and deleted resources. Each getter
 * returns its field and each setter replaces it without checks.
 */
package com.dorlenex.oslc.server.trs.model;

import java.util.Date;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcName("ProcessStatus")
@OslcNamespace("http://www.dorlenex.com/ns/trs#")
@OslcResourceShape(title = "TRS Feed Process Status Resource Shape", describes = "http://www.dorlenex.com/ns/trs#ProcessStatus")
public class TrsProcessStatus extends AbstractResource {

    private String identifier;
    private Date completed;
    /**
     * The counts are boxed Long so they can stay null, which matches the zero-or-one occurrence on
     * their getters; they are still published with the integer value type.
     */
    private Long modificationsCount;
    private Long creationsCount;
    private Long deletionsCount;
    private Date valid;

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
     * Stays null until a completion time is set, and the zero-or-one occurrence lets the
     * serialized status leave it out.
     */
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcValueType(ValueType.DateTime)
    @OslcDescription("The process completion time")
    @OslcPropertyDefinition(value = "http://www.dorlenex.com/ns/trs#completed")
    public Date getCompleted() {
        return completed;
    }

    public void setCompleted(Date completed) {
        this.completed = completed;
    }

    /**
     * A null count is simply omitted rather than written as zero, so a reader cannot tell an unset
     * count from a missing one by value alone.
     */
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcValueType(ValueType.Integer)
    @OslcPropertyDefinition(value = "http://www.dorlenex.com/ns/trs#modificationsCount")
    public Long getModificationsCount() {
        return modificationsCount;
    }

    public void setModificationsCount(Long modificationsCount) {
        this.modificationsCount = modificationsCount;
    }

    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcValueType(ValueType.Integer)
    @OslcPropertyDefinition(value = "http://www.dorlenex.com/ns/trs#creationsCount")
    public Long getCreationsCount() {
        return creationsCount;
    }

    public void setCreationsCount(Long creationsCount) {
        this.creationsCount = creationsCount;
    }

    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcValueType(ValueType.Integer)
    @OslcPropertyDefinition(value = "http://www.dorlenex.com/ns/trs#deletionsCount")
    public Long getDeletionsCount() {
        return deletionsCount;
    }

    public void setDeletionsCount(Long deletionsCount) {
        this.deletionsCount = deletionsCount;
    }

    /**
     * Published under the Dublin Core valid term rather than the trs namespace, unlike the counts
     * and the completion time.
     */
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcValueType(ValueType.DateTime)
    @OslcDescription("The process valid-through time after completion")
    @OslcPropertyDefinition(value = "http://purl.org/dc/terms/valid")
    public Date getValid() {
        return valid;
    }

    public void setValid(Date valid) {
        this.valid = valid;
    }
}
