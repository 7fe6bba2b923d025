/*
 * JAX-RS request filter that runs before resource matching. It answers 404 with a fixed text for
 * any request whose servlet path info starts with a listed prefix; the only prefix listed is /scr.
 * All other requests pass through untouched.
 */
package com.dorlenex.oslc.app.wc.server.common.services;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.PreMatching;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;

import jakarta.annotation.Priority;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for filtering unsupported endpoint requests.
 * <p>
 * It rejects requests to endpoints that Oslc Connect doesn't manage.
 */
@PreMatching
@Priority(value = 1)
@Provider
public class UnsupportedEndpointFilter implements ContainerRequestFilter
{

    private static final Logger LOGGER = LoggerFactory.getLogger(UnsupportedEndpointFilter.class);

    // Path prefixes of the unsupported endpoints
    private static final String[] UNSUPPORTED_PATHS = { "/scr" };

    @Context
    HttpServletRequest request;

    @Context
    HttpServletResponse response;

    public void filter(ContainerRequestContext reqContext) throws IOException
    {

        if (isUnsupportedEndpoint(this.request))
        {
            LOGGER.debug("Unsupported endpoint request: {}", this.request.getRequestURI());
            redirectToFriendlyRejection(reqContext);
        }
    }

    private boolean isUnsupportedEndpoint(HttpServletRequest request)
    {
        final String path = request.getPathInfo();
        for (String unsupportedPath : UNSUPPORTED_PATHS)
        {
            // startsWith is a plain prefix test, so /scr matches /scripts as well as /scr/x.
            if (path.startsWith(unsupportedPath))
            {
                return true;
            }
        }
        return false;
    }

    private void redirectToFriendlyRejection(ContainerRequestContext reqContext)
    {
        // abortWith stops processing, so no resource method runs and this 404 body goes back as
        // is.
        reqContext.abortWith(Response.status(Response.Status.NOT_FOUND)
                .entity("Endpoint not supported by Oslc Connect").build());
    }

}
