package com.dorlenex.oslc.client.internal.form;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.internal.AbstractOslcClientFactory;

import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;

/**
 * Holds either a Credentials or a CredentialsProvider, so create() builds a client with whichever
 * kind the constructor received.
 */
public class JazzFormOslcClientFactory extends AbstractOslcClientFactory {

	/**
	 * Typed as Object so that one field can serve both constructors; create() picks the client
	 * constructor from its runtime type.
	 */
	private final Object credentials;

	/**
	 * Creates a factory of OSLC clients using Form-based authentication
	 * (creates {@link JazzFormOslcClient JazzFormOslcClients}).
	 * 
	 * @param credentials the credentials used to authenticate with the OSLC server
	 * @throws IllegalArgumentException if credentials is null
	 */
	public JazzFormOslcClientFactory(Credentials credentials) {
		if (credentials == null)
			throw new IllegalArgumentException("Credentials must not be null");
		this.credentials = credentials;
	}

	/**
	 * Creates a factory of OSLC clients using Form-based authentication
	 * (creates {@link JazzFormOslcClient JazzFormOslcClients}).
	 * 
	 * @param credentials the credentials provider used to authenticate with the OSLC server
	 * @throws IllegalArgumentException if credentials is null
	 */
	public JazzFormOslcClientFactory(CredentialsProvider credentials) {
		if (credentials == null)
			throw new IllegalArgumentException("Credentials must not be null");
		this.credentials = credentials;
	}

	@Override
	public OslcClient create() {
		if (credentials instanceof Credentials) {
			return new JazzFormOslcClient(this, (Credentials) credentials);
		}
		if (credentials instanceof CredentialsProvider) {
			return new JazzFormOslcClient(this, (CredentialsProvider) credentials);
		}
		// Not reached while the two constructors are the only writers of the field, since both
		// reject null.
		throw new IllegalStateException();
	}
}
