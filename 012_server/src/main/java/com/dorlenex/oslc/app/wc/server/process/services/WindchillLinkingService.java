/*
 * Windchill side of the linking service at /process/linking: it stores outgoing links in the local
 * OSLC link table, narrows the dialogs offered for picking link targets, reports the linking
 * wizard settings and deletes links. createLocalLink turns an artifact and a remote resource into
 * an OslcLink and persists it unless isLinkPresent finds an equal row. customizeDialogs runs
 * filterDialogs over each service's creation and selection dialogs. deleteLink passes each
 * requested identifier to processLinkDeletion, which may update the remote side first and then
 * removes the stored link, and it collects remote failures for the JSON reply.
 */
package com.dorlenex.oslc.app.wc.server.process.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLink;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkDbOperation;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkUtils;
import com.dorlenex.oslc.app.wc.server.process.nls.Errors;
import com.dorlenex.oslc.app.wc.server.process.nls.Messages;
import com.dorlenex.oslc.app.wc.server.process.ui.link.LinkedWorkItem;
import com.dorlenex.oslc.core.model.OslcCore;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.domain.config.model.OslcConfig;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.LinkingType;
import com.dorlenex.oslc.server.process.links.services.LinkingService;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.Dialog;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.part.WTPart;
import wt.util.WTException;
import wt.vc.baseline.Baselineable;

@Path("/process/linking")
public class WindchillLinkingService extends LinkingService {

	private static final Logger LOGGER = LoggerFactory.getLogger(WindchillLinkingService.class);

	@Context
	private HttpServletRequest request;

	@Context
	private HttpHeaders headers;

	/**
	 * The artifact must be Baselineable, or the cast throws ClassCastException. A duplicate is
	 * logged at debug level and skipped without error, so repeating a call with the same inputs
	 * stores a single row.
	 */
	protected void createLocalLink(ApplicationArtifact artifact, ApplicationContainer container, LinkingType linkingType,
			Link remoteResource, ConfigContext configuration, HttpServletRequest request) {
		OslcLinkDbOperation dbOperation = new OslcLinkDbOperation();
		WTCollection oslcLinks = new WTArrayList();
		OslcLink link = dbOperation.toOslcLink((Baselineable) artifact.getArtifact(), linkingType.getUri(),
				remoteResource);
		if (isLinkPresent(link)) {
			// skip the creation of the duplicate link, and log it.
			LOGGER.debug("RemoteLink {} to Artifact {} already exists!", linkingType.getUri(),
					remoteResource.getValue());
			return;
		} else {
			oslcLinks.add(link);
		}
		// The single link goes into a collection because the create call takes a WTCollection.
		dbOperation.create(oslcLinks);
	}

