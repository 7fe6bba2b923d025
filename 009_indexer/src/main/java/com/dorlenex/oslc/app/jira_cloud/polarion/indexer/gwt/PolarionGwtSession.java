/*
 * Logs in to Polarion through its web form and then sends GWT-RPC calls, all through the one HTTP
 * client created in the constructor, so the session cookie set at login travels with every later
 * request. Callers run login() first; after that, post() pulls in everything a call needs on first
 * use. Bootstrap discovery reads the permutation and the policy strong names, the serialization
 * policy is then fetched by strong name, and an XSRF token is minted. Each of these is cached in a
 * mutable field and reused for the life of the session.
 */
package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt;

import com.dorlenex.oslc.app.jira_cloud.core.util.HttpClientFactory;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.internal.GwtBootstrap;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.internal.GwtRpcRequest;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.internal.GwtRpcResponse;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.internal.GwtSerializationPolicy;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.internal.GwtTransport;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A form-log-in session with a Polarion instance, good for GWT-RPC calls.
 *
 * <p>Logs in, reads from the generated {@code com.polarion.UI.nocache.js} bootstrap the pieces a
 * request has to be signed with, and posts payloads to {@code UniversalService}.
 */
public class PolarionGwtSession implements GwtTransport {

	private static final Logger LOGGER = LoggerFactory.getLogger(PolarionGwtSession.class);

	/**
	 * Names both the module path and its bootstrap script: for a base URL ending in /polarion,
	 * moduleBase is that URL plus /gwt/com.polarion.UI/, and the script fetched is
	 * com.polarion.UI.nocache.js under it.
	 */
	private static final String MODULE = "com.polarion.UI";
	private static final ContentType GWT_RPC = ContentType.create("text/x-gwt-rpc", StandardCharsets.UTF_8);
	private static final String HEADER_PERMUTATION = "X-GWT-Permutation";
	private static final String HEADER_MODULE_BASE = "X-GWT-Module-Base";
	/**
	 * Sent only with UniversalService calls; the call that mints the token passes null and goes
	 * without it.
	 */
	private static final String HEADER_XSRF = "com.siemens.polarion.xsrf.token";

	// Matches a csrfToken input with its name and value attributes in either order.
	private static final Pattern CSRF_TOKEN = Pattern.compile(
			"name=[\"']csrfToken[\"'][^>]*value=[\"']([^\"']+)[\"']|value=[\"']([^\"']+)[\"'][^>]*name=[\"']csrfToken[\"']",
			Pattern.CASE_INSENSITIVE);

	private final String baseUrl;
	private final String moduleBase;
	private final String username;
	private final String password;
	private final CloseableHttpClient client;

	/**
	 * All five start null and are filled lazily. discover() sets the permutation and both strong
	 * names, policy() sets policy, and xsrfToken() sets xsrfToken.
	 */
	private String permutation;
	private String policyStrongName;
	private String xsrfPolicyStrongName;
	private GwtSerializationPolicy policy;
	private String xsrfToken;

	public PolarionGwtSession(String baseUrl, int timeoutMs, String username, String password) {
		String url = Objects.requireNonNull(baseUrl, "baseUrl cannot be null");
		// Strips at most one trailing slash, so concatenating "/gwt/..." never yields a double
		// slash from a single-slash input.
		this.baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		this.moduleBase = this.baseUrl + "/gwt/" + MODULE + "/";
		this.username = Objects.requireNonNull(username, "username cannot be null");
		this.password = Objects.requireNonNull(password, "password cannot be null");
		this.client = HttpClientFactory.create(timeoutMs);
	}

	/**
	 * Log in through the form the Polarion web UI uses.
	 *
	 * <p>The session cookie has to survive from this login to the GWT-RPC calls that follow it.
	 */
	public void login() throws IOException {
		String home = baseUrl + "/";
		// Before login the home page serves the login form, which carries the CSRF token the form
		// post must echo back.
		String page = send(new HttpGet(home));
		String csrfToken = csrfToken(page);

		HttpPost post = new HttpPost(baseUrl + "/j_security_check");
		post.setEntity(new UrlEncodedFormEntity(List.of(
				new BasicNameValuePair("j_username", username),
				new BasicNameValuePair("j_password", password),
				new BasicNameValuePair("csrfToken", csrfToken),
				new BasicNameValuePair("target", "")),
				StandardCharsets.UTF_8));
		// The answer body is ignored; whether the login took is judged by the follow-up probe
		// instead.
		send(post);

		// A rejected login lands on the form again, so probe the home page for the password field.
		String check = send(new HttpGet(home));
		if (check.contains("j_password")) {
			throw new IOException("Polarion refused the login of " + username + " at " + baseUrl);
		}
		LOGGER.info("Logged in to Polarion GWT-RPC as {}", username);
	}

