/*
 * Builds the JSON a linking dialog needs to resolve a project's deliverables. It returns the
 * version fields named by the project's deliverable type mappings, the Jira versions behind the
 * dialog's deliverable URIs, the first link type's title and URI, and a step message that tells
 * whether a custom deliverable type mapping applies. call() reads the mappings first and turns any
 * mapping store failure into a server error. It then resolves the link type and the versions.
 * getLinkType and isCustomDeliverableTypeMapping both look only at the first link type in the
 * context.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.cm.services.internal;

import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.app.jira_cloud.broker.JiraURIParser;
import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Errors;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Messages;
import com.dorlenex.oslc.app.jira_cloud.broker.process.links.Deliverables;
import com.dorlenex.oslc.app.jira_cloud.client.model.Version;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.core.process.query.OslcNamespaces;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.process.LinkingDialogContext;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.deliverables.DeliverableTypeMappingStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableTypeMappingStoreException;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResolveGcDeliverablesEndpoint extends Endpoint<JsonObject> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ResolveGcDeliverablesEndpoint.class);

	private static final String TITLE_PROPERTY = "title";

	private final String project;
	/**
	 * Built from the request; supplies the link types and deliverable URIs that every method below
	 * reads.
	 */
	private final LinkingDialogContext context;

	public ResolveGcDeliverablesEndpoint(HttpServletRequest request, String project) {
		this.project = RequestParameters.requireNonNull(project, "project");
		this.context = LinkingDialogContext.of(request, OslcNamespaces.wellKnown());
	}

	/**
	 * Only the first link type counts. Its title comes from the standard link type with the same
	 * property definition for this source range, or is "Unknown" when none matches, or
	 * "Unavailable" when the store fails. The "uri" key is left out only when the context has no
	 * link types.
	 */
	private JsonObject getLinkType(URI resourceType) {
		JsonObjectBuilder linkType = Json.createObjectBuilder();
		List<LinkType> linkTypes = context.getLinkTypes();

		if (linkTypes.isEmpty()) {
			linkType.add(TITLE_PROPERTY, "Non-specified");
		} else {
			URI propertyDefinition = linkTypes.get(0).getPropertyDefinition();
			try {
				Optional<com.dorlenex.oslc.server.process.model.LinkType> standardLinkType = com.dorlenex.oslc.server.process.model.LinkType
					.forSourceRange(resourceType)
					.stream()
					.filter(type -> propertyDefinition.equals(type.getPropertyDefinition()))
					.findFirst();
				if (standardLinkType.isPresent()) {
					linkType.add(TITLE_PROPERTY, standardLinkType.get().getTitle());
					linkType.add("uri", propertyDefinition.toString());
				} else {
					linkType.add(TITLE_PROPERTY, "Unknown");
					linkType.add("uri", propertyDefinition.toString());
				}
			} catch (LinkingTypesStoreException e) {
				LOGGER.error("Could not resolve the LinkType", e);
				linkType.add(TITLE_PROPERTY, "Unavailable");
				linkType.add("uri", propertyDefinition.toString());
			}
		}

		return linkType.build();
	}

	@Override
	public JsonObject call() {
		URI resourceType = ResourceType.CHANGE_REQUEST.getURI();
		boolean isCustomDeliverableTypeMapping;
		Collection<String> versionFields;
		try {
			// All mapping reads share one try, so a store failure in any of them aborts the whole
			// request, with the project named in the error message.
			Collection<DeliverableType> deliverableTypes = context.getDeliverableTypesFor(this.project, resourceType);
			isCustomDeliverableTypeMapping = isCustomDeliverableTypeMapping(resourceType);
			versionFields = Deliverables.getVersionFields(deliverableTypes);
		} catch (DeliverableTypeMappingStoreException e) {
			String message = NLS.bind("An error occurred while reading the deliverable type mappings on project {0}",
					new Object[] {this.project});
			OslcError error = OslcErrors.serverError(Errors.ResolveGcDeliverablesEndpoint_DELIVERABLE_TYPE_MAPPING_ERROR, message)
				.cause(e)
				.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		JsonObject linkType = getLinkType(resourceType);

		// Each deliverable URI is parsed as a version id and fetched. A version whose project id
		// differs from this project becomes an empty Optional, so it is left out of "versions".
		Collection<JsonObject> deliverableVersion = context.getDeliverables(uri -> {
			try {
				return Optional.of(this.getVersion(JiraURIParser.version(uri)))
					.filter(version -> this.project.equals(version.getProjectId()))
					.map(Version::getJsonObject);
			} catch (OslcWebApplicationException e) {
				// Token errors are rethrown so the request fails on authentication. Any other
				// failure skips only this URI, logged as a warning on 404 and as an error
				// otherwise.
				if (JiraClients.isTokenException(e)) {
					throw e;
				}
				if (e.getResponse().getStatus() == Response.Status.NOT_FOUND.getStatusCode()) {
					LOGGER.warn("[-] non-existing version: {}", uri);
				} else {
					LOGGER.error("[-] non-fetching version: {}", uri, e);
				}
				return Optional.empty();
			}
		});

		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder.add("versionFields", Json.createArrayBuilder(versionFields));
		builder.add("versions", Json.createArrayBuilder(deliverableVersion));
		builder.add("linkType", linkType);
		// The step message depends only on whether the configured mapping differs from the default
		// store's answer.
		if (isCustomDeliverableTypeMapping) {
			builder.add("deliverableTypeMappingStep",
					Messages.getInstance().ResolveGcDeliverablesEndpoint_STEP_CUSTOM_DELIVERABLE_TYPE_MAPPING);
		} else {
			builder.add("deliverableTypeMappingStep",
					Messages.getInstance().ResolveGcDeliverablesEndpoint_STEP_OSLC_STANDARD_DESCRIPTION);
		}

		return builder.build();
	}

	/**
	 * Compares what the installed store instance and a fresh default store return for the same
	 * project, resource type and first link property. For example, if both return Optional.empty()
	 * the results are equal and the answer is false. An installed instance of exactly the base
	 * class is treated as not custom without asking either store.
	 */
	private boolean isCustomDeliverableTypeMapping(URI resourceType) throws DeliverableTypeMappingStoreException {

		List<LinkType> linkTypes = context.getLinkTypes();
		if (linkTypes.isEmpty()) {
			return false;
		}

		// the default store holds no custom mapping
		if (DeliverableTypeMappingStore.class.equals(DeliverableTypeMappingStore.getInstance().getClass())) {
			return false;
		}

		Optional<DeliverableType> customDeliverableType = DeliverableTypeMappingStore.getInstance()
			.getDeliverableType(this.project, resourceType, linkTypes.get(0).getPropertyDefinition());
		// A new default store serves as the baseline, so any override in the installed store's
		// subclass shows up as a difference.
		Optional<DeliverableType> defaultDeliverableType = new DeliverableTypeMappingStore()
			.getDeliverableType(this.project, resourceType, linkTypes.get(0).getPropertyDefinition());

		return !customDeliverableType.equals(defaultDeliverableType);
	}
}
