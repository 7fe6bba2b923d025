/*
 * Base class for filters: it checks that the servlet request and response are HTTP types, casts
 * them once and calls the abstract HTTP doFilter. An OslcWebApplicationException that carries an
 * OslcError is caught and written to the response as an error body instead of being propagated.
 * The format is chosen from the media type the request accepts. The error description is enriched
 * from the request before writing. Subclasses implement the HTTP doFilter and may override the
 * protected handleOslcError to change how a given media type is rendered.
 */
package com.dorlenex.oslc.server.services;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.MediaTypes;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcWebApplicationException;
import com.dorlenex.oslc.server.internal.util.OslcErrorAcceptType;
import com.dorlenex.oslc.server.internal.util.OslcErrorResponseWriter;

import java.io.IOException;
import java.util.Optional;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.MediaType;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

/**
 * A simplified {@linkplain Filter HTTP filter} implementation. This base class performs use clean cast prior issuing
 * the actual invocation.<br>
 * It also provide centralize behavior for {@linkplain OslcWebApplicationException exception serialization}.
 */
public abstract class HttpFilter implements Filter {
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // No initialization by default
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Both objects must be HTTP types; otherwise the chain is not run at all and a
        // ServletException is thrown.
        if ((request instanceof HttpServletRequest) && (response instanceof HttpServletResponse)) {
            try {
                doFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
            }
            catch (OslcWebApplicationException e) {
                // Only exceptions carrying an OslcError are converted. After the error body is
                // written this method returns normally, so callers further up see a completed
                // response rather than an exception.
                Optional<OslcError> error = e.getResponseError();
                if (error.isPresent()) {
                    // Handle OSLC error
                    handleOslcError((HttpServletRequest) request, (HttpServletResponse) response, e);
                }
                else {
                    // Pass-through other exceptions
                    throw e;
                }
            }
        }
        else {
            throw new ServletException("This filter is not compatible with non HTTP requests and responses");
        }
    }

    /**
     * Implemented by subclasses and called only with HTTP types; throwing
     * OslcWebApplicationException with an error here gets it rendered by the base class.
     */
    protected abstract void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException;

    private void handleOslcError(HttpServletRequest request, HttpServletResponse response, OslcWebApplicationException webappException) throws IOException {
        // Enrich exception with default values
        OslcErrors.buildDescription(webappException.getResponseError().get(), request);

        // The media type for the error body is derived from the request, then the work is
        // delegated to the overridable overload.
        OslcErrorAcceptType accept = OslcErrorAcceptType.of(request);
        handleOslcError(request, response, webappException, accept.getMediaType());
    }

    /**
     * Handle error writing based on content type.
     * 
     * @param request
     * @param response
     * @param exception
     * @param contentType
     * @throws IOException
     */
    protected void handleOslcError(HttpServletRequest request, HttpServletResponse response, OslcWebApplicationException exception, MediaType contentType) throws IOException {
        // Handle error in text/html
        if (MediaTypes.equalsIgnoreParameters(MediaType.TEXT_HTML_TYPE, contentType)) {
            // Comparisons ignore media type parameters, so text/html;charset=UTF-8 also takes this
            // branch.
            OslcErrorResponseWriter writer = new OslcErrorResponseWriter(exception, response);
            writer.writeHtml();
        }
        // Handle OSLC error
        else if (MediaTypes.equalsIgnoreParameters(OslcMediaType.APPLICATION_JSON_TYPE, contentType) || MediaTypes.equalsIgnoreParameters(OslcMediaType.APPLICATION_JSON_LD_TYPE, contentType)
                || MediaTypes.equalsIgnoreParameters(OslcMediaType.TEXT_XML_TYPE, contentType) || MediaTypes.equalsIgnoreParameters(OslcMediaType.APPLICATION_XML_TYPE, contentType)
                || MediaTypes.equalsIgnoreParameters(OslcMediaType.APPLICATION_RDF_XML_TYPE, contentType) || MediaTypes.equalsIgnoreParameters(OslcMediaType.TEXT_TURTLE_TYPE, contentType)
                || MediaTypes.equalsIgnoreParameters(OslcMediaType.APPLICATION_X_OSLC_COMPACT_JSON_TYPE, contentType) || MediaTypes.equalsIgnoreParameters(OslcMediaType.APPLICATION_X_OSLC_COMPACT_XML_TYPE, contentType)) {
            // The negotiated type is passed on so the writer serializes the error in that same
            // format, for example application/json or text/turtle.
            OslcErrorResponseWriter writer = new OslcErrorResponseWriter(exception, response);
            writer.writeOslcStream(contentType);
        }
        // Handle error in text/plain by default
        else {
            // Any type not listed above, such as application/pdf, falls back to a plain-text error
            // body.
            OslcErrorResponseWriter writer = new OslcErrorResponseWriter(exception, response);
            writer.writePlainText();
        }
    }

    @Override
    public void destroy() {
        // Nothing to release by default
    }
}