	// if link is already present in the table,
	// this method will return true, otherwise false.
	private boolean isLinkPresent(OslcLink toCheck) {
		// A duplicate matches on link type, on the concept resource URI after
		// OslcConfig.removeContext, and on the database id of the Windchill object the link is
		// attached to.
		long instanceId = PersistenceHelper
				.getObjectIdentifier(toCheck.getWindchillinstanceadapterlinkReference().getObject()).getId();
		try {
			return new OslcLinkDbOperation().hasDuplicate(toCheck.getLinktypeuri(),
					OslcConfig.removeContext(URI.create(toCheck.getConceptresource())).toString(), instanceId);
		} catch (WTException e) {
			// A database failure during the lookup becomes an OSLC server error naming the link
			// type and resource name, thrown as a web exception, so no link is created.
			String errorMessage = NLS.bind(Messages.OslcLink_UNIQUE_CONSTRAINT_DATABASE_ERROR,
					new Object[] { toCheck.getLinktypeuri(), toCheck.getConceptresourcename() });
			OslcError error = OslcErrors
					.serverError(Errors.WindchillLinkingService_Duplicate_Link_Database_Error, errorMessage).cause(e)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * Always drops dialogs with the Jazz associate-change-set usage and those with the
	 * componentName extended property; the requirement predicate is added only when a target range
	 * is present.
	 */
	@SuppressWarnings("deprecation")
	private Dialog[] filterDialogs(OslcCore.Finder<Dialog> finder, Optional<URI> targetRange) {
		finder.excludeUsage(URI.create("http://jazz.net/xmlns/prod/jazz#withAssociateChangeSet"));
		if (targetRange.isPresent()) {
			// Keeps a dialog unless its resource types contain both RequirementCollection and
			// Requirement: types {Requirement} give !false || !true = true and are kept, while
			// {RequirementCollection, Requirement} give false and are dropped. Only the presence
			// of the target range matters, not its value.
			finder.predicate(dialog -> {
				return !Arrays.stream(dialog.getResourceTypes())
						.anyMatch(URI.create("http://open-services.net/ns/rm#RequirementCollection")::equals)
						|| !Arrays.stream(dialog.getResourceTypes())
								.anyMatch(URI.create("http://open-services.net/ns/rm#Requirement")::equals);
			});
		}

		finder.predicate(dialogTmp -> {
			return !dialogTmp.getExtendedProperties().containsKey(new QName("http://www.ibm.com/xmlns/rdm/rdf/",
					"componentName")); // this predicate is to exclude inverse
										// link dialogs
		});
		// The matching dialogs are returned as a new array, which the caller sets on the service
		// in place of the old one.
		return finder.findAll().toArray(new Dialog[0]);
	}

	/**
	 * targetRange stays null when the linking type has no link type, and that turns off the
	 * requirement filter; each service's creation and selection dialogs are filtered separately.
	 */
	protected void customizeDialogs(List<Service> services, LinkingType linkingType, ApplicationArtifact artifact,
			ApplicationContainer container) {

		URI targetRange = null;

		Optional<LinkType> linkType = linkingType.getLinkType();
		if (linkType.isPresent())
			targetRange = linkType.get().getTargetRange();

		for (Service service : services) {
			service.setCreationDialogs(filterDialogs(OslcCore.Finder.forCreationDialogs(service),
					Optional.ofNullable(targetRange)));
			service.setSelectionDialogs(filterDialogs(OslcCore.Finder.forSelectionDialogs(service),
					Optional.ofNullable(targetRange)));
		}
	}

	/**
	 * Returns JSON with linkingSentence, is_gc_enabled and type. For a part, GC enablement is read
	 * from its container and the type is the AM Resource; for any other lookup result,
	 * is_gc_enabled is false and the type is the CM ChangeRequest.
	 */
	@GET
	@Path("/linkingWizardSettings")
	@Produces("application/json")
	public Response getLinkingSentence(@QueryParam("artifactId") String artifactIdentifier) {

		JsonObjectBuilder resultBuilder = Json.createObjectBuilder();

		resultBuilder.add("linkingSentence",
				com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils.getLinkingSentence(artifactIdentifier));

		if (com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils
				.getPersistable(artifactIdentifier) instanceof WTPart) {
			resultBuilder.add("is_gc_enabled", com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils
					.isGcEnabled(com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils
							.getContainer(artifactIdentifier)));
			resultBuilder.add("type", "http://open-services.net/ns/am#Resource");
		} else {
			resultBuilder.add("is_gc_enabled", false);
			resultBuilder.add("type", "http://open-services.net/ns/cm#ChangeRequest");
		}

		return OslcResponses.ok(resultBuilder.build().toString()).build(request, headers);

	}

	/**
	 * Only change request artifacts get a hint, and it points the user to the Found In or Planned
	 * For setting.
	 */
	protected Optional<String> getMissingCompactInContextHint(URI compact, ApplicationArtifact artifact, ApplicationContainer container, LinkingType linkingType) {
		if ("http://open-services.net/ns/cm#ChangeRequest".equals(artifact.getType())) {
			return Optional.of("To fix the link, set the Found In/Planned For to the appropriate Global Configuration.");
		} else {
			return Optional.empty();
		}
	}

	/**
	 * Discovered links are processed with a null OslcLink; other identifiers are looked up as
	 * stored links and skipped silently when not found. The reply is the JSON array of
	 * LinkedWorkItem entries whose remote removal failed, so an empty array means no reported
	 * failure.
	 */
	@DELETE
	@Consumes("application/json")
	@Produces("application/json")
	public Response deleteLink(@QueryParam("oid") String objectIdentifier, @QueryParam("linksIds") List<String> linksIdentifiers,
			@QueryParam("removeLocally") boolean removeLocally) throws JsonProcessingException {

		List<LinkedWorkItem> unprocessedLinks = new ArrayList<>();
		for (String linkIdentifier : linksIdentifiers) {
			if (OslcLinkUtils.isDiscoveredLink(linkIdentifier)) {
				processLinkDeletion(objectIdentifier, linkIdentifier, null, removeLocally, unprocessedLinks);
			} else {
				Optional<Persistable> oslcLink = com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils
						.findPersistable(linkIdentifier);
				if (oslcLink.isPresent()) {
					processLinkDeletion(objectIdentifier, linkIdentifier, (OslcLink) oslcLink.get(), removeLocally, unprocessedLinks);
				}
			}
		}
		ObjectMapper objMapper = new ObjectMapper();
		return OslcResponses.ok(objMapper.writeValueAsString(unprocessedLinks)).build(request, headers);
	}

	private void processLinkDeletion(String oid, String linkIdentifier, OslcLink oslcLink, boolean removeLocally,
			List<LinkedWorkItem> unprocessedLinks) {
		// For a part, the ufid is taken from its master reference; any other object uses its own
		// ufid.
		Persistable windchillObject = com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils.getPersistable(oid);
		String ufid = windchillObject instanceof WTPart
				? ObIdUtils.getUfid(((WTPart) windchillObject).getMasterReference())
				: ObIdUtils.getUfid(windchillObject);

		LinkedWorkItem relatedResourcesToDelete = OslcLinkUtils.getGcLinks(oid, windchillObject, linkIdentifier,
				oslcLink);

		relatedResourcesToDelete.setLocalLinkIdentifier(linkIdentifier);

		// The remote update runs before the local delete, so a remote failure other than 401 keeps
		// the stored link and is reported in unprocessedLinks. With removeLocally set, the remote
		// side is not touched.
		try {
			if (!removeLocally) {
				// Remove the remote link to the work item
				OslcLinkUtils.runRemoteUpdate(request, relatedResourcesToDelete, ufid);
			}
			// delete the link via wc core API
			if (!OslcLinkUtils.isDiscoveredLink(linkIdentifier)) {
				// Only stored links reach this delete; discovered links were passed with a null
				// OslcLink.
				WTSet toDelete = new WTHashSet();
				toDelete.add(oslcLink);
				new OslcLinkDbOperation().delete(toDelete);
			}
		} catch (WebApplicationException ex) {
			// The removal was unauthorized. Propagate as-is to get a login popup.
			if (ex.getResponse().getStatus() == 401) {
				throw ex;
			}
			// OSLC error in response
			relatedResourcesToDelete.setMessage(ex.getMessage());
			// The failed item keeps its local identifier and the exception message, so the caller
			// can tell which link remains.
			unprocessedLinks.add(relatedResourcesToDelete);
		} catch (WTException e) {
			// A local delete failure aborts the whole request with an OSLC server error, and the
			// unprocessed entries gathered so far are not returned.
			OslcError error = OslcErrors
					.serverError(Errors.WindchillLinkingService_DELETION_ERROR,
							Messages.WindchillLinkingService_DELETION_ERROR)
					.cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

}
