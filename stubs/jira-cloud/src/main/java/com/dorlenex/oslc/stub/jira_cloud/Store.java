/*
 * Stand-in for Jira Cloud: the site's content (projects, issue types and schemes, versions, users, issues, remote links,
 * permissions) read from the data file, and what clients write to it, held in memory.
 */
package com.dorlenex.oslc.stub.jira_cloud;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The data of one Jira Cloud site. Not thread-safe: callers hold its monitor.
 */
final class Store {

    static final DateTimeFormatter JIRA_DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /** Jira's permissions: key, type, name. Their ids follow their order, as in Jira. */
    static final Map<String, String[]> PERMISSIONS = new LinkedHashMap<>();

    static {
        // Only these 18 keys exist in this stub, so isKnownPermission rejects keys that Jira Cloud
        // does define, such as WORK_ON_ISSUES, CLOSE_ISSUES or MANAGE_WATCHERS.
        permission("ADMINISTER", "GLOBAL", "Administer Jira");
        permission("SYSTEM_ADMIN", "GLOBAL", "Administer Jira (system)");
        permission("USER_PICKER", "GLOBAL", "Browse users and groups");
        permission("CREATE_SHARED_OBJECTS", "GLOBAL", "Share dashboards and filters");
        permission("BULK_CHANGE", "GLOBAL", "Make bulk changes");
        permission("ADMINISTER_PROJECTS", "PROJECT", "Administer Projects");
        permission("BROWSE_PROJECTS", "PROJECT", "Browse Projects");
        permission("CREATE_ISSUES", "PROJECT", "Create Issues");
        permission("EDIT_ISSUES", "PROJECT", "Edit Issues");
        permission("LINK_ISSUES", "PROJECT", "Link Issues");
        permission("DELETE_ISSUES", "PROJECT", "Delete Issues");
        permission("ASSIGN_ISSUES", "PROJECT", "Assign Issues");
        permission("ASSIGNABLE_USER", "PROJECT", "Assignable User");
        permission("RESOLVE_ISSUES", "PROJECT", "Resolve Issues");
        permission("TRANSITION_ISSUES", "PROJECT", "Transition Issues");
        permission("SCHEDULE_ISSUES", "PROJECT", "Schedule Issues");
        permission("ADD_COMMENTS", "PROJECT", "Add Comments");
        permission("CREATE_ATTACHMENTS", "PROJECT", "Create Attachments");
    }

    private static void permission(String key, String type, String name) {
        // Each id is the entry's position counted from 1, so ADMINISTER gets 1 and BROWSE_PROJECTS
        // gets 7. Jira Cloud reports fixed ids of its own, such as 0 for ADMINISTER and 10 for
        // BROWSE_PROJECTS, so ids from this stub do not match a real site's.
        PERMISSIONS.put(key, new String[] { type, name, String.valueOf(PERMISSIONS.size() + 1) });
    }

    static final class User {
        String accountId;
        String email;
        String displayName;
        String timeZone;
        String locale;
        String accountType;
        String apiToken;
        boolean active;
        boolean siteAccess;
        Set<String> groups;
        Set<String> products;

        ZoneId zone() {
            try {
                return ZoneId.of(timeZone);
            } catch (RuntimeException e) {
                return ZoneId.of("UTC");
            }
        }
    }

    static final class Project {
        String id;
        String key;
        String name;
        String description;
        String style;
        String projectTypeKey;
        boolean isPrivate;
        boolean archived;
        boolean deleted;
        String lead;
        String issueTypeScheme;
        List<String> issueTypeIds;
        String permissionScheme;
        final List<Version> versions = new ArrayList<>();
        final List<Named> components = new ArrayList<>();

        boolean isTeamManaged() {
            return "next-gen".equalsIgnoreCase(style);
        }

        boolean isLive() {
            return !archived && !deleted;
        }
    }

    static final class Version {
        String id;
        String projectId;
        String name;
        String description;
        boolean released;
        boolean archived;
        LocalDate releaseDate;
        LocalDate startDate;
    }

    static final class IssueType {
        String id;
        String name;
        String description;
        boolean subtask;
        String color;
    }

    static final class Scheme {
        String id;
        String name;
        String description;
        boolean isDefault;
        String defaultIssueTypeId;
        List<String> issueTypeIds;
    }

    static final class Status {
        String id;
        String name;
        String description;
        String category;
    }

