/*
 * Stand-in for Jira Data Center as the migration tool reads it: REST API v2 (projects, JQL search, remote links), the
 * OSLC connector's internal endpoints (project associations, GC versions, link field mappings) and the Cloud Migration
 * Assistant's ID mapping report, all computed from a data file and the request.
 */
package com.dorlenex.oslc.stub.jira_dc;

import com.dorlenex.oslc.stub.server.Http;
import com.dorlenex.oslc.stub.server.StubServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * A Jira Data Center server answering from a JSON data file: its users, projects (issues with remote links, versions
 * with their global configuration, OSLC associations, link field mappings) and the migrations to Cloud with their ID
 * mappings. The ID mapping report is "computed" on the first request: the data tells how many polls answer 201/202
 * before the CSV is served.
 */
public final class JiraDcStub extends StubServer {

    private static final ObjectMapper JSON = new ObjectMapper();

    private static final String JSON_TYPE = "application/json;charset=UTF-8";
    private static final String DEFAULT_USAGE = "http://open-services.net/ns/core#default";
    private static final Pattern PROJECT_CLAUSE = Pattern.compile("(?i)project\\s*=\\s*\"?([^\"\\s]+)\"?");
    private static final Pattern REMOTE_CLAUSE = Pattern.compile(
            "(?i)issueFunction\\s+in\\s+linkedIssuesOfRemote\\(\\s*\"([^\"]*)\"\\s*,\\s*\"([^\"]*)\"\\s*\\)");
    private static final Pattern PROJECT_PATH = Pattern.compile("/rest/api/2/project/([^/]+)");
    private static final Pattern REMOTELINK_PATH = Pattern.compile("/rest/api/2/issue/([^/]+)/remotelink");
    private static final Pattern ASSOCIATION_PATH = Pattern.compile("/rest/oslc/1.0/internal/process/project-area/([^/]+)/association");
    private static final int MAX_RESULTS_CAP = 1000;

    private final JsonNode data;
    /** Per cloud site, how many times the mapping report was asked for since it was (re)computed. */
    private final Map<String, Integer> reportPolls = new HashMap<>();

    private JiraDcStub(int port, JsonNode data) throws IOException {
        this.data = data;
        listen(port);
    }

    /**
     * Starts a server.
     *
     * @param port The port to listen to, {@code 0} for any free port.
     * @param dataFile The JSON data file.
     */
    public static JiraDcStub start(int port, Path dataFile) throws IOException {
        return new JiraDcStub(port, JSON.readTree(dataFile.toFile()));
    }

    public static void main(String[] args) throws IOException {
        launch(args, 8081, "Jira Data Center", JiraDcStub::start);
    }

    // ---- dispatch

    @Override
    protected void fail(Http http, RuntimeException e) throws IOException {
        http.send(500, JSON_TYPE, errors(e.toString()));
    }

