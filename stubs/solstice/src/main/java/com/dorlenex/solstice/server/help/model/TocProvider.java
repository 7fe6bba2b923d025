/*
 * Stand-in for the maker's Solstice server library (not served by any registry): a provider of help topics.
 */
package com.dorlenex.solstice.server.help.model;

import java.net.URL;
import java.util.Optional;

/**
 * A provider of help topics, contributed to the extension point {@value #EXTENSION_POINT} as
 * {@code <tocProvider id="..." class="..."/>}: its topics are served under {@code help/topic/<id>/<href>}.
 * <p>
 * This class itself can be contributed: it has no table of contents and reads topics from the class path.
 */
public class TocProvider {

    public static final String EXTENSION_POINT = "com.dorlenex.solstice.server.help.tocProviders";

    /** The table of contents (Eclipse help {@code <toc>} XML, topic hrefs relative to this provider); none by default. */
    public Optional<URL> getToc() {
        return Optional.empty();
    }

    /** The topic at the href; by default the class path resource of that name. */
    public Optional<URL> getResource(String href) {
        return Optional.ofNullable(getClass().getClassLoader().getResource(href));
    }
}
