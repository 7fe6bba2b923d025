/*
 * Stand-in for Siemens Polarion ALM as the migration tool reads and writes it: under /polarion, the OSLC service
 * provider catalog, the projects' service providers, paged work item queries and work items (GET, PUT with If-Match),
 * behind a personal access token or Basic credentials; and the web UI's form login with its GWT module com.polarion.UI
 * (bootstrap and permutation scripts, serialization policies, XSRF tokens, UniversalService initialize/persist of the
 * projects' Linked Data Associations). Answers come from a data file and the request; what clients write is kept.
 */
package com.dorlenex.oslc.stub.polarion;

import com.dorlenex.oslc.stub.server.Http;
import com.dorlenex.oslc.stub.server.Rdf;
import com.dorlenex.oslc.stub.server.StubServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A Polarion server answering from a JSON data file: its users (password and personal access token), its projects
 * with their work items (links to other tools) and Linked Data Associations, and the field layout of its
 * {@code ServiceProviderConfiguration} class (with or without the extra field).
 */
public final class PolarionStub extends StubServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    private static final String RDFS = "http://www.w3.org/2000/01/rdf-schema#";
    private static final String DCTERMS = "http://purl.org/dc/terms/";
    private static final String OSLC = "http://open-services.net/ns/core#";
    private static final String RDF_XML = "application/rdf+xml;charset=UTF-8";
    private static final String HTML = "text/html;charset=UTF-8";
    private static final String GWT_TEXT = "text/plain;charset=UTF-8";
    private static final String CONTEXT = "/polarion";
    private static final String MODULE_PATH = CONTEXT + "/gwt/" + GwtRpc.MODULE + "/";
    private static final String SESSION_COOKIE = "JSESSIONID";
    private static final Pattern PROJECT_PATH = Pattern.compile(CONTEXT + "/oslc/services/projects/([^/]+)");
    private static final Pattern QUERY_PATH = Pattern.compile(CONTEXT + "/oslc/services/projects/([^/]+)/workitems/oslc\\.query/?");
    private static final Pattern WORKITEM_PATH = Pattern.compile(CONTEXT + "/oslc/services/projects/([^/]+)/workitems/([^/]+)");

    /** A web UI session: its login form token, the user once logged in and the XSRF token minted for it. */
    private static final class Session {
        final String csrfToken = random();
        String user;
        String xsrfToken;
    }

    private final JsonNode data;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final GwtRpc.Policy universalPolicy;
    private final GwtRpc.Policy xsrfPolicy;
    private final String permutation;
    private final boolean extraField;

    private PolarionStub(int port, JsonNode data) throws IOException {
        this.data = data;
        JsonNode shape = data.path("serviceProviderConfiguration");
        this.extraField = shape.path("extraField").asBoolean(true);
        Map<String, String> crcs = new LinkedHashMap<>();
        for (String type : List.of(GwtRpc.INCOMPATIBLE, GwtRpc.RPC_TOKEN_EXCEPTION, GwtRpc.XSRF_TOKEN, GwtRpc.LOAD_REQUEST,
                GwtRpc.SAVE_REQUEST, GwtRpc.STRICT_LIST, GwtRpc.ARRAY_LIST, GwtRpc.STRING)) {
            crcs.put(type, GwtRpc.crc(type));
        }
        crcs.put(GwtRpc.ASSOCIATION, shape.path("crc").asText(GwtRpc.crc(GwtRpc.ASSOCIATION)));
        this.universalPolicy = GwtRpc.Policy.of(crcs);
        this.xsrfPolicy = GwtRpc.Policy.of(Map.of(GwtRpc.XSRF_TOKEN, GwtRpc.crc(GwtRpc.XSRF_TOKEN),
                GwtRpc.RPC_TOKEN_EXCEPTION, GwtRpc.crc(GwtRpc.RPC_TOKEN_EXCEPTION)));
        this.permutation = GwtRpc.strongName(universalPolicy.strongName() + xsrfPolicy.strongName());
        listen(port);
    }

    /**
     * Starts a server.
     *
     * @param port The port to listen to, {@code 0} for any free port.
     * @param dataFile The JSON data file.
     */
    public static PolarionStub start(int port, Path dataFile) throws IOException {
        return new PolarionStub(port, JSON.readTree(dataFile.toFile()));
    }

    /** The base URL of Polarion on this server ({@code polarion.baseUrl}). */
    @Override
    public String baseUrl() {
        return super.baseUrl() + CONTEXT;
    }

    public static void main(String[] args) throws IOException {
        launch(args, 8083, "Polarion", PolarionStub::start);
    }

    private static String random() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    // ---- dispatch

    @Override
    protected synchronized void route(Http http) throws IOException {
        String path = http.path;
        if (path.equals(CONTEXT) || path.equals(CONTEXT + "/")) {
            home(http);
        } else if (path.equals(CONTEXT + "/j_security_check") && "POST".equals(http.method)) {
            login(http);
        } else if (path.startsWith(MODULE_PATH)) {
            gwt(http, path.substring(MODULE_PATH.length()));
        } else if (path.startsWith(CONTEXT + "/oslc/")) {
            if (oslcUser(http) == null) {
                http.exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Polarion\"");
                http.send(401, "text/plain", "Authentication required");
            } else {
                oslc(http);
            }
        } else {
            http.send(404, "text/plain", "Not found: " + path);
        }
    }

    private JsonNode user(String name) {
        for (JsonNode user : data.path("users")) {
            if (user.path("name").asText().equals(name)) {
                return user;
            }
        }
        return null;
    }

    /** The user of an OSLC request: a personal access token (Bearer) or Basic credentials. */
    private JsonNode oslcUser(Http http) {
        String header = http.header("Authorization");
        if (header == null) {
            return null;
        }
        if (header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            String token = header.substring(7).trim();
            for (JsonNode user : data.path("users")) {
                if (token.equals(user.path("token").asText(null))) {
                    return user;
                }
            }
        } else if (header.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = credentials.indexOf(':');
                JsonNode user = colon < 0 ? null : user(credentials.substring(0, colon));
                if (user != null && user.path("password").asText().equals(credentials.substring(colon + 1))) {
                    return user;
                }
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    // ---- web UI: form login

    private Session session(Http http, boolean create) {
        String cookies = http.header("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.containsKey(pair[1])) {
                    return sessions.get(pair[1]);
                }
            }
        }
        if (!create) {
            return null;
        }
        String id = random();
        Session session = new Session();
        sessions.put(id, session);
        http.exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=" + CONTEXT + "; HttpOnly");
        return session;
    }

    private void home(Http http) throws IOException {
        Session session = session(http, true);
        if (session.user == null) {
            loginPage(http, session, null);
        } else {
            http.send(200, HTML, "<!DOCTYPE html><html><head><title>Polarion</title></head><body>"
                    + "<div id=\"polarion\">Polarion ALM, logged in as " + Http.xml(session.user) + "</div>"
                    + "<script src=\"gwt/" + GwtRpc.MODULE + "/" + GwtRpc.MODULE + ".nocache.js\"></script></body></html>");
        }
    }

    private static void loginPage(Http http, Session session, String error) throws IOException {
        http.send(200, HTML, "<!DOCTYPE html><html><head><title>Polarion Login</title></head><body>"
                + (error != null ? "<p class=\"error\">" + Http.xml(error) + "</p>" : "")
                + "<form method=\"post\" action=\"" + CONTEXT + "/j_security_check\">"
                + "<input type=\"hidden\" name=\"csrfToken\" value=\"" + session.csrfToken + "\"/>"
                + "<input type=\"text\" name=\"j_username\"/><input type=\"password\" name=\"j_password\"/>"
                + "<input type=\"hidden\" name=\"target\" value=\"\"/><input type=\"submit\" value=\"Log In\"/>"
                + "</form></body></html>");
    }

    private void login(Http http) throws IOException {
        Session session = session(http, false);
        Map<String, List<String>> form = Http.parseForm(http.body);
        String name = first(form, "j_username");
        JsonNode user = name == null ? null : user(name);
        if (session == null || !session.csrfToken.equals(first(form, "csrfToken"))) {
            loginPage(http, session != null ? session : session(http, true), "Your session expired, please log in again.");
        } else if (user == null || !user.path("password").asText().equals(first(form, "j_password"))) {
            loginPage(http, session, "Invalid user name or password.");
        } else {
            session.user = name;
            http.exchange.getResponseHeaders().set("Location", CONTEXT + "/");
            http.send(302, HTML, "");
        }
    }

    private static String first(Map<String, List<String>> form, String name) {
        List<String> values = form.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    // ---- web UI: GWT module

    private void gwt(Http http, String resource) throws IOException {
        Session session = session(http, false);
        if (session == null || session.user == null) {
            // without a session, every asset of the module is the login page
            loginPage(http, session != null ? session : session(http, true), null);
            return;
        }
        if ("GET".equals(http.method)) {
            if (resource.equals(GwtRpc.MODULE + ".nocache.js")) {
                http.send(200, "text/javascript", "function " + GwtRpc.MODULE.replace('.', '_') + "(){var $strongName;"
                        + "var permutations=['" + permutation + "'];$strongName=permutations[0];"
                        + "document.write('<script src=\"'+$strongName+'.cache.js\"></script>');}");
            } else if (resource.equals(permutation + ".cache.js")) {
                http.send(200, "text/javascript", "var $gwt_version='2.8.2';var $moduleName='" + GwtRpc.MODULE + "';"
                        + "var services={'XsrfTokenService','" + xsrfPolicy.strongName() + "','UniversalService','"
                        + universalPolicy.strongName() + "'};");
            } else if (resource.equals(universalPolicy.strongName() + ".gwt.rpc")) {
                http.send(200, GWT_TEXT, universalPolicy.text());
            } else if (resource.equals(xsrfPolicy.strongName() + ".gwt.rpc")) {
                http.send(200, GWT_TEXT, xsrfPolicy.text());
            } else {
                http.send(404, "text/plain", "No " + resource + " in module " + GwtRpc.MODULE);
            }
            return;
        }
        if (!"POST".equals(http.method) || !permutation.equals(http.header("X-GWT-Permutation"))) {
            http.send(500, GWT_TEXT, GwtRpc.exception(GwtRpc.INCOMPATIBLE, "Unknown or missing GWT permutation"));
            return;
        }
        String answer;
        try {
            answer = switch (resource) {
                case "xsrf" -> mint(session, new GwtRpc.Request(http.body));
                case "UniversalService" -> universal(session, http.header("com.siemens.polarion.xsrf.token"), new GwtRpc.Request(http.body));
                default -> throw new GwtRpc.Failure(GwtRpc.INCOMPATIBLE, "No service at " + resource);
            };
        } catch (GwtRpc.Failure e) {
            answer = GwtRpc.exception(e.type, e.getMessage());
        }
        http.send(200, "application/json;charset=UTF-8", answer);
    }

    private String mint(Session session, GwtRpc.Request request) {
        request.string(); // module base
        if (!xsrfPolicy.strongName().equals(request.string())) {
            throw new GwtRpc.Failure(GwtRpc.INCOMPATIBLE, "Unknown serialization policy for the XSRF service");
        }
        request.integer(); // no token yet
        if (!GwtRpc.XSRF_SERVICE.equals(request.string()) || !"getNewXsrfToken".equals(request.string())) {
            throw new GwtRpc.Failure(GwtRpc.INCOMPATIBLE, "Unknown method of the XSRF service");
        }
        session.xsrfToken = random();
        return new GwtRpc.Answer(true).string(xsrfPolicy.signature(GwtRpc.XSRF_TOKEN)).string(session.xsrfToken).toString();
    }

    private String universal(Session session, String xsrfHeader, GwtRpc.Request request) {
        request.string(); // module base
        if (!universalPolicy.strongName().equals(request.string())) {
            throw new GwtRpc.Failure(GwtRpc.INCOMPATIBLE, "Unknown serialization policy for UniversalService");
        }
        universalPolicy.check(request.string(), GwtRpc.XSRF_TOKEN);
        String token = request.string();
        if (session.xsrfToken == null || !session.xsrfToken.equals(token) || !session.xsrfToken.equals(xsrfHeader)) {
            throw new GwtRpc.Failure(GwtRpc.RPC_TOKEN_EXCEPTION, "Invalid RPC token");
        }
        if (!GwtRpc.UNIVERSAL_SERVICE.equals(request.string())) {
            throw new GwtRpc.Failure(GwtRpc.INCOMPATIBLE, "Unknown service");
        }
        String method = request.string();
        if (request.integer() != 1) {
            throw new GwtRpc.Failure(GwtRpc.INCOMPATIBLE, "One parameter expected");
        }
        String declared = request.string();
        String actual = request.string();
        if ("initialize".equals(method) && GwtRpc.CAN_BE_INITIALIZED.equals(declared)) {
            universalPolicy.check(actual, GwtRpc.LOAD_REQUEST);
            String projectId = request.string();
            readList(request);
            if (request.integer() != 0) {
                throw new GwtRpc.Failure(GwtRpc.INCOMPATIBLE, "A load request carries no association");
            }
            return load(project(projectId));
        }
        if ("persist".equals(method) && GwtRpc.CAN_BE_PERSISTED.equals(declared)) {
            universalPolicy.check(actual, GwtRpc.SAVE_REQUEST);
            ObjectNode project = project(request.string());
            readList(request);
            int count = request.integer();
            ArrayNode associations = JSON.createArrayNode();
            for (int i = 0; i < count; i++) {
                universalPolicy.check(request.string(), GwtRpc.ASSOCIATION);
                readList(request);
                if (request.integer() != 1) {
                    throw new GwtRpc.Failure(GwtRpc.INCOMPATIBLE, "An association has one domain");
                }
                universalPolicy.check(request.string(), GwtRpc.STRING);
                ObjectNode a = associations.addObject();
                a.put("domain", request.string());
                a.put("friendName", request.string());
                a.put("extra", extraField ? request.string() : null);
                a.put("url", request.string());
                a.put("provider", request.string());
            }
            project.set("associations", associations);
            return new GwtRpc.Answer(true).toString();
        }
        throw new GwtRpc.Failure(GwtRpc.INCOMPATIBLE, "Unknown method " + method + "(" + declared + ")");
    }

    private void readList(GwtRpc.Request request) {
        universalPolicy.check(request.string(), GwtRpc.STRICT_LIST);
        universalPolicy.check(request.string(), GwtRpc.ARRAY_LIST);
    }

    private ObjectNode project(String id) {
        for (JsonNode project : data.path("projects")) {
            if (project.path("id").asText().equals(id)) {
                return (ObjectNode) project;
            }
        }
        throw new GwtRpc.Failure("com.polarion.core.util.exceptions.UserFriendlyRuntimeException", "Project '" + id + "' does not exist.");
    }

    /**
     * The answer to {@code initialize(LoadServiceProvidersConfigurations)}: the request object filled in, i.e. the
     * project id and the list of its associations. Every object read takes a back-reference slot; a domain string met
     * again is sent as a reference to the first one.
     */
    private String load(JsonNode project) {
        GwtRpc.Answer answer = new GwtRpc.Answer(true);
        answer.string(universalPolicy.signature(GwtRpc.LOAD_REQUEST));
        answer.string(project.path("id").asText());
        answer.string(universalPolicy.signature(GwtRpc.STRICT_LIST));
        answer.string(universalPolicy.signature(GwtRpc.ARRAY_LIST));
        int objects = 3;
        Map<String, Integer> domainSlots = new LinkedHashMap<>();
        answer.integer(project.path("associations").size());
        for (JsonNode a : project.path("associations")) {
            answer.string(universalPolicy.signature(GwtRpc.ASSOCIATION));
            answer.string(universalPolicy.signature(GwtRpc.STRICT_LIST));
            answer.string(universalPolicy.signature(GwtRpc.ARRAY_LIST));
            objects += 3;
            answer.integer(1);
            String domain = a.path("domain").asText();
            Integer slot = domainSlots.get(domain);
            if (slot != null) {
                answer.integer(-(slot + 1));
            } else {
                answer.string(universalPolicy.signature(GwtRpc.STRING)).string(domain);
                domainSlots.put(domain, objects++);
            }
            answer.string(a.path("friendName").asText(null));
            if (extraField) {
                answer.string(a.path("extra").asText(null));
            }
            answer.string(a.path("url").asText(null));
            answer.string(a.path("provider").asText(null));
        }
        return answer.toString();
    }

    // ---- OSLC

    private void oslc(Http http) throws IOException {
        String base = http.baseUrl() + CONTEXT + "/oslc/services";
        String path = http.path;
        Matcher m;
        if (path.equals(CONTEXT + "/oslc/services/catalog") && isGet(http)) {
            Rdf rdf = new Rdf().open(RDF + "Description", base + "/catalog")
                    .resource(RDF + "type", OSLC + "ServiceProviderCatalog")
                    .literal(DCTERMS + "title", "Polarion projects");
            for (JsonNode project : data.path("projects")) {
                rdf.open(OSLC + "serviceProvider", null)
                   .open(RDF + "Description", base + "/projects/" + project.path("id").asText())
                   .resource(RDF + "type", OSLC + "ServiceProvider")
                   .literal(DCTERMS + "title", project.path("title").asText())
                   .close(RDF + "Description").close(OSLC + "serviceProvider");
            }
            http.send(200, RDF_XML, rdf.close(RDF + "Description").toString());
        } else if ((m = QUERY_PATH.matcher(path)).matches() && isGet(http)) {
            JsonNode project = findProject(m.group(1));
            if (project == null) {
                http.send(404, "text/plain", "No project " + m.group(1));
            } else {
                query(http, project, base);
            }
        } else if ((m = WORKITEM_PATH.matcher(path)).matches()) {
            JsonNode project = findProject(m.group(1));
            JsonNode item = null;
            for (JsonNode candidate : project == null ? JSON.createArrayNode() : project.path("workItems")) {
                if (candidate.path("id").asText().equals(m.group(2))) {
                    item = candidate;
                }
            }
            if (item == null) {
                http.send(404, "text/plain", "No work item " + m.group(2));
            } else {
                workItem(http, (ObjectNode) item, base + "/projects/" + m.group(1) + "/workitems/" + m.group(2));
            }
        } else if ((m = PROJECT_PATH.matcher(path)).matches() && isGet(http)) {
            JsonNode project = findProject(m.group(1));
            if (project == null) {
                http.send(404, "text/plain", "No project " + m.group(1));
            } else {
                String sp = base + "/projects/" + m.group(1);
                http.send(200, RDF_XML, new Rdf().open(OSLC + "ServiceProvider", sp)
                        .literal(DCTERMS + "title", project.path("title").asText())
                        .open(OSLC + "service", null).open(OSLC + "Service", null)
                        .resource(OSLC + "domain", "http://open-services.net/ns/rm#")
                        .open(OSLC + "queryCapability", null).open(OSLC + "QueryCapability", null)
                        .literal(DCTERMS + "title", "Work Item Query")
                        .resource(OSLC + "resourceType", "http://open-services.net/ns/rm#Requirement")
                        .resource(OSLC + "queryBase", sp + "/workitems/oslc.query/")
                        .close(OSLC + "QueryCapability").close(OSLC + "queryCapability")
                        .close(OSLC + "Service").close(OSLC + "service")
                        .close(OSLC + "ServiceProvider").toString());
            }
        } else {
            http.send(404, "text/plain", "Not found: " + http.method + " " + path);
        }
    }

    private static boolean isGet(Http http) {
        return "GET".equals(http.method);
    }

    private JsonNode findProject(String id) {
        for (JsonNode project : data.path("projects")) {
            if (project.path("id").asText().equals(id)) {
                return project;
            }
        }
        return null;
    }

    /** Work items of a project, a page at a time; links are Polarion's {@code Link{to='...'}} literals. */
    private void query(Http http, JsonNode project, String base) throws IOException {
        // Every work item of the project is listed, a page at a time by the page parameter and the
        // data file's pageSize, and OSLC query parameters such as oslc.where and oslc.select are
        // ignored, whereas an OSLC query capability uses them to filter the members it returns and
        // to choose their properties.
        List<JsonNode> items = new ArrayList<>();
        project.path("workItems").forEach(items::add);
        int pageSize = data.path("pageSize").asInt(100);
        int page = http.param("page") == null ? 1 : Integer.parseInt(http.param("page"));
        int from = (page - 1) * pageSize;
        int to = Math.min(items.size(), from + pageSize);
        String items0 = base + "/projects/" + project.path("id").asText() + "/workitems/";
        Rdf rdf = new Rdf();
        rdf.open(OSLC + "ResponseInfo", http.url()).literal(OSLC + "totalCount", String.valueOf(items.size()));
        if (to < items.size()) {
            StringBuilder next = new StringBuilder(http.baseUrl()).append(http.exchange.getRequestURI().getRawPath()).append('?');
            for (String pair : (http.rawQuery == null ? "" : http.rawQuery).split("&")) {
                if (!pair.isEmpty() && !pair.startsWith("page=")) {
                    next.append(pair).append('&');
                }
            }
            rdf.resource(OSLC + "nextPage", next.append("page=").append(page + 1).toString());
        }
        rdf.close(OSLC + "ResponseInfo");
        rdf.open(RDF + "Description", items0 + "oslc.query/");
        for (int i = from; i < to; i++) {
            rdf.resource(RDFS + "member", items0 + items.get(i).path("id").asText());
        }
        rdf.close(RDF + "Description");
        for (int i = from; i < to; i++) {
            JsonNode item = items.get(i);
            rdf.open(RDF + "Description", items0 + item.path("id").asText())
               .literal(DCTERMS + "identifier", item.path("id").asText())
               .literal(DCTERMS + "title", item.path("title").asText());
            for (JsonNode link : item.path("links")) {
                rdf.literal(link.path("property").asText(), "Link{to='" + link.path("target").asText() + "', role='"
                        + link.path("role").asText("relates_to") + "'}");
            }
            rdf.close(RDF + "Description");
        }
        http.send(200, RDF_XML, rdf.toString());
    }

    private void workItem(Http http, ObjectNode item, String url) throws IOException {
        http.sendEditable(RDF_XML, url, () -> representation(item, url), body -> update(item, url, body));
    }

    private static String representation(JsonNode item, String url) {
        Rdf rdf = new Rdf().open(RDF + "Description", url)
                .resource(RDF + "type", "http://open-services.net/ns/rm#Requirement")
                .literal(DCTERMS + "identifier", item.path("id").asText())
                .literal(DCTERMS + "title", item.path("title").asText());
        for (JsonNode link : item.path("links")) {
            rdf.resource(link.path("property").asText(), link.path("target").asText());
        }
        return rdf.close(RDF + "Description").toString();
    }

    /** Keeps the title and the links (resource properties but rdf:type) of the description PUT, with their roles. */
    private static void update(ObjectNode item, String url, String body) {
        Element description = Rdf.describedIn(body, url);
        Map<String, String> roles = new LinkedHashMap<>();
        item.path("links").forEach(l -> roles.put(l.path("property").asText(), l.path("role").asText("relates_to")));
        ArrayNode links = JSON.createArrayNode();
        for (Node n = description.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element property) {
                String uri = property.getNamespaceURI() + property.getLocalName();
                String target = property.getAttributeNS(RDF, "resource");
                if (uri.equals(DCTERMS + "title")) {
                    item.put("title", property.getTextContent());
                } else if (!target.isEmpty() && !uri.equals(RDF + "type")) {
                    links.addObject().put("property", uri).put("target", target).put("role", roles.getOrDefault(uri, "relates_to"));
                }
            }
        }
        item.set("links", links);
    }
}
