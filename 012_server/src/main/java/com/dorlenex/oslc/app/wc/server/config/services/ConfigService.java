/*
 * Exposes a GET at /config/selectionDialog that forwards the servlet request to the configuration
 * selector JSP, which writes the HTML itself.
 */
package com.dorlenex.oslc.app.wc.server.config.services;

import com.dorlenex.oslc.app.wc.server.common.services.WindchillRequestDispatcher;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;

import java.io.IOException;

/**
 * General configuration service.
 */
@SuppressWarnings("static-method")
@Path("/config")
public class ConfigService {

    @Context
    private HttpServletRequest request;
    /**
     * Needed because the forwarded JSP writes straight to this response, which is why the method
     * returns void.
     */
    @Context
    private HttpServletResponse response;

    /**
     * Returns the "configuration_selector.jsp" content as "text/html", which may be displayed within an iframe.
     */
    @GET
    @Path ("/selectionDialog")
    @Produces ({"text/html", "*/*"})
    public void getSelectionDialog() throws ServletException, IOException {
        // The forward relaxes X-Frame-Options so that the dialog can be shown inside an iframe, as
        // the method promises.
        WindchillRequestDispatcher.forwardWithXFrameOptionsAllowAll(this.request, this.response, "/netmarkets/jsp/dorlenex/oslc/configuration/configuration_selector.jsp");
    }

}
