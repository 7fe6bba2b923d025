/*
 * Serves the OSLC Architecture Management endpoints under /am for Windchill parts: plain and
 * selection-dialog part queries, HTML creation and selection dialogs, and resource shapes. JAX-RS
 * injects the request, response and headers for each request, and the methods share them. The
 * query and selection endpoints sanitize the serviceProvider id, require it, and derive a
 * ConfigContext. Each then either hands the work to a command object and serializes the result
 * through OslcResponses, or sets request attributes and forwards to a JSP. Listing the resource
 * shapes calls the single-shape endpoint in process for each known shape and keeps the URIs of the
 * shapes it gets back.
 */
package com.dorlenex.oslc.app.wc.server.am.services;

import com.google.common.primitives.Ints;
import com.dorlenex.oslc.app.wc.server.am.AmURIFactory;
import com.dorlenex.oslc.app.wc.server.am.command.GetDialogParts;
import com.dorlenex.oslc.app.wc.server.am.command.GetQueryParts;
import com.dorlenex.oslc.app.wc.server.am.model.AMResourceShape;
import com.dorlenex.oslc.app.wc.server.am.model.WindchillPart;
import com.dorlenex.oslc.app.wc.server.am.nls.Errors;
import com.dorlenex.oslc.app.wc.server.common.CustomAttributesHelper;
import com.dorlenex.oslc.app.wc.server.common.constant.WindchillPathConstants;
import com.dorlenex.oslc.app.wc.server.common.db.CustomAttributesDbOperation;
import com.dorlenex.oslc.app.wc.server.common.owasp.WindchillObidPolicy;
import com.dorlenex.oslc.app.wc.server.common.services.WindchillRequestDispatcher;
import com.dorlenex.oslc.app.wc.server.common.util.OslcErrorUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.config.command.GetRemoteConfiguration;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;
import com.dorlenex.oslc.core.acc.model.Acc;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.config.ConfigContexts;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.GenericEntity;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.annotation.OslcService;
import org.eclipse.lyo.oslc4j.core.exception.OslcCoreApplicationException;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.Property;
import org.eclipse.lyo.oslc4j.core.model.Representation;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;
import org.eclipse.lyo.oslc4j.core.model.ResourceShapeFactory;
import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;
import org.eclipse.lyo.oslc4j.core.model.ValueType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/am")
@OslcService("http://open-services.net/ns/am#")
public class AMService {

    /**
     * Read only by createResourceShape, which passes it to OslcResponses when a shape cannot be
     * built.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AMService.class);
    /**
     * Default page size for selection-dialog queries; a pageSize that parses as a number is passed
     * on as given, whether larger or smaller.
     */
    private static final int MAX_DIALOG_PAGE_SIZE = 100;

    /**
     * Request and headers go to OslcResponses.build to choose the output format; request and
     * response go to ConfigContexts.of.
     */
    @Context
    private HttpServletRequest request;
    @Context
    private HttpServletResponse response;
    @Context
    private HttpHeaders headers;

    /**
     * GET and POST on /query both go through executeQuery, so they return the same result; only
     * the serviceProvider query parameter is read, not any form body.
     */
    @GET
    @Path("/query")
    @Produces({"application/rdf+xml", MediaType.APPLICATION_XML, MediaType.TEXT_XML,
            "application/json", "text/turtle"})
    public Response getQueryPart(@QueryParam("serviceProvider") String serviceProviderId) {
        return executeQuery(serviceProviderId);
    }

    @POST
    @Path("/query")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces({"application/rdf+xml", MediaType.APPLICATION_XML, MediaType.TEXT_XML,
            "application/json", "text/turtle"})
    public Response postQueryPart(@QueryParam("serviceProvider") String serviceProviderId) {
        return executeQuery(serviceProviderId);
    }
    
