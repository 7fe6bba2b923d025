/*
 * Stand-in for IBM Engineering Lifecycle Management (ELM) as the migration tool reads and writes it: one server holding
 * several applications (ccm, rm, qm, gc) under their context roots, each with its root services, publisher, service
 * provider catalog, service providers, paged OSLC queries, resources (GET, PUT with If-Match), project-area links and
 * the process web UI services, behind two-legged OAuth 1.0a checked with net.oauth. Answers come from a data file and
 * the request; what clients write is kept in memory.
 */
package com.dorlenex.oslc.stub.elm;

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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.OAuthValidator;
import net.oauth.SimpleOAuthValidator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An ELM server answering from a JSON data file: the OAuth consumers it trusts, and its applications, each with its
 * project areas (their state, associations and resources with links). Two-legged OAuth: a request is accepted when it is
 * signed with the secret of a known consumer, and no token is involved. Root services and publishers are public.
 */
public final class ElmStub extends StubServer {

    private static final ObjectMapper JSON = new ObjectMapper();

    private static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    private static final String RDFS = "http://www.w3.org/2000/01/rdf-schema#";
    private static final String DCTERMS = "http://purl.org/dc/terms/";
    private static final String OSLC = "http://open-services.net/ns/core#";
    private static final String JP = "http://jazz.net/xmlns/prod/jazz/process/1.0/";
    private static final String DISC = "http://open-services.net/xmlns/discovery/1.0/";
    private static final String RDF_XML = "application/rdf+xml;charset=UTF-8";
    private static final String TEXT_JSON = "text/json;charset=UTF-8";
    private static final String PROCESS_WITH_CHECKS =
            "/service/com.ibm.team.process.internal.service.web.IProcessWebUIServiceWithChecks/projectAreaByUUIDWithLimitedMembersWithChecks";
    private static final String PROCESS_PROJECT_AREA = "/service/com.ibm.team.process.internal.service.web.IProcessWebUIService/projectArea";
    /** The root services element naming the catalog of each kind of application. */
    private static final Map<String, String> CATALOG_ELEMENTS = Map.of(
            "cm", "http://open-services.net/xmlns/cm/1.0/cmServiceProviders",
            "rm", "http://open-services.net/xmlns/rm/1.0/rmServiceProviders",
            "qm", "http://open-services.net/xmlns/qm/1.0/qmServiceProviders",
            "gc", "http://jazz.net/ns/globalconfig#globalConfigServiceProviders");
    /** Prefixes a query may use without declaring them in {@code oslc.prefix}. */
    private static final Map<String, String> DEFAULT_PREFIXES = Map.of(
            "dcterms", DCTERMS, "oslc", OSLC, "rdf", RDF, "oslc_cm", "http://open-services.net/ns/cm#",
            "oslc_rm", "http://open-services.net/ns/rm#", "oslc_qm", "http://open-services.net/ns/qm#",
            "oslc_config", "http://open-services.net/ns/config#", "rtc_cm", "http://jazz.net/xmlns/prod/jazz/rtc/cm/1.0/");

    private static final Pattern SP_PATH = Pattern.compile("/oslc/contexts/([^/]+)/services\\.xml");
    private static final Pattern QUERY_PATH = Pattern.compile("/oslc/contexts/([^/]+)/query/([^/]+)");
    private static final Pattern LINKS_PATH = Pattern.compile("/process/project-areas/([^/]+)/links");
    private static final Pattern PA_PATH = Pattern.compile("/process/project-areas/([^/]+)");
    private static final Pattern RESOURCE_PATH = Pattern.compile("/resource/([^/]+)");

    private final JsonNode data;
    private final OAuthValidator validator = new SimpleOAuthValidator();
    private long nextId = 1000;

    private ElmStub(int port, JsonNode data) throws IOException {
        this.data = data;
        listen(port);
    }

