package com.dorlenex.oslc.app.jira_cloud.core.util.rdf;

import com.dorlenex.solstice.core.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A reification manager for RDF links stored as inline reification statements. A link is reified in the same way as for
 * {@link ExplicitReificationManager} but instead of an {@code rdf:Statement}, it is attached a {@code rdf:Description}
 * linked to with an {@code rdf:ID}.
 *
 * <pre>
 * &lt;oslc:depends rdf:resource="https://host/item/589393" rdf:ID="tbl4539995rw"/>
 * &lt;rdf:Description rdf:about="#tbl4539995rw">
 *   &lt;rdf:subject rdf:resource="https://host/resource"/>
 *   &lt;rdf:predicate rdf:resource="http://open-services.net/ns/cm#relatedChangeRequest"/>
 *   &lt;rdf:object rdf:resource="https://host/changelog/12388"/>
 *   &lt;dcterms:title>https://host/changelog/12388&lt;/dcterms:title>
 * &lt;/rdf:Description>
 * </pre>
 * <p>
 * A new instance must be created for each updated resource, then fed, through {@link #update} and {@link #remove}, with the
 * resource links before the document is serialized back. Unlike the explicit format, the reified statements are found by their
 * {@code rdf:ID}.
 */
public class IdReificationManager implements ReificationManager {

    /** The {@code rdf:Description} elements indexed by their {@code rdf:ID}. */
    private final Map<String, List<Element>> index;

    /**
     * Creates an instance indexing, by {@code rdf:ID}, the {@code rdf:Description} elements of the provided document.
     * <p>
     * If the document contains no reified statement, nothing needs to be managed and {@code Optional.empty()} is returned.
     *
     * @param doc The RDF/XML document of the resource. Cannot be {@code null}.
     * @return A new instance. May be {@code Optional.empty()}.
     */
    public static Optional<IdReificationManager> of(Document doc) {
        Map<String, List<Element>> index = new HashMap<>();
        NodeList descriptions = doc.getElementsByTagNameNS(RdfXml.NS_RDF, "Description");
        for (int i = 0; i < descriptions.getLength(); i++) {
            var description = (Element) descriptions.item(i);
            // scan rdf:Description element that have an rdf:about formatted with '#' id (no full URL)
            var about = description.getAttributeNS(RdfXml.NS_RDF, "about");
            if (about.startsWith("#")) {
                index.computeIfAbsent(about.substring(1), k -> new ArrayList<>()).add(description);
            }
        }
        return index.isEmpty() ? Optional.empty() : Optional.of(new IdReificationManager(index));
    }

    /**
     * Creates a new instance.
     *
     * @param index The {@code rdf:Description} elements to index, by {@code rdf:ID}.
     */
    private IdReificationManager(Map<String, List<Element>> index) {
        this.index = index;
    }

    /**
     * Propagates an updated RDF link target to the reified statement attached to the provided link.
     *
     * @param link      The updated link element to propagate the target to.
     * @param oldTarget The previous target of the link, as a valid URL.
     * @param newTarget The new target of the link, as a valid URL.
     */
    @Override
    public void update(Element link, String oldTarget, String newTarget) {
        getReificationId(link).ifPresent(id -> retitle(id, oldTarget, newTarget));
    }

    /**
     * Removes the reified statement attached to the provided link.
     *
     * @param link The link to remove the reified statement of.
     */
    @Override
    public void remove(Element link) {
        getReificationId(link).ifPresent(this::removeStatements);
    }

    /**
     * Gets the ID of the reified statement attached to the provided link element.
     *
     * @param element The link element to get the reified statement id from.
     * @return The ID of the reified statement. May be empty.
     */
    private static Optional<String> getReificationId(Element element) {
        String id = element.getAttributeNS(RdfXml.NS_RDF, "ID");
        return Optional.ofNullable(id).filter(Strings::nonEmpty);
    }

    /**
     * Replaces the old link URL by the new one in all of the titles of the reified statement.
     *
     * @param id        The reified statement id.
     * @param oldTarget The old URL to replace.
     * @param newTarget The new URL to set.
     */
    private void retitle(String id, String oldTarget, String newTarget) {
        for (var statement : index.getOrDefault(id, List.of())) {
            ReificationManager.retitleStatement(statement, oldTarget, newTarget);
        }
    }

    /**
     * Removes the reified statements for the provided reified statement id.
     *
     * @param id The reified statement id to remove.
     */
    private void removeStatements(String id) {
        var statements = index.remove(id);
        if (statements != null) {
            for (var statement : statements) {
                var parent = statement.getParentNode();
                parent.removeChild(statement);
            }
        }
    }

}
