/*
 * Feedback that also carries the URIs of links whose remote resource met a criterion and of those
 * that did not, as filled in by the property validator.
 */
package com.dorlenex.oslc.app.wc.server.process.workflow;

import com.dorlenex.oslc.core.model.ResourceFields;
import com.dorlenex.oslc.server.model.Feedback;

import java.net.URI;
import java.util.List;

public class WorkflowFeedback extends Feedback {

    private List<URI> matchingUris;
    private List<URI> nonMatchingUris;

    public List<URI> getMatchingUris() {
        return ResourceFields.get(matchingUris);
    }

    public void setMatchingUris(List<URI> matchingUris) {
        this.matchingUris = ResourceFields.set(this.matchingUris, matchingUris);
    }

    public List<URI> getNonMatchingUris() {
        return ResourceFields.get(nonMatchingUris);
    }

    public void setNonMatchingUris(List<URI> missingUris) {
        this.nonMatchingUris = ResourceFields.set(this.nonMatchingUris, missingUris);
    }
}
