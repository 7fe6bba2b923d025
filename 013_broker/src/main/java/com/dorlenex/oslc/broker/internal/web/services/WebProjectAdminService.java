/*
 * Exposes a JSON GET endpoint at web-admin/project/projects that lists the project areas the
 * caller can access. Each area fetched from the shared store is updated in place, getting a broker
 * URI as its about link and an extended property that points at its administration page. The
 * collection is then returned as an array. Store failures and runtime errors become a logged
 * server error, while a WebApplicationException passes through unchanged.
 */
package com.dorlenex.oslc.broker.internal.web.services;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.URIFactory;
import com.dorlenex.oslc.broker.internal.core.model.BrokerNamespace;
import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.ProjectAreaStore;
import com.dorlenex.oslc.server.process.ProjectAreaStoreException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Collection;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("web-admin/project")
public class WebProjectAdminService {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebProjectAdminService.class);

    @Context
    private HttpServletRequest request;

    @Context
    private HttpHeaders headers;

    @GET
    @Path("projects")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProjects() {
        // WebApplicationException extends RuntimeException, so it must be caught first; otherwise
        // the second catch would wrap ready-made HTTP errors into a generic server error.
        try {
            // Fetch projects
            Collection<ProjectArea> projectAreas = ProjectAreaStore.getInstance().getAccessibleProjectAreas();

            // Set the broker URIs of each project area and of its administration page
            URIFactory uriFactory = Broker.getInstance().getURIFactory();
            // The property name is resolved to a QName once and reused for every area.
            QName adminPageProperty = BrokerNamespace.getInstance().getQName("http://www.dorlenex.com/ns/broker#adminHomePage"); //$NON-NLS-1$
            projectAreas.forEach(projectArea -> {
                // Both URIs come from the same identifier, so each area's about link and admin
                // page stay paired.
                projectArea.setAbout(uriFactory.getProjectArea(projectArea.getIdentifier()));
                Resources.setExtendedProperty(projectArea, adminPageProperty, uriFactory.getProjectAreaAdministration(projectArea.getIdentifier()));
            });

            // An empty collection yields an empty array, so having no accessible projects still
            // gives a successful response.
            return OslcResponses.ok(projectAreas.toArray((ProjectArea[]::new))).build(request, headers);
        }
        catch (WebApplicationException e) {
            // Propagate error
            throw e;
        }
        catch (ProjectAreaStoreException | RuntimeException e) {
            String message = "Failed to read project areas"; //$NON-NLS-1$
            // The caught exception is attached as the cause, keeping the underlying failure in the
            // error.
            OslcError error = OslcErrors.serverError(Errors.WebProjectAdminService_UNAVAILABLE_PROJECTS, message).cause(e).build();
            // The error is logged through LOGGER and thrown, so this path never returns normally.
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }
}
