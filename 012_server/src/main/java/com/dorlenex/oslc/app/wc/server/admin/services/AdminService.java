/*
 * Exposes the administration REST endpoints under /setup: the TRS functional user, connection
 * checks, migrations, local configuration filters, roles and local configurations. Each call reads
 * the injected servlet request and delegates to ConfigurationAdminService, CheckingService,
 * MigrationManager or the local configuration database operation. It then wraps the result with
 * OslcResponses, which takes the request and headers to build the reply. Windchill failures become
 * server errors tagged with an Errors id and logged through LOGGER. A caller without container
 * rights gets a 403 before anything is stored.
 */
package com.dorlenex.oslc.app.wc.server.admin.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorlenex.oslc.app.wc.server.admin.ContainerRoles;
import com.dorlenex.oslc.app.wc.server.admin.LocalConfigurationFilters;
import com.dorlenex.oslc.app.wc.server.admin.nls.Errors;
import com.dorlenex.oslc.app.wc.server.admin.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.util.ContainerPermissions;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfigurationType;
import com.dorlenex.oslc.app.wc.server.install.migration.Migration;
import com.dorlenex.oslc.app.wc.server.install.migration.MigrationManager;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.trs.MissingTrsFunctionalUserException;
import com.dorlenex.oslc.server.trs.TrsFunctionalUserStoreException;
import com.dorlenex.oslc.server.trs.UnresolvedTrsFunctionalUserException;
import com.dorlenex.oslc.server.trs.services.TrsFeedManager;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.filter.NavigationCriteria;
import wt.inf.container.WTContainer;
import wt.org.WTUser;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * REST administration service
 */
@Path("/setup")
public class AdminService {
   private static final Logger LOGGER = LoggerFactory.getLogger(AdminService.class);

   /**
    * Keys of the nested configuration object that getConfiguration returns.
    */
   private static final String JSON_TRS_USERNAME = "trs_username";
   private static final String JSON_TRS_UNRESOLVED_USER = "unresolvedUser";
   /**
    * Cache-Control value set on the license rejection page, the configuration reply and the
    * connection check reply.
    */
   private static final String NO_CACHE = "no-cache";

   @Context
   private HttpServletRequest request;
   @Context
   private HttpServletResponse response;
   @Context
   private HttpHeaders headers;

   /**
    * Created with the resource and shared by the filter and role endpoints.
    */
   private final ConfigurationAdminService configurationAdminService = new ConfigurationAdminService();
   private final OslcLocalConfigurationDbOperation oslcLocalConfigurationDbOperation = new OslcLocalConfigurationDbOperation();

   /**
    * Forwards to the license rejection JSP, which writes the reply itself, so the method returns
    * null. The no-cache header is set before forwarding so that it goes out with the forwarded
    * output.
    */
   @GET
   @Path("/admin/licenser/rejection")
   public Response licenserRejection() throws ServletException, IOException {
      response.setHeader("Cache-Control", NO_CACHE);
      request.getRequestDispatcher("/netmarkets/jsp/dorlenex/oslc/administration/licenseRejection.jsp").forward(request, response);
      return null;
   }

