/*
 * Builds two QueryWhereHandler instances for OSLC "WHERE" clauses once, at class initialization:
 * one for change management resources and one for architecture resources. Each is fed an ordered
 * list of term handlers that map an OSLC property URI to a Windchill attribute path and a value
 * kind (string, date, user, enumeration and so on). That list continues with one handler per link
 * type valid for the resource type and ends with the wildcard handler. WindchillOslcQuery picks
 * one of the two handlers and lets it fill a query context.
 */
package com.dorlenex.oslc.app.wc.server.process.query;

import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.server.process.query.QueryWhereHandler;
import com.dorlenex.oslc.server.process.query.QueryWhereTermHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * The definition for all "WHERE" clause parsers for each type of request.
 *
 */
class WhereHandlers {
	
	/**
	 * Both fields are built when WhereHandlers is first touched. If any factory call below throws,
	 * class initialization fails, and later uses of the class get NoClassDefFoundError.
	 */
	static final QueryWhereHandler<WindchillOslcQuery.WindchillOslcQueryContext> CHANGE_MANAGEMENT = new QueryWhereHandler<>(createChangeRequestTermHandlers());
	/**
	 * Used by forArchitectureManagement. Both handlers are static and shared by every query, with
	 * per-query data going into the context passed to handle.
	 */
	static final QueryWhereHandler<WindchillOslcQuery.WindchillOslcQueryContext> ARCHITECTURE_RESOURCE = new QueryWhereHandler<>(createArchitectureResourceTermHandlers());

	/**
	 * Creates the term matchers for "WHERE" clause for prefix ChangeManagement
	 * (Change Request, Change Order, Review)
	 *
	 * @return list handlers
	 */
	private static Collection<QueryWhereTermHandler<?, WindchillOslcQuery.WindchillOslcQueryContext>> createChangeRequestTermHandlers() {
		// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList; without the
		// copy, the add calls for link and wildcard handlers below would throw
		// UnsupportedOperationException. Several URIs share one attribute: name and title both
		// read master>name, while number, shortId and shortTitle all read master>number. Status
		// handlers pair a state property with a Windchill state name, such as cm#fixed with
		// RESOLVED and cm#verified with ACCEPTED.
		Collection<QueryWhereTermHandler<?, WindchillOslcQuery.WindchillOslcQueryContext>> handlers = new ArrayList<>(Arrays.asList(

				// states matching optional OSLC state properties
				WhereTermHandlers.status("http://open-services.net/ns/cm#approved", "APPROVED"),
				WhereTermHandlers.status("http://open-services.net/ns/cm#closed", "CLOSED"),
				WhereTermHandlers.status("http://open-services.net/ns/cm#fixed", "RESOLVED"),
				WhereTermHandlers.status("http://open-services.net/ns/cm#reviewed", "REVIEWED"),
				WhereTermHandlers.status("http://open-services.net/ns/cm#verified", "ACCEPTED"),

				// OSLC properties
				WhereTermHandlers.string("http://open-services.net/ns/cm#status", "state.state"),
				WhereTermHandlers.statusInProgress("http://open-services.net/ns/cm#inprogress"),
				WhereTermHandlers.date("http://purl.org/dc/terms/created", "thePersistInfo.createStamp"),
				WhereTermHandlers.date("http://purl.org/dc/terms/modified", "thePersistInfo.modifyStamp"),
				WhereTermHandlers.string("http://namespaces.dorlenex.com/windchill/cm/1.0#name", "master>name"),
				WhereTermHandlers.string("http://namespaces.dorlenex.com/windchill/cm/1.0#number", "master>number"),
				WhereTermHandlers.string("http://open-services.net/ns/core#shortId", "master>number"),
				WhereTermHandlers.string("http://open-services.net/ns/core#shortTitle", "master>number"),
				WhereTermHandlers.string("http://purl.org/dc/terms/title", "master>name"),
				
				// ChangeManagement properties
				WhereTermHandlers.string("http://namespaces.dorlenex.com/windchill/cm/1.0#reviewDescription", "reviewDescription"),
				WhereTermHandlers.date("http://namespaces.dorlenex.com/windchill/cm/1.0#cycleTime", "cycleTime"),
				WhereTermHandlers.date("http://namespaces.dorlenex.com/windchill/cm/1.0#needDate", "needDate"),
				WhereTermHandlers.date("http://namespaces.dorlenex.com/windchill/cm/1.0#resolutionDate", "resolutionDate"),
				WhereTermHandlers.string("http://namespaces.dorlenex.com/windchill/cm/1.0#nonRecurringCost", "nonRecurringCostEst"),
				WhereTermHandlers.string("http://namespaces.dorlenex.com/windchill/cm/1.0#recurringCost", "recurringCostEst"),
				WhereTermHandlers.string("http://namespaces.dorlenex.com/windchill/cm/1.0#businessDecisionSummary", "businessDecisionSummary"),
				WhereTermHandlers.user("http://purl.org/dc/terms/creator", "iterationInfo.creator.key.id"),
				WhereTermHandlers.user("http://purl.org/dc/terms/contributor", "iterationInfo.modifier.key.id"),
				WhereTermHandlers.organization("http://namespaces.dorlenex.com/windchill/cm/1.0#organization", "name"),
				WhereTermHandlers.organization("http://namespaces.dorlenex.com/windchill/cm/1.0#organizationId", "organizationIdentifier.uniqueIdentifier"),
				WhereTermHandlers.enumeration("http://namespaces.dorlenex.com/windchill/cm/1.0#businessDecisionCategory", "theBusinessDecisionCategory"),
				WhereTermHandlers.enumeration("http://namespaces.dorlenex.com/windchill/cm/1.0#category", "theCategory"),
				WhereTermHandlers.enumeration("http://namespaces.dorlenex.com/windchill/cm/1.0#cr_complexity", "theComplexity"),
				WhereTermHandlers.enumeration("http://namespaces.dorlenex.com/windchill/cm/1.0#priority", "theRequestPriority"),
				WhereTermHandlers.enumeration("http://namespaces.dorlenex.com/windchill/cm/1.0#cn_complexity", "theChangeNoticeComplexity"),
				WhereTermHandlers.enumeration("http://namespaces.dorlenex.com/windchill/cm/1.0#pr_category", "theCategory"),
				WhereTermHandlers.enumeration("http://namespaces.dorlenex.com/windchill/cm/1.0#confirmationCategory", "theConfirmationCategory"),
				WhereTermHandlers.date("http://namespaces.dorlenex.com/windchill/cm/1.0#occurenceDate", "occurrenceDate"),
				WhereTermHandlers.enumeration("http://namespaces.dorlenex.com/windchill/cm/1.0#issuePriority", "theIssuePriority"),
				WhereTermHandlers.bool("http://namespaces.dorlenex.com/windchill/cm/1.0#recurring", "recurring"),
				WhereTermHandlers.string("http://namespaces.dorlenex.com/windchill/cm/1.0#requester", "requester")

				));

		// linked resources
		for (LinkType linkType : LinkType.forSourceType(ResourceType.CHANGE_REQUEST)) {
			// Link handlers come from LinkType.forSourceType(CHANGE_REQUEST), even though this
			// same handler set serves every type passed to forChangeManagement.
			handlers.add(WhereTermHandlers.linkType(linkType));
		}

		// default behavior when there is no handler defined
		handlers.add(WhereTermHandlers.wildcard());
		// The list ends with the wildcard handler after all property and link handlers, so it is
		// the last entry the QueryWhereHandler receives.
		return handlers;
	}

