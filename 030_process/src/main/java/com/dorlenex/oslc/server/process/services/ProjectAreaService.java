/*
 * Serves a project area over JAX-RS: every endpoint first resolves the path id to an
 * ApplicationContainer through ApplicationArtifactResolver and works on that container, and
 * resolution failures throw a not-found error. Subclasses supply the ProjectArea model and the
 * home URI for a container. HTML requests are redirected to the home URI, while RDF, XML, JSON and
 * Turtle requests get the project area with service provider detail stripped. The gc subresource
 * reads and writes the Configuration Management flag kept in ProjectAreaStore and exposes it as a
 * yes/no property. Writes also store an audit event, and storage failures come back as
 * server-error responses.
 */
package com.dorlenex.oslc.server.process.services;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.core.nls.Article;
import com.dorlenex.oslc.server.core.nls.Term;
import com.dorlenex.oslc.server.process.ApplicationArtifactResolver;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.ProjectAreaStore;
import com.dorlenex.oslc.server.process.internal.nls.AuditEvents;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.nls.Messages;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.CreationFactory;
import org.eclipse.lyo.oslc4j.core.model.Dialog;
import org.eclipse.lyo.oslc4j.core.model.PrefixDefinition;
import org.eclipse.lyo.oslc4j.core.model.QueryCapability;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Both GET methods on this path are told apart only by the media types they produce, so a
 * text/html request gets the redirect and the other listed types get the resource.
 */
@Path("/process/project-area/{projectAreaId}")
public abstract class ProjectAreaService {

  private static final Logger LOGGER = LoggerFactory.getLogger(ProjectAreaService.class);

  /**
   * The JAX-RS runtime injects the current request here; the static helpers cannot read instance
   * fields, so callers pass the request in.
   */
  @Context
  private HttpServletRequest request;
  @Context
  private HttpHeaders headers;

  /**
   * Returns the container only when it exists and, if assertEdition is set, the resolver also
   * reports it editable; otherwise it throws, so callers never receive null.
   */
  private static ApplicationContainer assertContainerAccessible(String projectAreaId, boolean assertEdition,
      HttpServletRequest request) {
    RequestParameters.requireNonNull(projectAreaId, "projectAreaId");

    ApplicationArtifactResolver appResolver = ApplicationArtifactResolver.getInstance();
    Optional<ApplicationContainer> container = appResolver.resolveContainer(projectAreaId, request);
    // With assertEdition false the editability check is skipped. A container that is present but
    // not editable falls through to the same not-found error as a missing one, so callers cannot
    // tell the two apart.
    if (container.isPresent() && (!assertEdition || appResolver.isEditable(container.get(), request))) {
      return container.get();
    }

    String projectTerm = Article.DEFINITE.capitalizedSingular(Term.PROJECT);
    String message = NLS.bind(Messages.getInstance().ProjectAreaService_MISSING_CONTAINER, //
        new Object[] { projectTerm, projectAreaId });
    OslcError error = OslcErrors.notFound(Errors.ProjectAreaService_MISSING_PROJECT_AREA, message).build();
    // Thrown, not returned, so the calling endpoint stops here and its remaining steps run only
    // with a resolved container.
    throw OslcResponses.of(error, LOGGER).buildException();
  }

  static ApplicationContainer assertContainerAccessible(String projectAreaId, HttpServletRequest request) {
    return assertContainerAccessible(projectAreaId, false, request);
  }

  static ApplicationContainer assertContainerEditable(String projectAreaId, HttpServletRequest request) {
    return assertContainerAccessible(projectAreaId, true, request);
  }

  /**
   * The endpoints below change fields of the returned object, so handing out a shared instance
   * would carry those changes into later requests.
   */
  protected abstract ProjectArea getProjectArea(ApplicationContainer container);

  protected abstract URI getProjectAreaHome(ApplicationContainer container);

  /**
   * @summary Redirects to the home page of this project area.
   * 
   * @pathParam projectAreaId the identifier of the project area
   */
  @GET
  @Produces({ "text/html" })
  public Response getProjectAreaHome(@PathParam("projectAreaId") String projectAreaId) {
    ApplicationContainer container = assertContainerAccessible(projectAreaId, request);
    return Response.temporaryRedirect(getProjectAreaHome(container)).build();
  }

