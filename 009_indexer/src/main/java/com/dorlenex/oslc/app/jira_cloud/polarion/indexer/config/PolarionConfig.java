package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.config;

import com.dorlenex.oslc.app.jira_cloud.core.config.ConfigException;
import com.dorlenex.oslc.app.jira_cloud.core.config.ConfigHelper;
import com.dorlenex.oslc.app.jira_cloud.core.util.BasicAuthenticator;
import com.dorlenex.oslc.app.jira_cloud.core.util.RequestAuthorizer;

import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connection settings for the Polarion instance to index.
 *
 * <p>Authentication uses a Personal Access Token when one is configured, Basic auth otherwise.
 * Linked Data Associations are handled through Polarion's GWT-RPC endpoint, which authenticates by
 * form login and does not accept a PAT. Associations therefore need {@code polarion.username} and
 * {@code polarion.password}.
 */
public class PolarionConfig {

	private static final Logger LOGGER = LoggerFactory.getLogger(PolarionConfig.class);

	private static final int DEFAULT_TIMEOUT_MS = 30_000;

	private static final String KEY_BASE_URL = "polarion.baseUrl";
	private static final String KEY_TIMEOUT_MS = "polarion.timeoutMs";
	private static final String KEY_TOKEN = "polarion.token";
	private static final String KEY_USERNAME = "polarion.username";
	private static final String KEY_PASSWORD = "polarion.password";

	private final String baseUrl;
	private final int timeoutMs;
	private final Optional<String> username;
	private final Optional<String> password;
	private final String authorization;

	/**
	 * Reads the properties file and builds the config, so a missing base URL or an incomplete
	 * credential pair fails here, before anything connects.
	 */
	public static PolarionConfig from(Path file) {
		Properties p = ConfigHelper.loadPropertiesFrom(file);
		PolarionConfig config = new PolarionConfig(p);
		LOGGER.info("Loaded Polarion config from {}", file);
		return config;
	}

	private PolarionConfig(Properties p) {
		this.baseUrl = ConfigHelper.trimTrailingSlash(ConfigHelper.require(p, KEY_BASE_URL));
		// Without polarion.timeoutMs the timeout is 30000 ms (30 s). A value that is not an
		// integer fails with NumberFormatException, not ConfigException.
		this.timeoutMs = ConfigHelper.optional(p, KEY_TIMEOUT_MS).map(Integer::parseInt).orElse(DEFAULT_TIMEOUT_MS);
		// Username and password are kept even when a token is set, because the associations
		// endpoint accepts only form login.
		this.username = ConfigHelper.optional(p, KEY_USERNAME);
		this.password = ConfigHelper.optional(p, KEY_PASSWORD);
		this.authorization = buildAuthorization(
				ConfigHelper.optional(p, KEY_TOKEN),
				username, password);
	}

	private static String buildAuthorization(Optional<String> token, Optional<String> username, Optional<String> password) {
		// A lone username or password is rejected even when a token would have been used, since
		// this check runs before the token branch.
		if (username.isPresent() != password.isPresent()) {
			throw new ConfigException("polarion.username and polarion.password must be configured together");
		}
		// The token takes precedence, so with all three keys set, REST calls use Bearer while
		// GWT-RPC still uses the form pair.
		if (token.isPresent()) {
			// Polarion accepts a Personal Access Token as a bearer credential.
			return "Bearer " + token.get();
		}
		if (username.isEmpty()) {
			throw new ConfigException("No credentials configured: set polarion.token, or polarion.username + polarion.password");
		}
		return BasicAuthenticator.buildHeader(username.get(), password.get());
	}

	public String baseUrl() {
		return baseUrl;
	}

	public int timeoutMs() {
		return timeoutMs;
	}

	public RequestAuthorizer authorizer() {
		// The header is built once at load, and every request gets the same value whatever its
		// method or URL.
		return (httpMethod, url) -> authorization;
	}

	/** The form-login credentials the associations endpoint needs, when configured. */
	public Optional<String> username() {
		return username;
	}

	public Optional<String> password() {
		return password;
	}

	/**
	 * Fail fast, with a message that says why, when associations were requested without form-login
	 * credentials.
	 */
	public void requireFormCredentials() {
		// The constructor already guarantees the two come together, so in practice this fails only
		// when neither is set.
		if (username.isEmpty() || password.isEmpty()) {
			throw new ConfigException("Linked Data Association work needs polarion.username and polarion.password: "
					+ "Polarion's GWT-RPC endpoint authenticates by form login, and a Personal Access Token is not accepted there");
		}
	}

}
