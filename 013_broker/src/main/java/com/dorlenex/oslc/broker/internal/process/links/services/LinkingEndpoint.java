/*
 * Base for the one-shot linking endpoints: each subclass is built with the current servlet request
 * and does its work in call(). The helpers resolve artifacts and containers through the broker's
 * artifact resolver and turn failed lookups into OSLC error responses thrown as exceptions. A
 * missing artifact or container gives not found, an artifact that must be editable by the
 * requesting user but is not gives forbidden, and an artifact without a usable resource type gives
 * a server error.
 */
package com.dorlenex.oslc.broker.internal.process.links.services;

import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.broker.internal.nls.Messages;
import com.dorlenex.oslc.broker.process.BrokerArtifactResolver;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.core.nls.Article;
import com.dorlenex.oslc.server.core.nls.Term;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationArtifactResolver;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class LinkingEndpoint<T> implements Callable<T> {

	private static final Logger LOGGER = LoggerFactory.getLogger(LinkingEndpoint.class);

	/**
	 * Package-visible so that subclasses can use it for permission checks and for wrapped remote
	 * requests.
	 */
	final HttpServletRequest request;

	LinkingEndpoint(HttpServletRequest request) {
		this.request = request;
	}

	final BrokerArtifactResolver getArtifactResolver() {
		// The cast assumes the installed resolver is the broker one; any other implementation
		// fails here with a ClassCastException.
		return (BrokerArtifactResolver) ApplicationArtifactResolver.getInstance();
	}

	final ApplicationArtifact resolveApplicationArtifact(URI resourceLocation, boolean checkEditPermission) {
		// The lookup uses only the location; the request matters only for the permission check
		// below.
		Optional<ApplicationArtifact> appArtifact = getArtifactResolver().resolveArtifact(resourceLocation);
		if (appArtifact.isEmpty()) {
			// The error message is bound to the localized, capitalized singular term for an
			// artifact.
			String artifactTerm = Article.DEFINITE.capitalizedSingular(Term.ARTIFACT);
			String message = NLS.bind(Messages.getInstance().LinkingEndpoint_ARTIFACT_UNAVAILABLE, artifactTerm);
			OslcError error = OslcErrors.notFound(Errors.LinkingEndpoint_ARTIFACT_UNAVAILABLE, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		// When checkEditPermission is false, the resolved artifact is returned without any
		// permission check.
		if (checkEditPermission && !getArtifactResolver().isEditable(appArtifact.get(), request)) {
			String message = Messages.getInstance().LinkingEndpoint_FORBIDDEN_USER;
			OslcError error = OslcErrors.forbidden(Errors.LinkingEndpoint_FORBIDDEN_USER, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		return appArtifact.get();
	}

	/**
	 * This method does not impose edit permissions on the container.
	 * @param containerId the ID of the container to resolve
	 * @return the container with the specified identifier to resolve
	 */
	final ApplicationContainer resolveApplicationContainer(String containerId) {
		// Unlike artifact resolution, the request is passed to the lookup itself.
		Optional<ApplicationContainer> container = getArtifactResolver().resolveContainer(containerId, request);
		if (container.isEmpty()) {
			String projectTerm = Article.DEFINITE.capitalizedSingular(Term.PROJECT);
			String message = NLS.bind(Messages.getInstance().LinkingEndpoint_CONTAINER_UNAVAILABLE, projectTerm);
			OslcError error = OslcErrors.notFound(Errors.LinkingEndpoint_CONTAINER_UNAVAILABLE, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		return container.get();
	}

	final ResourceType getResourceType(ApplicationArtifact artifact) {
		// Only the first resource type is used, so for an artifact with several types the result
		// depends on the iteration order of getResourceTypes().
		Iterator<URI> iterator = artifact.getResourceTypes().iterator();

		try {
			return ResourceType.valueOf(iterator.next());
		} catch (NoSuchElementException | IllegalArgumentException e) {
			String message = "The artifact type misses a valid resource type.";
			OslcError error = OslcErrors.serverError(Errors.LinkingEndpoint_UNAVAILABLE_RESOURCE_TYPE, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

}
