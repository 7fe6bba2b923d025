/*
 * Declares the broker's configuration parameters as typed ContextParameter constants, each pairing
 * a key with a function that reads and converts its value from a ContextParameters instance.
 * Required strings, URIs and files go through the getRequired readers, optional integers through
 * INTEGER_VALUE_PROVIDER, and the logback file gets extra checks that throw an OSLC server error.
 * Callers read a value with getValue, as LoginDispatcherService does for the session timeout.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.core;

import com.dorlenex.oslc.app.jira_cloud.broker.nls.Errors;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.ContextParameter;
import com.dorlenex.oslc.server.ContextParameters;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.Sensitivity;
import com.dorlenex.solstice.core.util.NLS;

import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraParameters {

	private static final Logger LOGGER = LoggerFactory.getLogger(JiraParameters.class);

	/**
	 * Turns an optional string into an optional integer when a value is read: an absent key gives
	 * Optional.empty(), "30" gives Optional.of(30), and a non-numeric value such as "abc" makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private static final BiFunction<ContextParameters, String, Optional<Integer>> INTEGER_VALUE_PROVIDER = (parameters, name) -> {
		return parameters.getString(name).map(Integer::parseInt);
	};

	/**
	 * List.of rejects null elements, so this must not be called before the static fields below are
	 * initialized, for example from a static initializer placed above them.
	 */
	public static Collection<ContextParameter<?>> getParameters() {
		return List.of(
				BROKER_OAUTH_CIPHER_KEY,
				BROKER_SESSION_TIMEOUT,
				JIRA_CLOUD_HOST,
				JIRA_CLOUD_OAUTH_CLIENT_ID,
				JIRA_CLOUD_OAUTH_CLIENT_SECRET,
				JIRA_CLOUD_PAGESIZE_SEARCH_ISSUES_CM_COLLECTOR,
				JIRA_CLOUD_PAGESIZE_SEARCH_PROJECTS_PROJECT_AREA_STORE,
				JIRA_CLOUD_PAGESIZE_SEARCH_VERSIONS_DELIVERABLE_STORE,
				JIRA_CLOUD_PAGESIZE_SEARCH_VERSIONS_CM_COLLECTOR,
				JIRA_CLOUD_BATCHSIZE_FETCH_PROJECT_AREAS_CONTAINERS,
				LOGBACK_CONFIGURATION_FILE);
	}

	/**
	 * Marked CRITICAL, the highest sensitivity set in this class; the OAuth client id and secret
	 * below are marked HIGH.
	 */
	public static final ContextParameter<String> BROKER_OAUTH_CIPHER_KEY = ContextParameter.of("oslc.broker.oauth.cipher-key", ContextParameters::getRequiredString)
			.sensitivity(Sensitivity.CRITICAL)
			.build();

	/**
	 * Read as minutes: LoginDispatcherService multiplies it by 60 for the session idle interval
	 * and leaves the interval unchanged when the key is absent.
	 */
	public static final ContextParameter<Optional<Integer>> BROKER_SESSION_TIMEOUT = ContextParameter.of("oslc.broker.session.timeout", INTEGER_VALUE_PROVIDER)
			.build();

	public static final ContextParameter<URI> JIRA_CLOUD_HOST = ContextParameter.of("jira-cloud.host", ContextParameters::getRequiredUri)
			.build();

	public static final ContextParameter<String> JIRA_CLOUD_OAUTH_CLIENT_ID = ContextParameter.of("jira-cloud.oauth.client.id", ContextParameters::getRequiredString)
			.sensitivity(Sensitivity.HIGH)
			.build();

	public static final ContextParameter<String> JIRA_CLOUD_OAUTH_CLIENT_SECRET = ContextParameter.of("jira-cloud.oauth.client.secret", ContextParameters::getRequiredString)
			.sensitivity(Sensitivity.HIGH)
			.build();

	/**
	 * The page-size and batch-size constants all share INTEGER_VALUE_PROVIDER, so each is optional
	 * and parsed the same way.
	 */
	public static final ContextParameter<Optional<Integer>> JIRA_CLOUD_PAGESIZE_SEARCH_ISSUES_CM_COLLECTOR = ContextParameter.of("jira-cloud.pagesize.search-issues.cm-collector", INTEGER_VALUE_PROVIDER)
			.build();

	public static final ContextParameter<Optional<Integer>> JIRA_CLOUD_PAGESIZE_SEARCH_PROJECTS_PROJECT_AREA_STORE = ContextParameter.of("jira-cloud.pagesize.search-projects.project-area-store", INTEGER_VALUE_PROVIDER)
			.build();

	public static final ContextParameter<Optional<Integer>> JIRA_CLOUD_BATCHSIZE_SEARCH_PROJECTS_PROJECT_AREA_STORE = ContextParameter.of("jira-cloud.batchsize.search-projects.project-area-store", INTEGER_VALUE_PROVIDER)
			.build();

	public static final ContextParameter<Optional<Integer>> JIRA_CLOUD_PAGESIZE_SEARCH_VERSIONS_DELIVERABLE_STORE = ContextParameter.of("jira-cloud.pagesize.search-versions.deliverable-store", INTEGER_VALUE_PROVIDER)
			.build();

	public static final ContextParameter<Optional<Integer>> JIRA_CLOUD_PAGESIZE_SEARCH_VERSIONS_CM_COLLECTOR = ContextParameter.of("jira-cloud.pagesize.search-versions.cm-collector", INTEGER_VALUE_PROVIDER)
			.build();

	public static final ContextParameter<Optional<Integer>> JIRA_CLOUD_BATCHSIZE_FETCH_PROJECT_AREAS_CONTAINERS = ContextParameter.of("jira-cloud.batchsize.fetch-project-areas-containers", INTEGER_VALUE_PROVIDER)
			.build();

	public static final ContextParameter<Optional<Integer>> JIRA_CLOUD_PAGESIZE_FETCH_PROJECT_AREAS_CONTAINERS = ContextParameter.of("jira-cloud.pagesize.fetch-project-areas-containers", INTEGER_VALUE_PROVIDER)
			.build();

	/**
	 * Validates in a fixed order: the path must first be an existing regular file, so a missing
	 * path or a directory fails here, and only then must the name end with ".xml", a
	 * case-sensitive test that rejects "logback.XML". Each failure binds the file into a localized
	 * message and throws the exception built from an OSLC server error together with this class's
	 * logger.
	 */
	public static final ContextParameter<File> LOGBACK_CONFIGURATION_FILE = ContextParameter.of("logback.configurationFile", (parameters, name) -> {
		File file = parameters.getRequiredFile(name);
		if (!file.isFile()) {
			String message = NLS.bind(Messages.getInstance().JiraParameters_LOGBACK_FILE_DOES_NOT_EXIST, file);
			OslcError error = OslcErrors.serverError(Errors.JiraParameters_LOGBACK_FILE_DOES_NOT_EXIST, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		if (!file.getName().endsWith(".xml")) {
			String message = NLS.bind(Messages.getInstance().JiraParameters_LOGBACK_FILE_INVALID_EXTENSION, file);
			OslcError error = OslcErrors.serverError(Errors.JiraParameters_LOGBACK_FILE_INVALID_EXTENSION, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		return file;
		})
			.build();

	private JiraParameters() {
	}

}
