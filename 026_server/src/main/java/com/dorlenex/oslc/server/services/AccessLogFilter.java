/*
 * When DEBUG logging is on, wraps each HTTP request to time the rest of the filter chain and
 * writes one log entry with the method, URI and query, status, selected headers and elapsed
 * milliseconds. init reads two comma-separated configuration parameters: the header names to show
 * and the header names to mask. It sorts the first list and hands both lists to a helper whose
 * getHeaderValue is applied to every header value printed. doFilter takes the timing path only
 * when DEBUG is enabled, and log then builds the entry from the request and response header
 * writers, plus the full header dumps under TRACE. init must run before doFilter, since
 * headerNames is null until then.
 */
package com.dorlenex.oslc.server.services;

import com.dorlenex.oslc.server.ContextParameters;
import com.dorlenex.oslc.server.Options;
import com.dorlenex.oslc.server.internal.util.HttpHeadersLoggerHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An HTTP filter that traces HTTP requests, at DEBUG level.<br>
 * 
 * To enable traces:<br>
 * <br>Change log level to DEBUG for the class 'com.dorlenex.oslc.server.services.AccessLogFilter'.
 * <br>
 * <br>The log level = DEBUG displays:<br>
 * <br>- the HTTP method, URI and statusCode (OK, NOT FOUND, ...),
 * <br>- the headers filtered by the http parameter oslc.accessLog.headers in the web.xml file,
 * <br>(oslc.accessLog.headers is a comma-separated list),
 * <br>- the execution time
 * <br>
 * <br>The log level = TRACE displays all the http headers without any filter, for the request and the response.
 */
public class AccessLogFilter extends HttpFilter {
	private static final char PARAMETER_HEADERS_SEPARATOR = ',';
    private static final Logger LOGGER = LoggerFactory.getLogger(AccessLogFilter.class);
    /**
     * Sorted once in init and not changed afterwards, so every request lists its selected headers
     * in alphabetical order.
     */
    private List<String> headerNames;
    private HttpHeadersLoggerHelper headersLogger;

    @Override
    public void init(FilterConfig config) throws ServletException {
        // Copied into a new ArrayList so the sort below works on a list this filter owns.
        this.headerNames = new ArrayList<String>(ContextParameters.of(config).getStrings("oslc.accessLog.headers", PARAMETER_HEADERS_SEPARATOR));
        Collections.sort(this.headerNames);
        List<String> maskedHeaderNames = ContextParameters.of(config).getStrings(Options.OPTION_ACCESS_LOG_MASKED_HEADERS, PARAMETER_HEADERS_SEPARATOR);
        // The lambda passed last answers false for any header name.
        this.headersLogger = new HttpHeadersLoggerHelper(this.headerNames, maskedHeaderNames, name -> false);
    }

