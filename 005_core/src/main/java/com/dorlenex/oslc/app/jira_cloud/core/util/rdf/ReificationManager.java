package com.dorlenex.oslc.app.jira_cloud.core.util.rdf;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Manages the reification statements attached to the RDF links of a resource. When a link is edited or removed on a
 * resource, its reified statements (which may carry a human readable title) must be updated or removed accordingly.
 *
 * <p>Two reified statements formats are supported (explicit and inline), implemented by distinct classes because their
 * internal index of reified statements is different (index by reified link target for the explicit format, index by
 * {@code rdf:ID} for the inline format).</p>
 */
public interface ReificationManager {

    /**
     * Propagates an updated RDF link target to the reified statements linked to the RDF link.
     *
     * @param link      The updated link element to propagate the target to.
     * @param oldTarget The previous target of the link, as a valid URL.
     * @param newTarget The new target of the link, as a valid URL.
     */
    void update(Element link, String oldTarget, String newTarget);

    /**
     * Removes the statements reified from the provided link.
     *
     * @param link The link element to remove.
     */
    void remove(Element link);


    /** Updates the {@code dcterms:title} of a reified statement that referenced a link's old target. */
    static void retitleStatement(Element statement, String oldTarget, String newTarget) {
        NodeList titles = statement.getElementsByTagNameNS(RdfXml.NS_DCTERMS, "title");
        for (int j = 0; j < titles.getLength(); j++) {
            var title = (Element) titles.item(j);
            if (oldTarget.equals(title.getTextContent())) {
                title.setTextContent(newTarget);
            }
        }
    }

}
