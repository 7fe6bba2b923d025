/*
 * Serves a GET endpoint at delegated-ui/core/banner that returns a JSON object describing the
 * Broker's license banner. The injected request is handed to the license filter to find any
 * feedback, and the request and headers are then used to build the response.
 */
package com.dorlenex.oslc.broker.internal.web.services;

import com.dorlenex.oslc.broker.internal.security.services.BrokerLicenseFilter;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.model.FeedbackMessage;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.util.Optional;

/**
 * Service to query Broker page state (e.g. warning banner).
 */
@Path("/delegated-ui/core")
public class DelegatedUICoreService {

    /**
     * Request-scoped servlet request, needed both to look up the license feedback and to build the
     * response.
     */
    @Context
    private HttpServletRequest request;

    @Context
    private HttpHeaders headers;

    /**
     * Get the content of a banner feedback, if applicable.
     */
    @GET
    @Path("banner")
    public Response getBannerContent() {
        // When no feedback is present the builder stays empty, so the endpoint answers with an
        // empty JSON object.
        JsonObjectBuilder builder = Json.createObjectBuilder();

        getBannerFeedback().ifPresent(feedback -> {
            builder.add("message", feedback.getDescription());
            builder.add("severity", feedback.getSeverity());
        });

        return OslcResponses.ok(builder.build()).build(request, headers);
    }

    /**
     * Delegates to the license filter, which derives the feedback from the current request.
     */
    private Optional<FeedbackMessage> getBannerFeedback() {
        return BrokerLicenseFilter.getLicenseFeedback(request);
    }
}