    /** Priorities, resolutions and components: an id, a name and a description. */
    static final class Named {
        String id;
        String name;
        String description;
    }

    static final class Issue {
        long id;
        String key;
        String projectId;
        String issueTypeId;
        String summary;
        String description;
        String statusId;
        String priorityId;
        String resolutionId;
        String reporter;
        String assignee;
        String creator;
        Instant created;
        Instant updated;
        Instant resolutionDate;
        LocalDate dueDate;
        Long timeSpent;
        Long timeEstimate;
        Long timeOriginalEstimate;
        List<String> fixVersions = new ArrayList<>();
        List<String> versions = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        List<String> components = new ArrayList<>();
        final List<RemoteLink> remoteLinks = new ArrayList<>();

        int number() {
            return Integer.parseInt(key.substring(key.lastIndexOf('-') + 1));
        }
    }

    static final class RemoteLink {
        long id;
        String globalId;
        JsonObject application;
        String relationship;
        JsonObject object;
    }

    static final class OAuthClient {
        String clientId;
        String clientSecret;
        List<String> callbackUrls;
    }

    static final class RateLimit {
        String policy;
        String appliesTo;
        int quota;
        int window;
        double threshold;
    }

    String cloudId;
    String siteName;
    String siteUrl;
    String forgeAppId;
    String forgeSystemAccountId;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Project> projects = new LinkedHashMap<>();
    final Map<String, IssueType> issueTypes = new LinkedHashMap<>();
    final Map<String, Scheme> schemes = new LinkedHashMap<>();
    final Map<String, Status> statuses = new LinkedHashMap<>();
    final Map<String, Named> priorities = new LinkedHashMap<>();
    final Map<String, Named> resolutions = new LinkedHashMap<>();
    final Map<String, Map<String, List<String>>> permissionSchemes = new LinkedHashMap<>();
    final Map<String, List<String>> globalPermissions = new LinkedHashMap<>();
    final Map<String, Integer> licenseCountOverrides = new LinkedHashMap<>();
    final Map<Long, Issue> issues = new LinkedHashMap<>();
    final Map<String, OAuthClient> oauthClients = new LinkedHashMap<>();
    final List<RateLimit> rateLimits = new ArrayList<>();
    private long nextRemoteLinkId = 10000;

    static Store load(InputStream in) throws IOException {
        try (JsonReader reader = Json.createReader(in)) {
            Store store = new Store();
            store.read(reader.readObject());
            return store;
        }
    }

    private void read(JsonObject data) {
        JsonObject site = obj(data, "site");
        cloudId = require(site, "cloudId", "site");
        siteName = str(site, "name", "jira");
        siteUrl = str(site, "url", null);
        JsonObject forge = obj(data, "forge");
        forgeAppId = str(forge, "appId", null);
        forgeSystemAccountId = str(forge, "systemAccountId", null);

        for (JsonObject o : array(data, "oauthClients")) {
            OAuthClient c = new OAuthClient();
            c.clientId = require(o, "clientId", "oauthClients");
            c.clientSecret = require(o, "clientSecret", "oauthClients");
            c.callbackUrls = strings(o, "callbackUrls");
            oauthClients.put(c.clientId, c);
        }
        for (JsonObject o : array(data, "users")) {
            User u = new User();
            u.accountId = require(o, "accountId", "users");
            u.email = str(o, "emailAddress", null);
            u.displayName = str(o, "displayName", u.accountId);
            u.timeZone = str(o, "timeZone", "UTC");
            u.locale = str(o, "locale", "en_US");
            u.accountType = str(o, "accountType", "atlassian");
            u.apiToken = str(o, "apiToken", null);
            u.active = o.getBoolean("active", true);
            u.siteAccess = o.getBoolean("siteAccess", true);
            u.groups = new LinkedHashSet<>(strings(o, "groups"));
            u.products = new LinkedHashSet<>(strings(o, "products"));
            users.put(u.accountId, u);
        }
        for (JsonObject o : array(data, "statuses")) {
            Status s = new Status();
            s.id = require(o, "id", "statuses");
            s.name = str(o, "name", s.id);
            s.description = str(o, "description", "");
            s.category = str(o, "category", "new");
            statuses.put(s.id, s);
        }
        readNamed(array(data, "priorities"), priorities);
        readNamed(array(data, "resolutions"), resolutions);
        for (JsonObject o : array(data, "issueTypes")) {
            IssueType t = new IssueType();
            t.id = require(o, "id", "issueTypes");
            t.name = str(o, "name", t.id);
            t.description = str(o, "description", "");
            t.subtask = o.getBoolean("subtask", false);
            t.color = str(o, "color", "#4bade8");
            issueTypes.put(t.id, t);
        }
        for (JsonObject o : array(data, "issueTypeSchemes")) {
            Scheme s = new Scheme();
            s.id = require(o, "id", "issueTypeSchemes");
            s.name = str(o, "name", s.id);
            s.description = str(o, "description", "");
            s.isDefault = o.getBoolean("isDefault", false);
            s.defaultIssueTypeId = str(o, "defaultIssueTypeId", null);
            s.issueTypeIds = strings(o, "issueTypeIds");
            schemes.put(s.id, s);
        }
        for (JsonObject o : array(data, "permissionSchemes")) {
            Map<String, List<String>> grants = new LinkedHashMap<>();
            obj(o, "grants").forEach((key, holders) -> grants.put(key, strings(holders)));
            permissionSchemes.put(require(o, "id", "permissionSchemes"), grants);
        }
        obj(data, "globalPermissions").forEach((key, holders) -> globalPermissions.put(key, strings(holders)));
        obj(data, "approximateLicenseCounts").forEach((key, value) -> licenseCountOverrides.put(key, ((JsonNumber) value).intValue()));
        for (JsonObject o : array(data, "projects")) {
            readProject(o);
        }
        for (JsonObject o : array(data, "issues")) {
            readIssue(o);
        }
        for (JsonObject o : array(data, "rateLimits")) {
            RateLimit r = new RateLimit();
            r.policy = require(o, "policy", "rateLimits");
            r.appliesTo = str(o, "appliesTo", "app");
            r.quota = o.getInt("quota", 1000);
            r.window = o.getInt("window", 3600);
            r.threshold = o.containsKey("threshold") ? o.getJsonNumber("threshold").doubleValue() : 0.2;
            rateLimits.add(r);
        }
    }

