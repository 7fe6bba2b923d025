/*
 * Serves deliverables under /cm/deliverable: full and compact reads through GetDeliverable, a list
 * for one product through GetDeliverables, a count for a global configuration, and a selection
 * dialog. The dialog is returned either as an HTML JSP page or as a JSON description, chosen by
 * the Accept header. The methods share no state beyond the injected per-request context, and each
 * one builds its command or database operation anew for the call.
 */
package com.dorlenex.oslc.app.wc.server.cm.services;

import com.dorlenex.oslc.app.jazz.ccm.model.Deliverable;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.command.GetDeliverable;
import com.dorlenex.oslc.app.wc.server.cm.command.GetDeliverables;
import com.dorlenex.oslc.app.wc.server.common.services.WindchillRequestDispatcher;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfigurationDbOperation;
import com.dorlenex.oslc.server.OslcResponses;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.GenericEntity;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.Dialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/cm/deliverable")
public class DeliverableService {

   private static final Logger LOGGER          = LoggerFactory.getLogger(DeliverableService.class);

   /**
    * The JSON key under which the dialog's URL is returned to callers.
    */
   private static final String DIALOG_URL_JSON = "dialogUrl";

   @Context
   private HttpServletRequest  request;
   @Context
   private HttpServletResponse response;
   @Context
   private HttpHeaders         headers;

   @GET
   @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle" })
   public Response get(
            @QueryParam("oid") final String oid)
   {
      // Only the oid query parameter is used to find the deliverable.
      final Deliverable deliverable = new GetDeliverable(oid).call();
      return OslcResponses.ok(deliverable).build(request, headers);
   }

   /**
    * The compact form carries only the title and the about URI: no icon and no previews.
    */
   @GET
   @Produces({ "application/x-oslc-compact+xml", "application/x-oslc-compact+json" })
   public Response getCompact(
            @QueryParam("oid") final String oid)
   {
      final Deliverable deliverable = new GetDeliverable(oid).call();
      final Compact compact = new Compact();
      compact.setTitle(deliverable.getTitle());
      compact.setAbout(deliverable.getAbout());
      return OslcResponses.ok(compact).build(request, headers);
   }

   /**
    * Shares its path with the JSON overload. Requests accepting text/html, or any type, are
    * forwarded to the selector JSP.
    */
   @GET
   @Path("/selectionDialog")
   @Produces({ MediaType.TEXT_HTML, "*/*" })
   public void getDeliverableSelectionDialog() throws ServletException, IOException {
      WindchillRequestDispatcher.forwardWithXFrameOptionsAllowAll(request, response,
               "/netmarkets/jsp/dorlenex/oslc/cm/deliverable_selector.jsp");
   }

   /**
    * Chosen when the client asks for application/json. It describes where the dialog lives instead
    * of rendering it.
    */
   @GET
   @Path("/selectionDialog")
   @Produces(MediaType.APPLICATION_JSON)
   public Response getDeliverableSelectionDialog(
            @QueryParam("serviceProvider") final String serviceProviderIdentifier)
   {
      // The dialog URL points at the internal selection dialog of the given service provider, with
      // size hints of 600 by 500 pixels.
      final Dialog dialog = new Dialog("Deliverable Selector", CmURIFactory.getInstance()
               .getInternalDeliverableSelectionDialog(serviceProviderIdentifier));
      dialog.setHintHeight("500px");
      dialog.setHintWidth("600px");

      final String message = null;

      // The dialog is always present here, so the JSON holds dialogUrl, hintWidth, hintHeight and
      // title. The reply is marked not cacheable.
      return OslcResponses
               .ok(DeliverableService.dialogPropertiesAsJson(Optional.of(dialog), message, "error").toString()).noCache()
               .build(request,
                        headers);
   }

   @GET
   @Path("/count")
   @Produces(MediaType.APPLICATION_JSON)
   public Response getDeliverablesCount(
            @QueryParam("identifier") final String identifier)
   {
      // Deliverables are counted only for configurations whose gctype is "deliverable"; any other
      // type yields {"count":0}.
      final OslcGlobalConfiguration gc = new OslcGlobalConfigurationDbOperation().get(identifier);
      final int count;
      if ("deliverable".equals(gc.getGctype())) {
         count = new OslcGlobalConfigurationDbOperation().countDeliverables(gc);
      }
      else {
         count = 0;
      }
      final JsonObjectBuilder jsonBuilder = Json.createObjectBuilder();
      jsonBuilder.add("count", count);
      return OslcResponses.ok(jsonBuilder.build()).build(request, headers);
   }

   @GET
   @Path("forProduct")
   @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "text/turtle" })
   public Response getDeliverables(
            @QueryParam("productOid") final String productOid)
   {
      // The anonymous GenericEntity subclass keeps the List<Deliverable> type, which erasure would
      // otherwise lose, so the writer can serialize each element as a Deliverable.
      final List<Deliverable> deliverables = new GetDeliverables(productOid).call();
      final GenericEntity<List<Deliverable>> genericEntity = new GenericEntity<List<Deliverable>>(deliverables) {
      };
      return OslcResponses.ok(genericEntity).build(request, headers);
   }

   /**
    * With a dialog present, returns its URL, size hints and title. With an empty Optional, returns
    * the message and severity fields instead.
    */
   private static JsonObject dialogPropertiesAsJson(final Optional<Dialog> dialog, final String message,
            final String logLevel)
   {
      if (dialog.isPresent()) {
         return Json.createObjectBuilder()
                  .add(DeliverableService.DIALOG_URL_JSON, dialog.get().getDialog().toString())
                  .add("hintWidth", dialog.get().getHintWidth())
                  .add("hintHeight", dialog.get().getHintHeight())
                  .add("title", dialog.get().getTitle())
                  .build();
      }
      else {
         return Json.createObjectBuilder()
                  .add("message", message)
                  .add("severity", logLevel)
                  .build();
      }
   }
}