    /**
     * Backs the selection dialog: title and shortTitle are passed to GetDialogParts as filters,
     * together with a page size.
     */
    @GET
    @Path("selectionDialog/query")
    @Produces({"application/rdf+xml", MediaType.APPLICATION_XML, MediaType.TEXT_XML,
    		"application/json", "text/turtle"})
    public Response getDialogParts(@QueryParam("serviceProvider") String serviceProviderId,
    	    @QueryParam("shortTitle") String shortTitle, @QueryParam("title") String title, @QueryParam("pageSize") String pageSize) {
    	// The id is sanitized before the required check, so the check sees the value that is used
    	// afterwards.
    	String obid = WindchillObidPolicy.sanitize(serviceProviderId);
        OslcErrorUtils.assertRequiredParameter("serviceProvider", obid);

        ConfigContext configContext = ConfigContexts.of(request, response);
        // falls back to the maximum page size when the parameter is missing or not a number
        int pageSizeInt = Optional.ofNullable(pageSize) //
                .map(Ints::tryParse) //
                .orElse(MAX_DIALOG_PAGE_SIZE);

        // With pageSize=25 the command gets 25; with pageSize=abc, Ints.tryParse returns null, the
        // Optional becomes empty and 100 is used; zero or negative numbers pass through unchanged.
        ResponseInfoCollection<WindchillPart> parts =  new GetDialogParts(request, configContext, obid, title, shortTitle, pageSizeInt).call();
        // The empty anonymous subclass keeps the generic type
        // ResponseInfoCollection<WindchillPart> at runtime, so the JAX-RS writer can choose a
        // serializer despite erasure.
        GenericEntity<ResponseInfoCollection<WindchillPart>> genericEntity = new GenericEntity<ResponseInfoCollection<WindchillPart>>(parts) {};
        return OslcResponses.ok(genericEntity)
                .build(this.request, this.headers);
        
    }

    /**
     * Shared by GET and POST /query; same checks as getDialogParts but with no filters or page
     * size.
     */
    private Response executeQuery(String serviceProviderId) {
        String obid = WindchillObidPolicy.sanitize(serviceProviderId);
        OslcErrorUtils.assertRequiredParameter("serviceProvider", obid);

        ConfigContext configContext = ConfigContexts.of(request, response);
        ResponseInfoCollection<WindchillPart> parts = null;
        parts = new GetQueryParts(request, configContext, obid).call();

        GenericEntity<ResponseInfoCollection<WindchillPart>> genericEntity = new GenericEntity<ResponseInfoCollection<WindchillPart>>(parts) {};
        return OslcResponses.ok(genericEntity)
        		.build(this.request, this.headers);
    }

    /**
     * Forwards straight to the part creator page; unlike selectionDialog it reads neither uriInfo
     * nor serviceProvider and sets no request attributes.
     */
    @GET
    @Path("/creationDialog")
    @Produces({MediaType.TEXT_HTML, MediaType.WILDCARD})
    public void creationDialog(@Context UriInfo uriInfo, @QueryParam("serviceProvider") String serviceProviderId) throws ServletException, IOException {
        WindchillRequestDispatcher.forwardWithXFrameOptionsAllowAll(request, response,  "/netmarkets/jsp/dorlenex/oslc/am/part_creator.jsp");
    }

	/**
	 * Fills request attributes that part_selector.jsp reads, then forwards to that page.
	 */
	@GET
	@Path("/selectionDialog")
	@Produces({ MediaType.TEXT_HTML, MediaType.WILDCARD })
	public void selectionDialog(@Context UriInfo uriInfo,
			@QueryParam("serviceProvider") String serviceProviderId) throws ServletException, IOException {
		String obid = WindchillObidPolicy.sanitize(serviceProviderId);
		OslcErrorUtils.assertRequiredParameter("serviceProvider", obid);

		ConfigContext configContext = ConfigContexts.of(request, response);
		// With a config context, the remote configuration is resolved and the context value is
		// exposed as configurationUri; without one, neither step happens.
		if (configContext.isPresent()) {
			new GetRemoteConfiguration(request, configContext.get()).call();
			request.setAttribute("configurationUri", configContext.get());
		}

		// Every URI here is built from the sanitized obid by the AmURIFactory singleton.
		AmURIFactory uriFactory = AmURIFactory.getInstance();
		String staticResourceUri = uriFactory.getStaticResourcesURI().toString();
		request.setAttribute("staticResourceUrl", staticResourceUri);
		request.setAttribute("providerId", obid);
		request.setAttribute("providerUri", uriFactory.getAMServiceProvider(obid));
		request.setAttribute("queryUri", uriFactory.getAMServiceProviderSelectionDialogQuery(obid));
		WindchillRequestDispatcher.forwardWithXFrameOptionsAllowAll(request, response,
				"/netmarkets/jsp/dorlenex/oslc/am/part_selector.jsp");
	}

