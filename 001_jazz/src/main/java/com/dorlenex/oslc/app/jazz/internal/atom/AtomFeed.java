/*
 * Parses an Atom feed from a stream into a DOM tree, then reads its opensearch paging counters and
 * wraps each entry and link child in AtomEntry and AtomLink. Helpers look only at direct children
 * and match them by the element name as written, prefix included, so a feed using a different
 * prefix for these elements would not match.
 */
package com.dorlenex.oslc.app.jazz.internal.atom;

import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.solstice.core.util.XmlFactories;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AtomFeed {

    private final Long totalResults;
    private final Long itemsPerPage;
    private final Long startIndex;
    private final List<AtomEntry> entries;
    private final List<AtomLink> links;

    public static AtomFeed parse(InputStream is) {
        try {
            DocumentBuilder builder = XmlFactories.newDocumentBuilder();
            Document document = builder.parse(is);
            return new AtomFeed(document.getDocumentElement());

        } catch (IOException | SAXException | ParserConfigurationException e) {
            // Parser and I/O failures are rethrown unchecked as ClientRuntimeException, carrying
            // the original cause.
            throw new ClientRuntimeException(e);
        }
    }

    private AtomFeed(Element element) {
        // Missing counters default to -1, so callers can tell absent from zero; the boxed fields
        // are never null, so the long getters cannot fail on unboxing.
        this.totalResults = getChildLongValue(element, "opensearch:totalResults", -1L);
        this.itemsPerPage = getChildLongValue(element, "opensearch:itemsPerPage", -1L);
        this.startIndex = getChildLongValue(element, "opensearch:startIndex", -1L);
        this.entries = getChildren(element, "entry", AtomEntry::new);
        this.links = getChildren(element, "link", AtomLink::new);
    }

    public long getTotalResults() {
        return totalResults;
    }

    public long getItemsPerPage() {
        return itemsPerPage;
    }

    public long getStartIndex() {
        return startIndex;
    }

    public List<AtomEntry> getEntries() {
        return entries;
    }

    public List<AtomLink> getLinks() {
        return links;
    }

    private static long getChildLongValue(Element parent, String childName, long defaultValue) {
        Optional<Element> element = getFirstChild(parent, childName);
        if (element.isPresent()) {
            // Text that is not a valid long, including surrounding whitespace, throws
            // NumberFormatException, which parse does not catch.
            return Long.parseLong(element.get().getTextContent());
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns the first matching direct child in document order; later duplicates are ignored, so
     * two content children yield the first.
     */
    static Optional<Element> getFirstChild(Element parent, String childName) {
        List<Element> elements = getChildren(parent, childName);
        if (elements.isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.of(elements.get(0));
        }
    }

    private static List<Element> getChildren(Element parent, String childName) {
        List<Element> result = new ArrayList<>();
        NodeList list = parent.getChildNodes();
        int length = list.getLength();
        for (int i = 0; i < length; i++) {
            Object child = list.item(i);
            if ((child instanceof Element childElement) && childName.equals(childElement.getNodeName())) {
                result.add(childElement);
            }
        }
        return result;
    }

    private static <T> List<T> getChildren(Element parent, String childName, Function<Element, T> mapper) {
        // Stream.toList returns an unmodifiable list, so the lists from getEntries and getLinks
        // cannot be changed by callers.
        return getChildren(parent, childName).stream().map(mapper).toList();
    }
}
