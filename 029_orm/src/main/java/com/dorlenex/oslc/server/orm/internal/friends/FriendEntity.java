/*
 * Maps a friend to one row of the friend table, with the identifier as primary key. The class
 * holds only fields and plain accessors; the caller converts its values, such as the root services
 * URI, to and from text.
 */
package com.dorlenex.oslc.server.orm.internal.friends;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

/**
 * Stored form of an OAuth friend, keyed by its identifier. The root services URI is kept as text.
 */
@Entity
@Table(name = "friend")
public class FriendEntity {

    @Id
    @NotNull
    @Column
    private String identifier;

    @Column
    private String title;

    /**
     * Required and up to 500 chars, since it holds a whole URI rather than a short name.
     */
    @NotNull
    @Column(name = "root_services", length = 500)
    private String rootServices;

    @Column(name = "consumer_key")
    private String consumerKey;

    /**
     * Up to 500 chars, unlike the consumer key, which keeps the column default length.
     */
    @Column(name = "consumer_secret", length = 500)
    private String consumerSecret;

    /**
     * Nullable: a null is passed on unchanged in both directions.
     */
    @Column(name = "read_only")
    private Boolean readOnly;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRootServices() {
        return rootServices;
    }

    public void setRootServices(String rootServices) {
        this.rootServices = rootServices;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    public Boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }
}
