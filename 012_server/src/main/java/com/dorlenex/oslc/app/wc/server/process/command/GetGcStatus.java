/*
 * Builds a JSON status object for a part, given by oid, against a selected global configuration
 * URL. It fetches the remote configuration and its compact for icon, title and preview sizes, then
 * finds this container's contribution to that configuration. It also checks whether the
 * configuration resolves the part to the same object as the database does. It then compares the
 * selection with the part's stored As-Designed configuration, adding messages to the same
 * Feedback, and formatResponse turns those messages into title, details, icon and flag fields. A
 * local selection that has a contribution returns early with a warning and skips the As-Designed
 * checks.
 */
package com.dorlenex.oslc.app.wc.server.process.command;

import com.dorlenex.oslc.app.wc.server.am.AmURIFactory;
import com.dorlenex.oslc.app.wc.server.am.command.GetWindchillPart;
import com.dorlenex.oslc.app.wc.server.am.db.WTPartDbOperation;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.config.command.GetRemoteConfiguration;
import com.dorlenex.oslc.app.wc.server.config.command.GetWindchillGCContribution;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.process.nls.Messages;
import com.dorlenex.oslc.client.requests.GetCompact;
import com.dorlenex.oslc.client.requests.GetServiceProvider;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.domain.config.model.Configuration;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;
import com.dorlenex.solstice.core.util.Escapers;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.Compact;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.Persistable;
import wt.fc.ReferenceFactory;
import wt.fc.WTReference;
import wt.part.WTPart;
import wt.util.WTException;
import wt.vc.VersionControlException;

/**
 * Computes the status of a part in the selected global configuration, as JSON.
 */
public class GetGcStatus implements Callable<JsonObject> {

	private static final Logger LOGGER = LoggerFactory.getLogger(GetGcStatus.class);

	/**
	 * Icon file names; formatResponse picks one from the most severe message in the feedback.
	 */
	private final static String ERROR_ICON = "failure_fixable_large.png";
	private final static String INFO_ICON = "info_large.png";
	private final static String WARNING_ICON = "warning_large.png";
	private final static String SUCCESS_ICON = "success16x16.png";

	/**
	 * Anchor wrapped around the switch-to text by getSwitchToMessage; its onclick runs a
	 * client-side function, so the status details are built to be rendered as HTML.
	 */
	private final static String SWITCH_TO_OPENING_TAG = "<a href=\"#\" onclick=\"Dorlenex.windchill.gcDropDown.swichToNominalGC()\">";
	private final static String SWITCH_TO_CLOSING_TAG = "</a>";

	/**
	 * A null value means no configuration is selected; call and checkAsDesignedLocalConf both
	 * branch on it.
	 */
	private final String urlresourceGC;
	private final String oid;
	private final HttpServletRequest request;

	public GetGcStatus(String urlresourceGC, String oid, HttpServletRequest request) {
		this.urlresourceGC = urlresourceGC;
		this.oid = oid;
		this.request = request;
	}

