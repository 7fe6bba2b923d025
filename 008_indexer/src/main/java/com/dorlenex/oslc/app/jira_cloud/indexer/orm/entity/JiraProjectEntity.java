package com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * Entity representing the "project" table in the Jira DB.
 * With properties id (primary key) and pkey
 */
@Entity
@Table(name = "project")
public class JiraProjectEntity {
    @Id
    @Column(name = "id", nullable = false)
    private Long id;

    /**
     * The length only feeds schema generation, which SessionFactorySupplier turns off. It does not
     * limit values that are read.
     */
    @Column(name = "pkey", length = 255)
    private String pkey;

    public Long getId() {
        return id;
    }

    public String getPkey() {
        return pkey;
    }

}
