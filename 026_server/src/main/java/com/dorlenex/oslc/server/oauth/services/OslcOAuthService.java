/*
 * Exposes the server's OAuth endpoints under /oauth as a JAX-RS resource, giving each endpoint to
 * one internal service object that is built per request and run with call(). The service's
 * Response is returned unchanged, so status, headers and body all come from that service. The
 * request-token and access-token endpoints each accept GET and POST and reach the same generator,
 * so signatures sent in the query string or in the form body are handled alike. Two static helpers
 * work outside JAX-RS routing: one builds a login page URI, and one writes an access-token
 * response straight onto a raw servlet response.
 */
package com.dorlenex.oslc.server.oauth.services;

import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.RequestParameters;
import com.dorlenex.oslc.server.internal.oauth.services.ApproveProvisionalConsumer;
import com.dorlenex.oslc.server.internal.oauth.services.ApproveRequestToken;
import com.dorlenex.oslc.server.internal.oauth.services.AuthorizeAccess;
import com.dorlenex.oslc.server.internal.oauth.services.GenerateAccessToken;
import com.dorlenex.oslc.server.internal.oauth.services.GenerateProvisionalConsumer;
import com.dorlenex.oslc.server.internal.oauth.services.GenerateRequestToken;
import com.dorlenex.oslc.server.internal.oauth.services.RedirectCallback;
import com.dorlenex.oslc.server.internal.oauth.services.ShowApproveProvisionalConsumer;
import com.dorlenex.oslc.server.internal.oauth.services.ShowLoginBridgePage;
import com.dorlenex.oslc.server.internal.oauth.services.ShowLoginPage;
import com.dorlenex.oslc.server.internal.oauth.services.ValidateLogin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Map;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.FormParam;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;

import net.oauth.OAuth;
import net.oauth.OAuthMessage;
import net.oauth.server.OAuthServlet;

/**
 * Endpoints that need the servlet request or response read them from the injected fields below, so
 * each service sees the same request that JAX-RS is dispatching.
 */
@Path("/oauth")
public class OslcOAuthService {

	/**
	 * Injected by JAX-RS for the current request and passed into most services as their source of
	 * parameters, session and OAuth message.
	 */
	@Context
	private HttpServletRequest httpRequest;

	/**
	 * Injected alongside the request and given only to the services that approve tokens, authorize
	 * access or approve consumers.
	 */
	@Context
	private HttpServletResponse httpResponse;

	public static URI getDefaultLoginPageLocation(HttpServletRequest request, String relativePath) throws IOException {
		UriBuilder builder = Uris.builder(Uris.getContext(request)).path(relativePath);
		OAuthMessage oauthMessage = OAuthServlet.getMessage(request, null);
		// Requests without an OAuth token get no oauth_token parameter, only the callback.
		if (oauthMessage.getToken() != null) {
			builder.queryParam("oauth_token", oauthMessage.getToken());
		}
		builder.queryParam("callback", OslcRequests.of(request).getFullUri().toString());
		return builder.build();
	}

