/*
 * Holds the rel and href attributes of an Atom link element; DOM getAttribute yields an empty
 * string, not null, when one is absent.
 */
package com.dorlenex.oslc.app.jazz.internal.atom;

import org.w3c.dom.Element;

public class AtomLink {

    private final String rel;
    private final String href;

    AtomLink(Element element) {
        this.rel = element.getAttribute("rel");
        this.href = element.getAttribute("href");
    }

    public String getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }
}