	/**
	 * Creates the term matchers for "WHERE" clause for prefix
	 * AssetManagement (Architecture Resource)
	 *
	 * @return list handlers
	 */
	private static Collection<QueryWhereTermHandler<?, WindchillOslcQuery.WindchillOslcQueryContext>> createArchitectureResourceTermHandlers() {
		// The architecture set has no OSLC state-property handlers. State is matched as a plain
		// string on state.state, and status goes through partStatus on checkoutInfo.state. Here
		// too name and title share master>name, and number and shortTitle share master>number.
		Collection<QueryWhereTermHandler<?, WindchillOslcQuery.WindchillOslcQueryContext>> handlers = new ArrayList<>(Arrays.asList(
				
				// OSLC properties
				WhereTermHandlers.date("http://purl.org/dc/terms/created", "thePersistInfo.createStamp"),
				WhereTermHandlers.user("http://purl.org/dc/terms/creator", "iterationInfo.creator.key.id"),
				WhereTermHandlers.user("http://purl.org/dc/terms/contributor", "iterationInfo.modifier.key.id"),
				WhereTermHandlers.date("http://purl.org/dc/terms/modified", "thePersistInfo.modifyStamp"),
				WhereTermHandlers.string("http://namespaces.dorlenex.com/windchill/am#iteration", "iterationInfo.identifier.iterationId"),
				WhereTermHandlers.string("http://namespaces.dorlenex.com/windchill/am#name", "master>name"),
				WhereTermHandlers.string("http://purl.org/dc/terms/title", "master>name"),
				WhereTermHandlers.string("http://namespaces.dorlenex.com/windchill/am#number", "master>number"),
				WhereTermHandlers.string("http://namespaces.dorlenex.com/windchill/am#revision", "versionInfo.identifier.versionId"),
				WhereTermHandlers.string("http://open-services.net/ns/core#shortTitle", "master>number"),
				WhereTermHandlers.string("http://namespaces.dorlenex.com/windchill/am#state", "state.state"),
				WhereTermHandlers.partStatus("http://namespaces.dorlenex.com/windchill/am#status", "checkoutInfo.state"),
				WhereTermHandlers.view("http://namespaces.dorlenex.com/windchill/am#view", "view.key.id"),
				WhereTermHandlers.organization("http://namespaces.dorlenex.com/windchill/am#organization", "name"),
				WhereTermHandlers.organization("http://namespaces.dorlenex.com/windchill/am#organizationId", "organizationIdentifier.uniqueIdentifier")

				));
		
		// linked resources
		for (LinkType linkType : LinkType.forSourceType(ResourceType.ARCHITECTURE_RESOURCE)) {
			// Link handlers here come from the link types whose source is ARCHITECTURE_RESOURCE,
			// matching the WTPart type that forArchitectureManagement always queries.
			handlers.add(WhereTermHandlers.linkType(linkType));
		}

		// default behavior when there is no handler defined
		handlers.add(WhereTermHandlers.wildcard());
		// Same layout as the change management list: fixed property handlers, then link types,
		// then the wildcard at the end.
		return handlers;
	}

	/**
	 * Private: the class only exposes the two static handlers.
	 */
	private WhereHandlers() {
	}

}