	/**
	 * Generic generateAccessToken method that can be used in any Java webapp, even if not using JAX-RS.
	 */
	public static void generateAccessToken(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException, ServletException {
		Response response = new GenerateAccessToken(httpRequest).call();

		// The status is set first, and the headers next, so both go out before the body is written
		// and the response is committed.
		httpResponse.setStatus(response.getStatus());

		// Every non-null value of every header is added with addHeader, so headers with several
		// values keep all of them; null values are dropped.
		for (Map.Entry<String, List<Object>> header : response.getMetadata().entrySet()) {
			for (Object value : header.getValue()) {
				if (value != null) {
					httpResponse.addHeader(header.getKey(), value.toString());
				}
			}
		}

		// The entity is read as an InputStream and copied to the servlet output stream; when there
		// is no entity the response carries status and headers only.
		InputStream entity = (InputStream) response.getEntity();
		if (entity != null) {
			entity.transferTo(httpResponse.getOutputStream());
			httpResponse.getOutputStream().flush();
		}
	}

	/**
	 * This is the URL that should be used for OAuth requests that use the "signature_type=URI_QUERY" parameter.
	 */
	@GET
	@Path("/requestToken")
	public Response getRequestToken() throws IOException, ServletException {
		return new GenerateRequestToken(httpRequest).call();
	}

	/**
	 * This is the URL that should be used for OAuth requests that use the "signature_type=BODY" parameter.
	 */
	@POST
	@Path("/requestToken")
	public Response postRequestToken() throws IOException, ServletException {
		return new GenerateRequestToken(httpRequest).call();
	}

	/**
	 * This is the URL that should be used for OAuth requests that use the "signature_type=URI_QUERY" parameter.
	 */
	@GET
	@Path("/accessToken")
	public Response getAccessToken() throws IOException, ServletException {
		return new GenerateAccessToken(httpRequest).call();
	}

	/**
	 * This is the URL that should be used for OAuth requests that use the "signature_type=BODY" parameter.
	 */
	@POST
	@Path("/accessToken")
	public Response postAccessToken() throws IOException, ServletException {
		return new GenerateAccessToken(httpRequest).call();
	}

	/**
	 * Approves the given request token.
	 */
	@POST
	@Path("/internal/approveToken")
	public Response approveRequestToken(@FormParam("requestToken") String requestToken) throws IOException, ServletException {
		return new ApproveRequestToken(httpRequest, httpResponse, requestToken).call();
	}

	/**
	 * Authorizes the access for the current request.
	 */
	@GET
	@Path("/authorize")
	public Response authorize() throws ServletException, IOException {
		return new AuthorizeAccess(httpRequest, httpResponse).call();
	}

	/**
	 * Shows the login page.
	 */
	@GET
	@Path("/login")
	public Response showLoginPage() throws IOException, ServletException {
		return new ShowLoginPage(httpRequest).call();
	}

	/**
	 * Shows the login bridge page for the given redirect URI.
	 */
	@GET
	@Path("/login-bridge")
	@Produces(MediaType.TEXT_HTML)
	public Response showLoginBridgePage(@QueryParam("redirectUri") URI redirectUri) throws IOException {
		// A missing redirectUri query parameter is rejected here, before the bridge page is built.
		RequestParameters.requireNonNull(redirectUri, "redirectUri");
		return new ShowLoginBridgePage(httpRequest, redirectUri).call();
	}

	/**
	 * Validates the login credentials submitted by the user.
	 */
	@POST
	@Path("/login")
	public Response login(@FormParam("id") String id, @FormParam("password") String password, @FormParam("requestToken") String requestToken) {
		// Only the id and password go to ValidateLogin; the request token form field is accepted
		// by the signature but not passed on.
		return new ValidateLogin(httpRequest, id, password).call();
	}

	/**
	 * Passes the verifier id, the oauth_verifier value and the redirect target, all from the query
	 * string, to RedirectCallback.
	 */
	@GET
	@Path("callback")
	public Response callback(@QueryParam("verifierId") String verifierId, @QueryParam(OAuth.OAUTH_VERIFIER) String verifier, @QueryParam("redirect") String redirect) throws IOException, ServletException {
		return new RedirectCallback(verifierId, verifier, redirect).call();
	}

	/**
	 * Creates a provisional consumer key from the incoming request and answers with JSON.
	 */
	@POST
	@Path("/requestKey")
	@Produces(MediaType.APPLICATION_JSON)
	public Response generateProvisionalConsumerKey() throws IOException {
		return new GenerateProvisionalConsumer(httpRequest).call();
	}

	/**
	 * GET shows the approval page for the key in the query; the POST on the same path below
	 * applies the decision.
	 */
	@GET
	@Path("/approveKey")
	@Produces(MediaType.TEXT_HTML)
	public Response showApproveProvisionalConsumerPage(@QueryParam("key") String key) throws IOException, ServletException {
		return new ShowApproveProvisionalConsumer(httpRequest, httpResponse, key).call();
	}

	/**
	 * trusted and approve are primitive booleans, so when the form omits either field JAX-RS
	 * supplies false.
	 */
	@POST
	@Path("/approveKey")
	public Response approveProvisionalConsumer(@FormParam("consumerName") String consumerName, @FormParam("key") String consumerKey, @FormParam("trusted") boolean trusted,
			@FormParam("approve") boolean approve) throws ServletException, IOException {
		return new ApproveProvisionalConsumer(httpRequest, httpResponse, consumerName, consumerKey, trusted, approve).call();
	}

}
