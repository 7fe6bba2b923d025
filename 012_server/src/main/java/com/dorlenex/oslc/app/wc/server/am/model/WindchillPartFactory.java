/*
 * Builds a WindchillPart from a Windchill WTPart. First it reads every attribute, checking each
 * nested info object for null. It then creates the resource at a URI built from the master's ufid
 * and copies onto it the non-empty values, the container-based URIs, the creator and modifier, the
 * stored OSLC links and the custom attributes. computeAndSetVersion builds the version text from
 * revision and iteration. Links come from a database read keyed by the part's short obid, and each
 * one is filed under its stored link type URI.
 */
package com.dorlenex.oslc.app.wc.server.am.model;

import com.dorlenex.oslc.app.wc.server.am.AmURIFactory;
import com.dorlenex.oslc.app.wc.server.common.CustomAttributesHelper;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillSanitizers;
import com.dorlenex.oslc.app.wc.server.config.ConfigURIFactory;
import com.dorlenex.oslc.app.wc.server.core.CoreURIFactory;
import com.dorlenex.oslc.app.wc.server.core.PersonURIFactory;
import com.dorlenex.oslc.app.wc.server.process.ProcessURIFactory;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLink;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkDbOperation;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.domain.config.model.OslcConfig;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.sql.Timestamp;
import java.util.List;

import org.eclipse.lyo.oslc4j.core.model.Link;

import wt.fc.PersistInfo;
import wt.inf.container.WTContainerRef;
import wt.lifecycle.LifeCycleState;
import wt.org.WTPrincipalReference;
import wt.part.WTPart;
import wt.vc.IterationIdentifier;
import wt.vc.IterationInfo;
import wt.vc.VersionIdentifier;
import wt.vc.VersionInfo;
import wt.vc.wip.CheckoutInfo;

public class WindchillPartFactory {

	/**
	 * The order matters, because the iteration branch overwrites the version that the revision
	 * branch wrote. For revision "A" and iteration "3", version becomes "A.3". For revision "A"
	 * and an empty iteration, it becomes "A". For an empty revision and iteration "3", it becomes
	 * "" and only the iteration is kept. When both are empty, nothing changes.
	 */
	public void computeAndSetVersion(WindchillPart windchillPart, String revision, String iteration) {
		if (Strings.nonEmpty(revision)) {
			windchillPart.setRevision(revision);
			windchillPart.setVersion(revision);
		}
		if (Strings.nonEmpty(iteration)) {
			windchillPart.setIteration(iteration);
			windchillPart.setVersion((Strings.isEmpty(revision) ? "" : revision + "." + iteration));
		}
	}