	@Override
	public JsonObject call() {
		JsonObjectBuilder jsonBuilder = Json.createObjectBuilder();
		Optional<Configuration> localConfiguration = Optional.empty();
		// Looked up before the branching so that both getGcCompareUri and checkAsDesignedGC can
		// use it; a database failure yields an empty Optional after logging.
		Optional<OslcGlobalConfiguration> asDesignedGC = getAsDesignedGc(oid);

		String containerOid = WindchillObjectUtils.requireContainerShortOid(oid);

		Feedback feedback;
		if (urlresourceGC == null) {
			feedback = Feedback.error(Messages.GetGcStatus_CONTEXT_NOT_SELECTED_TITLE, Messages.GetGcStatus_CONTEXT_NOT_SELECTED_DETAILS);
		} else {
			// Decides two things later: whether the compare link is added and whether the method
			// returns early with the local-context warning.
			boolean isLocalContext = Uris.isLocalResource(request, URI.create(urlresourceGC));
			URI gcURI = URI.create(urlresourceGC);
			Configuration configuration = new GetRemoteConfiguration(request, gcURI).call();

			// Get the compact of the selected global configuration
			Compact compact = WebAppResourceRequest.call(request, client -> {
				return new GetCompact(client, gcURI).get();
			});
			URI gcIconUri = compact.getIcon();
			String title = configuration.getTitle();
			jsonBuilder.add("compactHintWidth", compact.getSmallPreview().getHintWidth());
			jsonBuilder.add("compactHintHeight", compact.getSmallPreview().getHintHeight());
			jsonBuilder.add("uri_icon_gc", gcIconUri.toString());
			jsonBuilder.add("title_gc", title);

			// Null when there is no As-Designed configuration or it equals the selected one; the
			// link is also dropped for local contexts.
			URI compareURI = getGcCompareUri(configuration, asDesignedGC);
			if (compareURI != null && !isLocalContext) {
				jsonBuilder.add("compare_gc_uri", compareURI.toString());
			}

			// An empty result means this container has no contribution to the selected
			// configuration, which is reported as an invalid context error.
			localConfiguration = new GetWindchillGCContribution(request, containerOid, gcURI).call();
			if (localConfiguration.isPresent()) {
				Configuration currentConf = localConfiguration.get();
				jsonBuilder.add("localConfigurationName", currentConf.getTitle());
				jsonBuilder.add("localConfigurationUrl", currentConf.getAbout().toString());

				if (isLocalContext) {
					Feedback feedback1 = Feedback.warning(Messages.GetGcStatus_CONTEXT_IS_LOCAL_TITLE, Messages.GetGcStatus_CONTEXT_IS_LOCAL_DETAILS);
					// Passing true keeps as_design_not_connected out of the response;
					// editing_allowed is added by hand because a warning alone does not set it in
					// formatResponse.
					formatResponse(feedback1, jsonBuilder, true);
					jsonBuilder.add("editing_allowed", "false");
					return jsonBuilder.build();
				} else {
					feedback = checkPartStatusInContextGC(gcURI, oid);
				}
			} else {
				feedback = Feedback.error(Messages.GetGcStatus_INVALID_CONTEXT_TITLE, Messages.GetGcStatus_INVALID_CONTEXT_DETAILS);
			}
		}

		// The same Feedback is extended here, so As-Designed messages follow the earlier ones; the
		// result is false only when the As-Designed server answered 401.
		boolean asDesignedConnected = checkAsDesignedGC(asDesignedGC, urlresourceGC, oid, containerOid, localConfiguration, feedback);
		formatResponse(feedback, jsonBuilder, asDesignedConnected);
		return jsonBuilder.build();
	}

	private void formatResponse(Feedback feedback, JsonObjectBuilder jsonBuilder, boolean asDesignedConnected) {
		// Descriptions are joined with no separator, while details are joined with "<br>", so
		// details "A" and "B" become "A<br>B".
		String resultDescription = Arrays.stream(feedback.getMessages()).map(m -> m.getDescription()).collect(Collectors.joining(""));
		jsonBuilder.add("gc_status_title", resultDescription);

		String resultDetails = Arrays.stream(feedback.getMessages()).map(m -> m.getDetails()).collect(Collectors.joining("<br>"));
		jsonBuilder.add("gc_status", resultDetails);

		final String icon;
		// Severity order is error, then warning, then info, then success. Only errors add
		// not_belong_gc and editing_allowed false, and only the all-success case adds gc_status_ok
		// "200". Info is detected by the literal severity string "info".
		if (feedback.hasErrors()) {
			icon = ERROR_ICON;
			jsonBuilder.add("not_belong_gc", "true");
			jsonBuilder.add("editing_allowed", "false");
		} else if (feedback.hasWarnings()) {
			icon = WARNING_ICON;
		} else if (Arrays.stream(feedback.getMessages()).anyMatch(m -> m.getSeverity().equals("info"))) {
			icon = INFO_ICON;
		} else {
			icon = SUCCESS_ICON;
			jsonBuilder.add("gc_status_ok", "200");
		}
		jsonBuilder.add("gc_status_icon", icon);

		if (!asDesignedConnected) {
			jsonBuilder.add("as_design_not_connected", "true");
		}
	}

