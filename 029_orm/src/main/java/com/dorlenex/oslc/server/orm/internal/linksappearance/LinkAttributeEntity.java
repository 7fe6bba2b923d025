package com.dorlenex.oslc.server.orm.internal.linksappearance;

import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * A link attribute of the links appearance. Its properties and decorators sit in the collection
 * tables linkattributeentity_properties and linkattributeentity_decorators, which
 * {@link OrmLinksAppearanceStore} clears by name.
 */
@Entity
@Table(name = "link_attribute")
public class LinkAttributeEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    private Long id;

    @Column
    private String title;

    @Column(length = 4000)
    private String comment;

    @ElementCollection
    @Column(name = "property", length = 500)
    private List<String> properties;

    @ElementCollection
    private List<LinkDecoratorEntity> decorators;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    // Creates the list on first access so callers can add to it; the returned list is the
    // entity's own.
    public List<String> getProperties() {
        if (properties == null) {
            properties = new ArrayList<>();
        }
        return properties;
    }

    public void setProperties(List<String> properties) {
        this.properties = properties;
    }

    public List<LinkDecoratorEntity> getDecorators() {
        if (decorators == null) {
            decorators = new ArrayList<>();
        }
        return decorators;
    }

    public void setDecorators(List<LinkDecoratorEntity> decorators) {
        this.decorators = decorators;
    }
}
