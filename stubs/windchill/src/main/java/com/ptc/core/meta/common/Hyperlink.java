// Stand-in for the Windchill host class com.ptc.core.meta.common.Hyperlink.
package com.ptc.core.meta.common;

import java.io.Serializable;
import java.util.Objects;

/** A URL with its label. */
public class Hyperlink implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String link;
    private final String label;

    public Hyperlink(String link, String label) {
        this.link = link;
        this.label = label;
    }

    public String getLink() {
        return link;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Hyperlink that && Objects.equals(link, that.link) && Objects.equals(label, that.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(link, label);
    }

    @Override
    public String toString() {
        return link;
    }
}
