/*
 * Stand-in for Jira Cloud's REST API v3 (/rest/api/3 on the site, /ex/jira/{cloudId}/rest/api/3 through the API
 * gateway): the resources the broker and the migration tool call, answered from the site's data and the caller's
 * permissions.
 */
package com.dorlenex.oslc.stub.jira_cloud;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Answers one REST call after authenticating it (Basic e-mail:API token, or a bearer token through the gateway).
 */
final class RestApi {

    private static final String NOT_AUTHENTICATED = "You are not authenticated. Authentication required to perform this operation.";
    private static final String ISSUE_NOT_FOUND = "Issue does not exist or you do not have permission to see it.";
    private static final String ADMIN_REQUIRED = "You are not authorized to perform this operation. Administrator privileges are required.";
    private static final int DEFAULT_PAGE_SIZE = 50;
    private static final int MAX_PAGE_SIZE = 100;

    private final Store store;
    private final Tokens tokens;
    private final RateLimits rateLimits;

    private Call call;
    private Store.User user;
    private Render render;

    private RestApi(Store store, Tokens tokens, RateLimits rateLimits) {
        this.store = store;
        this.tokens = tokens;
        this.rateLimits = rateLimits;
    }

    /**
     * Answers a call on {@code restPath} (the part after /rest/api/3); {@code gateway} tells whether it came through
     * /ex/jira/{cloudId}, where bearer tokens are taken.
     */
    static void handle(Store store, Tokens tokens, RateLimits rateLimits, Call call, String restPath, boolean gateway) throws IOException {
        RestApi api = new RestApi(store, tokens, rateLimits);
        api.call = call;
        synchronized (store) {
            call.principal = api.authenticate(gateway);
            api.user = call.principal.user();
            api.checkScope(restPath);
            if (gateway) {
                rateLimits.count(call, call.principal);
            }
            String base = call.base();
            String restBase = base + (gateway ? "/ex/jira/" + store.cloudId : "") + "/rest/api/3";
            api.render = new Render(store, restBase, store.siteUrl != null ? store.siteUrl : base, api.user.zone());
            api.route(restPath);
        }
    }

    // ---- authentication

    private Principal authenticate(boolean gateway) {
        Optional<String[]> basic = call.basicCredentials();
        if (basic.isPresent()) {
            String name = basic.get()[0];
            Store.User u = store.userByEmail(name).or(() -> store.user(name)).orElse(null);
            if (u == null || u.apiToken == null || !u.apiToken.equals(basic.get()[1]) || !u.active) {
                throw gateway ? HttpError.gateway(401, "Unauthorized") : HttpError.jira(401, NOT_AUTHENTICATED);
            }
            if (!u.siteAccess) {
                throw HttpError.jira(403, "User '" + u.displayName + "' does not have access to this Jira site.");
            }
            return new Principal(u, Principal.BASIC, Set.of(), null);
        }
        Optional<String> bearer = call.bearerToken();
        if (bearer.isEmpty()) {
            throw gateway ? HttpError.gateway(401, "Unauthorized") : HttpError.jira(401, NOT_AUTHENTICATED);
        }
        if (!gateway) {
            // OAuth 2.0 and Forge tokens are only taken by the API gateway
            throw HttpError.jira(401, NOT_AUTHENTICATED);
        }
        Tokens.Access access = tokens.verify(bearer.get()).orElseThrow(() -> HttpError.gateway(401, "Unauthorized"));
        Store.User u = store.user(access.accountId()).filter(candidate -> candidate.active)
                .orElseThrow(() -> HttpError.gateway(401, "Unauthorized"));
        if (Principal.USER.equals(access.kind()) && !u.siteAccess) {
            throw HttpError.gateway(401, "Unauthorized; scope does not match");
        }
        Set<String> scopes = new HashSet<>(Arrays.asList(Optional.ofNullable(access.scope()).orElse("").split(" ")));
        return new Principal(u, access.kind(), scopes, access.clientId());
    }

    /**
     * A 3LO token reaches only what its scopes grant (Jira's classic scopes); Basic and Forge tokens are not scoped.
     */
    private void checkScope(String restPath) {
        if (!Principal.USER.equals(call.principal.kind())) {
            return;
        }
        String scope;
        if (restPath.startsWith("/myself") || restPath.startsWith("/user")) {
            scope = "read:jira-user";
        } else if (restPath.startsWith("/issuetypescheme") || restPath.startsWith("/license")) {
            scope = "manage:jira-configuration";
        } else if ("GET".equals(call.method) || restPath.startsWith("/search") || restPath.startsWith("/permissions")) {
            scope = "read:jira-work";
        } else {
            scope = "write:jira-work";
        }
        if (!call.principal.scopes().contains(scope)) {
            throw HttpError.gateway(401, "Unauthorized; scope does not match");
        }
    }

