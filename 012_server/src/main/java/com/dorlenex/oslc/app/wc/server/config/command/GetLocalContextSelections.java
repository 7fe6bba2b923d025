/*
 * Builds one JSON page of a local configuration's selections, using SelectionsHelper paging
 * sessions. Without a paging id it computes the selections, which yields a new session id. With a
 * paging id it reuses that session. The response carries the session id, the page number, totals,
 * the page size and the page's links, each link URI passed through the configuration's
 * ConfigContext. Checked WTException failures and all other failures are reported as two different
 * OSLC server errors.
 */
package com.dorlenex.oslc.app.wc.server.config.command;

import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.config.ConfigURIFactory;
import com.dorlenex.oslc.app.wc.server.config.nls.Errors;
import com.dorlenex.oslc.app.wc.server.config.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.net.URI;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.util.WTException;

public class GetLocalContextSelections implements OslcConnectCommand<JsonObject> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetLocalContextSelections.class);

    private static final int DEFAULT_PAGE_SIZE = 20;

    private final String configurationId;
    private final Long pagingId;
    private final int pageNumber;
    private final int pageSize;

    /**
     * Starts a new paging: a null pagingId makes computeAndGetPage compute the selections, and
     * page 1 is returned.
     */
    public GetLocalContextSelections(String configurationId, int pageSize) {
        this(configurationId, null, 1, pageSize);
    }

    public GetLocalContextSelections(String configurationId, Long pagingId, int pageNumber, int pageSize) {
        this.configurationId = configurationId;
        this.pagingId = pagingId;
        this.pageNumber = pageNumber;
        // A zero or negative size falls back to DEFAULT_PAGE_SIZE, so 0 or -5 both give pages of
        // 20.
        this.pageSize = pageSize > 0 ? pageSize : DEFAULT_PAGE_SIZE;
    }

    @Override
    public JsonObject call() {
        try {
            return computeAndGetPage();
        } catch (WTException e) {
            String message = Messages.GetSelections_COMPUTE_ERROR;
            OslcError error = OslcErrors.serverError(Errors.GetLocalContextSelections_COMPUTE_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        } catch (Exception e) {
            String message = Messages.GetSelections_STORE_PAGE_ERROR;
            OslcError error = OslcErrors.serverError(Errors.GetLocalContextSelections_STORE_PAGE_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Computes selections and returns a page result.
     *
     * @return JSON object containing page data and pagination metadata
     */
    private JsonObject computeAndGetPage() throws WTException {
        SelectionsHelper selectionsHelper = new SelectionsHelper(pageSize);

        long sessionId;
        // A null pagingId marks the first request. Its session id comes from computeSelections and
        // is returned to the client as pagingId for later pages.
        if (pagingId == null) {
            // First request: compute selections
            sessionId = selectionsHelper.computeSelections(configurationId);
        } else {
            // Subsequent request: use existing session
            sessionId = pagingId;
        }

        // Get the requested page data
        @SuppressWarnings("unchecked")
        Set<Link> linksPage = selectionsHelper.getPage(sessionId, pageNumber, false);

        // The totals are read for the same session as the page, so the metadata matches the links
        // returned.
        int totalPages = selectionsHelper.getTotalPages(sessionId);
        int totalElements = selectionsHelper.getTotalElements(sessionId);

        JsonObjectBuilder responseBuilder = Json.createObjectBuilder();
        responseBuilder.add("pagingId", sessionId);
        responseBuilder.add("currentPage", pageNumber);
        responseBuilder.add("totalPages", totalPages);
        responseBuilder.add("totalElements", totalElements);
        responseBuilder.add("pageSize", pageSize);
        // The ConfigContext is built from the configuration's URI, so every link URI is rewritten
        // with configContext.apply before it is serialised.
        ConfigContext configContext = ConfigContext.of(ConfigURIFactory.getInstance().getConfiguration(configurationId));
        JsonArrayBuilder linksArray = Json.createArrayBuilder();
        // A null page yields an empty links array rather than a failure.
        if (linksPage != null) {
            for (Link link : linksPage) {
                URI uri = link.getValue();
                String label = link.getLabel();

                JsonObjectBuilder linkObj = Json.createObjectBuilder();
                linkObj.add("uri", configContext.apply(uri).toString());
                // A missing label is written as an empty string, so every link object has both
                // keys.
                linkObj.add("label", label != null ? label : "");
                linksArray.add(linkObj);
            }
        }

        responseBuilder.add("links", linksArray);
        return responseBuilder.build();
    }
}
