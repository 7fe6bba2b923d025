/*
 * Stand-in for Jira Cloud: the JSON forms of REST API v3 (users, projects, issue types, versions, issues, remote links),
 * built from the site's data for one call (its base URLs and the caller's time zone).
 */
package com.dorlenex.oslc.stub.jira_cloud;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Renders the data for one call: {@code restBase} is the REST root the call used (site or API gateway), {@code siteBase}
 * the site root (icons, browse pages), {@code zone} the caller's time zone, in which Jira writes dates.
 */
final class Render {

    /**
     * Only these fields are ever written, in this stub, while Jira Cloud also returns custom
     * fields (customfield_ ids) and others such as comment and attachment.
     */
    static final List<String> ISSUE_FIELDS = List.of("summary", "description", "project", "issuetype", "status", "priority",
            "reporter", "assignee", "creator", "created", "updated", "fixVersions", "versions", "labels", "components",
            "resolution", "resolutiondate", "duedate", "timespent", "timeestimate", "timeoriginalestimate");

    private static final DateTimeFormatter RENDERED_DATETIME = DateTimeFormatter.ofPattern("dd/MMM/yy h:mm a", Locale.ENGLISH);
    private static final DateTimeFormatter RENDERED_DATE = DateTimeFormatter.ofPattern("dd/MMM/yy", Locale.ENGLISH);

    final Store store;
    final String restBase;
    final String siteBase;
    final ZoneId zone;

    Render(Store store, String restBase, String siteBase, ZoneId zone) {
        this.store = store;
        this.restBase = restBase;
        this.siteBase = siteBase;
        this.zone = zone;
    }

    /** An id that is all digits is written as a JSON number, where Jira writes one. */
    static JsonValue numericId(String id) {
        if (id != null && !id.isEmpty() && id.length() < 18 && id.chars().allMatch(Character::isDigit)) {
            return Json.createValue(Long.parseLong(id));
        }
        return id == null ? JsonValue.NULL : Json.createValue(id);
    }

    String dateTime(Instant instant) {
        return instant == null ? null : Store.JIRA_DATETIME.format(instant.atZone(zone));
    }

    private static void add(JsonObjectBuilder builder, String name, String value) {
        builder.add(name, value == null ? JsonValue.NULL : Json.createValue(value));
    }

    private static void add(JsonObjectBuilder builder, String name, JsonValue value) {
        builder.add(name, value == null ? JsonValue.NULL : value);
    }

    JsonObject avatarUrls(String kind, String id) {
        String url = siteBase + "/icons/" + kind + "/" + Call.encode(id) + ".svg?size=";
        return Json.createObjectBuilder()
                .add("48x48", url + 48)
                .add("24x24", url + 24)
                .add("16x16", url + 16)
                .add("32x32", url + 32)
                .build();
    }

    JsonObject user(Store.User u) {
        JsonObjectBuilder builder = Json.createObjectBuilder()
                .add("self", restBase + "/user?accountId=" + Call.encode(u.accountId))
                .add("accountId", u.accountId)
                .add("accountType", u.accountType);
        if (u.email != null) {
            builder.add("emailAddress", u.email);
        }
        return builder
                .add("avatarUrls", avatarUrls("avatar", u.accountId))
                .add("displayName", u.displayName)
                .add("active", u.active)
                .add("timeZone", u.timeZone)
                .add("locale", u.locale)
                .build();
    }

    JsonValue userOrNull(String accountId) {
        return store.user(accountId).<JsonValue>map(this::user).orElse(JsonValue.NULL);
    }

    JsonObject projectRef(Store.Project p) {
        return Json.createObjectBuilder()
                .add("self", restBase + "/project/" + p.id)
                .add("id", p.id)
                .add("key", p.key)
                .add("name", p.name)
                .add("projectTypeKey", p.projectTypeKey)
                .add("simplified", p.isTeamManaged())
                .add("avatarUrls", avatarUrls("project", p.key))
                .build();
    }

