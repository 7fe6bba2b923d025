/*
 * Follows redirects as DefaultRedirectStrategy does, then rebuilds the redirect request. All
 * headers of the original request are copied onto it, and the Authorization header is then
 * replaced with one the supplied function computes for the redirect request.
 */
package com.dorlenex.oslc.client.internal.oauth;

import java.util.Arrays;
import java.util.function.Function;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.protocol.HttpContext;

class OAuthRedirectStrategy extends DefaultRedirectStrategy {

	private final Function<HttpUriRequest, String> authorizationProvider;

	OAuthRedirectStrategy(Function<HttpUriRequest, String> authorizationProvider) {
		this.authorizationProvider = authorizationProvider;
	}

	@Override
	public HttpUriRequest getRedirect(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
		HttpUriRequest redirectRequest = super.getRedirect(request, response, context);
		RequestBuilder builder = RequestBuilder.copy(redirectRequest);
		// copy request headers
		Arrays.stream(request.getAllHeaders()).forEach(builder::setHeader);
		// re-authorize the request
		builder.setHeader("Authorization", authorizationProvider.apply(redirectRequest));
		return builder.build();
	}
}