    // ---- routing

    private void route(String restPath) throws IOException {
        List<String> s = Arrays.stream(restPath.split("/")).filter(part -> !part.isEmpty()).map(Call::decode).toList();
        String m = call.method;
        String first = s.isEmpty() ? "" : s.get(0);
        int n = s.size();
        switch (first) {
            case "myself" -> only(m, "GET", n == 1, () -> call.sendJson(200, render.user(user)));
            case "user" -> {
                if (n == 1) {
                    only(m, "GET", true, this::getUser);
                } else {
                    only(m, "GET", n == 2 && "search".equals(s.get(1)), this::searchUsers);
                }
            }
            case "project" -> {
                if (n == 2 && "search".equals(s.get(1))) {
                    only(m, "GET", true, this::searchProjects);
                } else if (n == 2) {
                    only(m, "GET", true, () -> call.sendJson(200, render.project(browsableProject(s.get(1)),
                            Set.of("description", "lead", "issueTypes"))));
                } else if (n == 3 && "version".equals(s.get(2))) {
                    only(m, "GET", true, () -> searchVersions(s.get(1)));
                } else {
                    only(m, "GET", n == 3 && "versions".equals(s.get(2)), () -> listVersions(s.get(1)));
                }
            }
            case "version" -> only(m, "GET", n == 2, () -> call.sendJson(200, render.version(browsableVersion(s.get(1)))));
            case "permissions" -> only(m, "POST", n == 2 && "project".equals(s.get(1)), this::permittedProjects);
            case "mypermissions" -> only(m, "GET", n == 1, this::myPermissions);
            case "issue" -> routeIssue(s);
            case "search" -> {
                if (n == 2 && "jql".equals(s.get(1)) && ("GET".equals(m) || "POST".equals(m))) {
                    searchIssues();
                } else {
                    only(m, "POST", false, null);
                }
            }
            case "issuetypescheme" -> {
                if (n == 1) {
                    only(m, "GET", true, this::issueTypeSchemes);
                } else {
                    only(m, "GET", n == 2 && "project".equals(s.get(1)), this::issueTypeSchemeProjects);
                }
            }
            case "issuetype" -> only(m, "GET", n == 2 && "project".equals(s.get(1)), this::projectIssueTypes);
            case "license" -> only(m, "GET", n == 4 && "approximateLicenseCount".equals(s.get(1)) && "product".equals(s.get(2)),
                    () -> licenseCount(s.get(3)));
            // Any resource other than the ones routed here is answered with 404, whereas Jira
            // Cloud serves many more resources under /rest/api/3.
            default -> throw HttpError.jira(404, "No REST resource at " + restPath);
        }
    }

    private void routeIssue(List<String> s) throws IOException {
        String m = call.method;
        int n = s.size();
        if (n == 1) {
            only(m, "POST", true, this::createIssue);
        } else if (n == 2) {
            only(m, "GET", true, () -> getIssue(s.get(1)));
        } else if (n == 3 && "remotelink".equals(s.get(2))) {
            if ("POST".equals(m)) {
                createRemoteLink(s.get(1));
            } else {
                // A DELETE on /issue/{idOrKey}/remotelink is refused here with 405, whereas Jira
                // Cloud deletes the remote link whose globalId query parameter matches.
                only(m, "GET", true, () -> getRemoteLinks(s.get(1)));
            }
        } else if (n == 4 && "remotelink".equals(s.get(2))) {
            switch (m) {
                case "GET" -> getRemoteLink(s.get(1), s.get(3));
                case "PUT" -> updateRemoteLink(s.get(1), s.get(3));
                case "DELETE" -> deleteRemoteLink(s.get(1), s.get(3));
                default -> throw HttpError.jira(405, "Method " + m + " is not allowed here.");
            }
        } else {
            throw HttpError.jira(404, "No REST resource at /issue/" + String.join("/", s.subList(1, n)));
        }
    }

    private interface Action {
        void run() throws IOException;
    }

    private void only(String method, String expected, boolean known, Action action) throws IOException {
        if (!known) {
            throw HttpError.jira(404, "No REST resource at " + call.path);
        }
        if (!expected.equals(method)) {
            throw HttpError.jira(405, "Method " + method + " is not allowed here.");
        }
        action.run();
    }

    // ---- paging

    private int startAt() {
        return Math.max(0, call.intParam("startAt", 0));
    }

    private int maxResults(int max) {
        int value = call.intParam("maxResults", DEFAULT_PAGE_SIZE);
        return value <= 0 ? DEFAULT_PAGE_SIZE : Math.min(value, max);
    }