    /**
     * Starts a server.
     *
     * @param port The port to listen to, {@code 0} for any free port.
     * @param dataFile The JSON data file.
     */
    public static ElmStub start(int port, Path dataFile) throws IOException {
        return new ElmStub(port, JSON.readTree(dataFile.toFile()));
    }

    public static void main(String[] args) throws IOException {
        launch(args, 8082, "ELM", ElmStub::start);
    }

    // ---- dispatch

    @Override
    protected synchronized void route(Http http) throws IOException {
        String[] segments = http.path.split("/", 3);
        JsonNode app = segments.length > 1 ? application(segments[1]) : null;
        if (app == null) {
            http.send(404, "text/plain", "No application at " + http.path);
            return;
        }
        String ctx = http.baseUrl() + "/" + app.path("context").asText();
        String rest = segments.length > 2 ? "/" + segments[2] : "/";
        if (rest.equals("/rootservices") && isGet(http)) {
            rootServices(http, app, ctx);
            return;
        }
        if (rest.equals("/publisher") && isGet(http)) {
            publisher(http, app, ctx);
            return;
        }
        if (!authorized(http)) {
            return;
        }
        Matcher m;
        if (rest.equals("/oslc/catalog") && isGet(http)) {
            catalog(http, app, ctx);
        } else if ((m = SP_PATH.matcher(rest)).matches() && isGet(http)) {
            JsonNode pa = projectArea(app, m.group(1));
            if (pa == null) {
                http.send(404, "text/plain", "No project area " + m.group(1));
            } else {
                serviceProvider(http, app, pa, ctx);
            }
        } else if ((m = QUERY_PATH.matcher(rest)).matches() && isGet(http)) {
            JsonNode pa = projectArea(app, m.group(1));
            if (pa == null) {
                http.send(404, "text/plain", "No project area " + m.group(1));
            } else {
                query(http, app, pa, m.group(2), ctx);
            }
        } else if ((m = LINKS_PATH.matcher(rest)).matches() && isGet(http)) {
            JsonNode pa = projectArea(app, m.group(1));
            if (pa == null) {
                http.send(404, "text/plain", "No project area " + m.group(1));
            } else {
                links(http, pa, ctx);
            }
        } else if ((m = PA_PATH.matcher(rest)).matches() && isGet(http)) {
            JsonNode pa = projectArea(app, m.group(1));
            if (pa == null) {
                http.send(404, "text/plain", "No project area " + m.group(1));
            } else {
                http.send(200, RDF_XML, new Rdf().open(JP + "ProjectArea", ctx + rest)
                        .literal(DCTERMS + "title", pa.path("title").asText()).close(JP + "ProjectArea").toString());
            }
        } else if ((m = RESOURCE_PATH.matcher(rest)).matches()) {
            resource(http, app, m.group(1), ctx);
        } else if (rest.equals(PROCESS_WITH_CHECKS) && isGet(http)) {
            projectAreaState(http, app);
        } else if (rest.equals(PROCESS_PROJECT_AREA) && "POST".equals(http.method)) {
            saveProjectArea(http, app);
        } else {
            http.send(404, "text/plain", "Not found: " + http.method + " " + http.path);
        }
    }

    private static boolean isGet(Http http) {
        return "GET".equals(http.method);
    }

    private JsonNode application(String context) {
        for (JsonNode app : data.path("applications")) {
            if (context.equals(app.path("context").asText())) {
                return app;
            }
        }
        return null;
    }

    private static JsonNode projectArea(JsonNode app, String id) {
        for (JsonNode pa : app.path("projectAreas")) {
            if (id.equals(pa.path("id").asText())) {
                return pa;
            }
        }
        return null;
    }

