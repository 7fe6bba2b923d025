package com.dorlenex.oslc.app.jira_cloud.core.oslc;

import java.util.Objects;

import org.w3c.dom.Document;

/**
 * An OSLC resource retrieved as an XML/RDF document, along with the entity tag the server returned for it.
 *
 * @param document The XML document of the fetched resource.
 * @param eTag     The entity tag the server returned for this revision of the resource.
 */
public record XmlOslcResource(Document document, String eTag) {

    /**
     * Creates a new instance.
     *
     * @throws NullPointerException If any argument is {@code null}.
     */
    public XmlOslcResource {
        Objects.requireNonNull(document, "document");
        Objects.requireNonNull(eTag, "eTag");
    }

}
