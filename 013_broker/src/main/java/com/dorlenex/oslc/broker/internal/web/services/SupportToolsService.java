/*
 * A JAX-RS resource that lets an administrator see where the Tomcat and broker logs live, write a
 * marker line into the logs, and download a zip of context parameters, log files and an audit CSV.
 * Every endpoint starts with OAuthServer's administrator access check on the injected request. Log
 * locations come from Catalina system properties or environment variables, and from the first
 * logback file appender on the root logger whose file exists. The exported parameters come from a
 * static list that SupportToolsParameters.setBrokerParameters fills, so an export made before that
 * call yields an empty parameter file. The zip body is written by a StreamingOutput after
 * exportLogs returns, while its audit event is recorded before the response is built.
 */
package com.dorlenex.oslc.broker.internal.web.services;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;

import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.internal.nls.AuditEvents;
import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.broker.internal.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.ContextParameter;
import com.dorlenex.oslc.server.ContextParameters;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.solstice.core.io.ByteStreams;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.Json;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service that provides useful information to troubleshoot issues, to operate the broker or to send to support for assistance.
 * 
 * The following paths are implemented in this service:
 * <ul>
 *  <li><code>/support-tools</code>: outputs the Tomcat and broker log directories.</li>
 *  <li><code>/support-tools/markLogs</code>: add a mark line in logs.</li>
 *  <li><code>/support-tools/logs</code>: export context parameters, server logs and audit logs as a zip file.</li>
 * </ul>
 */
