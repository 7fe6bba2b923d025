package com.dorlenex.oslc.app.jira_cloud.core.util;

import java.security.GeneralSecurityException;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;

/**
 * Creates shared HTTP clients configured for the connector usage.
 */
public final class HttpClientFactory {

    /**
     * System property that, when set to {@code true}, disables TLS certificate validation. It applies to <b>every</b> host
     * reached by the connector, so it should be left unset whenever the target server has a trusted certificate.
     */
    public static final String PROPERTY_ALLOW_UNTRUSTED_CERTIFICATES = "com.dorlenex.oslc.app.jira_cloud.http.allowUntrustedCertificates";

    /**
     * Creates a new HTTP client with the provided timeout.
     * <p>
     * When {@code PROPERTY_ALLOW_UNTRUSTED_CERTIFICATES} is enabled, the client trusts any certificate and disables hostname
     * verification, which is insecure.
     *
     * @param timeoutMs The timeout used for both the connection and socket operations, in milliseconds.
     * @return A new HTTP client.
     */
    public static CloseableHttpClient create(int timeoutMs) {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(timeoutMs).setSocketTimeout(timeoutMs).build();
        boolean allowUntrusted = Boolean.getBoolean(PROPERTY_ALLOW_UNTRUSTED_CERTIFICATES);
        return allowUntrusted ? createTrustAllClient(config) : HttpClients.custom().setDefaultRequestConfig(config)
            .setRedirectStrategy(new SigningRedirectStrategy()).build();
    }

    private static CloseableHttpClient createTrustAllClient(RequestConfig config) {
        try {
            return HttpClients
               .custom()
               .setDefaultRequestConfig(config)
               .setSSLContext(
                       new SSLContextBuilder().loadTrustMaterial(null, TrustAllStrategy.INSTANCE).build())
               .setRedirectStrategy(new SigningRedirectStrategy())
               .setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE)
               .build();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Failed to create trust-all SSL context", e);
        }
    }

    private HttpClientFactory() {
    }
}
