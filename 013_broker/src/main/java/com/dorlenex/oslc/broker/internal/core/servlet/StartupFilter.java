/*
 * Guards every request to the broker. When the filter is initialized, it runs the Broker
 * initializer once, keeps any error from that run and replays it as the response to every later
 * request. A request that passes is rewritten to the public broker URL if it did not target that
 * URL. The bare context path is then redirected to the web index page, paths containing an empty
 * segment are rejected, and everything else continues down the chain. The stored initialization
 * error is written only in init and read on every request.
 */
package com.dorlenex.oslc.broker.internal.core.servlet;

import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.internal.nls.Errors;
import com.dorlenex.oslc.broker.internal.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.oslc.server.RequestContextProvider;
import com.dorlenex.oslc.server.services.HttpFilter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.Optional;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardFilterPattern;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Under the whiteboard rules a higher ranking places a filter earlier in the chain, so 1000 orders
 * this filter ahead of lower-ranked filters on the same pattern.
 */
@Component(service = Filter.class, property = { "service.ranking:Integer=1000",
		"comment=XML FILE IS GENERATED AUTOMATICALLY BY THE CORRESPONDING ANNOTATED CLASS, IT IS NOT SUPPOSED TO BE MODIFIED BY HAND" })
@HttpWhiteboardFilterPattern("/*")
public class StartupFilter extends HttpFilter {

	private static final Logger LOGGER = LoggerFactory.getLogger(StartupFilter.class);

	// Empty means initialization succeeded; once init sets it, every request on this filter
	// instance fails with that error.
	private Optional<OslcError> initializationError = Optional.empty();

	@Override
	public void init(FilterConfig filterConfig) {
		try {
			initializeBroker(filterConfig.getServletContext());
		} catch (OslcWebApplicationException e) {
			// Only an exception carrying a response error is kept; one without it is rethrown, so
			// the container sees init fail.
			this.initializationError = e.getResponseError();
			if (this.initializationError.isPresent()) {
				// log the error here to be sure it is reported once
				OslcErrors.log(this.initializationError.get());
			} else {
				throw e;
			}
		}
	}
	
	// An exception already shaped as an OSLC web error passes through untouched. Any other runtime
	// failure is wrapped in a server error coded StartupFilter_INIT_ERROR, with the original
	// exception as its cause, so init receives an OslcWebApplicationException in both cases.
	private void initializeBroker(ServletContext context) {
		try {
			Broker.getInstance().createInitializer(context).run();
		} catch (OslcWebApplicationException e) {
			throw e;
		} catch (RuntimeException e) {
			String message = Messages.getInstance().StartupFilter_INIT_ERROR;
			OslcError error = OslcErrors.serverError(Errors.StartupFilter_INIT_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	@Override
	protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (this.initializationError.isPresent()) {
			// do not allow any request to succeed while the application has not successfully
			// initialized, as we cannot guaranty the behavior
			// instead, we have to promptly report that something went wrong with the error
			// reported during application initialization
			throw OslcResponses.of(getRequestError(this.initializationError.get()), LOGGER).buildException();
		}

		if (!Uris.isLocalResource(request, Broker.getInstance().getContextLocation())) {
			// consider that the request is the one being sent to the server at Broker public IRI
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("Wrapping request {} as {}", request.getRequestURL(), Broker.getInstance().getContextLocation());
			}
			request = new PublicUrlRequestWrapper(request);
			// The wrapped request is also registered as the thread's request, so code that obtains
			// it through RequestContextProvider instead of the chain parameter sees the same
			// public URL.
			RequestContextProvider.setThreadRequest(request);
		}
		
		// The wrapper does not override the URI or the context path, so these values are the
		// original request's even after wrapping.
		String requestUri = request.getRequestURI();
		String contextPath = request.getContextPath();
		// accessing the context path directly or with a ending slash redirects to the web index page
		if (requestUri.equals(contextPath) || requestUri.equals(contextPath + '/')) {
			response.sendRedirect(contextPath + "/web/index.html");
			return;
		}

		// A double slash anywhere in the path, as in /oslc-broker//services, is answered with a
		// bad request error before any servlet runs.
		if (requestUri.contains("//")) {
			String message = Messages.getInstance().StartupFilter_INVALID_REQUEST_PATH;
			OslcError error = OslcErrors.badRequest(Errors.StartupFilter_INVALID_REQUEST_PATH, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		chain.doFilter(request, response);
	}

	// Rebuilds the stored initialization error as a new error with the same status, identifier,
	// message, description and cause, so each request throws its own error object. The status code
	// is held as a string and parsed back; for example, "500" becomes
	// Response.Status.INTERNAL_SERVER_ERROR.
	private static OslcError getRequestError(OslcError error) {
		Response.Status status = Response.Status.fromStatusCode(Integer.parseInt(error.getStatusCode()));
		// The method reference implements ErrorId by returning the stored identifier string, so
		// the original code is reused as is.
		OslcErrors.ErrorId errorId = error::getIdentifier;
		String message = error.getMessage();
		String description = error.getServerDetails().getDescription();
		Throwable cause = error.getServerDetails().getCause();
		return OslcErrors.status(status, errorId, message).description(description).cause(cause).build();
	}

}
