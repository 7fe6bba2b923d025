/*
 * Starts stub servers in-process on free ports, records each in started so close() can stop them,
 * and writes properties files into dir that point the tool at them. jira() also rewrites the DC
 * data so its migration names the Cloud stub's URL; elm() and polarion() write cloud.properties
 * and dc.properties with the same fixed contents. The static helpers run the command line, read
 * the rows of a sheet, and send authorized GETs. SAMPLES and STUBS are relative paths, so the
 * tests depend on the working directory having samples and ../stubs beside it.
 */
package com.dorlenex.oslc.app.jira_cloud.e2e;

import com.dorlenex.oslc.app.jira_cloud.MigrationTool;
import com.dorlenex.oslc.app.jira_cloud.core.excel.ExcelHelper;
import com.dorlenex.oslc.stub.elm.ElmStub;
import com.dorlenex.oslc.stub.jira_cloud.JiraCloudStub;
import com.dorlenex.oslc.stub.jira_dc.JiraDcStub;
import com.dorlenex.oslc.stub.polarion.PolarionStub;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * The stand-ins of the remote systems (stubs/*), started in-process on free ports with the data files of the stubs and
 * of migration-tool/samples, and the properties files pointing the tool at them.
 */
final class StandIns implements AutoCloseable {

    static final Path SAMPLES = Path.of("samples");
    static final Path STUBS = Path.of("..", "stubs");
    /** The Jira DC base URL the ELM and Polarion data link to; the tool only compares it, it is not called. */
    static final String DC_URL = "http://localhost:8081";
    /**
     * Written as broker.baseUrl; the tests look for it inside stored links, associations and
     * written files.
     */
    static final String BROKER_URL = "http://localhost:1/oslc-connect-jira";

    private final Path dir;
    /**
     * Servers in the order they started; close() stops them in the same order.
     */
    private final List<AutoCloseable> started = new java.util.ArrayList<>();
    JiraCloudStub cloud;
    JiraDcStub jiraDc;
    ElmStub elm;
    PolarionStub polarion;

    StandIns(Path dir) {
        this.dir = dir;
    }

    /** Jira Cloud with the migrated projects; Jira DC whose migration report is ready after the given polls. */
    StandIns jira(int pollsBeforeReady) throws IOException {
        // The Cloud stub starts first because the DC data written below needs its URL.
        cloud = add(JiraCloudStub.start(0, SAMPLES.resolve("jira-cloud.json"), dir.resolve("cloud-key.json"), 3600));
        ObjectMapper json = new ObjectMapper();
        ObjectNode data = (ObjectNode) json.readTree(STUBS.resolve("jira-dc/data/jira-dc.json").toFile());
        // Changes the first migration of a copy of the DC data and writes it into dir, so the
        // stub's own data file stays unchanged between tests.
        ObjectNode migration = (ObjectNode) data.path("migrations").get(0);
        migration.put("cloudSiteUrl", cloud.baseUri().toString());
        migration.put("pollsBeforeReady", pollsBeforeReady);
        Path dcData = dir.resolve("jira-dc.json");
        json.writeValue(dcData.toFile(), data);
        jiraDc = add(JiraDcStub.start(0, dcData));
        write("cloud.properties", "rest.baseUrl=" + cloud.baseUri(), "rest.username=migrator@example.com",
                "rest.token=cloud-token", "cloud.cloudId=" + cloud.cloudId(), "cloud.gatewayUrl=" + cloud.baseUri() + "/ex/jira/",
                "broker.baseUrl=" + BROKER_URL);
        // batchSize=2 is passed to the DC REST configuration.
        write("rest.properties", "rest.baseUrl=" + jiraDc.baseUrl(), "rest.username=admin", "rest.password=admin", "rest.batchSize=2");
        return this;
    }

    /**
     * Writes the URL, consumer key and secret of each of the four ELM applications. ElmStub checks
     * OAuth signatures against the consumer secret in its data, so a secret other than that one
     * gets 401 answers.
     */
    StandIns elm(String secret) throws IOException {
        elm = add(ElmStub.start(0, STUBS.resolve("elm/data/elm.json")));
        StringBuilder props = new StringBuilder();
        for (String app : new String[] { "ccm", "rm", "qm", "gc" }) {
            props.append("elm.app.").append(app).append(".url=").append(elm.baseUrl()).append('/').append(app).append('\n')
                 .append("elm.app.").append(app).append(".consumerKey=migration-tool\n")
                 .append("elm.app.").append(app).append(".consumerSecret=").append(secret).append('\n');
        }
        write("elm.properties", props.toString());
        // elm() and polarion() start no Cloud stub, so rest.baseUrl here names no running server.
        write("cloud.properties", "rest.baseUrl=http://localhost:1", "rest.username=u", "rest.token=t", "broker.baseUrl=" + BROKER_URL);
        write("dc.properties", "rest.baseUrl=" + DC_URL, "rest.username=admin", "rest.password=admin");
        return this;
    }

    StandIns polarion() throws IOException {
        polarion = add(PolarionStub.start(0, STUBS.resolve("polarion/data/polarion.json")));
        write("polarion.properties", "polarion.baseUrl=" + polarion.baseUrl(), "polarion.token=polarion-pat",
                "polarion.username=admin", "polarion.password=admin");
        write("cloud.properties", "rest.baseUrl=http://localhost:1", "rest.username=u", "rest.token=t", "broker.baseUrl=" + BROKER_URL);
        write("dc.properties", "rest.baseUrl=" + DC_URL, "rest.username=admin", "rest.password=admin");
        return this;
    }

    private <T extends AutoCloseable> T add(T stub) {
        started.add(stub);
        return stub;
    }

    String file(String name) {
        return dir.resolve(name).toString();
    }

    /**
     * Joins the lines with newlines plus a final one and overwrites any file of that name, so a
     * later call replaces the properties an earlier one wrote.
     */
    void write(String name, String... lines) throws IOException {
        Files.writeString(dir.resolve(name), String.join("\n", lines) + "\n");
    }

    /** Runs the tool as its start does. */
    static int run(String... args) {
        // Builds a fresh command line for each call and returns its exit code.
        return MigrationTool.createCommandLine().execute(args);
    }

    /** old_id → status (and new_id) of the rows of one sheet of a workbook. */
    static Map<String, String> rows(Path workbook, String sheetName) throws IOException {
        Map<String, String> rows = new LinkedHashMap<>();
        try (Workbook wb = ExcelHelper.openWorkbook(workbook)) {
            Sheet sheet = wb.getSheet(sheetName);
            for (int i = 1; sheet != null && i <= sheet.getLastRowNum(); i++) {
                rows.put(ExcelHelper.readCell(sheet, i, "old_id"),
                        ExcelHelper.readCell(sheet, i, "status") + " " + ExcelHelper.readCell(sheet, i, "new_id"));
            }
        }
        return rows;
    }

    /** A GET with the given Authorization header. */
    static String get(String url, String authorization) throws IOException, InterruptedException {
        // Any status other than 200 is turned into an IOException naming the status and the URL.
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).header("Authorization", authorization).GET().build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IOException("HTTP " + response.statusCode() + " from " + url);
        }
        return response.body();
    }

    static String basic(String user, String secret) {
        // Encodes user:secret with the platform's default charset before Base64.
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + secret).getBytes());
    }

    @Override
    public void close() throws Exception {
        for (AutoCloseable stub : started) {
            stub.close();
        }
    }
}