@Path("/support-tools")
public class SupportToolsService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SupportToolsService.class);
    /**
     * Marks go through this separately named logger, so they appear under their own logger name
     * rather than this class's.
     */
    private static final Logger MARK_LOGGER = LoggerFactory.getLogger("[MARK LOG]");

    /**
     * Longer marks keep their first 100 characters and get a 14-character "...[truncated]" suffix,
     * so a 150-character mark becomes 114 characters before filtering.
     */
    private static final int MAX_MARK_LENGTH = 100;
    
    /**
     * Each regex must match the whole file name because String.matches is used; "gc.log" and
     * "gc.log.3" match the last pattern, but "gc.log.old" does not, since the group allows only
     * digits or nothing.
     */
    private static final List<String> TOMCAT_LOG_FILE_PATTERNS = Arrays.asList("catalina\\..*\\.log", "localhost\\..*\\.log",
            "localhost_access_log\\..*\\.txt", "manager\\..*\\.log", "gc\\.log(\\.[0-9]*|)");
    
    /**
     * Being nested, this holder can reach the outer class's private BROKER_PARAMETERS list.
     */
    public static class SupportToolsParameters {
        
        /**
         * The list is replaced under the same lock that exportContextParameters holds, so an
         * export never reads a half-replaced list; an empty collection clears it.
         */
        public static void setBrokerParameters(Collection<ContextParameter<?>> parameters) {
            synchronized (BROKER_PARAMETERS) {
                BROKER_PARAMETERS.clear();
                BROKER_PARAMETERS.addAll(parameters);
            }
        }

        private SupportToolsParameters() {
            // utility class
        }
    }

    /**
     * Shared by every request and thread, and always accessed while synchronized on itself.
     */
    private static final Collection<ContextParameter<?>> BROKER_PARAMETERS = new ArrayList<>();

    @Context
    private HttpHeaders headers;
    
    @Context
    private HttpServletRequest request;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSystemInfo() {
        OAuthServer.getInstance().validateAdministratorAccess(this.request);
        // A message is used when a location is not found, so the JSON always carries both keys.
        String catalinaDirectoryValue    = getCatalinaLogDirectory().map(File::getPath)  .orElse(Messages.getInstance().SupportToolsService_CATALINA_LOG_NOT_FOUND);
        // The broker value is the directory that holds the logback file, not the file path itself.
        String brokerDirectoryValue      = getLogBackLogFile()      .map(File::getParent).orElse(Messages.getInstance().SupportToolsService_LOGBACK_LOG_NOT_FOUND);

        var systemInfo = Json.createObjectBuilder()
                .add("catalinaLogDirectory", catalinaDirectoryValue)
                .add("brokerLogDirectory", brokerDirectoryValue)
                .build();
        return OslcResponses.ok(systemInfo).build(this.request, this.headers);
    }

    @POST
    @Path("/markLogs")
    public Response markLog(@QueryParam("mark") String mark) {
        OAuthServer.getInstance().validateAdministratorAccess(this.request);

        // if no mark passed, use broker name as a marker
        if (Strings.isEmpty(mark)) {
            mark = Broker.getInstance().getBrokerName();
        } else {
            // Only a caller-supplied mark is sanitized; the broker name is logged as returned.
            mark = sanitizeMark(mark);
        }
        // The mark is passed as a placeholder argument, so braces inside it are not treated as
        // formatting slots.
        MARK_LOGGER.info("===== {} =====", mark);

        return OslcResponses.ok().build(this.request, this.headers);
    }
    
    /**
     * Truncation runs before filtering, so the result can be shorter than the limit when
     * characters are dropped, or longer when control characters grow into six-character escapes.
     * Removing '=' means a mark can never contain the "=====" that frames the logged line.
     */
    private String sanitizeMark(String mark) {
        String truncated = mark.length() > MAX_MARK_LENGTH
            ? mark.substring(0, MAX_MARK_LENGTH) + "...[truncated]"
            : mark;

        StringBuilder sb = new StringBuilder(truncated.length());
        for (int i = 0; i < truncated.length(); i++) {
            char c = truncated.charAt(i);
            switch (c) {
                // Remove line breaks, tabs and '='
                case '\r', '\n', '\t', '=' -> {
                }
                // Escape other control characters
                default -> {
                    if (c < 0x20 || c == 0x7F) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
            }
        }

        return sb.toString();
    }
    
    private Optional<File> getCatalinaLogDirectory() {
        // The lookup order is the catalina.base property, then catalina.home, then the
        // CATALINA_BASE and CATALINA_HOME environment variables.
        String catalinaBase = System.getProperty("catalina.base", System.getProperty("catalina.home"));
        if (catalinaBase == null) {
            catalinaBase = System.getenv("CATALINA_BASE");
            if (catalinaBase == null) {
                catalinaBase = System.getenv("CATALINA_HOME");
            }
        }
        if (catalinaBase != null) {
            File logsDirectory = new File(catalinaBase, "logs");
            // A base is only accepted when its "logs" subdirectory exists.
            if (logsDirectory.isDirectory()) {
                return Optional.of(logsDirectory);
            }
        }
        return Optional.empty();
    }

    private Optional<File> getLogBackLogFile() {
        // NoClassDefFoundError if logback.classic is not in runtime
        try {
            Logger rootLogger = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
            // The cast fails when SLF4J is bound to a backend other than logback classic; the
            // catch below turns that into an empty result.
            Iterator<Appender<ILoggingEvent>> appenderIter = ((ch.qos.logback.classic.Logger) rootLogger).iteratorForAppenders();
            while (appenderIter.hasNext()) {
                Appender<?> appender = appenderIter.next();
                if (appender instanceof FileAppender<?> fileAppender) {
                    File logBackFile = new File(fileAppender.getFile());
                    // Appenders whose file does not exist yet are skipped, and the loop continues
                    // to the next one.
                    if (logBackFile.isFile()) {
                        return Optional.of(logBackFile);
                    }
                }
            }
            return Optional.empty();
        } catch (NoClassDefFoundError | ClassCastException e) {
            // logback.classic is not the logging backend in runtime, return no file
            return Optional.empty();
        }
    }

    @GET
    @Path("logs")
    @Produces({MediaType.APPLICATION_OCTET_STREAM,MediaType.TEXT_HTML})
    public Response exportLogs(@QueryParam("context-parameters") boolean exportContextParameters,
                               @QueryParam("server-logs") boolean exportServerLogs,
                               @QueryParam("audit-logs") boolean exportAuditLogs) {
        OAuthServer.getInstance().validateAdministratorAccess(this.request);

        // Files are listed now, before streaming, so a request with nothing to export can be
        // rejected with a proper error.
        Collection<File> brokerFiles = exportServerLogs ? getBrokerFiles() : Collections.emptyList();
        Collection<File> catalinaFiles = exportServerLogs ? getCatalinaFiles() : Collections.emptyList();

        // Missing boolean query parameters arrive as false. The request fails only if nothing
        // would produce content: with server-logs=true but no files found and both other flags
        // false, this returns a bad request, while context-parameters=true alone always passes
        // even if the list is empty.
        if (!exportContextParameters && (!exportServerLogs || (brokerFiles.isEmpty() && catalinaFiles.isEmpty())) && !exportAuditLogs) {
            OslcError response = OslcErrors.badRequest(Errors.SupportToolsService_LOG_FILES_NOT_FOUND,
                    Messages.getInstance().SupportToolsService_LOG_FILES_NOT_FOUND).build();
            throw OslcResponses.of(response, LOGGER).buildException();
        }

        // This lambda runs when the container writes the body. Entries come out as
        // contextParameters.xml, then broker-logs/ and tomcat-logs/ folders, then audit.csv, and
        // closing the zip stream finishes the archive.
        StreamingOutput stream = (OutputStream output) -> {
            try (ZipOutputStream zos = new ZipOutputStream(ByteStreams.nonClosing(output))) {
                if (exportContextParameters) {
                    exportContextParameters(zos,"");
                }

                if (exportServerLogs) {
                    zipFiles(brokerFiles, zos, "broker-logs" + "/");
                    zipFiles(catalinaFiles, zos, "tomcat-logs" + "/");
                }
                
                if (exportAuditLogs) {
                    exportAuditLogs(zos, "");
                }
            }
        };

        // The download is audited when the response is prepared, before any bytes are streamed.
        logSupportZipDownloaded();

        return OslcResponses.ok(stream).header("Content-Disposition", getExportZipContentDisposition()).build(this.request, this.headers);
    }

    /**
     * Each parameter's printable value is read against the current request's context parameters.
     */
    private void exportContextParameters(ZipOutputStream zos, String path) throws IOException {
        ContextParameters contextParameters = ContextParameters.of(this.request);
        Properties properties = new Properties();
        synchronized (BROKER_PARAMETERS) {
            for (ContextParameter<?> p : BROKER_PARAMETERS) {
                String name = p.getName();
                String value = p.getPrintableValue(contextParameters);
                if (Strings.isEmpty(value)) {
                    // Values Strings.isEmpty reports as empty are stored as "", so a null never
                    // reaches Properties.put, which rejects null values.
                    properties.put(name, "");
                } else {
                    properties.put(name, value);
                }
            }
        }
        zos.putNextEntry(new ZipEntry(path + "contextParameters.xml"));
        properties.storeToXML(ByteStreams.nonClosing(zos), "Context Parameters");
        zos.closeEntry();
    }

    private void exportAuditLogs(ZipOutputStream zos, String path) throws IOException {
        try {
            // The exporter is asked for text/csv; a store that cannot produce it throws
            // UnsupportedOperationException, which becomes a 406 error below.
            StreamingOutput stream = AuditStore.getInstance().getExporter(List.of(new MediaType( "text", "csv")));
            zos.putNextEntry(new ZipEntry(path + "audit.csv"));
            stream.write(ByteStreams.nonClosing(zos));
            zos.closeEntry();
        } catch (UnsupportedOperationException e) {
            String message = "AuditStore does not support exporting to text/csv format";
            OslcError response = OslcErrors
                    .status(Response.Status.NOT_ACCEPTABLE, Errors.SupportToolsService_UNSUPPORTED_AUDIT_LOG_MEDIA_TYPE, message)
                    .cause(e).build();
            throw OslcResponses.of(response, LOGGER).buildException();
        }
    }

    /**
     * The file name takes the form log-export_yyyy-MM-dd_HH-mm-ss.zip, using the server's default
     * time zone.
     */
    private String getExportZipContentDisposition() {
        LocalDateTime currentDateTime = LocalDateTime.now(ZoneId.systemDefault());
        var builder = new StringBuilder("attachment; filename=\"");
        builder.append("log-export_");
        builder.append(currentDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss")));
        builder.append('.').append("zip").append('"');
        return builder.toString();
    }

    private Collection<File> getBrokerFiles() {
        return getLogBackLogFile().map((File mainLogFile) -> {
            // Every regular file in the main log's directory whose name contains the main log's
            // name is taken, so with a main log named app.log, rolled files like app.log.1 are
            // included but app.1.log is not.
            return Arrays.asList(mainLogFile.getParentFile().listFiles((File file) -> isBrokerLogFile(mainLogFile, file)));
        }).orElse(Collections.emptyList());
    }

    private boolean isBrokerLogFile(File mainLogFile, File file) {
        if (file.isFile()) {
            if (file.getName().contains(mainLogFile.getName())) {
                return true;
            }
        }
        return false;
    }

    private Collection<File> getCatalinaFiles() {
        return getCatalinaLogDirectory()
                .map((File catalinaLogDir) -> Arrays.asList(catalinaLogDir.listFiles(this::isCatalinaFile)))
                .orElse(Collections.<File>emptyList());
    }

    private boolean isCatalinaFile(File file) {
        if (file.isFile()) {
            return TOMCAT_LOG_FILE_PATTERNS.stream().anyMatch((String pattern) -> file.getName().matches(pattern));
        }
        return false;
    }

    private void zipFiles(Collection<File> files, ZipOutputStream zos, String path) throws IOException {
        List<String> missingFiles = new ArrayList<>();
        for (File file : files) {
            // Files that disappeared after listing are skipped silently; only files that fail to
            // open are reported.
            if (file.isFile()) {
                // The file is opened before its entry is started, so a FileNotFoundException
                // leaves no half-written entry in the zip.
                try (FileInputStream fis = new FileInputStream(file)) {
                    zos.putNextEntry(new ZipEntry(path + file.getName()));
                    fis.transferTo(zos);
                    zos.closeEntry();
                } catch (FileNotFoundException e) {
                    LOGGER.error("Could not zip " + file.getName() + ".", e);
                    missingFiles.add(file.getName());
                }
            }
        }
        // Names of files that could not be opened are written to an error.log entry inside the
        // same folder, after a header message, one per line.
        if (!missingFiles.isEmpty()) {
            String content = Messages.getInstance().SupportToolsService_MISSING_FILES_HEADER + System.lineSeparator()
                    + String.join(System.lineSeparator(), missingFiles);
            zos.putNextEntry(new ZipEntry(path + "error.log"));
            zos.write(content.getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
    }

    /**
     * Any failure is logged and swallowed, so a broken audit store does not stop the download.
     */
    private void logSupportZipDownloaded() {
        try {
            AuditEvent supportZipDownloadedEvent = AuditEvents.supportZipDownloadedEvent();
            LOGGER.info(supportZipDownloadedEvent.getTitle());
            AuditStore.getInstance().store(supportZipDownloadedEvent);
        } catch (Exception e) {
            LOGGER.error("Failed to add audit log for support zip downloaded", e);
        }
    }
}
