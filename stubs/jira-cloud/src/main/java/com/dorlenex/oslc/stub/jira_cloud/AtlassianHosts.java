/*
 * Stand-in for Atlassian's hosts around Jira Cloud: auth.atlassian.com (/authorize, /oauth/token), api.atlassian.com
 * (/me, /oauth/token/accessible-resources, /graphql), the Forge JWKS, and the site's pages the broker links to
 * (/_edge/tenant_info, /browse, version reports, the Forge app page, icons and avatars).
 */
package com.dorlenex.oslc.stub.jira_cloud;

import com.dorlenex.oslc.stub.server.Http;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Answers the calls outside the REST API.
 */
final class AtlassianHosts {

    private final Store store;
    private final Tokens tokens;
    private final long tokenTtl;

    AtlassianHosts(Store store, Tokens tokens, long tokenTtl) {
        this.store = store;
        this.tokens = tokens;
        this.tokenTtl = tokenTtl;
    }

    /** Answers the call if its path is one of these hosts', and tells whether it did. */
    boolean handle(Call call) throws IOException {
        String path = call.path;
        switch (path) {
            case "/_edge/tenant_info" -> call.sendJson(200, Json.createObjectBuilder().add("cloudId", store.cloudId).build());
            case "/.well-known/jwks.json" -> call.send(200, "application/json", tokens.jwks().getBytes(StandardCharsets.UTF_8));
            case "/authorize" -> authorize(call);
            case "/oauth/token" -> token(call);
            case "/oauth/token/accessible-resources" -> accessibleResources(call);
            case "/me" -> me(call);
            case "/graphql" -> graphql(call);
            default -> {
                if (path.startsWith("/browse/")) {
                    browse(call, Call.decode(path.substring("/browse/".length())));
                } else if (path.startsWith("/projects/")) {
                    versionReport(call, path.split("/"));
                } else if (path.startsWith("/jira/apps/")) {
                    forgeAppPage(call);
                } else if (path.startsWith("/icons/")) {
                    icon(call, path.split("/"));
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    // ---- auth.atlassian.com

    private void authorize(Call call) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        call.query.forEach((name, values) -> params.put(name, values.get(0)));
        if ("POST".equals(call.method)) {
            Http.parseForm(call.body).forEach((name, values) -> params.put(name, values.get(0)));
        }
        Store.OAuthClient client = store.oauthClients.get(params.get("client_id"));
        String redirectUri = params.get("redirect_uri");
        if (client == null) {
            call.sendHtml(400, page("Authorization failed", "<p>Unknown client_id.</p>"));
            return;
        }
        // A redirect_uri is accepted when it merely starts with one of the client's callback URLs,
        // or is any URI when the client has none registered; Atlassian rejects an authorization
        // whose redirect_uri is not a callback URL configured for the app.
        if (redirectUri == null || (!client.callbackUrls.isEmpty() && client.callbackUrls.stream().noneMatch(redirectUri::startsWith))) {
            call.sendHtml(400, page("Authorization failed", "<p>The redirect_uri is not a callback URL of this app.</p>"));
            return;
        }
        String state = params.get("state");
        if (!"code".equals(params.get("response_type"))) {
            call.redirect(302, withParams(redirectUri, "error", "unsupported_response_type", "state", state));
            return;
        }
        if ("deny".equals(params.get("decision"))) {
            call.redirect(302, withParams(redirectUri, "error", "access_denied", "state", state));
            return;
        }
        // the account: from a Basic header (for scripts), or from the login form
        Optional<Store.User> account = call.basicCredentials().flatMap(c -> login(c[0], c[1]));
        if (account.isEmpty() && "POST".equals(call.method)) {
            account = login(params.getOrDefault("email", ""), params.getOrDefault("token", ""));
            if (account.isEmpty()) {
                call.sendHtml(401, loginForm(params, "Wrong e-mail or API token."));
                return;
            }
        }
        if (account.isEmpty()) {
            call.sendHtml(200, loginForm(params, null));
            return;
        }
        String code = tokens.newCode(client.clientId, redirectUri, account.get().accountId, params.getOrDefault("scope", ""));
        call.redirect(302, withParams(redirectUri, "code", code, "state", state));
    }

    /**
     * An account signs in here with its e-mail or account ID plus its API token, from the form or
     * a Basic header; Atlassian's own authorization page signs users in with their Atlassian
     * account credentials and takes no API token.
     */
    private Optional<Store.User> login(String name, String token) {
        return store.userByEmail(name).or(() -> store.user(name))
                .filter(u -> u.active && u.apiToken != null && u.apiToken.equals(token));
    }

    private static URI withParams(String uri, String... nameValues) {
        StringBuilder sb = new StringBuilder(uri);
        char separator = uri.contains("?") ? '&' : '?';
        for (int i = 0; i < nameValues.length; i += 2) {
            if (nameValues[i + 1] != null) {
                sb.append(separator).append(nameValues[i]).append('=').append(Call.encode(nameValues[i + 1]));
                separator = '&';
            }
        }
        return URI.create(sb.toString());
    }

    private String loginForm(Map<String, String> params, String error) {
        StringBuilder hidden = new StringBuilder();
        for (String name : List.of("client_id", "redirect_uri", "state", "scope", "response_type", "audience", "prompt")) {
            if (params.get(name) != null) {
                hidden.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                        .append(Render.escape(params.get(name))).append("\"/>");
            }
        }
        String scopes = Render.escape(params.getOrDefault("scope", ""));
        return page("Log in to " + Render.escape(store.siteName),
                (error == null ? "" : "<p style=\"color:#c00\">" + Render.escape(error) + "</p>")
                        + "<form method=\"post\" action=\"/authorize\">" + hidden
                        + "<p><label>E-mail <input name=\"email\" autofocus/></label></p>"
                        + "<p><label>API token <input name=\"token\" type=\"password\"/></label></p>"
                        + "<p>The app asks for: " + scopes + "</p>"
                        + "<button name=\"decision\" value=\"accept\">Accept</button> "
                        + "<button name=\"decision\" value=\"deny\">Deny</button></form>");
    }

    private void token(Call call) throws IOException {
        if (!"POST".equals(call.method)) {
            throw HttpError.oauth(405, "invalid_request", "POST is required");
        }
        Map<String, String> params = call.formOrJsonBody();
        String clientId = params.get("client_id");
        String clientSecret = params.get("client_secret");
        Optional<String[]> basic = call.basicCredentials();
        if (basic.isPresent() && clientId == null) {
            clientId = basic.get()[0];
            clientSecret = basic.get()[1];
        }
        Store.OAuthClient client = store.oauthClients.get(clientId);
        if (client == null || !client.clientSecret.equals(clientSecret)) {
            throw HttpError.oauth(401, "access_denied", "Unauthorized");
        }
        String grantType = Optional.ofNullable(params.get("grant_type")).orElse("");
        String accountId;
        String scope;
        switch (grantType) {
            case "authorization_code" -> {
                Tokens.Code code = tokens.takeCode(params.get("code"))
                        .orElseThrow(() -> HttpError.oauth(403, "invalid_grant", "Invalid authorization code"));
                if (!code.clientId().equals(client.clientId) || !code.redirectUri().equals(params.get("redirect_uri"))) {
                    throw HttpError.oauth(403, "invalid_grant", "Invalid authorization code");
                }
                accountId = code.accountId();
                scope = code.scope();
            }
            case "refresh_token" -> {
                Tokens.Refresh refresh = tokens.takeRefreshToken(params.get("refresh_token"))
                        .filter(r -> r.clientId().equals(client.clientId))
                        .orElseThrow(() -> HttpError.oauth(403, "unauthorized_client", "refresh_token is invalid"));
                accountId = refresh.accountId();
                scope = refresh.scope();
            }
            default -> throw HttpError.oauth(400, "unsupported_grant_type", "Unsupported grant type: " + grantType);
        }
        if (store.user(accountId).filter(u -> u.active).isEmpty()) {
            throw HttpError.oauth(403, "invalid_grant", "The account is no longer active");
        }
        JsonObjectBuilder answer = Json.createObjectBuilder()
                .add("access_token", tokens.accessToken(accountId, Principal.USER, scope, client.clientId, tokenTtl))
                .add("expires_in", tokenTtl)
                .add("token_type", "Bearer")
                .add("scope", scope);
        if (Arrays.asList(scope.split(" ")).contains("offline_access")) {
            answer.add("refresh_token", tokens.newRefreshToken(client.clientId, accountId, scope));
        }
        call.sendJson(200, answer.build());
    }

    // ---- api.atlassian.com

    private Principal bearer(Call call) {
        String token = call.bearerToken().orElseThrow(() -> HttpError.gateway(401, "Unauthorized"));
        Tokens.Access access = tokens.verify(token).orElseThrow(() -> HttpError.gateway(401, "Unauthorized"));
        Store.User user = store.user(access.accountId()).filter(u -> u.active).orElseThrow(() -> HttpError.gateway(401, "Unauthorized"));
        Set<String> scopes = new HashSet<>(Arrays.asList(Optional.ofNullable(access.scope()).orElse("").split(" ")));
        return new Principal(user, access.kind(), scopes, access.clientId());
    }

    private String siteUrl(Call call) {
        return store.siteUrl != null ? store.siteUrl : call.base();
    }

    private void me(Call call) throws IOException {
        Principal principal;
        synchronized (store) {
            principal = bearer(call);
        }
        if (Principal.USER.equals(principal.kind()) && !principal.scopes().contains("read:me")) {
            throw HttpError.gateway(401, "Unauthorized; scope does not match");
        }
        Store.User u = principal.user();
        // Atlassian's /me answer also carries fields such as email_verified, last_updated and
        // extended_profile, which this stub leaves out.
        JsonObjectBuilder me = Json.createObjectBuilder()
                .add("account_id", u.accountId)
                .add("account_type", u.accountType)
                .add("name", u.displayName)
                .add("nickname", u.displayName)
                .add("picture", siteUrl(call) + "/icons/avatar/" + Call.encode(u.accountId) + ".svg?size=48")
                .add("account_status", u.active ? "active" : "inactive")
                .add("zoneinfo", u.timeZone)
                .add("locale", u.locale);
        if (u.email != null) {
            me.add("email", u.email);
        }
        call.sendJson(200, me.build());
    }

    private void accessibleResources(Call call) throws IOException {
        Principal principal;
        synchronized (store) {
            principal = bearer(call);
        }
        JsonArrayBuilder resources = Json.createArrayBuilder();
        if (principal.user().siteAccess) {
            JsonArrayBuilder scopes = Json.createArrayBuilder();
            principal.scopes().stream().filter(s -> !s.isEmpty() && !"offline_access".equals(s)).sorted().forEach(scopes::add);
            resources.add(Json.createObjectBuilder()
                    .add("id", store.cloudId)
                    .add("url", siteUrl(call))
                    .add("name", store.siteName)
                    .add("scopes", scopes)
                    .add("avatarUrl", siteUrl(call) + "/icons/project/" + Call.encode(store.siteName) + ".svg"));
        }
        call.sendJson(200, resources.build());
    }

    /**
     * Forge's GraphQL gateway, for the one operation the broker sends: the offlineUserAuthToken mutation, which gives a
     * Forge app (calling with its system token) a token acting as one user of the site.
     */
    private void graphql(Call call) throws IOException {
        if (!"POST".equals(call.method)) {
            throw HttpError.jira(405, "Method " + call.method + " is not allowed here.");
        }
        JsonObject body = call.jsonBody();
        String query = body.getString("query", "");
        Principal principal;
        synchronized (store) {
            principal = bearer(call);
        }
        // Any query text that contains the mutation's name is treated as that mutation, with no
        // GraphQL parsing and no check of the requested fields; Atlassian's gateway parses the
        // query and serves its whole schema.
        if (!query.contains("offlineUserAuthToken")) {
            call.sendJson(200, Json.createObjectBuilder().add("errors", Json.createArrayBuilder()
                    .add(Json.createObjectBuilder().add("message", "Unsupported operation: only the offlineUserAuthToken mutation is served")))
                    .build());
            return;
        }
        JsonObject input = Store.obj(Store.obj(body, "variables"), "input");
        String userId = Store.str(input, "userId", null);
        List<String> contextIds = Store.strings(input, "contextIds");
        String workspace = "ari:cloud:jira:" + store.cloudId + ":workspace/" + store.cloudId;
        String error = null;
        Store.User user;
        synchronized (store) {
            user = store.user(userId).orElse(null);
        }
        if (!Principal.SYSTEM.equals(principal.kind())) {
            error = "Only a Forge app system token may request offline user tokens.";
        } else if (!contextIds.contains(workspace)) {
            error = "The app is not installed in the requested context.";
        } else if (user == null || !user.active || !user.siteAccess) {
            error = "User " + userId + " was not found or has no access to the site.";
        }
        JsonObjectBuilder result = Json.createObjectBuilder();
        if (error != null) {
            result.add("success", false)
                    .add("errors", Json.createArrayBuilder().add(Json.createObjectBuilder().add("message", error)))
                    .add("authToken", JsonValue.NULL);
        } else {
            result.add("success", true)
                    .add("errors", Json.createArrayBuilder())
                    .add("authToken", Json.createObjectBuilder()
                            .add("token", tokens.accessToken(user.accountId, Principal.OFFLINE, "", principal.clientId(), tokenTtl))
                            .add("ttl", tokenTtl));
        }
        call.sendJson(200, Json.createObjectBuilder()
                .add("data", Json.createObjectBuilder().add("offlineUserAuthToken", result))
                .build());
    }

    // ---- site pages

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }

    /**
     * Jira's /browse pages open the full Jira web app; here an issue page shows only its key,
     * summary, type, status and description, and a project page shows only a list of its issues.
     */
    private void browse(Call call, String key) throws IOException {
        String html;
        synchronized (store) {
            Optional<Store.Issue> issue = key.contains("-") ? store.issue(key) : Optional.empty();
            Optional<Store.Project> project = key.contains("-") ? Optional.empty() : store.project(key);
            if (issue.isPresent()) {
                Store.Issue i = issue.get();
                String status = i.statusId != null && store.statuses.containsKey(i.statusId) ? store.statuses.get(i.statusId).name : "";
                html = page(Render.escape(i.key + ": " + i.summary), "<p>" + Render.escape(store.issueTypes.get(i.issueTypeId).name)
                        + " &middot; " + Render.escape(status) + "</p>" + (i.description == null ? "" : Render.html(i.description)));
            } else if (project.isPresent()) {
                StringBuilder list = new StringBuilder("<ul>");
                store.issues.values().stream().filter(i -> i.projectId.equals(project.get().id)).forEach(i -> list.append("<li><a href=\"/browse/")
                        .append(i.key).append("\">").append(i.key).append("</a> ").append(Render.escape(i.summary)).append("</li>"));
                html = page(Render.escape(project.get().name), list.append("</ul>").toString());
            } else {
                html = null;
            }
        }
        if (html == null) {
            call.sendHtml(404, page("Not found", "<p>" + Render.escape(key) + " does not exist.</p>"));
        } else {
            call.sendHtml(200, html);
        }
    }

    /** /projects/{project}/versions/{version}/tab/...: the issues fixed in a version. */
    private void versionReport(Call call, String[] parts) throws IOException {
        String html = null;
        if (parts.length >= 5 && "versions".equals(parts[3])) {
            synchronized (store) {
                Optional<Store.Project> project = store.project(Call.decode(parts[2]));
                Optional<Store.Version> version = store.version(Call.decode(parts[4]))
                        .filter(v -> project.isPresent() && v.projectId.equals(project.get().id));
                if (version.isPresent()) {
                    StringBuilder list = new StringBuilder("<ul>");
                    store.issues.values().stream().filter(i -> i.fixVersions.contains(version.get().id)).forEach(i -> list
                            .append("<li><a href=\"/browse/").append(i.key).append("\">").append(i.key).append("</a> ")
                            .append(Render.escape(i.summary)).append("</li>"));
                    html = page(Render.escape(project.get().name + " " + version.get().name), list.append("</ul>").toString());
                }
            }
        }
        if (html == null) {
            call.sendHtml(404, page("Not found", "<p>No such version.</p>"));
        } else {
            call.sendHtml(200, html);
        }
    }

    /**
     * The Forge app's page in Jira (/jira/apps/{app}/{environment}?callback=...). The app itself is not run here: the
     * page hands the user on to its callback (the consent page), as the app does once it has run.
     */
    private void forgeAppPage(Call call) throws IOException {
        String callback = call.param("callback");
        if (callback == null || !(callback.startsWith("http://") || callback.startsWith("https://"))) {
            call.sendHtml(400, page("Forge app", "<p>The callback parameter is missing.</p>"));
            return;
        }
        call.redirect(302, URI.create(callback));
    }

    /** /icons/{issuetype|avatar|project|status}/{id}.svg: a square of the item's colour with its initials. */
    private void icon(Call call, String[] parts) throws IOException {
        String text = null;
        String color = "#5e6c84";
        if (parts.length == 4 && parts[3].endsWith(".svg")) {
            String id = Call.decode(parts[3].substring(0, parts[3].length() - 4));
            synchronized (store) {
                switch (parts[2]) {
                    case "issuetype" -> {
                        Store.IssueType type = store.issueTypes.get(id);
                        if (type != null) {
                            text = type.name.substring(0, 1);
                            color = type.color;
                        }
                    }
                    case "avatar" -> text = store.user(id).map(u -> initials(u.displayName)).orElse(null);
                    case "project" -> text = id.isEmpty() ? null : id.substring(0, 1).toUpperCase();
                    case "status" -> {
                        Store.Status status = store.statuses.get(id);
                        if (status != null) {
                            text = status.name.substring(0, 1);
                            color = switch (status.category) {
                                case "done" -> "#36b37e";
                                case "indeterminate" -> "#0065ff";
                                default -> "#97a0af";
                            };
                        }
                    }
                    default -> text = null;
                }
            }
        }
        if (text == null) {
            throw HttpError.jira(404, "No such icon.");
        }
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"16\" height=\"16\" viewBox=\"0 0 16 16\">"
                + "<rect width=\"16\" height=\"16\" rx=\"3\" fill=\"" + Render.escape(color) + "\"/>"
                + "<text x=\"8\" y=\"12\" font-size=\"10\" font-family=\"sans-serif\" text-anchor=\"middle\" fill=\"#fff\">"
                + Render.escape(text) + "</text></svg>";
        call.send(200, "image/svg+xml", svg.getBytes(StandardCharsets.UTF_8));
    }

    private static String initials(String name) {
        StringBuilder sb = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty() && sb.length() < 2) {
                sb.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        return sb.toString();
    }
}
