package com.dorlenex.oslc.app.jira_cloud.core.util;

import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

//HttpClient strategy for redirection which adds the Authorization header from the request.
//This strategy is able to use the HttpContext object to find the Authorizer to use.
public class SigningRedirectStrategy extends DefaultRedirectStrategy {
   
    public static final String CONTEXT_SIGNER = "signer";

    @Override
    public HttpUriRequest getRedirect(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
        final HttpUriRequest redirect = super.getRedirect(request, response, context);
        final RequestAuthorizer signer = (RequestAuthorizer)context.getAttribute(CONTEXT_SIGNER);
        if (signer == null) {
            return redirect;
        }
        RequestBuilder builder = RequestBuilder.copy(redirect);
        
        // keep original headers
        var allHeaders = request.getAllHeaders();
        for (Header header : allHeaders) {
            builder.setHeader(header);
        }
        
        // add authentication
        Header authHeader = new BasicHeader(HttpHeaders.AUTHORIZATION, signer.authorize(redirect.getMethod(), redirect.getURI().toString()));
        return builder.setHeader(authHeader).build();
    }
  }