   /**
    * Returns {"configuration":{"trs_username":...,"unresolvedUser":...}}. A missing user gives an
    * empty name with unresolvedUser false, and an unresolved user gives an empty name with
    * unresolvedUser true. A store failure ends with a 500 plain-text reply instead of JSON.
    */
   @GET
   @Produces(MediaType.APPLICATION_JSON)
   public Response getConfiguration() throws JsonException {
      String trsUser;
      boolean unresolvedUser = false;
      try {
         Person trsFunctionalUser = TrsFeedManager.getInstance().getFunctionalUser(false);
         trsUser = trsFunctionalUser.getLogin();
      } catch (TrsFunctionalUserStoreException e) {
         String message = "Unable to get TRS user from TrsFeedManager";
         LoggerFactory.getLogger(AdminService.class).error(message, e);
         return Response.status(Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN).entity(message).build();
      } catch (MissingTrsFunctionalUserException e) {
         trsUser = "";
      } catch (UnresolvedTrsFunctionalUserException e) {
         trsUser = "";
         unresolvedUser = true;
      }
      JsonObjectBuilder responseBuilder = Json.createObjectBuilder();
      JsonObjectBuilder configurationObjectBuilder = Json.createObjectBuilder();
      configurationObjectBuilder.add(JSON_TRS_USERNAME, trsUser);
      configurationObjectBuilder.add(JSON_TRS_UNRESOLVED_USER, unresolvedUser);
      responseBuilder.add("configuration", configurationObjectBuilder.build());
      return OslcResponses.ok(responseBuilder.build()).header("Cache-Control", NO_CACHE).build(request, headers);
   }

   /**
    * Check the connections to the friends and the state of the TRS event queues
    *
    * @return a JSON object containing the status of each friend and of each TRS event queue
    */
   @GET
   @Path("/checkConnections")
   @Produces(MediaType.APPLICATION_JSON)
   public Response checkConnections() {
      // Any exception from the check, including a ConsumerStoreException from the friend store, is
      // logged and answered with 409 Conflict, with the exception message as plain text.
      try {
         // A new CheckingService is built for each call, so each check reads the current friends
         // and queues.
         CheckingService checkingService = new CheckingService();
         JsonObject jsonResponse = checkingService.check();
         return OslcResponses.ok(jsonResponse).header("Cache-Control", NO_CACHE).build(request, headers);
      } catch (Exception e) {
         LOGGER.error(Messages.AdminService_CHECK_CONNECTIONS_ERROR, e);
         return Response.status(Status.CONFLICT).type(MediaType.TEXT_PLAIN).entity(e.getMessage()).build();
      }
   }

   /**
    * Check if some updates are required and may be performed
    * 
    * @return a JSON array containing the required updates that may be performed
    */
   @GET
   @Path("/migration")
   @Produces(MediaType.APPLICATION_JSON)
   public Response getMigrations() {
      // Jackson serializes the migrations as a JSON array, so an empty list yields []. A
      // serialization failure is thrown as a server error tagged
      // AdminService_MIGRATION_SERIALIZATION_ERROR rather than returned.
      List<Migration> migrations = MigrationManager.getInstance().getRequiredMigrations();
      try {
         ObjectMapper objMapper = new ObjectMapper();
         String entity = objMapper.writeValueAsString(migrations.toArray());
         return OslcResponses.ok(entity).build(request, headers);
      } catch (JsonProcessingException e) {
         String message = "Unable to serialize required migrations";
         OslcError error = OslcErrors.serverError(Errors.AdminService_MIGRATION_SERIALIZATION_ERROR, message).cause(e).build();
         throw OslcResponses.of(error, LOGGER).buildException();
      }
   }

   /**
    * Perform an upgrade
    */
   @POST
   @Path("/migration")
   public Response runMigrations() {
      // The administrator check is made before runMigrations, so the migrations start only once
      // that check returns. The reply is an empty 200.
      OAuthServer.getInstance().validateAdministratorAccess(request);
      MigrationManager.getInstance().runMigrations();
      return OslcResponses.ok().build(request, headers);
   }

   /**
    * Get a json of windchill filters and database filters corresponding to selected filters
    *
    * @return a Json of filters selected
    * @throws IOException
    */
   @GET
   @Path("/admin/localConfigurationFilters")
   @Produces(MediaType.APPLICATION_JSON)
   public Response getLocalConfigurationFilters() throws IOException {
      // Jackson turns the filters from ConfigurationAdminService into a JSON string, which is
      // returned with 200.
      ObjectMapper objMapper = new ObjectMapper();
      return OslcResponses.ok(objMapper.writeValueAsString(configurationAdminService.getLocalConfigurationFilters())).build(request,
            headers);
   }