    /**
     * Two-legged OAuth 1.0a: the signature over the method, the URL, the query and form parameters and the OAuth
     * parameters must match the secret of the consumer named by the request. Answers 401 when it does not.
     */
    private boolean authorized(Http http) throws IOException {
        String header = http.header("Authorization");
        if (header == null || !header.regionMatches(true, 0, "OAuth ", 0, 6)) {
            unauthorized(http, "parameter_absent");
            return false;
        }
        List<Map.Entry<String, String>> params = new ArrayList<>(OAuthMessage.decodeAuthorization(header));
        String contentType = http.header("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            Http.parseForm(http.body).forEach((name, values) -> values.forEach(v -> params.add(new OAuth.Parameter(name, v))));
        }
        OAuthMessage message = new OAuthMessage(http.method, http.url(), params);
        try {
            String key = message.getConsumerKey();
            JsonNode consumer = null;
            for (JsonNode candidate : data.path("consumers")) {
                if (candidate.path("key").asText().equals(key)) {
                    consumer = candidate;
                }
            }
            if (consumer == null) {
                unauthorized(http, "consumer_key_unknown");
                return false;
            }
            OAuthAccessor accessor = new OAuthAccessor(new OAuthConsumer(null, key, consumer.path("secret").asText(), null));
            validator.validateMessage(message, accessor);
            return true;
        } catch (OAuthProblemException e) {
            unauthorized(http, e.getProblem());
            return false;
        } catch (Exception e) {
            unauthorized(http, "signature_invalid");
            return false;
        }
    }

    private static void unauthorized(Http http, String problem) throws IOException {
        http.exchange.getResponseHeaders().set("WWW-Authenticate", "OAuth realm=\"Jazz\", oauth_problem=\"" + problem + "\"");
        http.send(401, "text/plain", "OAuth problem: " + problem);
    }

    // ---- discovery

    private void rootServices(Http http, JsonNode app, String ctx) throws IOException {
        Rdf rdf = new Rdf();
        rdf.open(RDF + "Description", ctx + "/rootservices")
           .literal(DCTERMS + "title", app.path("title").asText())
           .resource(OSLC + "publisher", ctx + "/publisher");
        String element = CATALOG_ELEMENTS.get(app.path("kind").asText());
        if (element != null) {
            rdf.resource(element, ctx + "/oslc/catalog");
        }
        http.send(200, RDF_XML, rdf.close(RDF + "Description").toString());
    }

    private void publisher(Http http, JsonNode app, String ctx) throws IOException {
        http.send(200, RDF_XML, new Rdf().open(OSLC + "Publisher", ctx + "/publisher")
                .literal(DCTERMS + "title", app.path("title").asText())
                .literal(DCTERMS + "identifier", app.path("identifier").asText())
                .close(OSLC + "Publisher").toString());
    }

    private void catalog(Http http, JsonNode app, String ctx) throws IOException {
        Rdf rdf = new Rdf().open(OSLC + "ServiceProviderCatalog", ctx + "/oslc/catalog")
                .literal(DCTERMS + "title", app.path("title").asText() + " project areas");
        for (JsonNode pa : app.path("projectAreas")) {
            rdf.resource(OSLC + "serviceProvider", ctx + "/oslc/contexts/" + pa.path("id").asText() + "/services.xml");
        }
        http.send(200, RDF_XML, rdf.close(OSLC + "ServiceProviderCatalog").toString());
    }

    private void serviceProvider(Http http, JsonNode app, JsonNode pa, String ctx) throws IOException {
        String id = pa.path("id").asText();
        Rdf rdf = new Rdf().open(OSLC + "ServiceProvider", ctx + "/oslc/contexts/" + id + "/services.xml")
                .literal(DCTERMS + "title", pa.path("title").asText())
                .resource(OSLC + "details", ctx + "/process/project-areas/" + id);
        if (pa.hasNonNull("globalConfigurationAware")) {
            rdf.literal(JP + "globalConfigurationAware", pa.path("globalConfigurationAware").asText());
        }
        rdf.open(OSLC + "service", null).open(OSLC + "Service", null);
        for (String type : resourceTypes(pa)) {
            rdf.open(OSLC + "queryCapability", null).open(OSLC + "QueryCapability", null)
               .literal(DCTERMS + "title", "Query " + localName(type))
               .resource(OSLC + "resourceType", type + app.path("queryTypeSuffix").asText(""))
               .resource(OSLC + "queryBase", ctx + "/oslc/contexts/" + id + "/query/" + localName(type))
               .close(OSLC + "QueryCapability").close(OSLC + "queryCapability");
        }
        rdf.close(OSLC + "Service").close(OSLC + "service");
        http.send(200, RDF_XML, rdf.close(OSLC + "ServiceProvider").toString());
    }

