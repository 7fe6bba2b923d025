/*
 * Singleton that builds process URIs on the base builder inherited from URIFactory. The project
 * area URI carries the service provider identifier as the serviceProvider query parameter, and the
 * TRS URI ends in process/trs.
 */
package com.dorlenex.oslc.app.wc.server.process;

import com.dorlenex.oslc.app.wc.server.common.URIFactory;

import java.net.URI;

public class ProcessURIFactory extends URIFactory {

	private static final ProcessURIFactory INSTANCE = new ProcessURIFactory();

	private ProcessURIFactory() {
		// Singleton
	}

	public static ProcessURIFactory getInstance() {
		return INSTANCE;
	}

	public URI getProjectArea(String serviceProviderIdentifier) {
		return getOslcConnectUriBuilder().path("process").path("projectArea").queryParam("serviceProvider",
				serviceProviderIdentifier).build();
	}

	public URI getTrsProcessURI() {
		return getOslcConnectUriBuilder().path("process").path("trs").build();
	}

}
