package com.dorlenex.oslc.app.jira_cloud.broker.core.services;

import com.dorlenex.oslc.app.jira_cloud.broker.JiraBroker;
import com.dorlenex.oslc.app.jira_cloud.broker.JiraURIFactory;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;

/**
 * A service that exposes the Jira <em>link discovery</em> user action as a RESTful Web Service.
 */
@Path("/navigation/jira")
public class JiraNavigationService {

    /**
     * Path to request the links explorer on a given resource.
     * 
     * @param key
     *            the Jira key of the issue.
     * @param issueType
     *            unused. Needed to comply to the navigation service API.
     * @param project
     *            unused. Needed to comply to the navigation service API.
     * @param target
     *            if not {@code null} or empty, passed as the <em>target</em> parameter of the links explorer.
     * @return a redirection to the links explorer.
     */
    @GET @Path("/links") @Produces(MediaType.TEXT_HTML)
    public Response getLinksExplorer(@QueryParam("key") String key, @QueryParam("issuetype") String issueType, @QueryParam("project") String project, @QueryParam("target") String target) {

        // The key is not passed as is; it is turned into a change request URI and sent as the
        // explorer's resource parameter.
        JiraURIFactory uriFactory = JiraBroker.getInstance().getURIFactory();
        UriBuilder builder = UriBuilder.fromUri(uriFactory.getLinksExplorer());
        // A null or empty key adds no resource parameter, so the explorer opens with no resource
        // selected.
        if (Strings.nonEmpty(key)) {
            builder.queryParam("resource", uriFactory.getChangeRequest(key));
        }
        if (Strings.nonEmpty(target)) {
            builder.queryParam("target", target);
        }
        // 303 See Other makes the browser follow with a GET to the explorer.
        return Response.seeOther(builder.build()).build();
    }

}
