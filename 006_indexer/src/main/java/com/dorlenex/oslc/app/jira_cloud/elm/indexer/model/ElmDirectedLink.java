package com.dorlenex.oslc.app.jira_cloud.elm.indexer.model;

import java.text.MessageFormat;
import java.util.Objects;

/**
 * An ELM link from a source resource to a target resource.
 * Its identifier is composed of sourceUrl, linkType and targetUrl.
 */
public record ElmDirectedLink(String sourceUrl, String linkType, String targetUrl, String jiraIssueId) {

    /**
     * All four components are required; a null throws NullPointerException.
     */
    public ElmDirectedLink {
        Objects.requireNonNull(sourceUrl, "sourceUrl cannot be null");
        Objects.requireNonNull(linkType, "linkType cannot be null");
        Objects.requireNonNull(targetUrl, "targetUrl cannot be null");
        Objects.requireNonNull(jiraIssueId, "jiraIssueId cannot be null");
    }

    /**
     * jiraIssueId is left out, so links differing only by Jira issue share an identifier, e.g.
     * "s|t|g".
     */
    public String identifier() {
        return this.sourceUrl + "|" + this.linkType + "|" + this.targetUrl;
    }

    @Override
    public String toString() {
        return MessageFormat.format("{0} {1} {2}", this.sourceUrl, this.linkType, this.targetUrl);
    }
}
