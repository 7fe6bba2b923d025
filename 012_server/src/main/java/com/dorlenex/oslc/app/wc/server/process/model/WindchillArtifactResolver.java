/*
 * Resolves string identifiers into application artifacts and containers for the process layer,
 * backed by Windchill objects. The resolve method dispatches on the OSLC type URI. Change
 * requests, change notices and problem reports all resolve under the change-request type, while
 * parts and part masters resolve under the architecture-resource type; any other type yields an
 * empty Optional. Each resolved artifact gets a URI from the matching factory, a sanitized title
 * and a resource type. Both artifacts and containers are editable exactly when the create-links
 * permission check on their container passes.
 */
package com.dorlenex.oslc.app.wc.server.process.model;

import com.dorlenex.oslc.app.wc.server.am.AmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.common.util.BasicUtils;
import com.dorlenex.oslc.app.wc.server.common.util.ContainerPermissions;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillSanitizers;
import com.dorlenex.oslc.app.wc.server.process.ProcessURIFactory;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationArtifactResolver;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.model.ResourceType;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

import java.net.URI;
import java.util.Optional;

import wt.change2.VersionableChangeItem;
import wt.fc.Persistable;
import wt.inf.container.WTContainer;
import wt.part.WTPart;
import wt.part.WTPartMaster;

public class WindchillArtifactResolver extends ApplicationArtifactResolver
{

	/**
	 * Loads the object and picks the URI factory method by its change kind; all three kinds are
	 * reported with the change-request type URI and the CHANGE_REQUEST resource type.
	 */
	private Optional<ApplicationArtifact> getApplicationChangeObject(String artifactId)
	{
		Persistable artifact = WindchillObjectUtils.getPersistable(artifactId);
		URI artifactURI = null;
		if (BasicUtils.isChangeRequest(artifact))
		{
			artifactURI = CmURIFactory.getInstance().getChangeRequest(ObIdUtils.getUfid(artifact));
		}
		else if (BasicUtils.isChangeNotice(artifact))
		{
			artifactURI = CmURIFactory.getInstance().getChangeNotice(ObIdUtils.getUfid(artifact));
		}
		else if (BasicUtils.isProblemReport(artifact))
		{
			artifactURI = CmURIFactory.getInstance().getProblemReport(ObIdUtils.getUfid(artifact));
		}
		else
		{
			return Optional.empty();
		}

		// Reached only for the three change kinds above, which are cast to VersionableChangeItem
		// to build the title.
		String title = WindchillSanitizers.changeObjectName((VersionableChangeItem) artifact);

		return Optional.of(ApplicationArtifact.of(artifact,
       		artifactURI,
       		artifactId,
       		"http://open-services.net/ns/cm#ChangeRequest",
       		title,
       		new ResourceType((com.dorlenex.oslc.core.process.model.ResourceType.CHANGE_REQUEST))));
	}

	private Optional<ApplicationArtifact> getApplicationPart(String artifactId)
	{
		String identifier;
		String title;
		Persistable artifact = WindchillObjectUtils.getPersistable(artifactId);

		// A master is used directly. A WTPart is identified by its master's ufid, so the part URI
		// always names the master. Anything else yields empty.
		if (artifact instanceof WTPartMaster)
		{
			identifier = ObIdUtils.getUfid(artifact);
			title = WindchillSanitizers.partName((WTPartMaster) artifact);
		}
		else if (artifact instanceof WTPart)
		{
			identifier = ObIdUtils.getUfid(((WTPart) artifact).getMaster());
			title = WindchillSanitizers.partName(((WTPart) artifact));
		}
		else
		{
			return Optional.empty();
		}
		URI artifactURI = AmURIFactory.getInstance().getPart(identifier);

		return Optional.of(ApplicationArtifact.of(artifact,
       		artifactURI,
       		artifactId,
       		"http://open-services.net/ns/am#Resource",
       		title,
       		new ResourceType((com.dorlenex.oslc.core.process.model.ResourceType.ARCHITECTURE_RESOURCE))));
	}

	@Override
	public boolean isEditable(ApplicationArtifact artifact, HttpServletRequest request)
	{
		// Looks up the container from the artifact's id; the request is not consulted.
		WTContainer container = WindchillObjectUtils.getContainer(artifact.getId());
		return isContainerEditable(container);
	}

	@Override
	public boolean isEditable(ApplicationContainer container, HttpServletRequest request)
	{
		// Casts the wrapped object to WTContainer, which is the type resolveContainer stores.
		return isContainerEditable((WTContainer) container.getContainer());
	}

	private boolean isContainerEditable(WTContainer container)
	{
		try
		{
			// The permission check signals refusal by throwing WebApplicationException, which
			// becomes false here; any other exception still propagates.
			ContainerPermissions.checkCreateLinks(container);
			return true;
		}
		catch (WebApplicationException e)
		{
			return false;
		}
	}

	@Override
	public Optional<ApplicationContainer> resolveContainer(String containerId, HttpServletRequest request)
	{
		WTContainer container = WindchillObjectUtils.getContainer(containerId);
		// A lookup that finds nothing yields empty instead of a container without a URI.
		if (container == null)
		{
			return Optional.empty();
		}
		// Builds the URI as a project area from the container's ufid, and takes the display name
		// from the sanitized project name.
		URI containerUri = ProcessURIFactory.getInstance().getProjectArea(ObIdUtils.getUfid(container));
		String containerName = WindchillSanitizers.projectName(container);

		return Optional.of(ApplicationContainer.of(container, containerUri, containerId, containerName));
	}

	@Override
	public Optional<ApplicationArtifact> resolve(String artifactId, String artifactType, ApplicationContainer container, HttpServletRequest request)
	{
		// Type URIs are matched exactly by calling equals on the constant, so a null artifactType
		// falls through to empty.
		if ("http://open-services.net/ns/cm#ChangeRequest".equals(artifactType))
		{
			return getApplicationChangeObject(artifactId);
		}
		else if ("http://open-services.net/ns/am#Resource".equals(artifactType))
		{
			return getApplicationPart(artifactId);
		}
		return Optional.empty();
	}

}