    /**
     * Jira's PageBean: a page of values from startAt, with total, isLast, self and (when more remain) nextPage.
     */
    private JsonObject pageBean(List<? extends JsonValue> all, int startAt, int maxResults) {
        List<? extends JsonValue> page = all.subList(Math.min(startAt, all.size()), Math.min(all.size(), startAt + maxResults));
        boolean isLast = startAt + maxResults >= all.size();
        JsonObjectBuilder builder = Json.createObjectBuilder()
                .add("self", requestUrl(Map.of()));
        if (!isLast) {
            builder.add("nextPage", requestUrl(Map.of("startAt", String.valueOf(startAt + maxResults), "maxResults", String.valueOf(maxResults))));
        }
        JsonArrayBuilder values = Json.createArrayBuilder();
        page.forEach(values::add);
        return builder.add("maxResults", maxResults)
                .add("startAt", startAt)
                .add("total", all.size())
                .add("isLast", isLast)
                .add("values", values)
                .build();
    }

    private String requestUrl(Map<String, String> replaced) {
        Map<String, List<String>> params = new LinkedHashMap<>(call.query);
        replaced.forEach((name, value) -> params.put(name, List.of(value)));
        String query = params.entrySet().stream()
                .flatMap(e -> e.getValue().stream().map(v -> Call.encode(e.getKey()) + "=" + Call.encode(v)))
                .collect(Collectors.joining("&"));
        return call.base() + call.path + (query.isEmpty() ? "" : "?" + query);
    }

    // ---- users

    private void requireGlobal(String permission, String message) {
        if (!store.hasGlobal(user, permission)) {
            throw HttpError.jira(403, message);
        }
    }

    private void getUser() throws IOException {
        String accountId = call.param("accountId");
        if (accountId == null || accountId.isBlank()) {
            throw HttpError.jira(400, "The accountId query parameter needs to be provided.");
        }
        requireGlobal("USER_PICKER", "You do not have the permission to browse users and groups.");
        Store.User found = store.user(accountId)
                .orElseThrow(() -> HttpError.jira(404, "Specified user does not exist or you do not have required permissions"));
        call.sendJson(200, render.user(found));
    }

    private void searchUsers() throws IOException {
        String query = call.param("query");
        String accountId = call.param("accountId");
        if (query == null && accountId == null) {
            throw HttpError.jira(400, "One of 'query' or 'accountId' query parameters must be provided.");
        }
        requireGlobal("USER_PICKER", "You do not have the permission to browse users and groups.");
        String q = Store.lower(query).trim();
        List<JsonValue> found = new ArrayList<>();
        for (Store.User u : store.users.values()) {
            boolean matches = accountId != null ? u.accountId.equals(accountId)
                    : q.isEmpty() || Store.lower(u.email).startsWith(q) || Store.lower(u.displayName).startsWith(q)
                            || Arrays.stream(Store.lower(u.displayName).split("\\s+")).anyMatch(word -> word.startsWith(q));
            if (matches) {
                found.add(render.user(u));
            }
        }
        int startAt = startAt();
        int max = call.intParam("maxResults", DEFAULT_PAGE_SIZE);
        max = max <= 0 ? DEFAULT_PAGE_SIZE : Math.min(max, 1000);
        JsonArrayBuilder array = Json.createArrayBuilder();
        found.stream().skip(startAt).limit(max).forEach(array::add);
        call.sendJson(200, array.build());
    }

    // ---- projects and versions

    private boolean canSee(Store.Project p) {
        return store.canBrowse(user, p) || store.has(user, "ADMINISTER_PROJECTS", p);
    }

    private Store.Project browsableProject(String idOrKey) {
        return store.project(idOrKey).filter(this::canSee).filter(p -> !p.deleted)
                .orElseThrow(() -> HttpError.jira(404, "No project could be found with key '" + idOrKey + "'."));
    }

    private void searchProjects() throws IOException {
        Set<String> expand = new HashSet<>(call.params("expand"));
        List<String> ids = call.params("id");
        List<String> keys = call.params("keys");
        String query = Store.lower(call.param("query"));
        String typeKey = call.param("typeKey");
        List<String> status = call.params("status");
        Set<String> wantedStatus = status.isEmpty() ? Set.of("live") : Set.copyOf(status.stream().map(Store::lower).toList());
        List<Store.Project> found = new ArrayList<>();
        for (Store.Project p : store.projects.values()) {
            String state = p.deleted ? "deleted" : p.archived ? "archived" : "live";
            if (!canSee(p) || !wantedStatus.contains(state)
                    || (!ids.isEmpty() && !ids.contains(p.id))
                    || (!keys.isEmpty() && keys.stream().noneMatch(k -> k.equalsIgnoreCase(p.key)))
                    || (!query.isEmpty() && !Store.lower(p.key).contains(query) && !Store.lower(p.name).contains(query))
                    || (typeKey != null && !typeKey.equals(p.projectTypeKey))) {
                continue;
            }
            found.add(p);
        }
        String orderBy = Optional.ofNullable(call.param("orderBy")).orElse("key");
        boolean descending = orderBy.startsWith("-");
        Comparator<Store.Project> order = switch (orderBy.replaceFirst("^[-+]", "")) {
            case "name" -> Comparator.comparing(p -> p.name, String.CASE_INSENSITIVE_ORDER);
            case "id" -> Comparator.comparingLong(p -> Long.parseLong(p.id));
            case "key" -> Comparator.comparing(p -> p.key, String.CASE_INSENSITIVE_ORDER);
            // Only name, id and key can be sorted on here; the other orderBy values that Jira
            // Cloud takes for project search, such as category, owner, issueCount and
            // lastIssueUpdatedDate, get a 400 from this stub.
            default -> throw HttpError.jira(400, "The orderBy value '" + orderBy + "' is not supported.");
        };
        found.sort(descending ? order.reversed() : order);
        List<JsonObject> values = found.stream().map(p -> render.project(p, expand)).toList();
        call.sendJson(200, pageBean(values, startAt(), maxResults(MAX_PAGE_SIZE)));
    }

