/*
 * Proxies image and icon fetches to the Jira server, made on behalf of the current user, and
 * streams the result back. Both endpoints share one path: getResourceStream validates the URI and
 * fetches it through the Jira client, then buildResponse wraps the result with its Content-Type.
 * The icon endpoint also buffers SVG content and inserts a white background rectangle before
 * responding.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.core.services;

import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Errors;
import com.dorlenex.oslc.client.requests.GetResource;
import com.dorlenex.oslc.client.requests.ResourceResponse;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A service to proxy Jira images and avoid authentication issues.
 */
@Path("/delegated-ui/proxy")
public class ProxyImageService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProxyImageService.class);

    @Context
    private HttpServletRequest request;
    @Context
    private HttpHeaders headers;
    
    private ResourceResponse<InputStream> getResourceStream(URI uri) {
        // A missing url query parameter is rejected here, before the Jira host check runs.
        RequestParameters.requireNonNull(uri, "url");
        
        // Only URIs the Jira client recognizes as its own are fetched, since the call runs with
        // the current user's Jira identity.
        if (!JiraClients.isJiraResource(uri)) {
        	String message = "The resource does not belong to the Jira server";
            OslcError error = OslcErrors.badRequest(Errors.ProxyIconService_INVALID_ICON_LOCATION, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }

        // Accepts any media type so that whatever Content-Type Jira returns is passed on to the
        // caller.
        return JiraClients.callAsCurrentUser(client -> new GetResource<>(client, uri, InputStream.class, MediaType.WILDCARD_TYPE).call());
    }
    
    /**
     * Only the Content-Type header is copied from the Jira response; other upstream headers are
     * not forwarded.
     */
    private Response buildResponse(ResourceResponse<InputStream> resourceResponse) {
    	return OslcResponses.from(resourceResponse)
                .headers(resourceResponse, HttpHeaders.CONTENT_TYPE)
                .build(request, headers);
    }
    
    /**
     * Gets an image from a URL.
     * 
     * @param imageLocation  URL of image.
     * @return Image source bytes.
     */
    @GET
    @Path("/image")
    @Produces("image/*")
    public Response getImage(@QueryParam("url") URI imageLocation) {
        ResourceResponse<InputStream> resourceResponse = getResourceStream(imageLocation);
        return buildResponse(resourceResponse);
    }

    /**
     * Gets an icon from a URL and adds a background if it's an SVG.
     * 
     * @param iconLocation  URL of icon.
     * @return Icon source bytes.
     */
    @GET
    @Path("/icon")
    @Produces("image/*")
    public Response getIcon(@QueryParam("url") URI iconLocation) {
        ResourceResponse<InputStream> resourceResponse = getResourceStream(iconLocation);

        // add a white background to SVG icons
        String contentType = resourceResponse.getHeaders().getFirst(HttpHeaders.CONTENT_TYPE);
        // Matched by substring, so "image/svg+xml" qualifies; a missing header leaves the body
        // untouched.
        if ((contentType != null) && contentType.contains("svg")) {
            InputStream svgContent = transformSvgBackground(resourceResponse.getEntity());
            // The rewritten stream replaces the entity while the original headers, including
            // Content-Type, are kept.
            resourceResponse = ResourceResponse.Factory.create(svgContent, resourceResponse.getHeaders());
        }
        return buildResponse(resourceResponse);
    }
    
    private InputStream transformSvgBackground(InputStream in) {
        // Listing in in the try closes the upstream stream once it has been fully buffered.
        try (in; ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            in.transferTo(os);
            String svgContent = os.toString(StandardCharsets.UTF_8);
            // Only content starting exactly with "<svg " is changed; a leading XML declaration or
            // whitespace skips the insert.
            if (svgContent.startsWith("<svg ")) {
                int svgStartTagEndIndex = svgContent.indexOf('>');
                // The rect goes right after the first '>': for "<svg a=\"1\"><g/></svg>" the index
                // is 10, so it lands before "<g/>". A '>' at the last position inserts nothing.
                if ((svgStartTagEndIndex > 0) && ((svgStartTagEndIndex + 1) < svgContent.length())) {
                    svgContent = svgContent.substring(0, svgStartTagEndIndex + 1) + "<rect width=\"100%\" height=\"100%\" fill=\"white\" />" + svgContent.substring(svgStartTagEndIndex + 1);
                }
            }
            // The content is decoded and re-encoded as UTF-8 whatever charset the source declared.
            return new ByteArrayInputStream(svgContent.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
        	// An I/O failure while buffering becomes a server error response.
        	String message = "An error occurred while transforming the SVG background";
            OslcError error = OslcErrors.serverError(Errors.ProxyIconService_SVG_PROCESSING_FAILED, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }
    
}
