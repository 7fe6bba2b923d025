package com.dorlenex.oslc.app.jira_cloud.updater.model;

import com.dorlenex.oslc.app.jira_cloud.core.oslc.XmlOslcResourceFetcher;
import com.dorlenex.oslc.app.jira_cloud.core.util.RequestAuthorizer;
import com.dorlenex.oslc.app.jira_cloud.core.util.Xmls;
import com.dorlenex.oslc.app.jira_cloud.core.util.rdf.ExplicitReificationManager;
import com.dorlenex.oslc.app.jira_cloud.core.util.rdf.IdReificationManager;
import com.dorlenex.oslc.app.jira_cloud.core.util.rdf.ReificationManager;
import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An abstract base class for updating XML OSLC resources by remotely replacing resource links.
 *
 * @param <T> the type of resource being updated
 */
public abstract class XmlOslcResourceLinksUpdater<T> extends RemoteUpdater<T, Document> {
    /**
     * Only tracing of the link replacements goes through this logger; the requests are built
     * elsewhere.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(XmlOslcResourceLinksUpdater.class);

    /**
     * Both fields are empty when the no-argument constructor is used. That turns the updater into
     * validation and body generation only.
     */
    private final Optional<XmlOslcResourceFetcher> fetcher;
    private final Optional<RequestAuthorizer> authorizer;

    /**
     * Constructs an OSLC resource updater with result consumer, fetcher, and authorizer.
     * Enables full update functionality (fetch, modify, PUT).
     *
     * @param resultConsumer  the consumer for update results
     * @param fetcher         the fetcher for XML OSLC resources
     * @param authorizer      the authorizer for remote request authorization
     */
    protected XmlOslcResourceLinksUpdater(Consumer<RemoteUpdateResult<T>> resultConsumer,
                                          XmlOslcResourceFetcher fetcher,
                                          RequestAuthorizer authorizer) {
        super(resultConsumer);
        this.fetcher = Optional.of(fetcher);
        this.authorizer = Optional.of(authorizer);
    }

    /**
     * Constructs an OSLC resource updater without fetcher and authorizer.
     * Disables active fetch/update; only validation and body generation are possible.
     */
    protected XmlOslcResourceLinksUpdater() {
        this.fetcher = Optional.empty();
        this.authorizer = Optional.empty();
    }

    /**
     * Provides the URL of the remote resource to update for the given resources.
     *
     * @param resources data source that should update remote resource
     * @return the URL of the remote resource to be updated
     */
    protected abstract String getResourceUrl(Collection<T> resources);

    /**
     * Builds replacement mappings for OSLC link types and their old to new URL mappings.
     *
     * @param resources the data used to build replacement mappings
     * @return a map of link qualified names to their old->new URL mappings
     */
    protected abstract Map<QName, Map<String, String>> buildReplacementMappings(Collection<T> resources);

    @Override
    protected final StoredResource getStoredResource(Collection<T> resources) throws IOException {
        // Without a fetcher there is nothing remote to read, so null is returned. createRequest
        // and buildRequestBody accept a null stored resource and fall back to the resource URL and
        // a generated document.
        if (fetcher.isEmpty()) {
            return null;
        }
        String url = getResourceUrl(resources);
        var xmlResource = fetcher.get().fetch(url);
        return new StoredResource(url, xmlResource.document(), xmlResource.eTag());
    }

    @Override
    protected final boolean isResourceUpdated(StoredResource storedResource, Collection<T> resources) {
        // replaceRdfResources edits the fetched document in place. buildRequestBody later
        // serializes that same document, so the replacements made here become the PUT body.
        // Returning true means nothing changed and no update is needed.
        if (!replaceRdfResources(storedResource.resource(), buildReplacementMappings(resources), storedResource.url())) {
            LOGGER.info("{} is already up to date", storedResource.url());
            return true;
        }
        return false;
    }

    @Override
    protected final HttpEntityEnclosingRequestBase createRequest(Collection<T> resources, StoredResource storedResource) throws IOException {
        String url = (storedResource != null) ? storedResource.url() : getResourceUrl(resources);
        var request = new HttpPut(url);
        request.setHeader("Accept", "application/xml");
        request.setHeader("OSLC-Core-Version", "2.0");
        // With no authorizer the header is sent with an empty value, not left out.
        request.setHeader("Authorization", authorizer.map(auth -> auth.authorize("PUT", url)).orElse(""));
        // If-Match makes the PUT conditional on the ETag seen at fetch time. It is only added when
        // one was returned, so resources without an ETag are replaced unconditionally.
        if (storedResource != null && !Strings.isEmpty(storedResource.eTag())) {
            request.setHeader("If-Match", storedResource.eTag());
        }
        return request;
    }