    private List<Store.Version> versionsOf(Store.Project p) {
        List<Store.Version> versions = new ArrayList<>(p.versions);
        String query = Store.lower(call.param("query"));
        if (!query.isEmpty()) {
            versions.removeIf(v -> !Store.lower(v.name).contains(query) && !Store.lower(v.description).contains(query));
        }
        List<String> status = call.params("status");
        if (!status.isEmpty()) {
            versions.removeIf(v -> !status.contains(v.archived ? "archived" : v.released ? "released" : "unreleased"));
        }
        return versions;
    }

    private void searchVersions(String projectIdOrKey) throws IOException {
        Store.Project p = browsableProject(projectIdOrKey);
        List<Store.Version> versions = versionsOf(p);
        String orderBy = call.param("orderBy");
        if (orderBy != null) {
            boolean descending = orderBy.startsWith("-");
            Comparator<Store.Version> order = switch (orderBy.replaceFirst("^[-+]", "")) {
                case "sequence" -> Comparator.comparingInt(p.versions::indexOf);
                case "name" -> Comparator.comparing(v -> v.name, String.CASE_INSENSITIVE_ORDER);
                case "description" -> Comparator.comparing(v -> Store.lower(v.description));
                case "releaseDate" -> Comparator.comparing(v -> v.releaseDate, Comparator.nullsLast(Comparator.<LocalDate>naturalOrder()));
                case "startDate" -> Comparator.comparing(v -> v.startDate, Comparator.nullsLast(Comparator.<LocalDate>naturalOrder()));
                default -> throw HttpError.jira(400, "The orderBy value '" + orderBy + "' is not supported.");
            };
            versions.sort(descending ? order.reversed() : order);
        }
        List<JsonObject> values = versions.stream().map(render::version).toList();
        call.sendJson(200, pageBean(values, startAt(), maxResults(MAX_PAGE_SIZE)));
    }

    private void listVersions(String projectIdOrKey) throws IOException {
        JsonArrayBuilder array = Json.createArrayBuilder();
        browsableProject(projectIdOrKey).versions.forEach(v -> array.add(render.version(v)));
        call.sendJson(200, array.build());
    }

    private Store.Version browsableVersion(String id) {
        return store.version(id).filter(v -> canSee(store.projects.get(v.projectId)))
                .orElseThrow(() -> HttpError.jira(404, "Could not find version for id '" + id + "'"));
    }

    // ---- permissions

    private JsonObject permissionEntry(String key, boolean granted) {
        String[] permission = Store.PERMISSIONS.get(key);
        return Json.createObjectBuilder()
                .add("id", permission[2])
                .add("key", key)
                .add("name", permission[1])
                .add("type", permission[0])
                .add("description", permission[1])
                .add("havePermission", granted)
                .build();
    }

    private void myPermissions() throws IOException {
        List<String> keys = call.params("permissions");
        if (keys.isEmpty()) {
            throw HttpError.jira(400, "The 'permissions' query parameter is required.");
        }
        Store.Project project = null;
        if (call.param("issueId") != null || call.param("issueKey") != null) {
            String issue = call.param("issueId") != null ? call.param("issueId") : call.param("issueKey");
            project = store.issue(issue).map(i -> store.projects.get(i.projectId)).filter(p -> store.canBrowse(user, p))
                    .orElseThrow(() -> HttpError.jira(404, ISSUE_NOT_FOUND));
        } else if (call.param("projectId") != null || call.param("projectKey") != null) {
            String idOrKey = call.param("projectId") != null ? call.param("projectId") : call.param("projectKey");
            project = store.project(idOrKey).filter(p -> !p.deleted)
                    .orElseThrow(() -> HttpError.jira(404, "No project could be found with id '" + idOrKey + "'."));
        }
        JsonObjectBuilder permissions = Json.createObjectBuilder();
        for (String key : keys) {
            if (!store.isKnownPermission(key)) {
                throw HttpError.jira(400, "Permission key '" + key + "' is not valid.");
            }
            boolean granted;
            if (store.isGlobal(key)) {
                granted = store.hasGlobal(user, key);
            } else if (project != null) {
                granted = store.has(user, key, project);
            } else {
                granted = store.hasInAnyProject(user, key);
            }
            permissions.add(key, permissionEntry(key, granted));
        }
        call.sendJson(200, Json.createObjectBuilder().add("permissions", permissions).build());
    }