	/**
	 * Returns empty both when the part has no stored configuration and when the lookup throws
	 * WTException.
	 */
	private Optional<OslcGlobalConfiguration> getAsDesignedGc(String oid) {
		OslcGlobalConfiguration asDesignedGC = null;
		try {
			asDesignedGC = new OslcGlobalConfigurationDbOperation().getConfigurationForPart(oid);
		} catch (WTException e) {
			LOGGER.error("Could not get As-Designed context for part {}", oid, e);
		}

		return Optional.ofNullable(asDesignedGC);
	}

	/**
	 * Compares the part as resolved through the selected configuration with the part loaded
	 * directly by oid. A 404 becomes a missing-part error, and any other web exception propagates
	 * to the caller.
	 */
	private Feedback checkPartStatusInContextGC(URI gcURI, String oid) {
		WTPart actualPart = WTPartDbOperation.getInstance().getPart(oid);
		WTPart partGc = null;
		try {
			partGc = new GetWindchillPart(request, ConfigContext.of(gcURI), oid).getWTPart();
		} catch (OslcWebApplicationException e) {
			if (e.getResponse().getStatus() == Response.Status.NOT_FOUND.getStatusCode()) {
				return Feedback.error(Messages.GetGcStatus_PART_MISSING_IN_CONTEXT_TITLE, Messages.GetGcStatus_PART_MISSING_IN_CONTEXT_DETAILS);
			}
			throw e;
		}

		// Equality goes through isSamePart, so a different version of the same part counts as a
		// different part here.
		if (!isSamePart(partGc, actualPart)) {
			return Feedback.error(Messages.GetGcStatus_OTHER_PART_IN_CONTEXT_TITLE, NLS.bind(Messages.GetGcStatus_OTHER_PART_IN_CONTEXT_DETAILS, getPartLink(partGc, gcURI)));
		}

		return Feedback.success(Messages.GetGcStatus_PART_IN_CONTEXT_TITLE, Messages.GetGcStatus_PART_IN_CONTEXT_DETAILS);
	}


	/**
	 * Outcomes: a stored URL equal to the selection adds success; no stored configuration adds a
	 * warning; otherwise the container's contribution to the As-Designed configuration is fetched.
	 * A 401 adds a not-connected info and returns false, any other web exception adds an
	 * unreachable info and returns true, and a normal result goes on to checkAsDesignedLocalConf.
	 */
	private boolean checkAsDesignedGC(Optional<OslcGlobalConfiguration> asDesignedGC, String urlresourceGC, String oid, String containerOid, Optional<Configuration> localConfiguration,
			Feedback feedback) {
		if (asDesignedGC.isPresent()) {
			String asDesignedConfigurationUrl = asDesignedGC.get().getConfigurationurl();
			// Plain string equality, so URLs that differ only in spelling, such as a trailing
			// slash, are treated as different configurations.
			if (asDesignedConfigurationUrl.equals(urlresourceGC)) {
				feedback.addSuccess(Messages.GetGcStatus_AS_DESIGNED_SUCCESS_TITLE, Messages.GetGcStatus_AS_DESIGNED_SUCCESS_DETAILS);
			} else {
				URI asDesignedGcURI = URI.create(asDesignedConfigurationUrl);
				Optional<Configuration> asDesignedLocalConfiguration = Optional.empty();
				try {
					asDesignedLocalConfiguration = new GetWindchillGCContribution(request, containerOid, asDesignedGcURI).call();
				} catch (OslcWebApplicationException e) {
					if (e.getResponse().getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
						feedback.addInfo(Messages.GetGcStatus_AS_DESIGNED_NOT_CONNECTED_TITLE, NLS.bind(Messages.GetGcStatus_AS_DESIGNED_NOT_CONNECTED_DETAILS, getSwitchToMessage()));
						return false;
					} else {
						feedback.addInfo(Messages.GetGcStatus_AS_DESIGNED_UNREACHABLE_TITLE, Messages.GetGcStatus_AS_DESIGNED_UNREACHABLE_DETAILS);
						return true;
					}

				}
				checkAsDesignedLocalConf(asDesignedLocalConfiguration, localConfiguration, oid, asDesignedGcURI, urlresourceGC, feedback);
			}
		} else {
			feedback.addWarning(Messages.GetGcStatus_AS_DESIGNED_NOT_SET_TITLE, Messages.GetGcStatus_AS_DESIGNED_NOT_SET_DETAILS);
		}
		return true;
	}