	private static String csrfToken(String loginPage) throws IOException {
		Matcher matcher = CSRF_TOKEN.matcher(loginPage);
		if (!matcher.find()) {
			throw new IOException("No CSRF token on the Polarion login page; this does not look like a Polarion login form");
		}
		// The regex has two alternatives, so group 1 is filled when name precedes value and group
		// 2 when value precedes name; after a successful find exactly one is non-null.
		return matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
	}

	@Override
	public String moduleBase() {
		return moduleBase;
	}

	@Override
	public String policyStrongName() throws IOException {
		discover();
		return policyStrongName;
	}

	@Override
	public GwtSerializationPolicy policy() throws IOException {
		if (policy == null) {
			// policyStrongName() runs discovery first, so this fetch of the .gwt.rpc file by
			// strong name happens at most once per session once it succeeds.
			policy = GwtSerializationPolicy.parse(send(new HttpGet(moduleBase + policyStrongName() + ".gwt.rpc")));
		}
		return policy;
	}

	@Override
	public String xsrfToken() throws IOException {
		if (xsrfToken == null) {
			// Discovery must run first because the mint call needs xsrfPolicyStrongName and rpc()
			// sends the permutation header.
			discover();
			String answer = rpc(moduleBase + "xsrf",
					GwtRpcRequest.encodeXsrfMint(moduleBase, xsrfPolicyStrongName), null);
			xsrfToken = GwtRpcResponse.decodeXsrfToken(answer);
		}
		return xsrfToken;
	}

	@Override
	public String post(String payload) throws IOException {
		discover();
		// Because discover() has already run, the permutation header is set by the time
		// xsrfToken() performs its own rpc() call.
		return rpc(moduleBase + "UniversalService", payload, xsrfToken());
	}

	private void discover() throws IOException {
		// policyStrongName is assigned last in discovery, so a failure partway leaves it null and
		// the next call retries the whole discovery.
		if (policyStrongName != null) {
			return;
		}
		String nocache = send(new HttpGet(moduleBase + MODULE + ".nocache.js"));
		// The first permutation listed in the bootstrap names the .cache.js script from which both
		// service policy hashes are read.
		permutation = GwtBootstrap.firstPermutation(nocache);
		String strongNameJs = send(new HttpGet(moduleBase + permutation + ".cache.js"));
		xsrfPolicyStrongName = GwtBootstrap.policyHash(strongNameJs, "XsrfTokenService");
		policyStrongName = GwtBootstrap.policyHash(strongNameJs, "UniversalService");
		LOGGER.debug("GWT permutation {}, UniversalService policy {}", permutation, policyStrongName);
	}

	private String rpc(String url, String payload, String xsrf) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setHeader(HEADER_PERMUTATION, permutation);
		post.setHeader(HEADER_MODULE_BASE, moduleBase);
		if (xsrf != null) {
			post.setHeader(HEADER_XSRF, xsrf);
		}
		post.setEntity(new StringEntity(payload, GWT_RPC));
		return send(post);
	}

	private String send(HttpUriRequest request) throws IOException {
		// The body is read before the status is checked, and an absent entity yields an empty
		// string; any status of 400 or above becomes an IOException carrying the URI, not the
		// body.
		return client.execute(request, response -> {
			String body = response.getEntity() == null
					? ""
					: EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			int status = response.getStatusLine().getStatusCode();
			if (status >= 400) {
				throw new IOException("HTTP " + status + " from " + request.getURI());
			}
			return body;
		});
	}

	@Override
	public void close() throws IOException {
		// Closing the client ends the session, but the cached fields are not cleared.
		client.close();
	}

}
