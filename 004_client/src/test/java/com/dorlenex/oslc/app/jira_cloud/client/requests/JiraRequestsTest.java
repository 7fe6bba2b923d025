/*
 * Drives the request classes over HTTP against the in-process stub: issue search paged by token,
 * version search paged by next-page link, permission checks for two accounts, the create, read and
 * delete cycle of remote links, and the OAuth code exchange, refresh and current-user call. All
 * tests share one stub and one basic-auth client set up once. The host properties must be set
 * before JiraCloudPaths is loaded, which the OAuth test checks through its authorization page
 * constant.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.app.jira_cloud.client.jql.Jql;
import com.dorlenex.oslc.app.jira_cloud.client.model.AccessToken;
import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.app.jira_cloud.client.model.OAuthCodeExchange;
import com.dorlenex.oslc.app.jira_cloud.client.model.Permissions;
import com.dorlenex.oslc.app.jira_cloud.client.model.RefreshUserToken;
import com.dorlenex.oslc.app.jira_cloud.client.model.RemoteLink;
import com.dorlenex.oslc.app.jira_cloud.client.model.Version;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.core.process.query.OrderByType;
import com.dorlenex.oslc.stub.jira_cloud.JiraCloudStub;

import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The request classes against the Jira Cloud stand-in, started in-process; the Atlassian hosts point at it through
 * the {@code jira-cloud.api.host} and {@code jira-cloud.auth.host} settings.
 */
class JiraRequestsTest {

    /**
     * The same redirect URI goes to the authorization page and to the code exchange.
     */
    private static final String CALLBACK = "http://localhost/broker/login/access";

    @TempDir
    static Path keys;
    private static JiraCloudStub stub;
    private static OslcClient bob;

    @BeforeAll
    static void start() throws IOException {
        stub = JiraCloudStub.start(0, null, keys.resolve("key.json"), 3600);
        // read when JiraCloudPaths is first loaded, which is below
        System.setProperty("jira-cloud.api.host", stub.baseUri().toString());
        System.setProperty("jira-cloud.auth.host", stub.baseUri().toString());
        // Shared basic-auth client used by the search and remote link tests.
        bob = basic("bob.dev@example.com", "bob-api-token");
    }

    @AfterAll
    static void stop() {
        stub.close();
    }

    private static OslcClient basic(String user, String token) {
        // Each call makes a new client that sends the user and API token as HTTP Basic
        // credentials.
        return OslcClients.basic(new UsernamePasswordCredentials(user, token)).create();
    }

    private static UriBuilder site(String path) {
        // A path template under the stub's base URI; build(...) fills its placeholders, such as an
        // issue key or a project id.
        return UriBuilder.fromUri(stub.baseUri()).path(path);
    }

    @Test
    void searchIssuesFollowsThePageTokens() {
        List<String> keys = new ArrayList<>();
        List<Integer> pageSizes = new ArrayList<>();
        var jql = Jql.field("project").equalsTo(Jql.identifier("ALPHA")).orderBy(Jql.field("key"), OrderByType.ASCENDING);
        // A page size of 2 over the five ALPHA issues gives pages of 2, 2 and 1; the callback
        // returns true on each page, and the keys arrive in key order.
        new SearchIssues(bob, site(SearchIssues.PATH).build(), SearchIssues.createEntity(jql, List.of("summary"), 2))
                .collectAll(issues -> {
                    pageSizes.add(issues.size());
                    issues.stream().map(Issue::getKey).forEach(keys::add);
                    return true;
                });
        assertEquals(List.of("ALPHA-1", "ALPHA-2", "ALPHA-3", "ALPHA-4", "ALPHA-5"), keys);
        assertEquals(List.of(2, 2, 1), pageSizes);
    }

    @Test
    void searchVersionsFollowsTheNextPageLinks() {
        List<String> names = new ArrayList<>();
        // The project id 10000 fills the path template; three versions at two per page come back
        // in the order the stub returns them.
        new SearchVersions(bob, site(SearchVersions.PATH).build("10000"), 2).collectAll(versions -> {
            versions.stream().map(Version::getName).forEach(names::add);
            return true;
        });
        assertEquals(List.of("2.0", "1.1", "1.0"), names);
    }