    @Override
    protected void route(Http http) throws IOException {
        JsonNode user = authenticate(http);
        if (user == null) {
            http.exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"protected-area\"");
            http.send(401, JSON_TYPE, errors("You are not authenticated. Authentication required to perform this operation."));
            return;
        }
        // Every method other than GET gets 405 here, whereas Jira Data Center also serves writes
        // (for example creating remote links) and accepts POST on /rest/api/2/search.
        if (!"GET".equals(http.method)) {
            http.send(405, JSON_TYPE, errors("Method " + http.method + " is not allowed on " + http.path));
            return;
        }
        String path = http.path;
        Matcher m;
        if (path.equals("/rest/api/2/project")) {
            ArrayNode list = JSON.createArrayNode();
            data.path("projects").forEach(p -> list.add(projectJson(http, p)));
            http.send(200, JSON_TYPE, list.toString());
        } else if ((m = PROJECT_PATH.matcher(path)).matches()) {
            JsonNode project = findProject(m.group(1));
            if (project == null) {
                http.send(404, JSON_TYPE, errors("No project could be found with key '" + m.group(1) + "'."));
            } else {
                http.send(200, JSON_TYPE, projectJson(http, project).toString());
            }
        } else if (path.equals("/rest/api/2/search")) {
            search(http);
        } else if ((m = REMOTELINK_PATH.matcher(path)).matches()) {
            remoteLinks(http, m.group(1));
        } else if ((m = ASSOCIATION_PATH.matcher(path)).matches()) {
            associations(http, m.group(1));
        } else if (path.equals("/rest/oslc/1.0/internal/linking/version")) {
            gcVersions(http);
        } else if (path.equals("/rest/oslc/1.0/internal/linking/version/fieldMapping")) {
            fieldMapping(http);
        } else if (path.equals("/rest/migration/latest/report/id-mappings")) {
            if (!user.path("admin").asBoolean()) {
                http.send(403, JSON_TYPE, errors("Only administrators can read the migration reports."));
            } else {
                idMappings(http);
            }
        } else {
            http.send(404, JSON_TYPE, errors("Null for uri: " + http.url()));
        }
    }

    /** The data user whose Basic credentials the request carries, or {@code null}. */
    private JsonNode authenticate(Http http) {
        // Only Basic credentials matched against the data file's users are accepted; Jira Data
        // Center also accepts personal access tokens as Bearer tokens, and session cookies.
        String header = http.header("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String name = credentials.substring(0, colon);
        String password = credentials.substring(colon + 1);
        for (JsonNode user : data.path("users")) {
            if (name.equals(user.path("name").asText()) && password.equals(user.path("password").asText())) {
                return user;
            }
        }
        return null;
    }

    // ---- REST API v2

    private ObjectNode projectJson(Http http, JsonNode project) {
        ObjectNode node = JSON.createObjectNode();
        node.put("self", http.baseUrl() + "/rest/api/2/project/" + project.path("id").asText());
        node.put("id", project.path("id").asText());
        node.put("key", project.path("key").asText());
        node.put("name", project.path("name").asText());
        // Every project is reported with the type software, whereas Jira reports each project's
        // own type, such as business.
        node.put("projectTypeKey", "software");
        return node;
    }

    private JsonNode findProject(String idOrKey) {
        for (JsonNode project : data.path("projects")) {
            if (idOrKey.equals(project.path("id").asText()) || idOrKey.equalsIgnoreCase(project.path("key").asText())) {
                return project;
            }
        }
        return null;
    }

    private static String issueKey(JsonNode project, JsonNode issue) {
        return project.path("key").asText() + "-" + issue.path("num").asText();
    }

    /** JQL search over {@code project = X} and ScriptRunner's {@code linkedIssuesOfRemote} clauses, joined by AND. */
    private void search(Http http) throws IOException {
        String jql = http.param("jql") == null ? "" : http.param("jql").trim();
        List<Predicate<JsonNode[]>> filters = new ArrayList<>();
        // Only clauses of the form project = X and ScriptRunner's linkedIssuesOfRemote are
        // understood, joined by AND. Any other JQL gives 400, including OR, ORDER BY or any other
        // field, whereas Jira evaluates full JQL.
        for (String clause : jql.isEmpty() ? new String[0] : jql.split("(?i)\\s+AND\\s+")) {
            Matcher m;
            if ((m = PROJECT_CLAUSE.matcher(clause.trim())).matches()) {
                String value = m.group(1);
                if (findProject(value) == null) {
                    http.send(400, JSON_TYPE, errors("The value '" + value + "' does not exist for the field 'project'."));
                    return;
                }
                filters.add(pi -> value.equals(pi[0].path("id").asText()) || value.equalsIgnoreCase(pi[0].path("key").asText()));
            } else if ((m = REMOTE_CLAUSE.matcher(clause.trim())).matches()) {
                if (!data.path("scriptRunner").asBoolean()) {
                    http.send(400, JSON_TYPE, errors("Field 'issueFunction' does not exist or you do not have permission to view it."));
                    return;
                }
                String field = m.group(1).toLowerCase(Locale.ROOT);
                String value = m.group(2);
                filters.add(pi -> hasRemoteLink(pi[1], field, value));
            } else {
                http.send(400, JSON_TYPE, errors("Error in the JQL Query: unsupported clause '" + clause.trim() + "'."));
                return;
            }
        }
        List<JsonNode[]> hits = new ArrayList<>();
        for (JsonNode project : data.path("projects")) {
            for (JsonNode issue : project.path("issues")) {
                JsonNode[] pi = { project, issue };
                if (filters.stream().allMatch(f -> f.test(pi))) {
                    hits.add(pi);
                }
            }
        }
        int startAt = Math.max(0, intParam(http, "startAt", 0));
        int maxResults = Math.min(MAX_RESULTS_CAP, Math.max(0, intParam(http, "maxResults", 50)));
        ObjectNode result = JSON.createObjectNode();
        result.put("startAt", startAt);
        result.put("maxResults", maxResults);
        result.put("total", hits.size());
        ArrayNode issues = result.putArray("issues");
        for (int i = startAt; i < Math.min(hits.size(), startAt + maxResults); i++) {
            JsonNode project = hits.get(i)[0];
            JsonNode issue = hits.get(i)[1];
            // Each hit carries only id, self and key; Jira's search also returns an expand list
            // and each issue's fields, which are the navigable fields when none are requested.
            ObjectNode node = issues.addObject();
            node.put("id", issue.path("id").asText());
            node.put("self", http.baseUrl() + "/rest/api/2/issue/" + issue.path("id").asText());
            node.put("key", issueKey(project, issue));
        }
        http.send(200, JSON_TYPE, result.toString());
    }

    private static boolean hasRemoteLink(JsonNode issue, String field, String value) {
        for (JsonNode link : issue.path("remoteLinks")) {
            String actual = switch (field) {
                case "application type" -> link.path("application").path("type").asText(null);
                case "application name" -> link.path("application").path("name").asText(null);
                case "relationship" -> link.path("relationship").asText(null);
                case "url" -> link.path("object").path("url").asText(null);
                case "title" -> link.path("object").path("title").asText(null);
                default -> null;
            };
            if (value.equals(actual)) {
                return true;
            }
        }
        return false;
    }

    private static int intParam(Http http, String name, int defaultValue) {
        try {
            return http.param(name) == null ? defaultValue : Integer.parseInt(http.param(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private void remoteLinks(Http http, String idOrKey) throws IOException {
        for (JsonNode project : data.path("projects")) {
            for (JsonNode issue : project.path("issues")) {
                if (idOrKey.equals(issue.path("id").asText()) || idOrKey.equalsIgnoreCase(issueKey(project, issue))) {
                    ArrayNode list = JSON.createArrayNode();
                    for (JsonNode link : issue.path("remoteLinks")) {
                        ObjectNode node = list.addObject();
                        node.put("id", link.path("id").asLong());
                        node.put("self", http.baseUrl() + "/rest/api/2/issue/" + issue.path("id").asText() + "/remotelink/"
                                + link.path("id").asText());
                        node.set("application", link.path("application"));
                        node.put("relationship", link.path("relationship").asText());
                        node.set("object", link.path("object"));
                    }
                    http.send(200, JSON_TYPE, list.toString());
                    return;
                }
            }
        }
        http.send(404, JSON_TYPE, errors("Issue Does Not Exist"));
    }

    // ---- OSLC connector internal endpoints

    private void associations(Http http, String projectId) throws IOException {
        JsonNode project = findProject(projectId);
        if (project == null) {
            http.send(404, JSON_TYPE, errors("No project area " + projectId));
            return;
        }
        String self = http.baseUrl() + "/rest/oslc/1.0/internal/process/project-area/" + project.path("id").asText();
        StringBuilder rdf = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"")
                .append(" xmlns:dcterms=\"http://purl.org/dc/terms/\"")
                .append(" xmlns:jp=\"http://jazz.net/xmlns/prod/jazz/process/1.0/\"")
                .append(" xmlns:oslc=\"http://open-services.net/ns/core#\"")
                .append(" xmlns:oslc_disc=\"http://open-services.net/xmlns/discovery/1.0/\">\n");
        Map<String, JsonNode> serviceProviders = new java.util.LinkedHashMap<>();
        for (JsonNode association : project.path("associations")) {
            JsonNode sp = association.path("serviceProvider");
            serviceProviders.putIfAbsent(sp.path("url").asText(), sp);
            rdf.append("  <rdf:Description rdf:about=\"").append(Http.xml(self + "/association/" + association.path("id").asText())).append("\">\n")
               .append("    <rdf:type rdf:resource=\"http://jazz.net/xmlns/prod/jazz/process/1.0/link\"/>\n")
               .append("    <dcterms:identifier>").append(association.path("id").asText()).append("</dcterms:identifier>\n")
               .append("    <jp:link-type>").append(Http.xml(association.path("type").asText())).append("</jp:link-type>\n")
               .append("    <oslc_disc:ServiceProvider rdf:resource=\"").append(Http.xml(sp.path("url").asText())).append("\"/>\n")
               .append("  </rdf:Description>\n");
        }
        serviceProviders.forEach((url, sp) -> rdf
                .append("  <rdf:Description rdf:about=\"").append(Http.xml(url)).append("\">\n")
                .append("    <rdf:type rdf:resource=\"http://open-services.net/ns/core#ServiceProvider\"/>\n")
                .append("    <dcterms:title>").append(Http.xml(sp.path("title").asText())).append("</dcterms:title>\n")
                .append("    <oslc:details rdf:resource=\"").append(Http.xml(sp.path("details").asText())).append("\"/>\n")
                .append("  </rdf:Description>\n"));
        rdf.append("</rdf:RDF>\n");
        http.send(200, "application/rdf+xml;charset=UTF-8", rdf.toString());
    }

    private JsonNode projectOfParam(Http http) throws IOException {
        String projectId = http.param("projectId");
        JsonNode project = projectId == null ? null : findProject(projectId);
        if (project == null) {
            http.send(404, JSON_TYPE, errors("No project " + projectId));
        }
        return project;
    }

    private void gcVersions(Http http) throws IOException {
        JsonNode project = projectOfParam(http);
        if (project == null) {
            return;
        }
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode version : project.path("versions")) {
            JsonNode gc = version.path("globalConfiguration");
            if (gc.isMissingNode() || gc.isNull()) {
                continue;
            }
            ObjectNode node = list.addObject();
            node.put("version", version.path("id").asLong());
            node.put("versionName", version.path("name").asText());
            node.put("description", version.path("description").asText(null));
            node.put("globalConfigurationURI", gc.path("uri").asText());
            node.put("title", gc.path("title").asText());
        }
        http.send(200, JSON_TYPE, list.toString());
    }

    private void fieldMapping(Http http) throws IOException {
        JsonNode project = projectOfParam(http);
        if (project == null) {
            return;
        }
        JsonNode mapping = project.path("linkFieldMapping");
        ObjectNode result = JSON.createObjectNode();
        result.put("dcterms:identifier", project.path("id").asText());
        if (mapping.isMissingNode() || mapping.path("default").asBoolean(true)) {
            result.putObject("oslc:usage").put("rdf:resource", DEFAULT_USAGE);
        }
        ArrayNode list = result.putArray("jira:linkFieldMapping");
        for (JsonNode entry : mapping.path("mappings")) {
            ObjectNode node = list.addObject();
            node.put("dcterms:identifier", entry.path("field").asText());
            node.putObject("dorlenex_process:linkType").put("rdf:resource", entry.path("linkType").asText());
            node.putObject("oslc:resourceType").put("rdf:resource", entry.path("resourceType").asText());
        }
        http.send(200, JSON_TYPE, result.toString());
    }

    // ---- Cloud Migration Assistant: ID mapping report

    private void idMappings(Http http) throws IOException {
        String site = http.param("cloudSiteUrl");
        // a value encoded twice on the way is read as the URL it names
        while (site != null && site.contains("%3A")) {
            site = java.net.URLDecoder.decode(site, StandardCharsets.UTF_8);
        }
        JsonNode migration = null;
        for (JsonNode candidate : data.path("migrations")) {
            if (site != null && stripSlash(site).equals(stripSlash(candidate.path("cloudSiteUrl").asText()))) {
                migration = candidate;
            }
        }
        if (migration == null) {
            http.send(404, JSON_TYPE, errors("No migration to cloud site " + site + " was found."));
            return;
        }
        int notReady = migration.path("pollsBeforeReady").asInt(0);
        int polls;
        synchronized (reportPolls) {
            if (Boolean.parseBoolean(http.param("invalidateCache"))) {
                reportPolls.remove(site);
            }
            polls = reportPolls.merge(stripSlash(site), 1, Integer::sum);
        }
        if (polls <= notReady) {
            // the first poll starts the computation, the next ones find it running
            http.send(polls == 1 ? 201 : 202, "text/plain;charset=UTF-8", "The ID mapping report is being computed.");
            return;
        }
        StringBuilder csv = new StringBuilder("entityType,old_id,new_id\n");
        for (JsonNode row : migration.path("mappings")) {
            csv.append(row.path("entityType").asText()).append(',')
               .append(row.path("oldId").asText()).append(',')
               .append(row.path("newId").asText()).append('\n');
        }
        http.send(200, "text/csv;charset=UTF-8", csv.toString());
    }

    private static String stripSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String errors(String message) {
        ObjectNode node = JSON.createObjectNode();
        node.putArray("errorMessages").add(message);
        node.putObject("errors");
        return node.toString();
    }
}