    @Override
    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        // The level is checked once per request, so with DEBUG off the chain runs with no clock
        // reads or string building.
        if (LOGGER.isDebugEnabled()) {
            long start = System.currentTimeMillis();
            try {
                chain.doFilter(request, response);
            }
            finally {
            	// Because this runs in finally, a request whose chain throws is still logged, with
            	// whatever status the response holds at that moment.
            	long executionTime = System.currentTimeMillis() - start;
                log(request, response, executionTime);
            }
        }
        else {
            chain.doFilter(request, response);
        }
    }

    /**
     * Builds a single line such as "GET /res?x=1" [Accept="text/html"] HTTP 200 12ms when
     * headerNames is [Accept], the helper leaves the value unchanged and the response has no
     * Accept header. The request headers come before the status and the response headers after it.
     */
    private void log(HttpServletRequest request, HttpServletResponse response, long executionTime) {
        StringBuilder buffer = new StringBuilder();
        buffer.append('"');
        buffer.append(request.getMethod());
        buffer.append(' ');
        buffer.append(request.getRequestURI());
        if (request.getQueryString() != null) {
            buffer.append('?');
            buffer.append(request.getQueryString());
        }
        buffer.append("\" ");
        appendDebugHeaders(request, buffer);
        buffer.append("HTTP " + response.getStatus());
        buffer.append(' ');
        appendDebugHeaders(response, buffer);
        buffer.append("" + executionTime + "ms");
        // Under TRACE, every request and response header is appended on its own line after the
        // summary, and the whole text still goes out through the single debug call below.
        if (LOGGER.isTraceEnabled()) {
        	buffer.append('\n');
        	buffer.append("Request HTTP Headers:");
        	appendTraceHeaders(request, buffer);
        	buffer.append('\n');
        	buffer.append("Response HTTP Headers:");
        	appendTraceHeaders(response, buffer);
        }
        LOGGER.debug(buffer.toString());
    }

    /**
     * Scans the configured names in sorted order and skips names that have no values. The bracket
     * and trailing space appear only if at least one name matched, so a request with none of them
     * adds nothing to the line.
     */
    private void appendDebugHeaders(HttpServletRequest request, StringBuilder buffer) {
        if (!this.headerNames.isEmpty()) {
            boolean hasValues = false;
            for (String name : this.headerNames) {
                Enumeration<String> values = request.getHeaders(name);
                if (values.hasMoreElements()) {
                    // The first match opens the bracket; later matches are separated by a comma
                    // and a space.
                    if (hasValues) {
                        buffer.append(", ");
                    }
                    else {
                        hasValues = true;
                        buffer.append('[');
                    }
                    buffer.append(name);
                    buffer.append("=\"");
                    // Repeated values of one header are joined by a bare comma inside the quotes:
                    // two Accept headers a and b give Accept="a,b".
                    while (values.hasMoreElements()) {
                        buffer.append(this.headersLogger.getHeaderValue(name, values.nextElement()));
                        if (values.hasMoreElements()) {
                            buffer.append(',');
                        }
                    }
                    buffer.append('"');
                }
            }
            if (hasValues) {
                buffer.append("] ");
            }
        }
    }

    /**
     * Produces the same format as the request version but reads values through the response's
     * Collection-based getHeaders.
     */
    private void appendDebugHeaders(HttpServletResponse response, StringBuilder buffer) {
        // Warning: Servlet implementations may not have these filtered headers for the response
        if (!this.headerNames.isEmpty()) {
            boolean hasValues = false;
            for (String name : this.headerNames) {
                Collection<String> values = response.getHeaders(name);
                if (!values.isEmpty()) {
                    if (hasValues) {
                        buffer.append(", ");
                    }
                    else {
                        hasValues = true;
                        buffer.append('[');
                    }
                    buffer.append(name);
                    buffer.append("=\"");
                    for (Iterator<String> i = values.iterator(); i.hasNext();) {
                        buffer.append(this.headersLogger.getHeaderValue(name, i.next()));
                        if (i.hasNext()) {
                            buffer.append(',');
                        }
                    }
                    buffer.append('"');
                }
            }
            if (hasValues) {
                buffer.append("] ");
            }
        }
    }
    
    /**
     * Writes one line per header value, indented three spaces, in the order the container returns
     * the names, so a header sent twice gives two lines. Values still pass through the helper, so
     * masking applies here as well.
     */
    private void appendTraceHeaders(HttpServletRequest request, StringBuilder buffer) {
        Enumeration<String> requestHeaderNames = request.getHeaderNames();
        while (requestHeaderNames.hasMoreElements()) {
			String headerName = requestHeaderNames.nextElement();
			Enumeration<String> headerValues = request.getHeaders(headerName);
			while (headerValues.hasMoreElements()) {
				buffer.append('\n');
				buffer.append("   " + headerName);
				buffer.append("=");
				buffer.append(this.headersLogger.getHeaderValue(headerName, headerValues.nextElement()));
			}
        }
    }
    
    /**
     * Writes the response headers one line per value, in the same layout as the request version.
     */
    private void appendTraceHeaders(HttpServletResponse response, StringBuilder buffer) {
        Collection<String> requestHeaderNames = response.getHeaderNames();
        for (String headerName : requestHeaderNames) {
			Collection<String> headerValues = response.getHeaders(headerName);
			for (String headerValue : headerValues) {
				buffer.append("\n");
				buffer.append("   " + headerName);
				buffer.append("=");
				buffer.append(this.headersLogger.getHeaderValue(headerName, headerValue));
			}
        }
    }
}
