package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model;

import java.text.MessageFormat;
import java.util.Objects;

/**
 * One OSLC link between two Polarion work items, normalized to its source (the enclosing resource's
 * {@code rdf:about}) and target (from Polarion's {@code Link{to='...'}} literal).
 *
 * @param sourceUrl the RDF identifier of the source work item, from the enclosing element's {@code rdf:about}.
 * @param linkType the qualified name (namespace + local name) of the link property.
 * @param targetUrl the URL of the linked work item, taken from the link element's {@code Link{to='...'}} literal.
 * @param jiraIssueId the trailing id of {@code targetUrl}.
 */
public record PolarionDirectedLink(String sourceUrl, String linkType, String targetUrl, String jiraIssueId) {

    /**
     * All four parts are required, so identifier() and toString() never concatenate a null.
     */
    public PolarionDirectedLink {
        Objects.requireNonNull(sourceUrl, "sourceUrl cannot be null");
        Objects.requireNonNull(linkType, "linkType cannot be null");
        Objects.requireNonNull(targetUrl, "targetUrl cannot be null");
        Objects.requireNonNull(jiraIssueId, "jiraIssueId cannot be null");
    }

    /**
     * The natural id of this link: the source-linkType-target triple, which is enough to tell two links between the
     * same work items (of distinct link types) apart.
     *
     * @return the concatenation of {@code sourceUrl}, {@code linkType} and {@code targetUrl} with the {@code |}
     *     separator.
     */
    public String identifier() {
        // jiraIssueId is left out because it is derived from targetUrl. For example, parts "s",
        // "t" and "u" give "s|t|u".
        return sourceUrl + "|" + linkType + "|" + targetUrl;
    }

    @Override
    public String toString() {
        // Same three parts as identifier(), separated by spaces instead of "|".
        return MessageFormat.format("{0} {1} {2}", sourceUrl, linkType, targetUrl);
    }
}
