/*
 * Stand-in for net.oauth.core:oauth-httpclient4 (not served by any registry): sends the OAuth consumer's messages with
 * Apache HttpClient 4.
 */
package net.oauth.client.httpclient4;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Map;

import net.oauth.OAuth;
import net.oauth.http.HttpMessage;
import net.oauth.http.HttpResponseMessage;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

/**
 * An {@link net.oauth.http.HttpClient} that sends each message with the client of a {@link HttpClientPool}. The
 * parameters {@link #FOLLOW_REDIRECTS}, {@link #CONNECT_TIMEOUT} and {@link #READ_TIMEOUT} (milliseconds) apply to the
 * request.
 */
public class HttpClient4 implements net.oauth.http.HttpClient {

    private final HttpClientPool clientPool;

    public HttpClient4(HttpClientPool clientPool) {
        this.clientPool = clientPool;
    }

    @Override
    public HttpResponseMessage execute(HttpMessage request, Map<String, Object> parameters) throws IOException {
        RequestBuilder builder;
        try {
            builder = RequestBuilder.create(request.method).setUri(request.url.toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        for (Map.Entry<String, String> header : request.headers) {
            // the client computes the length of the body
            if (!HttpMessage.CONTENT_LENGTH.equalsIgnoreCase(header.getKey())) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        InputStream body = request.getBody();
        if (body != null) {
            String length = request.getHeader(HttpMessage.CONTENT_LENGTH);
            builder.setEntity(new InputStreamEntity(body, (length == null) ? -1 : Long.parseLong(length)));
        }
        builder.setConfig(createConfig(parameters));

        HttpResponse response = clientPool.getHttpClient(request.url).execute(builder.build());
        // the body is read now, so that the connection goes back to the client
        HttpEntity entity = response.getEntity();
        byte[] content = (entity == null) ? new byte[0] : EntityUtils.toByteArray(entity);
        return new Response(request, response, content);
    }

    private static RequestConfig createConfig(Map<String, Object> parameters) {
        RequestConfig.Builder config = RequestConfig.custom();
        if (parameters != null) {
            Object followRedirects = parameters.get(FOLLOW_REDIRECTS);
            if (followRedirects != null) {
                config.setRedirectsEnabled(Boolean.parseBoolean(followRedirects.toString()));
            }
            Object connectTimeout = parameters.get(CONNECT_TIMEOUT);
            if (connectTimeout != null) {
                config.setConnectTimeout(Integer.parseInt(connectTimeout.toString()));
            }
            Object readTimeout = parameters.get(READ_TIMEOUT);
            if (readTimeout != null) {
                config.setSocketTimeout(Integer.parseInt(readTimeout.toString()));
            }
        }
        return config.build();
    }

    /**
     * The response of a request, with its headers and its body read in memory.
     */
    private static class Response extends HttpResponseMessage {

        private final int statusCode;
        private final byte[] content;

        private Response(HttpMessage request, HttpResponse response, byte[] content) {
            super(request.method, request.url);
            this.statusCode = response.getStatusLine().getStatusCode();
            this.content = content;
            for (Header header : response.getAllHeaders()) {
                headers.add(new OAuth.Parameter(header.getName(), header.getValue()));
            }
        }

        @Override
        public int getStatusCode() {
            return statusCode;
        }

        @Override
        protected InputStream openBody() {
            return new ByteArrayInputStream(content);
        }
    }
}