	/**
	 * With no selection, it reports the part's status in As-Designed. When the selected context
	 * has a contribution, a missing As-Designed contribution or an identical contribution
	 * identifier ends with a fixed reason. Every other case falls through to the part status in
	 * As-Designed, including the case with no local contribution.
	 */
	private void checkAsDesignedLocalConf(Optional<Configuration> asDesignedLocalConfiguration, Optional<Configuration> localConfiguration, String oid, URI asDesignedGcURI,
			String urlresourceGC, Feedback feedback) {
		if (urlresourceGC == null) {
			String message = Messages.GetGcStatus_AS_DESIGNED_DEFINED_DETAILS + partStatusInAsDesignedGC(oid, asDesignedGcURI);
			feedback.addInfo(Messages.GetGcStatus_AS_DESIGNED_DEFINED_TITLE, message);
		} else {
			if (localConfiguration.isPresent()) {
				if (!asDesignedLocalConfiguration.isPresent()) {
					feedback.addInfo(Messages.GetGcStatus_AS_DESIGNED_FAILURE_TITLE, NLS.bind(Messages.GetGcStatus_AS_DESIGNED_FAILURE_DETAILS, Messages.GetGcStatus_AS_DESIGNED_NO_PART_DETAILS));
					return;
				}
				if (asDesignedLocalConfiguration.get().getIdentifier().equals(localConfiguration.get().getIdentifier())) {
					feedback.addInfo(Messages.GetGcStatus_AS_DESIGNED_FAILURE_TITLE, NLS.bind(Messages.GetGcStatus_AS_DESIGNED_FAILURE_DETAILS, Messages.GetGcStatus_AS_DESIGNED_SAME_VERSION_DETAILS));
					return;
				}
			}
			feedback.addInfo(Messages.GetGcStatus_AS_DESIGNED_FAILURE_TITLE, NLS.bind(Messages.GetGcStatus_AS_DESIGNED_FAILURE_DETAILS, partStatusInAsDesignedGC(oid, asDesignedGcURI)));
		}
	}

	/**
	 * Returns detail text, not Feedback: the no-part text on 404, a switch-to link when both parts
	 * match, or a link to the As-Designed part. Other errors propagate.
	 */
	private String partStatusInAsDesignedGC(String oid, URI asDesignedGcURI) {
		WTPart actualPart = WTPartDbOperation.getInstance().getPart(oid);
		WTPart partAsDesigned = null;
		try {
			partAsDesigned = new GetWindchillPart(request, ConfigContext.of(asDesignedGcURI), oid).getWTPart();
		} catch (OslcWebApplicationException e) {
			if (e.getResponse().getStatus() == Response.Status.NOT_FOUND.getStatusCode()) {
				// We cannot compare names.
				return Messages.GetGcStatus_AS_DESIGNED_NO_PART_DETAILS;
			} else {
				throw e;
			}
		}

		if (isSamePart(partAsDesigned, actualPart)) {
			return NLS.bind(Messages.GetGcStatus_AS_DESIGNED_SAME_PART_DETAILS, getSwitchToMessage());
		} else {
			return NLS.bind(Messages.GetGcStatus_AS_DESIGNED_OTHER_PART_DETAILS, getPartLink(partAsDesigned, asDesignedGcURI));
		}
	}