    /**
     * A project as project search and GET project give it; {@code expand} adds description, issueTypes, lead.
     */
    JsonObject project(Store.Project p, Set<String> expand) {
        JsonObjectBuilder builder = Json.createObjectBuilder(projectRef(p))
                .add("style", p.isTeamManaged() ? "next-gen" : "classic")
                .add("isPrivate", p.isPrivate);
        if (p.archived) {
            builder.add("archived", true);
        }
        if (p.deleted) {
            builder.add("deleted", true);
        }
        if (expand.contains("description")) {
            builder.add("description", p.description);
        }
        if (expand.contains("lead")) {
            add(builder, "lead", userOrNull(p.lead));
        }
        if (expand.contains("issueTypes")) {
            JsonArrayBuilder types = Json.createArrayBuilder();
            store.issueTypesOf(p).forEach(t -> types.add(issueType(t, p)));
            builder.add("issueTypes", types);
        }
        return builder.build();
    }

    JsonObject issueType(Store.IssueType t, Store.Project scope) {
        // hierarchyLevel here is only -1 for a subtask or 0 otherwise, so an epic never gets level
        // 1 as it does in Jira Cloud.
        JsonObjectBuilder builder = Json.createObjectBuilder()
                .add("self", restBase + "/issuetype/" + t.id)
                .add("id", t.id)
                .add("description", t.description)
                .add("iconUrl", siteBase + "/icons/issuetype/" + t.id + ".svg")
                .add("name", t.name)
                .add("untranslatedName", t.name)
                .add("subtask", t.subtask)
                .add("hierarchyLevel", t.subtask ? -1 : 0);
        if (scope != null && scope.isTeamManaged()) {
            builder.add("scope", Json.createObjectBuilder().add("type", "PROJECT")
                    .add("project", Json.createObjectBuilder().add("id", scope.id)));
        }
        return builder.build();
    }

    JsonObject status(Store.Status s) {
        // Any category other than done or indeterminate falls back to To Do (id 2) in this stub,
        // and category 1, undefined ("No Category"), which Jira also has, is never returned.
        String[] category = switch (s.category) {
            case "done" -> new String[] { "3", "done", "green", "Done" };
            case "indeterminate" -> new String[] { "4", "indeterminate", "yellow", "In Progress" };
            default -> new String[] { "2", "new", "blue-gray", "To Do" };
        };
        return Json.createObjectBuilder()
                .add("self", restBase + "/status/" + s.id)
                .add("description", s.description)
                .add("iconUrl", siteBase + "/icons/status/" + s.id + ".svg")
                .add("name", s.name)
                .add("id", s.id)
                .add("statusCategory", Json.createObjectBuilder()
                        .add("self", restBase + "/statuscategory/" + category[0])
                        .add("id", Integer.parseInt(category[0]))
                        .add("key", category[1])
                        .add("colorName", category[2])
                        .add("name", category[3]))
                .build();
    }

    JsonObject named(String type, Store.Named n) {
        return Json.createObjectBuilder()
                .add("self", restBase + "/" + type + "/" + n.id)
                .add("id", n.id)
                .add("name", n.name)
                .add("description", n.description)
                .build();
    }

    JsonObject version(Store.Version v) {
        JsonObjectBuilder builder = Json.createObjectBuilder()
                .add("self", restBase + "/version/" + v.id)
                .add("id", v.id);
        if (v.description != null) {
            builder.add("description", v.description);
        }
        builder.add("name", v.name)
                .add("archived", v.archived)
                .add("released", v.released);
        if (v.startDate != null) {
            builder.add("startDate", v.startDate.toString());
            builder.add("userStartDate", RENDERED_DATE.format(v.startDate));
        }
        if (v.releaseDate != null) {
            builder.add("releaseDate", v.releaseDate.toString());
            builder.add("overdue", !v.released && v.releaseDate.isBefore(LocalDate.now(zone)));
            builder.add("userReleaseDate", RENDERED_DATE.format(v.releaseDate));
        }
        return builder.add("projectId", numericId(v.projectId)).build();
    }

    private JsonValue versions(Collection<String> ids) {
        JsonArrayBuilder array = Json.createArrayBuilder();
        ids.forEach(id -> store.version(id).ifPresent(v -> array.add(version(v))));
        return array.build();
    }