    private static void readNamed(List<JsonObject> objects, Map<String, Named> target) {
        for (JsonObject o : objects) {
            Named n = named(o);
            target.put(n.id, n);
        }
    }

    private static Named named(JsonObject o) {
        Named n = new Named();
        n.id = require(o, "id", "an id/name entry");
        n.name = str(o, "name", n.id);
        n.description = str(o, "description", "");
        return n;
    }

    private void readProject(JsonObject o) {
        Project p = new Project();
        p.id = require(o, "id", "projects");
        p.key = require(o, "key", "projects");
        p.name = str(o, "name", p.key);
        p.description = str(o, "description", "");
        p.style = str(o, "style", "classic");
        p.projectTypeKey = str(o, "projectTypeKey", "software");
        p.isPrivate = o.getBoolean("isPrivate", false);
        p.archived = o.getBoolean("archived", false);
        p.deleted = o.getBoolean("deleted", false);
        p.lead = str(o, "lead", null);
        p.issueTypeScheme = str(o, "issueTypeScheme", null);
        p.issueTypeIds = strings(o, "issueTypeIds");
        p.permissionScheme = str(o, "permissionScheme", null);
        for (JsonObject v : array(o, "versions")) {
            Version version = new Version();
            version.id = require(v, "id", "versions");
            version.projectId = p.id;
            version.name = str(v, "name", version.id);
            version.description = str(v, "description", null);
            version.released = v.getBoolean("released", false);
            version.archived = v.getBoolean("archived", false);
            version.releaseDate = date(str(v, "releaseDate", null));
            version.startDate = date(str(v, "startDate", null));
            p.versions.add(version);
        }
        for (JsonObject c : array(o, "components")) {
            p.components.add(named(c));
        }
        projects.put(p.id, p);
    }

