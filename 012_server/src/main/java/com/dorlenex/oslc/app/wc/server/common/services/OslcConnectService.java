/*
 * Serves three small JSON endpoints at the application root: the help URL for a topic, from
 * URIFactory; the value of one named property, from PropertyUtils; and the product version. Each
 * builds a one-key JSON object and returns it through OslcResponses, using the injected request
 * and headers.
 */
package com.dorlenex.oslc.app.wc.server.common.services;

import com.dorlenex.oslc.app.wc.server.common.URIFactory;
import com.dorlenex.oslc.app.wc.server.common.util.PropertyUtils;
import com.dorlenex.oslc.app.wc.server.install.version.Version;
import com.dorlenex.oslc.server.OslcResponses;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.URI;
import java.util.Properties;

@Path("")
public class OslcConnectService {

	private static final String VERSION_KEY = "version";

    @Context
	private HttpServletRequest request;

	@Context
	private HttpServletResponse response;

	@Context
	private HttpHeaders headers;

	@GET
	@Path("/help-uri")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getBaseUrl(@QueryParam("topic") String topic) {
		// The result must be non-null, since toString is called on it.
		URI helpURI = URIFactory.getInstance().getHelpURI(topic);

		JsonObjectBuilder bodyBuilder = Json.createObjectBuilder();
		bodyBuilder.add("url", helpURI.toString());

		return OslcResponses.ok(bodyBuilder.build().toString()).build(this.request, this.headers);
	}

	@GET
	@Path("/oslcProperty")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getProperty() throws IOException, JsonException
	{
        Properties props = PropertyUtils.getProperties();

        String propertyName = this.request.getParameter("propertyName");

		JsonObjectBuilder bodyBuilder = Json.createObjectBuilder();
        // A missing propertyName or a key absent from the properties yields 204 No Content rather
        // than an error.
        if (propertyName != null && props.containsKey(propertyName)) {
            bodyBuilder.add("val", props.getProperty(propertyName));
			return OslcResponses.ok(bodyBuilder.build().toString()).build(this.request, this.headers);
        } else {
			return OslcResponses.noContent().build(this.request, this.headers);
		}
	}

	@GET
	@Path("/version")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getVersion()
	{
		JsonObjectBuilder versionJSONBuilder = Json.createObjectBuilder();
		// JsonObjectBuilder.add rejects a null value, so Version.getVersion must return non-null
		// here.
		versionJSONBuilder.add(VERSION_KEY, Version.getVersion());

		return OslcResponses.ok(versionJSONBuilder.build().toString()).build(this.request, this.headers);
	}
}