    /**
     * Atlassian Document Format for a plain text: one paragraph per block of lines.
     */
    static JsonObject adf(String text) {
        // Descriptions are kept as plain text in this stub, so the document built here holds only
        // paragraph, text and hardBreak nodes, never the marks, headings, lists or links that an
        // ADF value stored by Jira can carry.
        JsonArrayBuilder paragraphs = Json.createArrayBuilder();
        for (String block : text.split("\\n\\s*\\n")) {
            JsonArrayBuilder content = Json.createArrayBuilder();
            String[] lines = block.split("\\n");
            for (int i = 0; i < lines.length; i++) {
                if (i > 0) {
                    content.add(Json.createObjectBuilder().add("type", "hardBreak"));
                }
                if (!lines[i].isEmpty()) {
                    content.add(Json.createObjectBuilder().add("type", "text").add("text", lines[i]));
                }
            }
            paragraphs.add(Json.createObjectBuilder().add("type", "paragraph").add("content", content));
        }
        return Json.createObjectBuilder().add("type", "doc").add("version", 1).add("content", paragraphs).build();
    }

    /**
     * The plain text of an Atlassian Document Format value (or of a plain string, which older clients send).
     */
    static String text(JsonValue value) {
        if (value instanceof jakarta.json.JsonString s) {
            return s.getString();
        }
        if (!(value instanceof JsonObject node)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        collectText(node, sb);
        return sb.toString().strip();
    }

    /**
     * Only text and hardBreak nodes yield characters, so mentions, emoji and other inline nodes of
     * a sent ADF value are dropped here, whereas Jira keeps the whole document.
     */
    private static void collectText(JsonObject node, StringBuilder sb) {
        String type = node.getString("type", "");
        if ("text".equals(type)) {
            sb.append(node.getString("text", ""));
        } else if ("hardBreak".equals(type)) {
            sb.append('\n');
        }
        if (node.get("content") instanceof jakarta.json.JsonArray content) {
            content.stream().filter(JsonObject.class::isInstance).forEach(child -> collectText((JsonObject) child, sb));
        }
        if ("paragraph".equals(type)) {
            sb.append("\n\n");
        }
    }

    static String html(String text) {
        StringBuilder sb = new StringBuilder();
        // The rendered description is only escaped paragraphs with br tags in this stub, not
        // Jira's full HTML rendering of the stored document.
        for (String block : text.split("\\n\\s*\\n")) {
            sb.append("<p>").append(escape(block.strip()).replace("\n", "<br/>")).append("</p>");
        }
        return sb.toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * An issue with the fields {@code wanted} selects; {@code rendered} adds renderedFields (HTML and readable dates).
     */
    JsonObject issue(Store.Issue i, Predicate<String> wanted, boolean rendered) {
        Store.Project project = store.projects.get(i.projectId);
        JsonObjectBuilder fields = Json.createObjectBuilder();
        for (String field : ISSUE_FIELDS) {
            if (!wanted.test(field)) {
                continue;
            }
            switch (field) {
                case "summary" -> fields.add(field, i.summary);
                case "description" -> add(fields, field, i.description == null ? null : adf(i.description));
                case "project" -> fields.add(field, projectRef(project));
                case "issuetype" -> fields.add(field, issueType(store.issueTypes.get(i.issueTypeId), project));
                case "status" -> add(fields, field, i.statusId == null || !store.statuses.containsKey(i.statusId) ? null
                        : status(store.statuses.get(i.statusId)));
                case "priority" -> add(fields, field, store.priorities.containsKey(i.priorityId)
                        ? named("priority", store.priorities.get(i.priorityId)) : null);
                case "reporter" -> add(fields, field, userOrNull(i.reporter));
                case "assignee" -> add(fields, field, userOrNull(i.assignee));
                case "creator" -> add(fields, field, userOrNull(i.creator));
                case "created" -> add(fields, field, dateTime(i.created));
                case "updated" -> add(fields, field, dateTime(i.updated));
                case "fixVersions" -> fields.add(field, versions(i.fixVersions));
                case "versions" -> fields.add(field, versions(i.versions));
                case "labels" -> fields.add(field, Json.createArrayBuilder(i.labels));
                case "components" -> {
                    JsonArrayBuilder components = Json.createArrayBuilder();
                    project.components.stream().filter(c -> i.components.contains(c.id))
                            .forEach(c -> components.add(named("component", c)));
                    fields.add(field, components);
                }
                case "resolution" -> add(fields, field, store.resolutions.containsKey(i.resolutionId)
                        ? named("resolution", store.resolutions.get(i.resolutionId)) : null);
                case "resolutiondate" -> add(fields, field, dateTime(i.resolutionDate));
                case "duedate" -> add(fields, field, i.dueDate == null ? null : i.dueDate.toString());
                case "timespent" -> add(fields, field, i.timeSpent == null ? null : Json.createValue(i.timeSpent));
                case "timeestimate" -> add(fields, field, i.timeEstimate == null ? null : Json.createValue(i.timeEstimate));
                case "timeoriginalestimate" -> add(fields, field,
                        i.timeOriginalEstimate == null ? null : Json.createValue(i.timeOriginalEstimate));
                default -> {
                    // every listed field has a case
                }
            }
        }
        JsonObjectBuilder builder = Json.createObjectBuilder()
                .add("expand", "renderedFields,names,schema,operations,editmeta,changelog,versionedRepresentations")
                .add("id", String.valueOf(i.id))
                .add("self", restBase + "/issue/" + i.id)
                .add("key", i.key)
                .add("fields", fields);
        if (rendered) {
            JsonObjectBuilder renderedFields = Json.createObjectBuilder();
            add(renderedFields, "description", i.description == null ? null : html(i.description));
            add(renderedFields, "created", RENDERED_DATETIME.format(i.created.atZone(zone)));
            add(renderedFields, "updated", RENDERED_DATETIME.format(i.updated.atZone(zone)));
            add(renderedFields, "resolutiondate", i.resolutionDate == null ? null : RENDERED_DATETIME.format(i.resolutionDate.atZone(zone)));
            add(renderedFields, "duedate", i.dueDate == null ? null : RENDERED_DATE.format(i.dueDate));
            builder.add("renderedFields", renderedFields);
        }
        return builder.build();
    }

    String remoteLinkSelf(Store.Issue i, Store.RemoteLink l) {
        return restBase + "/issue/" + i.id + "/remotelink/" + l.id;
    }

    JsonObject remoteLink(Store.Issue i, Store.RemoteLink l) {
        JsonObjectBuilder builder = Json.createObjectBuilder()
                .add("id", l.id)
                .add("self", remoteLinkSelf(i, l));
        if (l.globalId != null) {
            builder.add("globalId", l.globalId);
        }
        builder.add("application", l.application);
        if (l.relationship != null) {
            builder.add("relationship", l.relationship);
        }
        return builder.add("object", l.object).build();
    }

    /**
     * An issue type scheme; {@code expand} may ask for its issue types and its projects, as paged lists.
     */
    JsonObject scheme(Store.Scheme s, Set<String> expand) {
        JsonObjectBuilder builder = Json.createObjectBuilder()
                .add("id", s.id)
                .add("name", s.name)
                .add("description", s.description)
                .add("isDefault", s.isDefault);
        if (s.defaultIssueTypeId != null) {
            builder.add("defaultIssueTypeId", s.defaultIssueTypeId);
        }
        if (expand.contains("issueTypes")) {
            JsonArrayBuilder types = Json.createArrayBuilder();
            s.issueTypeIds.stream().map(store.issueTypes::get).filter(t -> t != null).forEach(t -> types.add(issueType(t, null)));
            builder.add("issueTypes", innerPage(types.build()));
        }
        if (expand.contains("projects")) {
            JsonArrayBuilder projects = Json.createArrayBuilder();
            store.projectsOf(s).forEach(p -> projects.add(project(p, Set.of())));
            builder.add("projects", innerPage(projects.build()));
        }
        return builder.build();
    }

    private static JsonObject innerPage(jakarta.json.JsonArray values) {
        return Json.createObjectBuilder()
                .add("maxResults", Math.max(values.size(), 50))
                .add("startAt", 0)
                .add("total", values.size())
                .add("isLast", true)
                .add("values", values)
                .build();
    }
}
