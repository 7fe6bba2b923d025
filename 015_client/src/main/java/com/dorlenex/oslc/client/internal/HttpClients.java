package com.dorlenex.oslc.client.internal;

import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.internal.requests.RequestTimeout;

import java.net.ProxySelector;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.SystemDefaultCredentialsProvider;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.ssl.SSLContexts;

/**
 * Creates the {@link HttpClientBuilder} shared by every OSLC client: timeouts, cookies, system proxies and trust
 * manager.
 */
public final class HttpClients {

	/**
	 * System property selecting the trust manager of HTTPS connections. With the value "default" only the certificates
	 * trusted by the JVM are accepted; otherwise self-signed server certificates are accepted too.
	 */
	private static final String TRUST_MANAGER_PROPERTY = "com.dorlenex.oslc.client.http.trust-manager"; //$NON-NLS-1$
	private static final String TRUST_MANAGER_DEFAULT = "default"; //$NON-NLS-1$

	/**
	 * Create a builder configured from the attributes of a factory. The timeouts are read from the attributes, then from
	 * the system properties (see {@link RequestTimeout}). Each built client has its own cookie store, so that a session
	 * opened by a client is kept for its later requests.
	 *
	 * @param attributes the factory attributes, not null.
	 * @return a new builder.
	 */
	public static HttpClientBuilder builder(Map<String, Object> attributes) {
		RequestConfig requestConfig = RequestConfig.custom() //
				.setConnectTimeout(RequestTimeout.CONNECTION.getValue(attributes)) //
				.setSocketTimeout(RequestTimeout.SOCKET.getValue(attributes)) //
				.setConnectionRequestTimeout(RequestTimeout.CONNECTION_MANAGER.getValue(attributes)) //
				.setCookieSpec(CookieSpecs.STANDARD) //
				.build();
		HttpClientBuilder builder = HttpClientBuilder.create() //
				.useSystemProperties() //
				.setDefaultRequestConfig(requestConfig) //
				.setDefaultCookieStore(new BasicCookieStore()) //
				.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault())) //
				.setDefaultCredentialsProvider(new SystemDefaultCredentialsProvider());
		if (!TRUST_MANAGER_DEFAULT.equals(System.getProperty(TRUST_MANAGER_PROPERTY))) {
			builder.setSSLSocketFactory(createSelfSignedSocketFactory());
		}
		// a response interceptor given as the attribute of its class name sees every response (e.g. a quota sniffer)
		if (attributes.get(HttpResponseInterceptor.class.getName()) instanceof HttpResponseInterceptor interceptor) {
			builder.addInterceptorLast(interceptor);
		}
		return builder;
	}

	private static SSLConnectionSocketFactory createSelfSignedSocketFactory() {
		try {
			// JVM trust store, plus the certificate chains of a single self-signed certificate; host names are verified
			SSLContext context = SSLContexts.custom().loadTrustMaterial(TrustSelfSignedStrategy.INSTANCE).build();
			return new SSLConnectionSocketFactory(context);
		} catch (GeneralSecurityException e) {
			throw new ClientRuntimeException("Failed to create the SSL context of the OSLC client", e); //$NON-NLS-1$
		}
	}

	private HttpClients() {
		// utility class
	}

}