    private static Set<String> resourceTypes(JsonNode pa) {
        Set<String> types = new LinkedHashSet<>();
        pa.path("resources").forEach(r -> types.add(r.path("type").asText()));
        return types;
    }

    private static String localName(String uri) {
        return uri.substring(Math.max(uri.lastIndexOf('#'), uri.lastIndexOf('/')) + 1);
    }

    // ---- OSLC query

    /**
     * The resources of one type in the project area, with the properties named by {@code oslc.select} (prefixes from
     * {@code oslc.prefix}, or the usual ones); paged by {@code pageSize} of the application, if it has one.
     */
    private void query(Http http, JsonNode app, JsonNode pa, String typeName, String ctx) throws IOException {
        Map<String, String> prefixes = new LinkedHashMap<>(DEFAULT_PREFIXES);
        String prefixParam = http.param("oslc.prefix");
        if (prefixParam != null) {
            for (String declaration : prefixParam.split(",")) {
                int eq = declaration.indexOf('=');
                if (eq < 0 || !declaration.trim().endsWith(">")) {
                    http.send(400, "text/plain", "Malformed oslc.prefix: " + declaration);
                    return;
                }
                String uri = declaration.substring(eq + 1).trim();
                prefixes.put(declaration.substring(0, eq).trim(), uri.substring(1, uri.length() - 1));
            }
        }
        Set<String> selected = new LinkedHashSet<>();
        boolean all = false;
        for (String term : (http.param("oslc.select") == null ? "" : http.param("oslc.select")).split(",")) {
            term = term.trim();
            if (term.isEmpty()) {
                continue;
            }
            if (term.equals("*")) {
                all = true;
                continue;
            }
            int colon = term.indexOf(':');
            String ns = colon < 0 ? null : prefixes.get(term.substring(0, colon));
            if (ns == null) {
                http.send(400, "text/plain", "Unknown prefix in oslc.select: " + term);
                return;
            }
            selected.add(ns + term.substring(colon + 1));
        }
        // The query never reads oslc.where, so every resource of the type in the project area is
        // returned. OSLC query servers such as ELM instead keep only the members that match
        // oslc.where.
        List<JsonNode> matches = new ArrayList<>();
        pa.path("resources").forEach(r -> {
            if (localName(r.path("type").asText()).equals(typeName)) {
                matches.add(r);
            }
        });
        int pageSize = app.path("pageSize").asInt(0);
        int page = http.param("page") == null ? 1 : Integer.parseInt(http.param("page"));
        int from = pageSize > 0 ? (page - 1) * pageSize : 0;
        int to = pageSize > 0 ? Math.min(matches.size(), from + pageSize) : matches.size();
        String queryBase = ctx + "/oslc/contexts/" + pa.path("id").asText() + "/query/" + typeName;

        Rdf rdf = new Rdf();
        rdf.open(OSLC + "ResponseInfo", http.url()).literal(OSLC + "totalCount", String.valueOf(matches.size()));
        if (to < matches.size()) {
            rdf.resource(OSLC + "nextPage", nextPage(http, page + 1));
        }
        rdf.close(OSLC + "ResponseInfo");
        rdf.open(RDF + "Description", queryBase);
        for (int i = from; i < to; i++) {
            rdf.resource(RDFS + "member", ctx + "/resource/" + matches.get(i).path("id").asText());
        }
        rdf.close(RDF + "Description");
        for (int i = from; i < to; i++) {
            JsonNode r = matches.get(i);
            rdf.open(RDF + "Description", ctx + "/resource/" + r.path("id").asText());
            if (all || selected.contains(DCTERMS + "title")) {
                rdf.literal(DCTERMS + "title", r.path("title").asText());
            }
            for (JsonNode link : r.path("links")) {
                if (all || selected.contains(link.path("property").asText())) {
                    rdf.resource(link.path("property").asText(), link.path("target").asText());
                }
            }
            rdf.close(RDF + "Description");
        }
        http.send(200, RDF_XML, rdf.toString());
    }

