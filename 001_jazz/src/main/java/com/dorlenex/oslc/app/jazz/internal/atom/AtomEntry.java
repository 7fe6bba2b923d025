/*
 * Wraps one Atom entry element, keeping the result element found under its content child, or empty
 * when either the content or the result child is missing.
 */
package com.dorlenex.oslc.app.jazz.internal.atom;

import java.util.Optional;

import org.w3c.dom.Element;

public class AtomEntry {

    private final Optional<Element> result;

    AtomEntry(Element element) {
        Optional<Element> content = AtomFeed.getFirstChild(element, "content");
        if (content.isPresent()) {
            result = AtomFeed.getFirstChild(content.get(), "result");
        } else {
            result = Optional.empty();
        }
    }

    public Optional<Element> getContentResult() {
        return result;
    }
}