    private void readIssue(JsonObject o) {
        Issue i = new Issue();
        i.id = Long.parseLong(require(o, "id", "issues"));
        i.key = require(o, "key", "issues");
        i.projectId = require(o, "project", "issues");
        i.issueTypeId = require(o, "issuetype", "issues");
        i.summary = str(o, "summary", "");
        i.description = str(o, "description", null);
        i.statusId = str(o, "status", statuses.keySet().stream().findFirst().orElse(null));
        i.priorityId = str(o, "priority", null);
        i.resolutionId = str(o, "resolution", null);
        i.reporter = str(o, "reporter", null);
        i.assignee = str(o, "assignee", null);
        i.creator = str(o, "creator", i.reporter);
        i.created = instant(str(o, "created", null));
        i.updated = Optional.ofNullable(instant(str(o, "updated", null))).orElse(i.created);
        i.resolutionDate = instant(str(o, "resolutiondate", null));
        i.dueDate = date(str(o, "duedate", null));
        i.timeSpent = o.containsKey("timespent") ? o.getJsonNumber("timespent").longValue() : null;
        i.timeEstimate = o.containsKey("timeestimate") ? o.getJsonNumber("timeestimate").longValue() : null;
        i.timeOriginalEstimate = o.containsKey("timeoriginalestimate") ? o.getJsonNumber("timeoriginalestimate").longValue() : null;
        i.fixVersions = strings(o, "fixVersions");
        i.versions = strings(o, "versions");
        i.labels = strings(o, "labels");
        i.components = strings(o, "components");
        for (JsonObject l : array(o, "remoteLinks")) {
            RemoteLink link = new RemoteLink();
            link.id = l.containsKey("id") ? Long.parseLong(str(l, "id", "0")) : nextRemoteLinkId();
            link.globalId = str(l, "globalId", null);
            link.application = obj(l, "application");
            link.relationship = str(l, "relationship", null);
            link.object = obj(l, "object");
            nextRemoteLinkId = Math.max(nextRemoteLinkId, link.id + 1);
            i.remoteLinks.add(link);
        }
        if (i.created == null) {
            throw new IllegalArgumentException("Issue " + i.key + " has no created date");
        }
        if (!projects.containsKey(i.projectId) || !issueTypes.containsKey(i.issueTypeId)) {
            throw new IllegalArgumentException("Issue " + i.key + " names an unknown project or issue type");
        }
        issues.put(i.id, i);
    }

    long nextRemoteLinkId() {
        return nextRemoteLinkId++;
    }

    long nextIssueId() {
        return issues.keySet().stream().mapToLong(Long::longValue).max().orElse(10000) + 1;
    }

    int nextIssueNumber(Project project) {
        return issues.values().stream().filter(i -> i.projectId.equals(project.id)).mapToInt(Issue::number).max().orElse(0) + 1;
    }

    // ---- look-ups

    Optional<User> user(String accountId) {
        return Optional.ofNullable(accountId == null ? null : users.get(accountId));
    }

    Optional<User> userByEmail(String email) {
        return users.values().stream().filter(u -> u.email != null && u.email.equalsIgnoreCase(email)).findFirst();
    }

    /** A project by id or key (the key in any case), as Jira's {projectIdOrKey} path parameters take it. */
    Optional<Project> project(String idOrKey) {
        if (idOrKey == null) {
            return Optional.empty();
        }
        Project byId = projects.get(idOrKey);
        if (byId != null) {
            return Optional.of(byId);
        }
        return projects.values().stream().filter(p -> p.key.equalsIgnoreCase(idOrKey)).findFirst();
    }

    Optional<Issue> issue(String idOrKey) {
        if (idOrKey == null) {
            return Optional.empty();
        }
        if (idOrKey.chars().allMatch(Character::isDigit) && !idOrKey.isEmpty()) {
            return Optional.ofNullable(issues.get(Long.parseLong(idOrKey)));
        }
        return issues.values().stream().filter(i -> i.key.equalsIgnoreCase(idOrKey)).findFirst();
    }

    Optional<Version> version(String id) {
        return projects.values().stream().flatMap(p -> p.versions.stream()).filter(v -> v.id.equals(id)).findFirst();
    }

    Scheme schemeOf(Project project) {
        Scheme scheme = project.issueTypeScheme == null ? null : schemes.get(project.issueTypeScheme);
        if (scheme == null) {
            scheme = schemes.values().stream().filter(s -> s.isDefault).findFirst().orElse(null);
        }
        return scheme;
    }

    /** The issue types a project offers: its own for team-managed projects, its scheme's for classic ones. */
    List<IssueType> issueTypesOf(Project project) {
        List<String> ids = project.isTeamManaged() ? project.issueTypeIds
                : Optional.ofNullable(schemeOf(project)).map(s -> s.issueTypeIds).orElse(List.of());
        return ids.stream().map(issueTypes::get).filter(t -> t != null).toList();
    }

    /** The classic projects that use a scheme (explicitly, or by default when they name none). */
    List<Project> projectsOf(Scheme scheme) {
        return projects.values().stream().filter(p -> !p.isTeamManaged() && schemeOf(p) == scheme).toList();
    }