    private static String nextPage(Http http, int page) {
        StringBuilder url = new StringBuilder(http.baseUrl()).append(http.exchange.getRequestURI().getRawPath()).append('?');
        for (String pair : (http.rawQuery == null ? "" : http.rawQuery).split("&")) {
            if (!pair.isEmpty() && !pair.startsWith("page=")) {
                url.append(pair).append('&');
            }
        }
        return url.append("page=").append(page).toString();
    }

    // ---- resources

    private void resource(Http http, JsonNode app, String id, String ctx) throws IOException {
        JsonNode found = null;
        for (JsonNode pa : app.path("projectAreas")) {
            for (JsonNode r : pa.path("resources")) {
                if (id.equals(r.path("id").asText())) {
                    found = r;
                }
            }
        }
        if (found == null) {
            http.send(404, "text/plain", "No resource " + id);
            return;
        }
        String url = ctx + "/resource/" + id;
        ObjectNode resource = (ObjectNode) found;
        http.sendEditable(RDF_XML, url, () -> representation(resource, url), body -> update(resource, url, body));
    }

    private static String representation(JsonNode r, String url) {
        Rdf rdf = new Rdf().open(RDF + "Description", url)
                .resource(RDF + "type", r.path("type").asText())
                .literal(DCTERMS + "identifier", r.path("id").asText())
                .literal(DCTERMS + "title", r.path("title").asText());
        for (JsonNode link : r.path("links")) {
            rdf.resource(link.path("property").asText(), link.path("target").asText());
        }
        return rdf.close(RDF + "Description").toString();
    }

