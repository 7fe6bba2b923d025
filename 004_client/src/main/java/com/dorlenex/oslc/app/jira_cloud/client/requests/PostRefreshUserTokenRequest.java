/*
 * Posts a RefreshUserToken request entity to the fixed OAuth token URI and builds an AccessToken
 * from the response through its constructor; callers supply only the client and entity.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.AccessToken;
import com.dorlenex.oslc.app.jira_cloud.client.model.RefreshUserToken;
import com.dorlenex.oslc.client.OslcClient;

import java.net.URI;

public class PostRefreshUserTokenRequest extends PostJiraResourceRequest<RefreshUserToken.RequestEntity, AccessToken> {
    // Absolute URI because the auth API is on another host
    private static final URI PATH = URI.create(JiraCloudPaths.ATLASSIAN_OAUTH_TOKEN);

    public PostRefreshUserTokenRequest(OslcClient client, RefreshUserToken.RequestEntity entity) {
        // The URI is the same absolute constant for every instance, so the client's base address
        // does not decide where the token request goes.
        super(client, PATH, entity, AccessToken::new);
    }
}
