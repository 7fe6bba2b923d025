/*
 * Describes a TRS feed as an OSLC resource of type DorlenexTrs.TYPE_FEED. Its annotated getters
 * tell the Lyo OSLC4J library how each field maps to an RDF property when a feed is written or
 * read. Identifier, title, description and domain use standard Dublin Core and OSLC core terms.
 * Download and status use dorlenex_trs properties, and the status is nested inline as a
 * TrsFeedStatus.
 */
package com.dorlenex.oslc.server.trs.model;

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
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

@OslcNamespace(DorlenexTrs.NAMESPACE_URI)
@OslcResourceShape(title = "TRS Feed Resource Shape", describes = DorlenexTrs.TYPE_FEED)
@OslcName("Feed")
public class TrsFeed extends AbstractResource {

    /**
     * These are plain mutable values with no checks; the ExactlyOne occurrence declared on the
     * first five getters is shape metadata, and these setters do not enforce it.
     */
    private String identifier;
    private String title;
    private String description;
    private URI domain;
    private URI download;

    /**
     * Held as an object rather than a URI so that its content can be serialized inside the feed.
     */
    private TrsFeedStatus status;

    @OslcDescription("The TRS feed identifier")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
    @OslcTitle("Identifier")
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @OslcDescription("The TRS feed title")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition("http://purl.org/dc/terms/title")
    @OslcTitle("Title")
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @OslcDescription("The TRS feed description")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition("http://purl.org/dc/terms/description")
    @OslcTitle("Description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @OslcDescription("The TRS feed domain")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition("http://open-services.net/ns/core#domain")
    @OslcTitle("Domain")
    public URI getDomain() {
        return domain;
    }

    public void setDomain(URI domain) {
        this.domain = domain;
    }

    /**
     * Declared under the dorlenex_trs namespace, unlike the standard terms above.
     */
    @OslcDescription("The TRS feed download")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition(DorlenexTrs.PROPERTY_DOWNLOAD)
    @OslcTitle("Download")
    public URI getDownload() {
        return download;
    }

    public void setDownload(URI download) {
        this.download = download;
    }

    /**
     * The status is a local resource shown inline, so it is embedded in the feed's RDF rather than
     * linked by URI, and it may be absent because it occurs zero or one times; the name feedStatus
     * matches the local part of PROPERTY_FEED_STATUS.
     */
    @OslcName("feedStatus")
    @OslcDescription("The TRS feed status")
    @OslcOccurs(Occurs.ZeroOrOne)
    @OslcValueType(ValueType.LocalResource)
    @OslcRepresentation(Representation.Inline)
    @OslcPropertyDefinition(DorlenexTrs.PROPERTY_FEED_STATUS)
    @OslcTitle("Status")
    public TrsFeedStatus getStatus() {
        return status;
    }

    /**
     * A null status leaves the optional feedStatus property unset.
     */
    public void setStatus(TrsFeedStatus status) {
        this.status = status;
    }
}