	/**
	 * Lists shape URIs; the serviceProvider value is passed on as received, without sanitizing or
	 * a required check.
	 */
	@GET
	@Path("/resourceShape")
	@Produces({ "application/rdf+xml", MediaType.APPLICATION_XML, MediaType.TEXT_XML,
			"application/json", "text/turtle" })
	public Response getResourceShapes(@QueryParam("serviceProvider") String serviceProviderId) {
		// Each key is a class simple name, which becomes the shape id passed to getResourceShape;
		// there is currently one entry, WindchillPart.
		Map<String, Class<?>> shapesMap = Map.of(WindchillPart.class.getSimpleName(), WindchillPart.class);

		List<URI> shapeUris = shapesMap.keySet().stream() //
				.map(slug -> {
					Response shapeResponse = getResourceShape(serviceProviderId, slug);
					// Shapes with a non-200 status or no entity are dropped by the null filter; an
					// exception thrown inside getResourceShape is not caught here and ends the
					// request.
					if (shapeResponse.getStatus() != 200) {
						return null;
					}
					ResourceShape shape = (ResourceShape) shapeResponse.getEntity();
					if (shape == null) {
						return null;
					}
					return shape.getAbout();
				}) //
				.filter(Objects::nonNull) //
				.collect(Collectors.toList());

		// The total count equals the list size, and no next-page value is given.
		ResponseInfoCollection<URI> shapeUriResponse = new ResponseInfoCollection<>(shapeUris, null, shapeUris.size(), (String) null);

		GenericEntity<ResponseInfoCollection<URI>> genericEntity = new GenericEntity<>(shapeUriResponse) {
		};
		return OslcResponses.ok(genericEntity).build(this.request, this.headers);
	}

	/**
	 * Builds the shape, links it to its provider and access context, optionally adds a component
	 * property, then appends the custom attributes found for the shape's Windchill class.
	 */
	@GET
	@Path("/resourceShape/{id}/{serviceProvider}")
	@Produces({ "application/rdf+xml", MediaType.APPLICATION_XML, MediaType.TEXT_XML,
			"application/json", "text/turtle" })
	public Response getResourceShape(@PathParam("serviceProvider") String serviceProviderId, //
			@PathParam("id") String idParam) {

		AMResourceShape shapeType = AMResourceShape.fromString(idParam);
		// The shape URI adds resourceShape and id/provider to the AM base URI, mirroring this
		// endpoint's path; for example, id WindchillPart and provider X give
		// .../resourceShape/WindchillPart/X.
		ResourceShape resourceShape = createResourceShape(idParam, serviceProviderId, shapeType);

		AmURIFactory uriFactory = AmURIFactory.getInstance();
		resourceShape.getExtendedProperties().put(WindchillPathConstants.OSLC_TERM_SERVICEPROVIDER_QNAME,
				uriFactory.getAMServiceProvider(serviceProviderId));

		Acc.setAccessContext(resourceShape, CoreURIFactory.getInstance().getAccessContext(serviceProviderId));

		boolean isProductGCEnabled = WindchillObjectUtils.isGcEnabled(serviceProviderId);
		// When isGcEnabled holds for the provider, the shape also declares a read-only,
		// exactly-one config:component reference.
		if (isProductGCEnabled) {
			Property componentProperty = new Property();
			componentProperty.setPropertyDefinition(URI.create("http://open-services.net/ns/config#component"));
			componentProperty.setTitle("Component");
			componentProperty.setName("component");
			componentProperty.setOccurs(Occurs.ExactlyOne);
			componentProperty.setReadOnly(true);
			componentProperty.setValueType(ValueType.Resource);
			componentProperty.setRepresentation(Representation.Reference);
			componentProperty.addRange(URI.create("http://open-services.net/ns/config#Component"));
			resourceShape.addProperty(componentProperty);
		}

		// Only the keys of the soft-type map are used; they are copied into a new mutable set
		// before they go to the helper with the custom namespace.
		Set<String> softTypes = new HashSet<>(
				new CustomAttributesDbOperation().getWindchillSoftTypes(shapeType.getWindchillObjectClass()).keySet());
		new CustomAttributesHelper().setShapeAttributes(resourceShape, "http://namespaces.dorlenex.com/windchill/am_custom#", serviceProviderId, null,
				softTypes, shapeType);
		return OslcResponses.ok(resourceShape).build(this.request, this.headers);
	}
    
	/**
	 * Turns factory and URI errors into an OSLC server error, logged through LOGGER and thrown as
	 * the exception OslcResponses builds, so callers never get null.
	 */
	private ResourceShape createResourceShape(String shapeId, String serviceProviderId, AMResourceShape shapeType) {
		try {
			return ResourceShapeFactory.createResourceShape(AmURIFactory.getInstance().getAMBaseURI().toString(), //
					"resourceShape", //
					shapeId + "/" + serviceProviderId, //
					shapeType.getShapeClass());
		} catch (OslcCoreApplicationException | URISyntaxException e) {
			String message = "An error occurred while creating the Part resource shape.";
			OslcError error = OslcErrors //
					.serverError(Errors.AMService_RESOURCE_SHAPE_CREATION_ERROR, message) //
					.cause(e) //
					.build();
			throw OslcResponses.of(error, LOGGER) //
					.buildException();
		}
	}
}
