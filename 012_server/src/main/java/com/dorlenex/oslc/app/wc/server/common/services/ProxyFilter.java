/*
 * Servlet filter that lets the administration, help, configuration and process JSP paths pass down
 * the chain. Every other request is forwarded inside the container to the matching /oslc-connect/
 * path. Before forwarding, it makes sure the request carries an OAuth identity for the current
 * Windchill user. A 401 set through setStatus during the forward reaches the client as 400.
 */
package com.dorlenex.oslc.app.wc.server.common.services;

import com.dorlenex.oslc.app.wc.server.common.util.BasicUtils;
import com.dorlenex.oslc.app.wc.server.oauth.WindchillOAuthApplication;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.services.HttpFilter;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.FilterChain;
import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpServletResponseWrapper;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;

import org.eclipse.lyo.server.oauth.core.OAuthConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyFilter extends HttpFilter {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProxyFilter.class);
	/**
	 * These are matched with contains anywhere in the path info, so /x/oslc/help/y also passes.
	 */
	private static final String[] JSP_PATHS = {"/oslc/administration", "/oslc/help", "/oslc/configuration", "/oslc/process"};
	private static final String OSLC_CONNECT = "/oslc-connect/";
	private static final String DORLENEX = "/dorlenex/";
	private static final String PROXY_ENDPOINT = "/oslc-connect/proxy";

	protected void doFilter(@Context HttpServletRequest request, @Context HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		
		// JSP pages are passed down the chain without forwarding
		if (Arrays.stream(JSP_PATHS).anyMatch(p -> request.getPathInfo().contains(p))) {
			chain.doFilter(request, response);
		} else {
			// Every occurrence is replaced, so /dorlenex/cm/x becomes /oslc-connect/cm/x.
			String toURI = request.getPathInfo().replace(DORLENEX, OSLC_CONNECT);
			
			// For any request considered as a proxy one, take the url parameter
			// instead of its endpoint in order to forward the request
			toURI = convertProxyRequestUrl(request, toURI);
	
			try {
	
				String userName = BasicUtils.getUserName();
				LOGGER.debug("Forwarding request to {} for user {}.", toURI, userName);
				
				// create new identity for that request
				OAuthIdentity oauthIdentity = OAuthIdentity.getInstance(request);
				// A new identity is created through the OAuth application when none exists or its
				// login differs from the current user's. A stale identity therefore never carries
				// another login into the forward.
				if (oauthIdentity == null || !userName.equals(oauthIdentity.getUser().getLogin())) {
	
					WindchillOAuthApplication app = (WindchillOAuthApplication) OAuthConfiguration.getInstance().getApplication();
					oauthIdentity = app.createIdentity(userName);
					OAuthIdentity.setInstance(request, oauthIdentity);
				}
	
				// Report 401 statuses of the forwarded request as 400
				HttpServletResponse responseWrapper = new HttpServletResponseWrapper(response) {
					@Override
					public void setStatus(int status) {
						if (status == Response.Status.UNAUTHORIZED.getStatusCode()) {
						    super.setStatus(Response.Status.BAD_REQUEST.getStatusCode());
						} else {
						    super.setStatus(status);
						}
					}
			    };
	
			    RequestDispatcher dispatcher = request.getRequestDispatcher(toURI);
	            dispatcher.forward(request, responseWrapper);
	            // Flushing commits the forwarded response before the filter returns.
	            responseWrapper.flushBuffer();
			} catch (Exception e) {
				// Any failure in identity creation or dispatch surfaces as a ServletException.
				throw new ServletException(e);
			}
		}

	}

	
	/**
	 * Only the exact /oslc-connect/proxy path with a non-empty url pointing at a local resource is
	 * rewritten; any other case returns toURI unchanged.
	 */
	private String convertProxyRequestUrl(HttpServletRequest request, String toURI) {
		String url = request.getParameter("url");
		if (Strings.nonEmpty(url) && toURI.equals(PROXY_ENDPOINT)) {
			// Only keep path of you target service : extract component path!
			if (Uris.isLocalResource(request, URI.create(url))) {
				 // Keeps the text after the last occurrence of the context path, so a url ending
				 // in /app/oslc-connect/cm/1 with context path /app gives /oslc-connect/cm/1.
				 return url.substring(url.lastIndexOf(request.getContextPath()) + request.getContextPath().length());
			}
		}
		return toURI;
	}

}
