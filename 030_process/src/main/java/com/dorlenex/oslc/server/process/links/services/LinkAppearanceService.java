/*
 * Serves the link appearance settings over REST: the decorators that match a given URL, the
 * attribute list, and admin reading and saving of the whole setting. It also serves a preview of
 * an unsaved setting and a resource shape whose allowed values are filled in. Each endpoint that
 * takes a url turns it into a URI through getUri, and a malformed URL is rejected as a bad
 * request. Stored settings come from getLinksAppearance, which also reports whether the feature is
 * switched off. getDecorators looks up the resource descriptor through a client tied to the
 * current request and asks the store which decorators match it. Admin endpoints validate
 * administrator access before they touch the request body, and every response is built from the
 * injected request and headers.
 */
package com.dorlenex.oslc.server.process.links.services;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.internal.requests.ResourceDescriptorCache;
import com.dorlenex.oslc.core.process.model.ResourceDescriptor;
import com.dorlenex.oslc.core.process.requests.GetResourceDescriptor;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.process.LinksAppearanceException;
import com.dorlenex.oslc.server.process.LinksAppearanceStore;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.oslc.server.process.model.LinkAttribute;
import com.dorlenex.oslc.server.process.model.LinkDecorator;
import com.dorlenex.oslc.server.process.model.LinksAppearance;
import com.dorlenex.oslc.server.process.model.DorlenexProcess;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.eclipse.lyo.oslc4j.core.model.Property;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/process/link/appearance")
public class LinkAppearanceService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LinkAppearanceService.class);

    /**
     * Injected for each call and shared by the access check, body parsing, the client used in
     * WebAppResourceRequest.call and response building.
     */
    @Context
    private HttpServletRequest request;

    @Context
    private HttpHeaders headers;

    /**
     * The null check runs before parsing, and a URISyntaxException is turned into a bad request
     * error that keeps the exception as its cause. Each caller runs this before any lookup, so a
     * bad URL fails before remote work starts.
     */
    private URI getUri(final String url) {
        RequestParameters.requireNonNull(url, "url");

        try {
            return Uris.create(url);
        } catch (URISyntaxException e) {
            final String msg = Messages.getInstance().LinksAppearanceService_WRONG_URL;
            final OslcError error = OslcErrors.badRequest(Errors.LinksAppearanceService_WRONG_URL, msg).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * When the feature is off and the caller is not an admin, the stored setting is never read: a
     * new LinksAppearance holding only the disabled flag is returned. An admin caller gets the
     * stored setting even while the feature is off. A failure in either store call becomes a
     * server error.
     */
    private LinksAppearance getLinksAppearance(final boolean isAdminAccess) {
        try {
            final boolean featureIsDisabled = LinksAppearanceStore.isLinksAppearanceDisabled();
            if (featureIsDisabled && !isAdminAccess) {
                return new LinksAppearance(featureIsDisabled);
            }
            final LinksAppearance appearance = LinksAppearanceStore.getInstance().getLinksAppearance();
            // The stored object's flag is overwritten with the current switch, so the response
            // always reports the live state.
            appearance.setDisabled(featureIsDisabled);
            return appearance;
        } catch (SettingStoreException | LinksAppearanceException e) {
            final String msg = Messages.getInstance().LinksAppearanceService_UNAVAILABLE_CONFIGURATION;
            final OslcError error = OslcErrors.serverError(Errors.LinksAppearanceService_UNAVAILABLE_CONFIGURATION, msg).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * The appearance passed in may be the stored setting or, from the preview endpoint, an unsaved
     * one parsed from the request. The descriptor comes from the cache, and the store matches
     * decorators against it using the same client.
     */
    private List<LinkDecorator> getDecorators(final URI uri, final LinksAppearance linksAppearance) {
        return WebAppResourceRequest.call(request, client -> {
            // get resource descriptor
            final ResourceDescriptor descriptor = ResourceDescriptorCache.getInstance().getResourceDescriptor(client, uri);

            // get matching decorators
            return LinksAppearanceStore.getInstance().getLinkDecorators(descriptor, linksAppearance, client);
        });
    }

    @GET
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response getLinkAppearance(@QueryParam("url") final String url) {
        final URI uri = getUri(url);

        // Starts empty so that a disabled feature still gives a successful response, just with no
        // decorators.
        List<LinkDecorator> decorators = Collections.emptyList();
        // false means the non-admin view, so a disabled feature returns only the flag.
        final LinksAppearance appearance = getLinksAppearance(false);
        if (!appearance.isDisabled()) {
            decorators = getDecorators(uri, appearance);
        }
        return OslcResponses.ok(DorlenexProcess.GenericEntities.forLinkDecorators(decorators))
                .build(this.request, this.headers);
    }

    @GET
    @Path("attributes")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response getLinksAppearanceAttributes() {
        final LinksAppearance linkAppearance = getLinksAppearance(false);
        // Decorators and properties are cleared on each attribute so that only the attributes
        // themselves are sent. This changes the object returned by getLinksAppearance.
        for (final LinkAttribute attribute : linkAppearance.getAttributes()) {
            attribute.setDecorators(null);
            attribute.setProperties(null);
        }
        return OslcResponses.ok(linkAppearance).build(this.request, this.headers);
    }

    /**
     * Gets the links appearance for admin purpose
     *
     * @return rdf+xml, xml, json, JSON-LD or turtle
     */
    @GET
    @Path("admin")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response getLinksAppearance() {
        // Access is checked first, and true returns the stored setting even while the feature is
        // disabled.
        OAuthServer.getInstance().validateAdministratorAccess(this.request);
        return OslcResponses.ok(getLinksAppearance(true)).build(this.request, this.headers);
    }

    /**
     * Save the link appearance definition
     *
     * @return result info with success or error
     */
    @POST
    @Path("admin")
    @Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response saveLinksAppearance() {
        // must be administrator
        OAuthServer.getInstance().validateAdministratorAccess(this.request);

        // parse data
        final LinksAppearance linksAppearance = OslcStreams.toEntity(LinksAppearance.class, this.request, this.headers);

        // An IllegalArgumentException from the store counts as the client's error: its message is
        // bound into the text and no cause is attached. A LinksAppearanceException counts as a
        // server error and keeps its cause.
        try {
            LinksAppearanceStore.getInstance().setLinksAppearance(linksAppearance);
            return OslcResponses.ok()
                    .alertSuccess(Messages.getInstance().LinksAppearanceService_SAVE_SUCCESS)
                    .build(this.request, this.headers);
        } catch (final IllegalArgumentException e) {
            final String msg = NLS.bind(Messages.getInstance().LinksAppearanceService_WRONG_CONFIGURATION, e.getMessage());
            final OslcError error = OslcErrors.badRequest(Errors.LinksAppearanceService_WRONG_CONFIGURATION, msg).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        } catch (final LinksAppearanceException e) {
            final String msg = Messages.getInstance().LinksAppearanceService_CANNOT_SAVE_CONFIGURATION;
            final OslcError error = OslcErrors.serverError(Errors.LinksAppearanceService_CANNOT_SAVE_CONFIGURATION, msg).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * This is stateless service
     * Previews how the given decorators are applied to a resource
     *
     * @param url
     *            link to apply the decorators to
     * @return decorators applied to the link
     */
    @POST
    @Path("preview")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    @Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response getDecoratorsPreview(@QueryParam("url") final String url) {
        // must be administrator
        OAuthServer.getInstance().validateAdministratorAccess(this.request);

        // Parsed after the admin check, so a non-admin caller gets an access error even when the
        // URL is also bad.
        final URI uri = getUri(url);

        // parse data
        final LinksAppearance linksAppearance = OslcStreams.toEntity(LinksAppearance.class, this.request, this.headers);
        // Uses the parsed body instead of the stored setting, so nothing is saved and the disabled
        // switch is not consulted.
        final List<LinkDecorator> decorators = getDecorators(uri, linksAppearance);
        return OslcResponses.ok(DorlenexProcess.GenericEntities.forLinkDecorators(decorators))
                .build(this.request, this.headers);
    }

    /**
     * Get the shape of the specified resource
     *
     * @param url
     *            resource url
     * @return shape of resource
     */
    @GET
    @Path("/shapeOf")
    @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
    public Response getShapeOf(@QueryParam("url") final String url) {
        final URI uri = getUri(url);

        // Asks for the descriptor directly with GetResourceDescriptor and not through
        // ResourceDescriptorCache as getDecorators does.
        ResourceDescriptor descriptor = WebAppResourceRequest.call(request, client -> new GetResourceDescriptor(client, uri).call());
        ResourceShape resourceShape = descriptor.getOrCreateShape();
        // A shape without an about URI is returned as it is, with no allowed value lookup.
        if (resourceShape.getAbout() != null) {
            // compute allowed values by OSLC query
            try {
                // clone the shape by writing it out and reading it back
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Writing to RDF/XML and parsing it back gives a separate ResourceShape, so the
                // property changes below do not touch the descriptor's own shape.
                OslcStreams.toStream(resourceShape, OslcMediaType.APPLICATION_RDF_XML_TYPE).write(baos);

                resourceShape = OslcStreams.toEntity(ResourceShape.class, new ByteArrayInputStream(baos.toByteArray()), OslcMediaType.APPLICATION_RDF_XML_TYPE);

                // Applies the configuration context taken from the requested URL to the shape's
                // URI. Allowed values are then resolved against that URI.
                final URI resourceShapeURI = ConfigContext.from(uri).apply(resourceShape.getAbout());

                final List<Property> properties = new ArrayList<>();
                for (Property property : resourceShape.getProperties()) {
                    final URI definition = property.getPropertyDefinition();

                    // get allowed values in OSLC resource
                    final Collection<String> allowedValues = WebAppResourceRequest.call(request, client -> {
                        return ResourceDescriptorCache.getInstance().getAllowedValues(resourceShapeURI, definition, client);
                    });

                    // The reference is cleared so that clients read only the inline collection
                    // that was just resolved.
                    property.setAllowedValuesRef(null);
                    property.setAllowedValuesCollection(allowedValues);

                    properties.add(property);
                }
                // The array is rebuilt from the list in the same order the properties were read.
                resourceShape.setProperties(properties.toArray(new Property[properties.size()]));

            } catch (final IOException e) {
                // Only a failure while writing or re-reading the shape reaches this line, and
                // resourceShape is still the descriptor's original then. So the response carries
                // its unresolved allowed values.
                LOGGER.error("An error occurred while cloning resource shape, using raw allowed values.", e);
            }
        }
        return OslcResponses.ok(resourceShape).build(this.request, this.headers);

    }

}