    private void permittedProjects() throws IOException {
        JsonObject body = call.jsonBody();
        List<String> keys = Store.strings(body, "permissions");
        if (keys.isEmpty()) {
            throw HttpError.jiraFields(400, Map.of("permissions", "At least one permission key is required."));
        }
        for (String key : keys) {
            if (!store.isKnownPermission(key) || store.isGlobal(key)) {
                throw HttpError.jira(400, "'" + key + "' is not a valid project permission key.");
            }
        }
        JsonArrayBuilder projects = Json.createArrayBuilder();
        for (Store.Project p : store.projects.values()) {
            if (p.isLive() && keys.stream().allMatch(key -> store.has(user, key, p))) {
                projects.add(Json.createObjectBuilder().add("id", Render.numericId(p.id)).add("key", p.key));
            }
        }
        call.sendJson(200, Json.createObjectBuilder().add("projects", projects).build());
    }

    // ---- issue types and schemes

    private void issueTypeSchemes() throws IOException {
        requireGlobal("ADMINISTER", ADMIN_REQUIRED);
        Set<String> expand = new HashSet<>(call.params("expand"));
        List<String> ids = call.params("id");
        List<JsonObject> values = store.schemes.values().stream()
                .filter(s -> ids.isEmpty() || ids.contains(s.id))
                .map(s -> render.scheme(s, expand))
                .toList();
        call.sendJson(200, pageBean(values, startAt(), maxResults(MAX_PAGE_SIZE)));
    }

    private void issueTypeSchemeProjects() throws IOException {
        requireGlobal("ADMINISTER", ADMIN_REQUIRED);
        List<String> projectIds = call.params("projectId");
        if (projectIds.isEmpty()) {
            throw HttpError.jira(400, "The projectId query parameter is required.");
        }
        Map<Store.Scheme, List<String>> bySchemes = new LinkedHashMap<>();
        for (String projectId : projectIds) {
            Store.Project p = store.projects.get(projectId);
            if (p != null && !p.isTeamManaged() && store.schemeOf(p) != null) {
                bySchemes.computeIfAbsent(store.schemeOf(p), s -> new ArrayList<>()).add(p.id);
            }
        }
        List<JsonObject> values = bySchemes.entrySet().stream()
                .map(e -> Json.createObjectBuilder()
                        .add("issueTypeScheme", render.scheme(e.getKey(), Set.of()))
                        .add("projectIds", Json.createArrayBuilder(e.getValue()))
                        .build())
                .toList();
        call.sendJson(200, pageBean(values, startAt(), maxResults(MAX_PAGE_SIZE)));
    }

    private void projectIssueTypes() throws IOException {
        String projectId = call.param("projectId");
        if (projectId == null) {
            throw HttpError.jira(400, "The projectId query parameter is required.");
        }
        Store.Project p = browsableProject(projectId);
        JsonArrayBuilder array = Json.createArrayBuilder();
        store.issueTypesOf(p).forEach(t -> array.add(render.issueType(t, p)));
        call.sendJson(200, array.build());
    }

    private void licenseCount(String product) throws IOException {
        requireGlobal("ADMINISTER", ADMIN_REQUIRED);
        int count = store.licenseCount(product)
                .orElseThrow(() -> HttpError.jira(404, "No product with the key '" + product + "' was found."));
        call.sendJson(200, Json.createObjectBuilder().add("key", product).add("value", String.valueOf(count)).build());
    }

    // ---- issues

    private Store.Issue browsableIssue(String idOrKey) {
        return store.issue(idOrKey).filter(i -> store.canBrowse(user, store.projects.get(i.projectId)))
                .orElseThrow(() -> HttpError.jira(404, ISSUE_NOT_FOUND));
    }

    /**
     * Which fields to write: {@code *all} and {@code *navigable} ask for all, {@code -name} leaves one out.
     */
    static Predicate<String> fieldSelection(List<String> requested, boolean allByDefault) {
        if (requested.isEmpty()) {
            return field -> allByDefault;
        }
        // This stub treats *navigable the same as *all, so every field is selected, whereas Jira
        // Cloud limits *navigable to the navigable fields.
        boolean all = requested.contains("*all") || requested.contains("*navigable");
        Set<String> included = new HashSet<>(requested);
        Set<String> excluded = requested.stream().filter(f -> f.startsWith("-")).map(f -> f.substring(1)).collect(Collectors.toSet());
        return field -> !excluded.contains(field) && (all || included.contains(field));
    }

