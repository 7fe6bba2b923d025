package com.dorlenex.oslc.server.orm.internal.linksappearance;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

/**
 * A tag or icon decorator of a link attribute. The type holds the decorator type URI, the source
 * the tag text or the icon URI.
 */
@Embeddable
public class LinkDecoratorEntity {

    @Column
    private String identifier;

    @Column
    private String label;

    @Column(length = 500)
    private String source;

    @Column
    private String type;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
