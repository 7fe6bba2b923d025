package com.dorlenex.oslc.app.jira_cloud.broker.cloud.services;

import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.AuditEvents;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.services.HttpFilter;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.Optional;

import org.jose4j.jwk.HttpsJwks;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.keys.resolvers.HttpsJwksVerificationKeyResolver;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardFilterPattern;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@HttpWhiteboardFilterPattern("/cloud/*")
@Component(service = { Filter.class }, property = { "service.ranking:Integer=280",
		"comment=XML FILE IS GENERATED AUTOMATICALLY BY THE CORRESPONDING ANNOTATED CLASS, IT IS NOT SUPPOSED TO BE MODIFIED BY HAND" })
public class FITValidatorFilter extends HttpFilter {

	private static final Logger LOGGER = LoggerFactory.getLogger(FITValidatorFilter.class);
	public static final String APP_ID = "YOUR-FORGE-APP-ID"; // ID of the Forge app
	// The expected JWT audience is this ecosystem identifier, built from APP_ID.
	private static final String ECO_APP_ID = "ari:cloud:ecosystem::app/" + APP_ID;
	// Read once at class load; the system property overrides the default key-set location.
	private static final String JWKS_URL = System.getProperty("jira-cloud.forge.jwks-url", "https://forge.cdn.prod.atlassian-dev.net/.well-known/jwks.json");
	private static final String BEARER_AUTH_SCHEME = "bearer ";

	// The scheme is matched case-insensitively, and the rest of the header is the token: "Bearer
	// abc" gives "abc". A header failing the emptiness check, or using another scheme, gives an
	// empty result.
	public static Optional<String> getInvocationToken(String authorizationHeader) {
		if (!Strings.isEmpty(authorizationHeader) && authorizationHeader.toLowerCase().startsWith(BEARER_AUTH_SCHEME)) {
			return Optional.of(authorizationHeader.substring(BEARER_AUTH_SCHEME.length()));
		}
		return Optional.empty();
	}

	@Override
	protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (isRequestValidFromCloud(request)) {
			chain.doFilter(request, response);
		} else {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Invalid Authorization header");
		}
	}
	
	private boolean isRequestValidFromCloud(HttpServletRequest request) {
		String authorizationHeader = request.getHeader("Authorization");
		// A missing or non-bearer header counts as invalid and leads to 401.
		return getInvocationToken(authorizationHeader).map(this::isInvocationTokenValid).orElse(false);
	}
	
	private boolean isInvocationTokenValid(String invocationToken) {
		try {
			// A new consumer and key resolver are built on every call, with keys resolved from
			// JWKS_URL.
			JwtConsumerBuilder builder = new JwtConsumerBuilder();
			builder.setVerificationKeyResolver(new HttpsJwksVerificationKeyResolver(new HttpsJwks(JWKS_URL)));
			builder.setExpectedAudience(ECO_APP_ID);
			builder.setExpectedIssuer("forge/invocation-token");
			JwtConsumer jwtConsumer = builder.build();
			
			// throws exception if JWK is invalid
			JwtClaims jwtClaims = jwtConsumer.processToClaims(invocationToken);
			return isValidCloudId(jwtClaims);
		} catch (InvalidJwtException | MalformedClaimException e) {
			LOGGER.warn("JWK rejected: {}", e.getMessage());
			return false;
		}
	}
	
	private boolean isValidCloudId(JwtClaims jwtClaims) throws MalformedClaimException {
		// context is read as a map; a missing context or cloudId leads to null and so to
		// rejection.
		Map<String, Object> context = jwtClaims.getClaimValue("context", Map.class);
		String cloudId = context != null ? (String) context.get("cloudId") : null;
		return isValidCloudId(cloudId);
	}
	
	private static boolean isValidCloudId(String receivedCloudId) {
		if (receivedCloudId == null) {
			LOGGER.error("Cloud ID is missing in request authorization");
			return false;
		}
		// Only an exact, case-sensitive match with the broker's own cloud id is accepted.
		final String expectedCloudId = JiraClients.getCloudId();
		if (receivedCloudId.equals(expectedCloudId)) {
			LOGGER.trace("JWK validated, cloud {} is verified", receivedCloudId);
			return true;
		} else {
			// The Jira host is resolved only to make the error message readable; the audit record
			// carries both cloud ids.
			URI jiraHost = JiraClients.pageBuilder().build();
			AuditStore.getInstance().store(AuditEvents.cloudIdMismatch(expectedCloudId, receivedCloudId));
			LOGGER.error("Cloud ID mismatch: a request was received with cloudId={}, whereas Broker is associated to {} with cloudId={}. This request is discarded but requires a review by an administrator, as it could reveal an unauthorized usage of this Broker application.", receivedCloudId, jiraHost, expectedCloudId);
			return false;
		}
	}
}