    private void getIssue(String idOrKey) throws IOException {
        Store.Issue issue = browsableIssue(idOrKey);
        Predicate<String> fields = fieldSelection(call.params("fields"), true);
        // Of the expand values, only renderedFields is read here; others that Jira Cloud takes on
        // an issue, such as names, schema, transitions or changelog, are ignored.
        call.sendJson(200, render.issue(issue, fields, call.params("expand").contains("renderedFields")));
    }

    private static List<String> stringsOrCommaList(JsonObject body, String name) {
        JsonValue value = body.get(name);
        if (value instanceof JsonString s) {
            return Arrays.stream(s.getString().split(",")).map(String::trim).filter(v -> !v.isEmpty()).toList();
        }
        return Store.strings(value);
    }

    private void searchIssues() throws IOException {
        String jqlText;
        List<String> requestedFields;
        int maxResults;
        String pageToken;
        List<String> expand;
        if ("POST".equals(call.method)) {
            JsonObject body = call.jsonBody();
            jqlText = body.getString("jql", "");
            requestedFields = stringsOrCommaList(body, "fields");
            maxResults = body.containsKey("maxResults") ? body.getInt("maxResults") : DEFAULT_PAGE_SIZE;
            pageToken = body.getString("nextPageToken", null);
            expand = stringsOrCommaList(body, "expand");
        } else {
            jqlText = Optional.ofNullable(call.param("jql")).orElse("");
            requestedFields = call.params("fields");
            maxResults = call.intParam("maxResults", DEFAULT_PAGE_SIZE);
            pageToken = call.param("nextPageToken");
            expand = call.params("expand");
        }
        Jql jql = Jql.parse(jqlText, store, user, user.zone());
        if (jql.where == null) {
            throw HttpError.jira(400, "Unbounded JQL queries are not allowed here. Please add a search restriction to your query.");
        }
        boolean keysOnly = requestedFields.stream().allMatch(f -> f.equals("id") || f.equals("key"));
        maxResults = maxResults <= 0 ? DEFAULT_PAGE_SIZE : Math.min(maxResults, keysOnly ? 5000 : MAX_PAGE_SIZE);
        int offset = readPageToken(pageToken, jqlText);

        List<Store.Issue> found = store.issues.values().stream()
                .filter(i -> {
                    Store.Project p = store.projects.get(i.projectId);
                    return p.isLive() && store.canBrowse(user, p);
                })
                .filter(jql.where)
                .sorted(jql.comparator())
                .toList();
        List<Store.Issue> page = found.subList(Math.min(offset, found.size()), Math.min(found.size(), offset + maxResults));
        Predicate<String> fields = fieldSelection(requestedFields, false);
        JsonArrayBuilder issues = Json.createArrayBuilder();
        page.forEach(i -> issues.add(render.issue(i, fields, expand.contains("renderedFields"))));
        JsonObjectBuilder result = Json.createObjectBuilder().add("issues", issues);
        boolean isLast = offset + maxResults >= found.size();
        if (!isLast) {
            result.add("nextPageToken", pageToken(offset + maxResults, jqlText));
        }
        call.sendJson(200, result.add("isLast", isLast).build());
    }

    private static String pageToken(int offset, String jql) {
        String raw = offset + ":" + Integer.toHexString(jql.hashCode());
        return Base64.getUrlEncoder().withoutPadding().encodeToString(raw.getBytes(StandardCharsets.UTF_8));
    }

    private static int readPageToken(String token, String jql) {
        if (token == null || token.isEmpty()) {
            return 0;
        }
        try {
            String raw = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
            String[] parts = raw.split(":");
            if (parts.length == 2 && parts[1].equals(Integer.toHexString(jql.hashCode()))) {
                return Integer.parseInt(parts[0]);
            }
        } catch (IllegalArgumentException e) {
            // falls through to the error below
        }
        throw HttpError.jira(400, "The provided next page token is invalid or expired.");
    }

