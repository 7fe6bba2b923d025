package com.dorlenex.oslc.app.jira_cloud.core.util.rdf;

import com.dorlenex.solstice.core.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A reification manager for RDF links stored as 'explicit' reification statements. A reified statement such as the example
 * below attaches a human readable {@code dc:title} to a link's target. When the link target is edited, the title must be
 * updated too, otherwise it goes stale; when the link itself is removed, its reified statement must be deleted too.
 *
 * <pre>
 * &lt;rdf:Statement&gt;
 *   &lt;rdf:subject rdf:resource="https://host/resource"/&gt;
 *   &lt;rdf:predicate rdf:resource="http://open-services.net/ns/cm#relatedChangeRequest"/&gt;
 *   &lt;rdf:object rdf:resource="https://host/changelog/12388"/&gt;
 *   &lt;dc:title&gt;https://host/changelog/12388&lt;/dc:title&gt;
 * &lt;/rdf:Statement&gt;
 * </pre>
 * <p>
 * A new instance must be created for each updated resource, then fed first with all the resource's links (through
 * {@link #update}, starting with the non duplicates), and finally with the removed duplicate links (through {@link #remove}),
 * before the document is serialized back.
 */
public class ExplicitReificationManager implements ReificationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExplicitReificationManager.class);

    /** The {@code rdf:Statement} indexed by the reified target URL they provide a title for. */
    private final Map<String, List<Element>> index;

    /** Resource URL, to be used for debugging purpose only. */
    private final String resourceUrl;

    /**
     * Creates an instance indexing, by reified target URL, the {@code rdf:Statement} elements of the document whose subject
     * is the provided resource URL.
     * <p>
     * If the document contains no reified statement, nothing needs to be managed and {@code Optional.empty()} is returned.
     *
     * @param doc         The RDF/XML document of the resource. Cannot be {@code null}.
     * @param resourceUrl The URL of the resource. Cannot be {@code null}.
     * @return A new instance. May be {@code Optional.empty()}.
     */
    public static Optional<ExplicitReificationManager> of(Document doc, String resourceUrl) {
        // Optimize the search by filtering relevant elements type
        // - items to be reified have an exclusive objet predicate with an rdf resource.
        Map<String, List<Element>> index = new HashMap<>();
        NodeList objects = doc.getElementsByTagNameNS(RdfXml.NS_RDF, "object");
        for (int i = 0; i < objects.getLength(); i++) {
            var object = (Element) objects.item(i);
            String url = object.getAttributeNS(RdfXml.NS_RDF, "resource");
            var parent = object.getParentNode(); // should be rdf:Statement element
            if (!Strings.isEmpty(url) && parent.getNodeType() == Node.ELEMENT_NODE) {
                var statement = (Element) parent;
                // add only statement mentioning resource URL
                Optional<String> subject = getChildResource(statement, "subject");
                if (subject.filter(resourceUrl::equals).isPresent()) {
                    index.computeIfAbsent(url, k -> new ArrayList<>()).add(statement);
                }
            }
        }
        return index.isEmpty() ? Optional.empty() : Optional.of(new ExplicitReificationManager(index, resourceUrl));
    }

    /**
     * Creates a new instance.
     *
     * @param index       The {@code rdf:Statement} to index, by reified URL.
     * @param resourceUrl The URL of the resource.
     */
    private ExplicitReificationManager(Map<String, List<Element>> index, String resourceUrl) {
        this.index = index;
        this.resourceUrl = resourceUrl;
    }

    /**
     * Propagates an updated RDF link target to the reified statements linked to the RDF link.
     * <p>
     * All the reified statements of the link will be looked up, but only the first one will be updated. The other ones will be
     * removed.
     *
     * @param link      The updated link element to propagate the target to.
     * @param oldTarget The previous target of the link, as a valid URL.
     * @param newTarget The new target of the link, as a valid URL.
     */
    @Override
    public void update(Element link, String oldTarget, String newTarget) {
        var predicate = link.getNamespaceURI() + link.getLocalName();
        boolean inlineDuplicate = false;
        // Just in case... but there should be only *one* to be propagated (or all except the first one must be removed)
        for (var statement : statementsOfLink(predicate, oldTarget)) {
            // If several links have the same target, we must remove any extra reified statement
            index.get(oldTarget).remove(statement);

            if (inlineDuplicate) {
                LOGGER.debug("{}: removing duplicate reified statement of {}", this.resourceUrl, oldTarget);
                var parent = statement.getParentNode();
                parent.removeChild(statement);
            } else {
                // update the reified statement target
                setObjectResource(statement, newTarget);
                // also update reified statement title, if any
                ReificationManager.retitleStatement(statement, oldTarget, newTarget);
                inlineDuplicate = true; // any duplicate remaining will be removed afterwards
            }
        }
    }

    /**
     * Removes the statements reified from the provided link.
     *
     * @param link The link element to remove.
     */
    @Override
    public void remove(Element link) {
        var predicate = link.getNamespaceURI() + link.getLocalName();
        // The removed link should be a duplicate: remove its reified statements (there should be only one)
        var target = link.getAttributeNS(RdfXml.NS_RDF, "resource");
        for (var statement : statementsOfLink(predicate, target)) {
            LOGGER.debug("{}: removing reified statement of removed duplicate {}", this.resourceUrl, target);
            index.get(target).remove(statement);
            var parent = statement.getParentNode();
            parent.removeChild(statement);
        }
    }

    /**
     * Gets the reified statements matching the provided RDF link predicate (link local name prefixed by its namespace).
     *
     * @param linkPredicate The RDF link predicate the returned statements must match.
     * @param linkTarget    The target of the RDF link the returned statements must match.
     * @return The reified statement matching the provided parameters. It may be empty and is a new list.
     */
    private List<Element> statementsOfLink(String linkPredicate, String linkTarget) {
        List<Element> statements = new ArrayList<>();
        for (var statement : index.getOrDefault(linkTarget, List.of())) {
            if (getChildResource(statement, "predicate").filter(linkPredicate::equals).isPresent()) {
                statements.add(statement);
            }
        }
        return statements;
    }

    /**
     * Gets the resource URL declared in a child component of a reified statement (such as its {@code object} or its
     * {@code subject}).
     *
     * @param statement The reified statement element to get the URL from.
     * @param component The reified statement property (child element name) to get the URL from.
     * @return The URL of the component. May be empty.
     */
    private static Optional<String> getChildResource(Element statement, String component) {
        return getRdfChild(statement, component)
           .map(e -> e.getAttributeNS(RdfXml.NS_RDF, "resource"))
           .filter(Strings::nonEmpty);
    }

    /**
     * Sets the resource URL of the {@code object} component of a reified statement.
     *
     * @param statement The reified statement element to set the {@code object} resource URL to.
     * @param resource  The URL of the resource to set in the reified statement.
     */
    private static void setObjectResource(Element statement, String resource) {
        getRdfChild(statement, "object")
           .ifPresent(e -> e.setAttributeNS(RdfXml.NS_RDF, "rdf:resource", resource));
    }

    /**
     * Gets the first {@code rdf} child element of the provided element matching a local name.
     *
     * @param element   The element to get the {@code rdf} child element of.
     * @param localName The local name of the {@code rdf} child element to get.
     * @return The first {@code rdf} child element of the provided element matching the provided local name. May be empty.
     */
    private static Optional<Element> getRdfChild(Element element, String localName) {
        for (var child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE //
                    && RdfXml.NS_RDF.equals(child.getNamespaceURI()) //
                    && localName.equals(child.getLocalName())) {
                return Optional.of((Element) child);
            }
        }
        return Optional.empty();
    }

}