   /**
    * Saving filter ids in Database including default filter id
    *
    * @throws WTException
    * @throws WTPropertyVetoException
    * @throws IOException
    */
   @POST
   @Path("/admin/localConfigurationFilters")
   public Response postLocalConfigurationFilters() throws WTException, WTPropertyVetoException, IOException {
      ObjectMapper objMapper = new ObjectMapper();
      // Reads the whole request body as JSON into LocalConfigurationFilters. A body Jackson cannot
      // map throws before anything is saved, and a successful save answers 204 No Content.
      LocalConfigurationFilters oslcLocalConfigurationFilters = objMapper.readValue(request.getInputStream(),
            LocalConfigurationFilters.class);
      configurationAdminService.saveLocalConfigurationFilters(oslcLocalConfigurationFilters);
      return OslcResponses.noContent().build(request, headers);
   }

   /**
    * Get a json of windchill roles
    *
    * @return a Json of windchill role
    * @throws IOException
    * @throws WTException
    */
   @GET
   @Path("/admin/availableRoles")
   @Produces(MediaType.APPLICATION_JSON)
   public Response getAvailableRoles() throws IOException, WTException {
      // Follows the same pattern as the filters: the role list is written to a JSON string and
      // returned with 200.
      ObjectMapper objMapper = new ObjectMapper();
      return OslcResponses.ok(objMapper.writeValueAsString(configurationAdminService.getAvailableRoles())).build(request, headers);
   }

   /**
    * Saving roles selected in the database
    *
    * @throws IOException
    */
   @POST
   @Path("/admin/selectedRoles")
   @Produces(MediaType.APPLICATION_JSON)
   public Response postRole() throws IOException {
      ObjectMapper objMapper = new ObjectMapper();
      // The body must be JSON matching ContainerRoles. It is parsed first and only then handed to
      // saveRoles, and success answers 204 No Content.
      configurationAdminService.saveRoles(objMapper.readValue(request.getInputStream(), ContainerRoles.class));
      return OslcResponses.noContent().build(request, headers);
   }

   /**
    * Creates a local configuration from the request parameters name, description, confType,
    * productOid and filterId, which are read as plain parameters and not as a JSON body. The
    * container and the filter are resolved before the permission check, so an oid that fails to
    * resolve raises a WTException before rights are looked at.
    */
   @POST
   @Path("/admin/localConfiguration")
   public Response postLocalConfiguration() throws WTException, WTPropertyVetoException {
      String name = request.getParameter("name");
      String description = request.getParameter("description");
      String confType = request.getParameter("confType");
      String containerOid = request.getParameter("productOid");
      String filterId = request.getParameter("filterId");
      OslcLocalConfiguration localconf = new OslcLocalConfiguration();
      try {
         WTContainer container = WindchillObjectUtils.getContainer(containerOid);
         NavigationCriteria nc = (NavigationCriteria) WindchillObjectUtils.getPersistable(filterId);
         // Checked before any field is set or stored, so a caller who is not administrator of the
         // container gets 403 and nothing is written.
         if (!ContainerPermissions.isContainerAdmin(container)) {
            return Response.status(Status.FORBIDDEN).entity(Messages.AdminService_OslcLocalConfiguration_NO_RIGHT).build();
         }
         localconf.setDescription(description);
         localconf.setName(name);
         // confType is parsed through OslcLocalConfigurationType, and the value stored is that
         // type's getValue, not the raw parameter.
         localconf.setConfigurationType(OslcLocalConfigurationType.fromString(confType).getValue());
         localconf.setWindchillInstanceNavigationCriteria(nc);
         localconf.setContainer(container);
         // A new configuration is never shared to all, and the session user becomes both its
         // creator and its modifier.
         localconf.setSharedToAll(false);
         localconf.setCreatorInstance((WTUser) SessionHelper.getPrincipal());
         localconf.setModifierInstance(localconf.getCreatorInstance());
         oslcLocalConfigurationDbOperation.store(localconf);
         return OslcResponses.ok().build(request, headers);
      } catch (WTException e) {
         // The configuration name is bound into the localized message, so the error says which
         // configuration failed. A WTPropertyVetoException is not caught here and leaves through
         // the throws clause.
         String message = NLS.bind(Messages.AdminService_OslcLocalConfiguration_POST_ERROR, new Object[] { name });
         OslcError error = OslcErrors.serverError(Errors.AdminService_OslcLocalConfiguration_POST_ERROR, message).cause(e).build();
         throw OslcResponses.of(error, LOGGER).buildException();
      }
   }