    private void createIssue() throws IOException {
        JsonObject body = call.jsonBody();
        JsonObject fields = Store.obj(body, "fields");
        Map<String, String> errors = new LinkedHashMap<>();
        // Only these system fields can be set; any other key, including custom fields, parent or
        // environment, which Jira Cloud accepts when they are on the create screen, is rejected as
        // an unknown field.
        Set<String> known = Set.of("project", "issuetype", "summary", "description", "versions", "fixVersions", "labels",
                "priority", "assignee", "reporter", "duedate", "components");
        fields.keySet().stream().filter(f -> !known.contains(f)).forEach(f -> errors.put(f,
                "Field '" + f + "' cannot be set. It is not on the appropriate screen, or unknown."));

        JsonObject projectRef = Store.obj(fields, "project");
        String projectIdOrKey = Store.str(projectRef, "id", Store.str(projectRef, "key", null));
        Store.Project project = store.project(projectIdOrKey).filter(Store.Project::isLive).filter(p -> store.canBrowse(user, p)).orElse(null);
        if (project == null) {
            errors.put("project", "Specify a valid project ID or key");
            throw HttpError.jiraFields(400, errors);
        }
        if (!store.has(user, "CREATE_ISSUES", project)) {
            errors.put("project", "You do not have permission to create issues in this project.");
            throw HttpError.jiraFields(400, errors);
        }
        JsonObject typeRef = Store.obj(fields, "issuetype");
        String typeId = Store.str(typeRef, "id", null);
        String typeName = Store.str(typeRef, "name", null);
        Store.IssueType type = store.issueTypesOf(project).stream()
                .filter(t -> t.id.equals(typeId) || (typeId == null && t.name.equalsIgnoreCase(typeName))).findFirst().orElse(null);
        if (type == null) {
            errors.put("issuetype", "Specify an issue type");
        }
        String summary = Store.str(fields, "summary", "");
        if (summary.isBlank()) {
            errors.put("summary", "You must specify a summary of the issue.");
        } else if (summary.length() > 255 || summary.contains("\n")) {
            errors.put("summary", "Summary must be less than 255 characters and on one line.");
        }
        List<String> versions = versionIds(fields, "versions", project, errors);
        List<String> fixVersions = versionIds(fields, "fixVersions", project, errors);
        String priority = null;
        if (fields.containsKey("priority")) {
            JsonObject ref = Store.obj(fields, "priority");
            priority = store.priorities.values().stream().filter(p -> p.id.equals(Store.str(ref, "id", null))
                    || p.name.equalsIgnoreCase(Store.str(ref, "name", ""))).map(p -> p.id).findFirst().orElse(null);
            if (priority == null) {
                errors.put("priority", "Specify a valid priority");
            }
        }
        String assignee = userField(fields, "assignee", errors, null);
        String reporter = userField(fields, "reporter", errors, user.accountId);
        List<String> components = new ArrayList<>();
        for (JsonObject ref : Store.array(fields, "components")) {
            String id = Store.str(ref, "id", null);
            Optional<Store.Named> component = project.components.stream()
                    .filter(c -> c.id.equals(id) || (id == null && c.name.equalsIgnoreCase(Store.str(ref, "name", "")))).findFirst();
            component.ifPresentOrElse(c -> components.add(c.id), () -> errors.put("components", "Component " + ref + " is not valid."));
        }
        LocalDate due = null;
        if (fields.get("duedate") instanceof JsonString dueDate) {
            try {
                due = LocalDate.parse(dueDate.getString());
            } catch (RuntimeException e) {
                errors.put("duedate", "Error parsing date string: " + dueDate.getString());
            }
        }
        if (!errors.isEmpty()) {
            throw HttpError.jiraFields(400, errors);
        }

        Store.Issue issue = new Store.Issue();
        issue.id = store.nextIssueId();
        issue.key = project.key + "-" + store.nextIssueNumber(project);
        issue.projectId = project.id;
        issue.issueTypeId = type.id;
        issue.summary = summary;
        issue.description = fields.containsKey("description") ? Render.text(fields.get("description")) : null;
        // The new issue gets the first status in the "new" category, or else the first status of
        // all, rather than the initial status of the project's workflow that Jira Cloud uses.
        issue.statusId = store.statuses.values().stream().filter(st -> "new".equals(st.category)).map(st -> st.id).findFirst()
                .orElse(store.statuses.keySet().stream().findFirst().orElse(null));
        // With no priority given, the middle entry of the priority map is taken (for 5 priorities,
        // skip 2 gives the third), rather than the default priority of the project's priority
        // scheme that Jira Cloud uses.
        issue.priorityId = priority != null ? priority : store.priorities.keySet().stream().skip(store.priorities.size() / 2).findFirst().orElse(null);
        issue.reporter = reporter;
        issue.assignee = assignee;
        issue.creator = user.accountId;
        issue.created = Instant.now();
        issue.updated = issue.created;
        issue.dueDate = due;
        issue.versions = versions;
        issue.fixVersions = fixVersions;
        issue.labels = Store.strings(fields, "labels");
        issue.components = components;
        store.issues.put(issue.id, issue);
        call.sendJson(201, Json.createObjectBuilder()
                .add("id", String.valueOf(issue.id))
                .add("key", issue.key)
                .add("self", render.restBase + "/issue/" + issue.id)
                .build());
    }