    // ---- permissions

    boolean isKnownPermission(String key) {
        return PERMISSIONS.containsKey(key);
    }

    boolean isGlobal(String key) {
        String[] permission = PERMISSIONS.get(key);
        return permission != null && "GLOBAL".equals(permission[0]);
    }

    boolean hasGlobal(User user, String key) {
        return user != null && user.active && holds(user, globalPermissions.getOrDefault(key, List.of()), null);
    }

    /** Whether the user holds a project permission on a project, through the project's permission scheme. */
    boolean has(User user, String key, Project project) {
        if (user == null || !user.active || project == null || project.deleted) {
            return false;
        }
        Map<String, List<String>> grants = permissionSchemes.getOrDefault(project.permissionScheme,
                permissionSchemes.values().stream().findFirst().orElse(Map.of()));
        return holds(user, grants.getOrDefault(key, List.of()), project);
    }

    /** Whether the user holds a project permission on at least one project (Jira's answer without a project). */
    boolean hasInAnyProject(User user, String key) {
        return projects.values().stream().anyMatch(p -> has(user, key, p));
    }

    private static boolean holds(User user, Collection<String> holders, Project project) {
        for (String holder : holders) {
            // Only four holder forms count here: anyone, projectLead, user:<accountId> and
            // group:<name>. Jira Cloud schemes also grant through project roles, application
            // roles, the reporter and the assignee, and such holders never match in this stub.
            if ("anyone".equals(holder)
                    || ("projectLead".equals(holder) && project != null && user.accountId.equals(project.lead))
                    || holder.equals("user:" + user.accountId)
                    || (holder.startsWith("group:") && user.groups.contains(holder.substring(6)))) {
                return true;
            }
        }
        return false;
    }

    boolean canBrowse(User user, Project project) {
        return has(user, "BROWSE_PROJECTS", project);
    }

    /** Approximate licence count of a product: the override of the data file, else the active users with access. */
    Optional<Integer> licenseCount(String product) {
        Integer override = licenseCountOverrides.get(product);
        if (override != null) {
            return Optional.of(override);
        }
        boolean known = users.values().stream().anyMatch(u -> u.products.contains(product));
        if (!known) {
            return Optional.empty();
        }
        return Optional.of((int) users.values().stream()
                .filter(u -> u.active && "atlassian".equals(u.accountType) && u.products.contains(product)).count());
    }

    // ---- JSON reading helpers

    static JsonObject obj(JsonObject o, String name) {
        JsonValue value = o == null ? null : o.get(name);
        return value instanceof JsonObject object ? object : JsonValue.EMPTY_JSON_OBJECT;
    }

    static List<JsonObject> array(JsonObject o, String name) {
        JsonValue value = o.get(name);
        if (value instanceof JsonArray array) {
            return array.stream().filter(JsonObject.class::isInstance).map(JsonObject.class::cast).toList();
        }
        return List.of();
    }

    /** A member as a string, whether the data has it as a string or a number. */
    static String str(JsonObject o, String name, String defaultValue) {
        JsonValue value = o.get(name);
        if (value instanceof JsonString s) {
            return s.getString();
        }
        if (value instanceof JsonNumber n) {
            return n.toString();
        }
        return defaultValue;
    }

    private static String require(JsonObject o, String name, String where) {
        String value = str(o, name, null);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("The data file lacks '" + name + "' in " + where + ": " + o);
        }
        return value;
    }

    static List<String> strings(JsonObject o, String name) {
        return strings(o.get(name));
    }

    static List<String> strings(JsonValue value) {
        List<String> result = new ArrayList<>();
        if (value instanceof JsonArray array) {
            for (JsonValue item : array) {
                if (item instanceof JsonString s) {
                    result.add(s.getString());
                } else if (item instanceof JsonNumber n) {
                    result.add(n.toString());
                }
            }
        }
        return result;
    }

    static LocalDate date(String value) {
        return value == null || value.isEmpty() ? null : LocalDate.parse(value);
    }

    /** Reads Jira's date-time form (2024-01-10T09:00:00.000+0000) or ISO-8601. */
    static Instant instant(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return OffsetDateTime.parse(value, JIRA_DATETIME).toInstant();
        } catch (DateTimeParseException e) {
            try {
                return OffsetDateTime.parse(value).toInstant();
            } catch (DateTimeParseException e2) {
                return Instant.parse(value);
            }
        }
    }

    static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }
}
