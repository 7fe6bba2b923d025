package com.dorlenex.oslc.app.jira_cloud.broker.core;

import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.solstice.core.util.Strings;

import java.util.Objects;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;

/**
 * Jira user that uses OAuth Delegation.
 * <p>
 * It has 'foaf:Person' ResourceShape (thus extends {@link Person}).
 */
@OslcNamespace("http://xmlns.com/foaf/0.1/")
@OslcName("Person")
@OslcResourceShape(title = "FOAF Person Resource Shape", describes = "http://xmlns.com/foaf/0.1/Person")
public class OAuthCloudUser extends Person {

    private String accessToken;
    /**
     * Never null. An empty value means the user is impersonated.
     */
    private Optional<String> refreshToken;

    /**
     * Creates an empty instance.
     */
    public OAuthCloudUser() {
        // The access token stays null here, and the empty refresh token makes this instance report
        // itself as impersonated.
        this.refreshToken = Optional.empty();
    }

    /**
     * Creates an impersonated instance associated to a person and an access token.
     * 
     * @param person the impersonated user.
     * @param accessToken the access token that relies on the person.
     */
    public OAuthCloudUser(Person person, String accessToken) {
        // A null refresh token makes this instance impersonated. The access token is checked for
        // null before the person.
        this(accessToken, (String) null);

        Objects.requireNonNull(person, "person cannot be null");
        setIdentifier(person.getIdentifier());
        setEmail(person.getEmail());
        setName(person.getName());
        setPhoto(person.getPhoto());
    }

    /**
     * Creates an instance with tokens.
     * 
     * @param accessToken the access token.
     * @param refreshToken the refresh token, may be null.
     */
    public OAuthCloudUser(String accessToken, String refreshToken) {
        this.accessToken = Objects.requireNonNull(accessToken, "accessToken cannot be null");
        this.refreshToken = Optional.ofNullable(refreshToken);
    }

    /**
     * Returns the access token.
     */
    public String getAccessToken() {
        return this.accessToken;
    }

    /**
     * Gets the refresh token.
     */
    public Optional<String> getRefreshToken() {
        return this.refreshToken;
    }

    /**
     * Tells whether this user is impersonated.
     * @return true when this user is impersonated, meaning it has no refresh token.
     */
    public boolean isImpersonated() {
        // This is also true for the no-argument constructor.
        return this.refreshToken.isEmpty();
    }

    /**
     * Refreshes the tokens.
     * 
     * @param accessToken the new access token.
     * @param refreshToken the new refresh token.
     */
    public void refreshTokens(String accessToken, String refreshToken) {
        // Unlike the constructor, both tokens must be non-empty here, and afterwards the user is
        // no longer impersonated. The access token is assigned before the refresh token is
        // checked, so a rejected refresh token leaves the new access token in place.
        this.accessToken = Strings.requireNonEmpty(accessToken, "accessToken cannot be empty");
        this.refreshToken = Optional.of(Strings.requireNonEmpty(refreshToken, "refreshToken cannot be empty"));
    }

}