    /** Keeps the title and the links (the resource properties but rdf:type) of the description PUT. */
    private static void update(ObjectNode resource, String url, String body) {
        Element description = Rdf.describedIn(body, url);
        ArrayNode links = JSON.createArrayNode();
        for (Node n = description.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element property) {
                String uri = property.getNamespaceURI() + property.getLocalName();
                String target = property.getAttributeNS(RDF, "resource");
                if (uri.equals(DCTERMS + "title")) {
                    resource.put("title", property.getTextContent());
                } else if (!target.isEmpty() && !uri.equals(RDF + "type")) {
                    links.addObject().put("property", uri).put("target", target);
                }
            }
        }
        resource.set("links", links);
    }

    // ---- project-area links and the process web UI services

    private void links(Http http, JsonNode pa, String ctx) throws IOException {
        String base = ctx + "/process/project-areas/" + pa.path("id").asText() + "/links/";
        Rdf xml = new Rdf(JP + "links");
        for (JsonNode a : pa.path("associations")) {
            xml.open(JP + "link", null)
               .literal(JP + "url", base + a.path("id").asText())
               .literal(JP + "link-type", a.path("linkType").asText())
               .open(DISC + "ServiceProvider", null)
               .literal(DCTERMS + "title", a.path("title").asText())
               .resource(DISC + "details", a.path("details").asText())
               .resource(DISC + "services", a.path("services").asText())
               .close(DISC + "ServiceProvider")
               .close(JP + "link");
        }
        http.send(200, "application/xml;charset=UTF-8", xml.toString());
    }

    private void projectAreaState(Http http, JsonNode app) throws IOException {
        String id = http.param("processAreaItemId");
        JsonNode pa = id == null ? null : projectArea(app, java.net.URLDecoder.decode(id, StandardCharsets.UTF_8));
        if (pa == null) {
            http.send(404, TEXT_JSON, fault("com.ibm.team.repository.common.ItemNotFoundException", "No project area " + id));
            return;
        }
        http.send(200, TEXT_JSON, soap(stateOf(pa)).toString());
    }

    private static ObjectNode stateOf(JsonNode pa) {
        ObjectNode value = JSON.createObjectNode();
        value.put("itemId", pa.path("id").asText());
        value.put("name", pa.path("title").asText());
        value.put("stateId", pa.path("stateId").asText());
        value.put("locale", pa.path("locale").asText("en-us"));
        value.put("publicVisible", pa.path("publicVisible").asBoolean());
        value.put("memberVisible", pa.path("memberVisible").asBoolean());
        value.put("specificUserVisible", pa.path("specificUserVisible").asBoolean());
        value.put("internalIsProcessProvider", pa.path("processProvider").asBoolean());
        value.put("linkCount", pa.path("associations").size());
        return value;
    }

    private static ObjectNode soap(JsonNode value) {
        ObjectNode root = JSON.createObjectNode();
        root.putObject("soapenv:Body").putObject("response").putObject("returnValue").put("type", "VALUE").set("value", value);
        return root;
    }

    private static String fault(String type, String message) {
        ObjectNode root = JSON.createObjectNode();
        ObjectNode fault = root.putObject("soapenv:Body").putObject("soapenv:Fault");
        fault.put("faultcode", type);
        fault.put("faultstring", message);
        return root.toString();
    }

    /**
     * Saves a project area from the web UI form: refused when {@code stateId} is not the current one (someone saved
     * in between); {@code jsonLinks} removes links by their URL and adds new ones. A save gives a new state id.
     */
    private void saveProjectArea(Http http, JsonNode app) throws IOException {
        Map<String, List<String>> form = Http.parseForm(http.body);
        String id = first(form, "itemId");
        ObjectNode pa = id == null ? null : (ObjectNode) projectArea(app, id);
        if (pa == null) {
            http.send(404, TEXT_JSON, fault("com.ibm.team.repository.common.ItemNotFoundException", "No project area " + id));
            return;
        }
        if (!pa.path("stateId").asText().equals(first(form, "stateId"))) {
            http.send(409, TEXT_JSON, fault("com.ibm.team.repository.common.StaleDataException",
                    "The project area " + pa.path("title").asText() + " was changed by another user; reload it."));
            return;
        }
        JsonNode changes;
        try {
            changes = JSON.readTree(first(form, "jsonLinks") == null ? "{}" : first(form, "jsonLinks"));
        } catch (IOException e) {
            http.send(400, TEXT_JSON, fault("java.lang.IllegalArgumentException", "jsonLinks: " + e.getMessage()));
            return;
        }
        String linkBase = "/process/project-areas/" + id + "/links/";
        ArrayNode kept = JSON.createArrayNode();
        for (JsonNode a : pa.path("associations")) {
            boolean removed = false;
            for (JsonNode url : changes.path("remove")) {
                removed |= url.asText().endsWith(linkBase + a.path("id").asText());
            }
            if (!removed) {
                kept.add(a);
            }
        }
        for (JsonNode add : changes.path("add")) {
            kept.addObject()
                .put("id", "_l" + (nextId++))
                .put("linkType", add.path("linkType").asText())
                .put("title", add.path("label").asText())
                .put("details", add.path("targetUrl").asText())
                .put("services", add.path("targetServicesUrl").asText());
        }
        pa.set("associations", kept);
        pa.put("publicVisible", Boolean.parseBoolean(first(form, "publicVisible")));
        pa.put("memberVisible", Boolean.parseBoolean(first(form, "memberVisible")));
        pa.put("specificUserVisible", Boolean.parseBoolean(first(form, "specificUserVisible")));
        pa.put("stateId", "_s" + (nextId++));
        http.send(200, TEXT_JSON, soap(stateOf(pa)).toString());
    }

    private static String first(Map<String, List<String>> form, String name) {
        List<String> values = form.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
