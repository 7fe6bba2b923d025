package com.dorlenex.oslc.core.trs.model;

import java.net.URI;

import org.eclipse.lyo.core.trs.Base;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;

/**
 * Extension of ldp:Container where the member list may be split into pages, with a link to the next page.
 *
 * OSLC TRS extension model
 */
@OslcName("Container")
@OslcNamespace("http://www.w3.org/ns/ldp#")
@OslcResourceShape(title = "Tracked Resource Set Base Shape", describes = "http://www.w3.org/ns/ldp#Container")
public class PaginatedBase extends Base {

    /**
     * Null until set, which means this page carries no link to a further page.
     */
    private URI nextPage;

    @OslcName("nextPage") // oslc4j cannot use its default rule here
    @OslcPropertyDefinition("http://www.w3.org/ns/ldp#nextPage")
    public URI getNextPageURI() {
        return nextPage;
    }

    /**
     * Passing null clears the link to the next page.
     */
    public void setNextPageURI(URI nextPage) {
        this.nextPage = nextPage;
    }

}
