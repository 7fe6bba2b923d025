/*
 * Models an OSLC link that, besides its target and label, carries a set of deliverable URIs
 * exposed as the rtc_cm deliverable property; equality adds that set to the base link comparison.
 */
package com.dorlenex.oslc.app.jazz.ccm.model;

import com.dorlenex.oslc.core.model.ResourceFields;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcRange;
import org.eclipse.lyo.oslc4j.core.model.Link;

public class DeliverableLink extends Link {

    /**
     * Stays null when built with the target-and-label constructor until setDeliverables or
     * addDeliverable assigns it.
     */
    private Set<URI> deliverables;

    public DeliverableLink(URI resource, String label, Collection<URI> deliverables) {
        super(resource, label);
        // Copying into a HashSet collapses duplicate URIs and keeps later changes to the caller's
        // collection out of this link.
        this.deliverables = new HashSet<>(deliverables);
    }

    public DeliverableLink(URI resource, String label, URI deliverable) {
        this(resource, label, Collections.singleton(deliverable));
    }

    public DeliverableLink(URI resource, String label) {
        super(resource, label);
    }

    @OslcName("deliverable")
    @OslcPropertyDefinition(RtcCm.PROPERTY_DELIVERABLE)
    @OslcRange(RtcCm.TYPE_DELIVERABLE)
    public URI[] getDeliverables() {
        return ResourceFields.get(deliverables, URI.class);
    }

    public void setDeliverables(URI[] deliverables) {
        this.deliverables = ResourceFields.set(this.deliverables, deliverables);
    }

    public void addDeliverable(URI deliverable) {
        this.deliverables = ResourceFields.add(this.deliverables, deliverable);
    }

    @Override
    public int hashCode() {
        // Hashing only the base link keeps the contract, because DeliverableLinks that are equal
        // here also satisfy super.equals and so share this hash.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof DeliverableLink other) {
            return super.equals(other) && Objects.equals(deliverables, other.deliverables);
        } else {
            return super.equals(obj);
        }
    }
}
