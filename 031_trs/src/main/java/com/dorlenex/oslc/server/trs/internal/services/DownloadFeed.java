/*
 * Writes a whole TRS feed into a zip stream as XML pages: first every base page, then every change
 * log page, then a zstats.log entry with timing figures. Subclasses supply how a single base or
 * change log page is fetched from the store, while call drives the paging. Each paging loop
 * fetches a page, rewrites its links so they point at the base or changelog folder inside the zip,
 * writes it as one entry, and reads the next start index back from the link's query parameter. The
 * zip stream is shared by every entry and is never finished or closed by this class.
 */
package com.dorlenex.oslc.server.trs.internal.services;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.trs.model.PaginatedBase;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.trs.internal.nls.Errors;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.StreamingOutput;
import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.lyo.core.trs.ChangeLog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DownloadFeed extends AbstractCommand<Void> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DownloadFeed.class);

    /**
     * Members requested per base page; the stats line reports this value as the page size, not the
     * number of members actually returned.
     */
    private static final int BASE_PAGESIZE = 1000;
    /**
     * Events requested per change log page, reported the same way in the stats line.
     */
    private static final int CHANGELOG_PAGESIZE = 250;

    private final HttpServletRequest request;
    private final TrsStore store;

    /**
     * Shared zip stream. Each page becomes one entry, written in call order: base pages, then
     * change log pages, then zstats.log.
     */
    private final ZipOutputStream zipWriter;
    /**
     * Path text of the download URL that is replaced by base or changelog in page links, so the
     * links match the entry folders inside the zip.
     */
    private final String downloadTrsPath;
    /**
     * Name of the query parameter in a next or previous page link that holds the start index of
     * the following page.
     */
    private final String startIndexParamName;

    protected DownloadFeed(TrsStore store, TrackedResourceCollector collector, TrsFeed feed, HttpServletRequest request, ZipOutputStream zipWriter,
            String downloadTrsPath, String startIndexParamName) {
        super(store, collector, feed);

        this.request = request;
        this.store = store;

        this.zipWriter = zipWriter;
        this.downloadTrsPath = downloadTrsPath;
        this.startIndexParamName = startIndexParamName;
    }

    /**
     * Fetches one base page of at most pageSize members, positioned by lowestOrder or at the first
     * page when it is empty. Paging continues only while the returned next link carries the start
     * index parameter.
     */
    protected abstract PaginatedBase getBasePage(TrsStore store, UriBuilder uriBuilder, int pageSize, Optional<Long> lowestOrder) throws TrsStoreException;

    /**
     * Fetches one change log page of at most pageSize events, positioned by highestOrder or at the
     * first page when it is empty. Paging continues while the page's previous link carries the
     * start index parameter.
     */
    protected abstract ChangeLog getChangeLogPage(TrsStore store, Optional<Integer> highestOrder, int pageSize) throws TrsStoreException;

    @Override
    public Void call() throws TrsStoreException {
        Instant start = Instant.now();

        String baseLogs = this.dumpBase();
        String changeLogLogs = this.dumpChangeLog();

        this.dumpLogs(start, baseLogs, changeLogLogs);

        return null;
    }

    private void dumpLogs(Instant start, String baseLogs, String changeLogLogs) {
        // The end time is taken before the entry is built, so the reported total covers only the
        // page dumps.
        Instant end = Instant.now();
        StreamingOutput so = new StreamingOutput() {
            @Override
            public void write(OutputStream output) throws IOException, WebApplicationException {

                // The writer is only flushed, never closed, because closing a PrintWriter closes
                // the underlying zip stream and would stop any further entries.
                PrintWriter writer = new PrintWriter(output);
                String startLog = MessageFormat.format("[PERFS][START] {0}", start);
                String endLog = MessageFormat.format("[PERFS][END] {0}. Total duration: {1}", end, Duration.between(start, end));

                writer.println("----------- Download feed stats START -----------");
                writer.println(startLog);
                writer.println(baseLogs);
                writer.println(changeLogLogs);
                writer.println(endLog);
                writer.println("----------- Download feed stats END -----------");
                writer.flush();
            }
        };
        this.writeZipEntry(so, "zstats.log");
    }

    /**
     * Loops until a page has no usable next link, summing fetch time and serialize-and-write time
     * separately. For example, 2,350 members with 1,000-member pages give base/page_1.xml to
     * base/page_3.xml. The body runs at least once, so pageNum is at least 1 and the per-page
     * averages never divide by zero.
     */
    private String dumpBase() throws TrsStoreException {
        int pageNum = 0;
        long getElapsed = 0, writeElapsed = 0;
        Optional<Long> nextStartIndex = Optional.empty();
        // Built from the incoming request URL and handed to each getBasePage call for building
        // page links.
        UriBuilder uriBuilder = UriBuilder.fromPath(this.request.getRequestURL().toString());
        do {
            Instant beforePage = Instant.now();
            PaginatedBase page = this.getBasePage(this.store, uriBuilder, BASE_PAGESIZE, nextStartIndex);
            Instant afterPage = Instant.now();
            getElapsed += Duration.between(beforePage, afterPage).toMillis();

            // Rename paths from the download path to base to cope with actual zip structure.
            page.setAbout(URI.create(page.getAbout().toString().replace(this.downloadTrsPath, "base")));
            // The last base page has no next link, so only the about link is rewritten.
            if (page.getNextPageURI() != null) {
                page.setNextPageURI(URI.create(page.getNextPageURI().toString().replace(this.downloadTrsPath, "base")));
            }

            StreamingOutput stream = OslcStreams.toStream(page, MediaType.APPLICATION_XML_TYPE);
            // The {0,number,#} pattern drops grouping separators, so page 1000 becomes
            // page_1000.xml rather than page_1,000.xml.
            this.writeZipEntry(stream, MessageFormat.format("base/page_{0,number,#}.xml", ++pageNum));
            writeElapsed += Duration.between(afterPage, Instant.now()).toMillis();
            // The start index is read from the rewritten link; the rewrite replaces only the
            // download path text, so the query parameter stays readable.
            nextStartIndex = this.getNextPageIndex(page.getNextPageURI());
        } while (nextStartIndex.isPresent());

        return MessageFormat.format(
                "[PERFS][BASE] Retrieved {0} pages of {1} members. getPage total duration: {2}ms, per page: {3}ms. writePage total duration: {4}ms, per page: {5}ms",
                pageNum, BASE_PAGESIZE, getElapsed, getElapsed / pageNum, writeElapsed, writeElapsed / pageNum);
    }

    /**
     * Follows previous links from the first fetched page, numbering entries changelog/page_1.xml,
     * page_2.xml and so on in fetch order. The index parsed as a long is narrowed to an int before
     * it is passed to getChangeLogPage.
     */
    private String dumpChangeLog() throws TrsStoreException {
        int pageNum = 0;
        long getElapsed = 0, writeElapsed = 0;
        Optional<Integer> nextStartIndex = Optional.empty();
        do {
            Instant beforePage = Instant.now();
            ChangeLog page = this.getChangeLogPage(this.store, nextStartIndex, CHANGELOG_PAGESIZE);
            Instant afterPage = Instant.now();
            getElapsed += Duration.between(beforePage, afterPage).toMillis();

            // Rename paths from the download path to changeLog to cope with actual zip structure.
            if (page.getPrevious() != null) {
                page.setPrevious(URI.create(page.getPrevious().toString().replace(this.downloadTrsPath, "changelog")));
            }

            StreamingOutput stream = OslcStreams.toStream(page, MediaType.APPLICATION_XML_TYPE);
            this.writeZipEntry(stream, MessageFormat.format("changelog/page_{0,number,#}.xml", ++pageNum));
            writeElapsed += Duration.between(afterPage, Instant.now()).toMillis();
            nextStartIndex = this.getNextPageIndex(page.getPrevious()).map(Number::intValue);
        } while (nextStartIndex.isPresent());

        return MessageFormat.format(
                "[PERFS][CHANGE] Retrieved {0} pages of {1} events. getPage total duration: {2}ms, per page: {3}ms. writePage total duration: {4}ms, per page: {5}ms",
                pageNum, CHANGELOG_PAGESIZE, getElapsed, getElapsed / pageNum, writeElapsed, writeElapsed / pageNum);
    }

    /**
     * Opens an entry, lets the streaming output fill it, and closes it before the next one can
     * start. An IOException is turned into a web application error carrying the cause, which
     * aborts the whole download.
     */
    private void writeZipEntry(StreamingOutput stream, String pageName) {
        try {
            // Add page content to zip

            ZipEntry entry = new ZipEntry(pageName);
            this.zipWriter.putNextEntry(entry);
            stream.write(this.zipWriter);
            this.zipWriter.closeEntry();
        } catch (IOException e) {
            String message = "An exception occurred when trying to write an entry in the TRS download zip";
            OslcError error = OslcErrors.notFound(Errors.DownloadFeed_CANNOT_ADD_ZIP_ENTRY, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Empty when the link is null or lacks the start index parameter. If the parameter is named
     * start, a link ending in ?start=2000 yields 2000. A value that is not a number makes
     * parseLong throw NumberFormatException.
     */
    private Optional<Long> getNextPageIndex(URI nextPageUri) {
        return Optional.ofNullable(nextPageUri).flatMap(uri -> Uris.getQueryParam(uri, this.startIndexParamName)).map(Long::parseLong);
    }

}