    @Override
    protected final HttpEntity buildRequestBody(Collection<T> resources, StoredResource storedResource) throws IOException {
        Document doc;
        if (storedResource != null) {
            doc = storedResource.resource();
        } else {
            doc = buildValidationDocument(resources);
        }
        return new StringEntity(Xmls.serializeXml(doc), ContentType.APPLICATION_XML.withCharset(StandardCharsets.UTF_8));
    }

    /**
     * Builds an rdf:RDF root with one link element per new URL. There is no subject node, and old
     * URLs are ignored. With an empty mapping the result is just an empty root.
     */
    private Document buildValidationDocument(Collection<T> resources) throws IOException {
        try {
            var factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            var doc = factory.newDocumentBuilder().newDocument();
            var root = doc.createElementNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:RDF");
            doc.appendChild(root);
            for (var entry : buildReplacementMappings(resources).entrySet()) {
                var element = entry.getKey();
                for (var newUrl : entry.getValue().values()) {
                    var el = doc.createElementNS(element.getNamespaceURI(), element.getLocalPart());
                    el.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", newUrl);
                    root.appendChild(el);
                }
            }
            return doc;
        } catch (ParserConfigurationException e) {
            throw new IOException("Failed to build validation XML", e);
        }
    }

    /**
     * Replaces all link elements in an RDF/XML document.
     *
     * @param doc         the XML document to modify
     * @param replacements a map of link element names to their replacement URL mappings
     * @param resourceUrl the URL of the resource described by the document
     * @return true if any replacements were performed, otherwise false
     */
    public static boolean replaceRdfResources(Document doc, Map<QName, Map<String, String>> replacements, String resourceUrl) {
        var reificationManagers = createReificationManagers(doc, resourceUrl);
        boolean changed = false;
        for (var entry : replacements.entrySet()) {
            var linkType = entry.getKey();
            var urlMapping = entry.getValue();
            // "seen" holds every URL kept so far for this link type, whether rewritten or left as
            // is. Only the first element per final URL survives, in document order. Example: links
            // a, b, c, c with mapping a→X, b→X end as X, c, and the method returns true.
            var seen = new HashSet<String>();
            var toRemove = new ArrayList<Element>();
            // This NodeList is live. Removals are therefore deferred until after the loop, because
            // removing while indexing would shift later items and skip some of them.
            var elements = doc.getElementsByTagNameNS(linkType.getNamespaceURI(), linkType.getLocalPart());
            for (int i = 0; i < elements.getLength(); i++) {
                var element = (Element) elements.item(i);
                // getAttributeNS yields an empty string when rdf:resource is absent. Such elements
                // are never counted as duplicates below.
                String dcUrl = element.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
                String cloudUrl = urlMapping.get(dcUrl);
                if (cloudUrl != null) {
                    if (seen.add(cloudUrl)) {
                        element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", cloudUrl);
                        // Reification managers get both URLs so that statements reified about the
                        // old link now refer to the new one.
                        reificationManagers.forEach(manager -> manager.update(element, dcUrl, cloudUrl));
                    } else {
                        LOGGER.debug("{}: {} already present, removing duplicate", resourceUrl, cloudUrl);
                        toRemove.add(element);
                    }
                    // Removing a duplicate also counts as a change, even if no URL was rewritten.
                    changed = true;
                } else if (!Strings.isEmpty(dcUrl) && !seen.add(dcUrl)) {
                    toRemove.add(element);
                    changed = true;
                }
            }
            for (Element element : toRemove) {
                element.getParentNode().removeChild(element);
                // The element is detached before the managers are told, and each manager drops its
                // own data for it.
                reificationManagers.forEach(manager -> manager.remove(element));
            }
        }
        return changed;
    }

    /**
     * The list holds zero, one or two managers, depending on what each factory finds in the
     * document. When it is empty, links are rewritten without any reification bookkeeping.
     */
    private static List<ReificationManager> createReificationManagers(Document doc, String resourceUrl) {
        List<ReificationManager> managers = new ArrayList<>();
        IdReificationManager.of(doc).ifPresent(managers::add);
        ExplicitReificationManager.of(doc, resourceUrl).ifPresent(managers::add);
        return managers;
    }
}