   /**
    * Updates the configuration named by the oid parameter, checking permission against the
    * container already stored on it; the container itself is not changed. Only the modifier is
    * reset to the session user, so the creator is kept, and sharedToAll is set back to false on
    * every update.
    */
   @PUT
   @Path("/admin/localConfiguration")
   public Response updateLocalConfiguration() {
      String name = request.getParameter("name");
      String description = request.getParameter("description");
      String confType = request.getParameter("confType");
      String oid = request.getParameter("oid");
      String filterId = request.getParameter("filterId");
      try {
         OslcLocalConfiguration localConf = oslcLocalConfigurationDbOperation.get(oid);
         NavigationCriteria nc = (NavigationCriteria) WindchillObjectUtils.getPersistable(filterId);
         if (!ContainerPermissions.isContainerAdmin(localConf.getContainer())) {
            return Response.status(Status.FORBIDDEN).entity(Messages.AdminService_OslcLocalConfiguration_NO_RIGHT).build();
         }
         localConf.setDescription(description);
         localConf.setName(name);
         localConf.setConfigurationType(OslcLocalConfigurationType.fromString(confType).getValue());
         localConf.setWindchillInstanceNavigationCriteria(nc);
         localConf.setSharedToAll(false);
         localConf.setModifierInstance((WTUser) SessionHelper.getPrincipal());
         oslcLocalConfigurationDbOperation.modify(localConf);
      } catch (WTException | WTPropertyVetoException e) {
         String message = NLS.bind(Messages.AdminService_OslcLocalConfiguration_PUT_ERROR, new Object[] { name });
         OslcError error = OslcErrors.serverError(Errors.AdminService_OslcLocalConfiguration_PUT_ERROR, message).cause(e).build();
         throw OslcResponses.of(error, LOGGER).buildException();
      }
      return OslcResponses.ok().build(request, headers);
   }

   /**
    * Deletes the configurations listed by repeated oids query parameters, e.g. ?oids=a&oids=b.
    * Each one is loaded and checked before a single delete call on the collected set. If any
    * container denies the caller, the 403 is returned and none of them is removed.
    */
   @DELETE
   @Path("/admin/localConfiguration")
   public Response deleteLocalConfiguration(@QueryParam("oids") List<String> oids) {
      OslcLocalConfigurationDbOperation dbOperation = new OslcLocalConfigurationDbOperation();
      WTSet toDelete = new WTHashSet();
      try {
         for (String oid : oids) {
            OslcLocalConfiguration localConf = dbOperation.get(oid);
            if (!ContainerPermissions.isContainerAdmin(localConf.getContainer())) {
               return Response.status(Status.FORBIDDEN).entity(Messages.AdminService_OslcLocalConfiguration_NO_RIGHT).build();
            }
            toDelete.add(localConf);
         }
         dbOperation.delete(toDelete);
      } catch (WTException e) {
         String message = "Unable to delete a local context.";
         OslcError error = OslcErrors.serverError(Errors.AdminService_LOCAL_CONTEXT_DELETION_ERROR, message).cause(e).build();
         throw OslcResponses.of(error, LOGGER).buildException();
      }
      return OslcResponses.ok().build(request, headers);
   }

}