	/**
	 * Links to the part's page with an empty config context and HTML-escapes the display name. On
	 * WTException it returns "", so the bound message simply lacks the link.
	 */
	private String getPartLink(WTPart part, URI gcURI) {
		String matchingOid = ObIdUtils.getShortObid(part);
		try {
			URI partWindchillPage = AmURIFactory.getInstance().getPartWindchillPage(matchingOid, ConfigContext.empty());
			return "<a href=\"" + partWindchillPage + "\">" + Escapers.HTML.apply(getCurrentPartName(matchingOid)) + "</a>.";
		} catch (WTException e) {
			LOGGER.error("Could not get name for part {}", matchingOid, e);
			return "";
		}
	}

	/**
	 * Two nulls are equal and null never equals a part; otherwise parts are compared by their
	 * toString values.
	 */
	private boolean isSamePart(WTPart partA, WTPart partB) {
		Optional<String> oidPartA = Optional.ofNullable(partA).map(Object::toString);
		Optional<String> oidPartB = Optional.ofNullable(partB).map(Object::toString);
		return Objects.equals(oidPartA, oidPartB);
	}

	/**
	 * A reference containing "@" is first shortened. A reference that resolves to something other
	 * than a WTPart throws IllegalArgumentException, which getPartLink does not catch because it
	 * catches only WTException.
	 */
	private String getCurrentPartName(String currentPart) throws WTException{

		if (currentPart.contains("@")) {
			currentPart = ObIdUtils.getShortObid(currentPart);
		}

		ReferenceFactory referencefactory = new ReferenceFactory();
		WTReference wtreference = referencefactory.getReference(currentPart);
		Persistable wtRefObject = wtreference.getObject();
		if(wtRefObject instanceof WTPart) {
			WTPart libraryPart = (WTPart)wtRefObject;
			return getFullNameFromPart(libraryPart);
		}
		else {
			throw new IllegalArgumentException(String.format("Oid %s is not a Part oid.", currentPart));
		}
	}

	/**
	 * Format is "number, name, series.iteration (view)", for example "0001, Bracket, A.3
	 * (Design)".
	 */
	private String getFullNameFromPart(WTPart part) throws VersionControlException {
		String separ = ", ";
		StringBuilder builder = new StringBuilder(part.getNumber());
		builder.append(separ);
		builder.append(part.getName());
		builder.append(separ);
		builder.append(part.getVersionInfo().getIdentifier().getSeries().getValue());
		builder.append(".");
		builder.append(part.getIterationIdentifier().getValue());
		builder.append(" ("); //$NON-NLS-1$
		builder.append(part.getViewName());
		builder.append(")"); //$NON-NLS-1$
		return builder.toString();
	}

	/**
	 * The link goes to web/projects/<title> under the As-Designed server's context, where the
	 * title comes from the main configuration's first service provider. Its fragment names the
	 * selected configuration as left and the As-Designed one as right.
	 */
	private URI getGcCompareUri(Configuration mainGC, Optional<OslcGlobalConfiguration> asDesignedGC) {
		URI gcURI = mainGC.getAbout();
		if (asDesignedGC.isPresent() && !asDesignedGC.get().getConfigurationurl().equals(gcURI.toString())) {
			URI asDesignedUri = URI.create(asDesignedGC.get().getConfigurationurl());
			ServiceProvider serviceProvider = WebAppResourceRequest.call(request, client -> {
				return new GetServiceProvider(client, mainGC.getServiceProviders()[0]).get();
			});
			String fragment = "action=gc.compare&left=" + gcURI.toString() + "&right=" + asDesignedUri.toString();
			return Uris.builder(Uris.getContext(asDesignedUri)).path("web/projects").path(serviceProvider.getTitle()).fragment(fragment).build();
		}
		return null;
	}

	/**
	 * The first bound argument is a single space, and the other two wrap the switch-to words in
	 * the anchor defined above.
	 */
	private static String getSwitchToMessage() {
		return NLS.bind(Messages.GetGcStatus_AS_DESIGNED_SWITCH_TO, " ", SWITCH_TO_OPENING_TAG, SWITCH_TO_CLOSING_TAG);
	}
}