	public WindchillPart create(WTPart part) {

		String wtPartObId = ObIdUtils.getUfid(part);
		// The short obid of the part becomes the resource's obid and, once turned into a long oid,
		// the key for the link lookup further down.
		String identifier = ObIdUtils.getShortObid(wtPartObId);
		// This ufid is taken from the part's master, not from the part itself. It supplies both
		// the resource URI and the identifier.
		String partIterationObId = ObIdUtils.getUfid(part.getMaster());
		String name = part.getName();
		String number = part.getNumber();
		String organizationName = part.getOrganizationName();
		String organizationId = part.getOrganizationUniqueIdentifier();

		// The version identifier's value is the revision that computeAndSetVersion receives.
		String version = null;
		VersionInfo versionInfo = part.getVersionInfo();
		if (versionInfo != null) {
			VersionIdentifier vId = versionInfo.getIdentifier();
			if (vId != null) {
				version = vId.getValue();
			}
		}

		String view = part.getViewName();

		String state = null;
		LifeCycleState lifeCycleState = part.getState();
		if (lifeCycleState != null) {
			state = lifeCycleState.toString();
		}

		String status = null;
		CheckoutInfo checkoutInfo = part.getCheckoutInfo();
		if (checkoutInfo != null) {
			if (checkoutInfo.getState() != null) {
				status = checkoutInfo.getState().getDisplay();
			}
		}

		// If there is no IterationInfo, iteration, creator and modifier all stay null.
		// getPersonUri then receives null for creator and contributor.
		String iterationString = null;
		WTPrincipalReference contributor = null;
		WTPrincipalReference creator = null;
		IterationInfo iterInfo = part.getIterationInfo();
		if (iterInfo != null) {
			IterationIdentifier iterationId = iterInfo.getIdentifier();
			if (iterationId != null) {
				iterationString = iterationId.getValue();
			}

			contributor = iterInfo.getModifier();
			creator = iterInfo.getCreator();
		}

		Timestamp created = null;
		Timestamp modified = null;
		PersistInfo info = part.getPersistInfo();
		if (info != null) {
			created = info.getCreateStamp();
			modified = info.getModifyStamp();
		}

		String containerRef = null;
		WTContainerRef containerReference = part.getContainerReference();
		if (containerReference != null) {
			containerRef = ObIdUtils.getUfid(containerReference);
		}

		AmURIFactory amURIFactory = AmURIFactory.getInstance();
		WindchillPart windchillPart = new WindchillPart(amURIFactory.getPart(partIterationObId));

		windchillPart.setIdentifier(partIterationObId);
		windchillPart.setObid(identifier);

		// Service provider, access context, project area, instance shape and config component all
		// depend on the container ufid, so none of them is set when the part has no container
		// reference.
		if (Strings.nonEmpty(containerRef)) {
			windchillPart.setServiceProvider(amURIFactory.getAMServiceProvider(containerRef));
			windchillPart.setAccessContext(CoreURIFactory.getInstance().getAccessContext(containerRef));
			windchillPart.setProjectArea(ProcessURIFactory.getInstance().getProjectArea(containerRef));
			windchillPart.setInstanceShape(amURIFactory.getAMResourceShape(WindchillPart.class.getSimpleName(), containerRef));

			// The config component URI is added only when WindchillObjectUtils.isGcEnabled is true
			// for the container.
			if (WindchillObjectUtils.isGcEnabled(containerRef)) {
				ResourceProperties.setURI(windchillPart, OslcConfig.getInstance().getQName("http://open-services.net/ns/config#component"), ConfigURIFactory.getInstance().getComponent(containerRef));
			}
		}

		// The emptiness check uses the raw name, but the stored value is the sanitized name that
		// WindchillSanitizers.partName works out from the whole part.
		if (Strings.nonEmpty(name)) {
			String cleanedName = WindchillSanitizers.partName(part);
			windchillPart.setName(cleanedName);
		}
		if (Strings.nonEmpty(number)) {
			windchillPart.setNumber(number);
			windchillPart.setShortTitle(number);
		}

		computeAndSetVersion(windchillPart, version, iterationString);

		if (Strings.nonEmpty(state)) {
			windchillPart.setState(state);
		}

		if (Strings.nonEmpty(status)) {
			windchillPart.setStatus(status);
		}

		// Both timestamps are set even when null, because the resource's ETag is worked out from
		// them.
		windchillPart.setCreated(created);
		windchillPart.setModified(modified);

		if (Strings.nonEmpty(view)) {
			windchillPart.setView(view);
		}

		if (Strings.nonEmpty(organizationName)) {
			windchillPart.setOrganization(organizationName);
		}
		if (Strings.nonEmpty(organizationId)) {			
			windchillPart.setOrganizationId(organizationId);
		}
		
		PersonURIFactory personURIFactory = PersonURIFactory.getInstance();
		// A resolved creator is added both as creator and as contributor. The modifier is then
		// added as a contributor as well. A null person URI is skipped.
		URI creatorOslcUri = personURIFactory.getPersonUri(creator);
		if (creatorOslcUri != null) {
			windchillPart.addCreator(creatorOslcUri);
			windchillPart.addContributor(creatorOslcUri);
		}

		URI contributorOslcUri = personURIFactory.getPersonUri(contributor);
		if (contributorOslcUri != null) {
			windchillPart.addContributor(contributorOslcUri);
		}

		OslcLinkDbOperation dbOper = new OslcLinkDbOperation();
		// Stored links are not placed in the tracks, allocates or realizes fields. Each one goes
		// into the collection that ResourceProperties.getLinks returns for the link's stored type
		// URI. A link with no target address is skipped.
		List<OslcLink> listLink = dbOper.getLinksAsList(ObIdUtils.getLongOidFromStringOid(identifier));
		for (OslcLink oslclink : listLink) {
			Link link = getLinkFromElement(oslclink);
			if (link != null) {
				ResourceProperties.getLinks(windchillPart, oslclink.getLinktypeuri()).add(link);
			}
		}
		
		CustomAttributesHelper customAttributesHelper = new CustomAttributesHelper();
		// Copies the part's custom attributes onto the resource under this namespace and prefix.
		customAttributesHelper.setAttributes(windchillPart, part, "http://namespaces.dorlenex.com/windchill/am_custom#", "wc_am_cus");

		return windchillPart;
	}

	/**
	 * Returns null for an empty target address, and the caller skips those. URI.create throws
	 * IllegalArgumentException on an address that is not a valid URI, and that stops create.
	 */
	private Link getLinkFromElement(OslcLink oslclink) {
		String targetAddress = oslclink.getConceptresource();
		String targetObjectName = oslclink.getConceptresourcename();
		if (Strings.isEmpty(targetAddress)) {
			return null;
		}
		return new Link(URI.create(targetAddress), targetObjectName);
	}
}