    private List<String> versionIds(JsonObject fields, String name, Store.Project project, Map<String, String> errors) {
        List<String> ids = new ArrayList<>();
        for (JsonObject ref : Store.array(fields, name)) {
            String id = Store.str(ref, "id", null);
            String versionName = Store.str(ref, "name", null);
            Optional<Store.Version> version = project.versions.stream()
                    .filter(v -> v.id.equals(id) || (id == null && v.name.equalsIgnoreCase(versionName))).findFirst();
            if (version.isPresent()) {
                ids.add(version.get().id);
            } else {
                errors.put(name, "Version with id '" + (id != null ? id : versionName) + "' does not exist.");
            }
        }
        return ids;
    }

    private String userField(JsonObject fields, String name, Map<String, String> errors, String defaultValue) {
        if (!fields.containsKey(name)) {
            return defaultValue;
        }
        if (fields.get(name).getValueType() == JsonValue.ValueType.NULL) {
            return null;
        }
        String accountId = Store.str(Store.obj(fields, name), "accountId", null);
        // An assignee or reporter only has to be an active user here; unlike Jira Cloud, the stub
        // does not check that the assignee is assignable in the project or that the caller may set
        // the reporter.
        if (store.user(accountId).filter(u -> u.active).isEmpty()) {
            errors.put(name, "Specify a valid value for " + name);
            return null;
        }
        return accountId;
    }

    // ---- remote links

    private Store.Issue linkableIssue(String idOrKey) {
        Store.Issue issue = browsableIssue(idOrKey);
        if (!store.has(user, "LINK_ISSUES", store.projects.get(issue.projectId))) {
            throw HttpError.jira(403, "You do not have the permission to link issues in this project.");
        }
        return issue;
    }

    private Store.RemoteLink remoteLink(Store.Issue issue, String linkId) {
        return issue.remoteLinks.stream().filter(l -> String.valueOf(l.id).equals(linkId)).findFirst()
                .orElseThrow(() -> HttpError.jira(404, "No remote link with id '" + linkId + "' exists on issue '" + issue.key + "'."));
    }

    private void getRemoteLinks(String idOrKey) throws IOException {
        Store.Issue issue = browsableIssue(idOrKey);
        String globalId = call.param("globalId");
        JsonArrayBuilder array = Json.createArrayBuilder();
        issue.remoteLinks.stream().filter(l -> globalId == null || globalId.equals(l.globalId))
                .forEach(l -> array.add(render.remoteLink(issue, l)));
        call.sendJson(200, array.build());
    }

    private void getRemoteLink(String idOrKey, String linkId) throws IOException {
        Store.Issue issue = browsableIssue(idOrKey);
        call.sendJson(200, render.remoteLink(issue, remoteLink(issue, linkId)));
    }

    /**
     * Reads a remote link body into a link: object (with url and title) is required, as in Jira.
     */
    private static void readRemoteLink(JsonObject body, Store.RemoteLink link) {
        Map<String, String> errors = new LinkedHashMap<>();
        JsonObject object = Store.obj(body, "object");
        if (Store.str(object, "url", "").isBlank()) {
            errors.put("url", "'url' is required.");
        }
        if (!(object.get("title") instanceof JsonString)) {
            errors.put("title", "'title' is required.");
        }
        if (!errors.isEmpty()) {
            throw HttpError.jiraFields(400, errors);
        }
        link.globalId = Store.str(body, "globalId", link.globalId);
        link.application = Store.obj(body, "application");
        link.relationship = Store.str(body, "relationship", null);
        link.object = object;
    }

    private void createRemoteLink(String idOrKey) throws IOException {
        Store.Issue issue = linkableIssue(idOrKey);
        JsonObject body = call.jsonBody();
        String globalId = Store.str(body, "globalId", null);
        Optional<Store.RemoteLink> existing = globalId == null ? Optional.empty()
                : issue.remoteLinks.stream().filter(l -> globalId.equals(l.globalId)).findFirst();
        Store.RemoteLink link = existing.orElseGet(Store.RemoteLink::new);
        readRemoteLink(body, link);
        if (existing.isEmpty()) {
            link.id = store.nextRemoteLinkId();
            issue.remoteLinks.add(link);
        }
        call.sendJson(existing.isPresent() ? 200 : 201, Json.createObjectBuilder()
                .add("id", link.id)
                .add("self", render.remoteLinkSelf(issue, link))
                .build());
    }

    private void updateRemoteLink(String idOrKey, String linkId) throws IOException {
        Store.Issue issue = linkableIssue(idOrKey);
        Store.RemoteLink link = remoteLink(issue, linkId);
        readRemoteLink(call.jsonBody(), link);
        call.sendEmpty(204);
    }

    private void deleteRemoteLink(String idOrKey, String linkId) throws IOException {
        Store.Issue issue = linkableIssue(idOrKey);
        issue.remoteLinks.remove(remoteLink(issue, linkId));
        call.sendEmpty(204);
    }
}
