/*
 * Exchanges an OAuth code by posting the request entity as JSON to a fixed token endpoint and
 * reading the reply as an AccessToken.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.AccessToken;
import com.dorlenex.oslc.app.jira_cloud.client.model.OAuthCodeExchange;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

public class PostOAuthCodeExchangeRequest extends PostJiraResourceRequest<OAuthCodeExchange.RequestEntity, AccessToken> {

    /**
     * Built once from a constant, so callers pass no URI. Unlike the other requests' public path
     * strings, this one is private and already a URI.
     */
    private static final URI PATH = URI.create(JiraCloudPaths.ATLASSIAN_OAUTH_TOKEN);

    public PostOAuthCodeExchangeRequest(OslcClient client, OAuthCodeExchange.RequestEntity entity) {
        super(client, PATH, entity, AccessToken::new);
    }
}