    @Test
    void myPermissionsTellAdministratorsFromUsers() {
        // Asks about three permission keys for project ALPHA; both accounts use this URI, so only
        // the credentials differ.
        URI uri = site(GetMyPermissions.PATH).queryParam("permissions", "ADMINISTER,SYSTEM_ADMIN,LINK_ISSUES")
                .queryParam("projectKey", "ALPHA").build();
        Permissions alice = new GetMyPermissions(basic("alice.admin@example.com", "alice-api-token"), uri).call().getEntity();
        Permissions carol = new GetMyPermissions(basic("carol.viewer@example.com", "carol-api-token"), uri).call().getEntity();
        // The administrator account holds both the server admin and the linking grants; the viewer
        // account holds neither.
        assertTrue(alice.isServerAdminGranted());
        assertTrue(alice.isLinkingIssuesGranted());
        assertFalse(carol.isServerAdminGranted());
        assertFalse(carol.isLinkingIssuesGranted());
    }

    @Test
    void remoteLinksAreCreatedReadAndDeleted() {
        RemoteLink link = RemoteLink.builder().application("OSLC", "com.dorlenex.oslc.test").object("Requirement 7", "https://rm/req/7")
                .relationship("http://open-services.net/ns/cm#implementsRequirement").build();
        RemoteLink created = new CreateRemoteLink(bob, site(CreateRemoteLink.PATH).build("ALPHA-2"), link).call().getEntity();
        assertNotNull(created.getSelf());

        List<RemoteLink> links = new GetRemoteLinks(bob, site(GetRemoteLinks.PATH).build("ALPHA-2")).call();
        // ALPHA-2 may carry other links, so the created one is found by its id.
        RemoteLink read = links.stream().filter(l -> created.getId().equals(l.getId())).findFirst().orElseThrow();
        assertEquals("com.dorlenex.oslc.test", read.getApplication().getType());
        assertEquals("https://rm/req/7", read.getObject().getUrl());
        assertEquals("Requirement 7", read.getObject().getTitle());

        // The link is deleted through the self URL returned on creation and is absent from a fresh
        // read.
        new DeleteRemoteLink(bob, URI.create(created.getSelf())).call();
        assertTrue(new GetRemoteLinks(bob, site(GetRemoteLinks.PATH).build("ALPHA-2")).call().stream()
                .noneMatch(l -> created.getId().equals(l.getId())));
    }

    @Test
    void oauthCodeIsExchangedAndRefreshedOnTheConfiguredAuthHost() throws Exception {
        // Holds only if the auth host property was set before JiraCloudPaths was first loaded.
        assertEquals(stub.baseUri() + "/authorize", JiraCloudPaths.USER_AUTHORIZATION_PAGE);
        URI authorize = UriBuilder.fromUri(JiraCloudPaths.USER_AUTHORIZATION_PAGE).queryParam("client_id", "broker-oauth-client")
                .queryParam("redirect_uri", CALLBACK).queryParam("response_type", "code").queryParam("state", "s1")
                .queryParam("scope", "read:me offline_access").build();
        // The plain JDK client carries no OslcClient credentials, so the Basic header is built by
        // hand.
        String basic = Base64.getEncoder().encodeToString("bob.dev@example.com:bob-api-token".getBytes(StandardCharsets.UTF_8));
        HttpResponse<Void> consent = HttpClient.newHttpClient().send(HttpRequest.newBuilder(authorize)
                .header("Authorization", "Basic " + basic).build(), HttpResponse.BodyHandlers.discarding());
        // The JDK client's default policy does not follow redirects, so the consent response
        // itself carries the Location with the code.
        String location = consent.headers().firstValue("Location").orElseThrow();
        // Keeps the value of the code parameter; if the location has no code, the whole location
        // is kept unchanged.
        String code = location.replaceAll(".*[?&]code=([^&]+).*", "$1");

        // The client id and secret travel in the exchange and refresh objects, so the client
        // itself sends no credentials.
        OslcClient anonymous = OslcClients.unauthenticated().create();
        AccessToken token = new PostOAuthCodeExchangeRequest(anonymous,
                OAuthCodeExchange.of(code, "broker-oauth-client", "broker-oauth-secret", CALLBACK)).call().getEntity();
        assertNotNull(token.getRefreshToken());
        // The refresh token from the exchange yields a new access token, which alone authenticates
        // the current-user call as a bearer token.
        AccessToken refreshed = new PostRefreshUserTokenRequest(anonymous,
                RefreshUserToken.of(token.getRefreshToken(), "broker-oauth-client", "broker-oauth-secret")).call().getEntity();
        // GetMe.PATH is passed whole as the request URI, not through site().
        String me = new GetMe(OslcClients.bearer(refreshed.getAccessToken()).create(), URI.create(GetMe.PATH)).call().getEntity()
                .getAccountId();
        assertEquals("5b10ac8d82e05b22cc7d4ef5", me);
    }

}