  /**
   * @summary Gets the detailed representation of the project area.
   * 
   * @pathParam projectAreaId the identifier of the project area
   * @responseType com.dorlenex.oslc.app.jazz.model.ProjectArea
   */
  @GET
  @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
      "text/turtle" })
  public Response getProjectArea(@PathParam("projectAreaId") String projectAreaId) {
    ApplicationContainer container = assertContainerAccessible(projectAreaId, request);
    ProjectArea projectArea = getProjectArea(container);
    normalize(projectArea);
    return OslcResponses.ok(projectArea).build(request, headers);
  }

  /**
   * Empties, in place, the extended properties, OAuth configuration and prefix definitions of each
   * provider, and the extended properties, dialogs, creation factories and query capabilities of
   * each service. The providers and services themselves stay, and empty arrays are set rather than
   * null.
   */
  private void normalize(ProjectArea projectArea) {
    for (ServiceProvider provider : projectArea.getServiceProviders()) {
      provider.getExtendedProperties().clear();
      provider.setOauthConfiguration(null);
      provider.setPrefixDefinitions(new PrefixDefinition[0]);
      for (Service service : provider.getServices()) {
        service.getExtendedProperties().clear();
        service.setCreationDialogs(new Dialog[0]);
        service.setCreationFactories(new CreationFactory[0]);
        service.setQueryCapabilities(new QueryCapability[0]);
        service.setSelectionDialogs(new Dialog[0]);
      }
    }
  }

  /**
   * This IRI names the property that carries the flag in the project area representation, with the
   * string values yes and no.
   */
  static private final String CM_ENABLED_IRI = "http://jazz.net/xmlns/prod/jazz/process/1.0/globalConfigurationAware"; //$NON-NLS-1$

  private boolean isConfigurationManagement(ProjectArea projectArea) {
    // The match is exact and case-sensitive: yes gives true, while Yes, true, any other value or a
    // missing property (null) gives false.
    return "yes".equals(ResourceProperties.getString(projectArea, CM_ENABLED_IRI)); //$NON-NLS-1$
  }

  private void setConfigurationManagement(ProjectArea projectArea, boolean cm) {
    ResourceProperties.setString(projectArea, CM_ENABLED_IRI, cm ? "yes" : "no"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * @summary Queries whether the project area is enabled for Configuration Management.
   * 
   * @remarks This is invoked by clients to check whether Configuration Management is enabled, but this operation
   *          does not allow to enable and disable Configuration Management on the project area. Instead, please use the
   *          <tt>PUT</tt> operation.
   * 
   * @pathParam projectAreaId the identifier of the project area
   * @responseType com.dorlenex.oslc.app.jazz.model.ProjectArea
   * @responseCode 200 project area Configuration Management status
   */
  @GET
  @Path("gc") //$NON-NLS-1$
  @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
      "text/turtle" })
  public Response getConfiguration(@PathParam("projectAreaId") String projectAreaId) {
    // The container must be editable, not just accessible. That check throws before the try block,
    // so its failure is not turned into the storage error below.
    ApplicationContainer container = assertContainerEditable(projectAreaId, request);
    try {
      ProjectArea projectArea = getProjectArea(container);
      // The description, access context and service providers are cleared, so the response carries
      // little besides the flag.
      projectArea.setDescription(null);
      projectArea.setAccessContext(null);
      projectArea.setServiceProviders(null);
      // The flag comes from ProjectAreaStore, keyed by project area id, and overrides whatever
      // value the model itself carried.
      setConfigurationManagement(projectArea, ProjectAreaStore.getInstance().isConfigurationManagementEnabled(projectAreaId));
      return OslcResponses.ok(projectArea).build(request, headers);
    } catch (SettingStoreException | RuntimeException e) {
      String message = NLS.bind("Could not determine whether Configuration Management is enabled on project area \"{0}\".", //
          new Object[] { projectAreaId });
      OslcError error = OslcErrors.serverError(Errors.ProjectAreaService_GET_CONFIG_STORAGE, message).cause(e).build();
      return OslcResponses.of(error, LOGGER).build(request, headers);
    }
  }

  /**
   * @summary Updates whether a project is enabled for configuration management.
   * 
   * @pathParam projectAreaId the project area to update
   * @requestType com.dorlenex.oslc.app.jazz.model.ProjectArea
   * @responseType com.dorlenex.oslc.app.jazz.model.ProjectArea
   * @responseCode 200 project area Configuration Management status
   */
  @PUT
  @Path("gc") //$NON-NLS-1$
  @Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
      "text/turtle" })
  @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json",
      "text/turtle" })
  public Response setConfiguration(@PathParam("projectAreaId") String projectAreaId) {
    assertContainerEditable(projectAreaId, request);
    // The body is parsed outside the try block, so parsing failures are not mapped to the storage
    // error below.
    ProjectArea projectArea = OslcStreams.toEntity(ProjectArea.class, request, headers);
    try {
      // Only the body's yes/no property reaches the store. A missing or unrecognised value
      // disables Configuration Management.
      boolean cm = isConfigurationManagement(projectArea);
      ProjectAreaStore.getInstance().setConfigurationManagementEnabled(projectAreaId, cm);
      // The normalized value is written back, so the echoed body shows what was stored; for
      // example, a submitted Yes comes back as no.
      setConfigurationManagement(projectArea, cm);
      // The audit event is stored only after the store call returns, so a failed store records no
      // event.
      AuditStore.getInstance().store(AuditEvents.configurationManagementEnabled(projectArea, cm));
      return OslcResponses.ok(projectArea).build(request, headers);
    } catch (SettingStoreException | RuntimeException e) {
      String message = NLS.bind("Could not update the Configuration Management status of project area \"{0}\".", //
          new Object[] { projectAreaId });
      OslcError error = OslcErrors.serverError(Errors.ProjectAreaService_SET_CONFIG_STORAGE, message).cause(e).build();
      return OslcResponses.of(error, LOGGER).build(request, headers);
    }
  }
}
