/*
 * Represents a Jira user as a FOAF Person that carries Basic Authentication credentials; the
 * credentials are set once in the constructor and only read afterwards.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.core;

import com.dorlenex.oslc.core.model.Person;

import java.util.Objects;

import org.apache.http.auth.Credentials;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;

/**
 * Jira user that uses Basic Authentication.
 * <p>
 * It has 'foaf:Person' ResourceShape (thus extends {@link Person}).
 */
@OslcNamespace("http://xmlns.com/foaf/0.1/")
@OslcName("Person")
@OslcResourceShape(title = "FOAF Person Resource Shape", describes = "http://xmlns.com/foaf/0.1/Person")
public class BasicCloudUser extends Person {

    private final Credentials credentials;

    public BasicCloudUser(Credentials credentials) {
        // Null credentials are rejected here, so getCredentials never returns null.
        this.credentials = Objects.requireNonNull(credentials, "credentials cannot be null");
    }

    public Credentials getCredentials() {
        return credentials;
    }

}
