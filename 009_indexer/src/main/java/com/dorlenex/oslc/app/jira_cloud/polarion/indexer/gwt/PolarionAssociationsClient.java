package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt;

import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.config.PolarionConfig;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.internal.GwtRpcRequest;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.internal.GwtRpcResponse;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.internal.GwtTransport;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionAssociation;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

/**
 * Reads and writes the Linked Data Associations of a Polarion project over GWT-RPC.
 *
 * <p>Builds a {@code load} request and decodes its answer, builds a {@code save} request, and
 * refuses to trust a save until Polarion says OK. All of it goes through a {@link GwtTransport}.
 */
public class PolarionAssociationsClient implements Closeable {

	private final GwtTransport transport;

	/** Open a real Polarion session for the configured form-login credentials. */
	public static PolarionAssociationsClient login(PolarionConfig config) throws IOException {
		// This check comes first so that missing credentials fail with the explanation rather than
		// at orElseThrow, and no HTTP client is created.
		config.requireFormCredentials();
		PolarionGwtSession session = new PolarionGwtSession(config.baseUrl(), config.timeoutMs(),
				config.username().orElseThrow(), config.password().orElseThrow());
		// Until the login succeeds, the session is owned here and has to be closed on failure, or
		// its HTTP client stays open.
		try {
			session.login();
		}
		catch (IOException e) {
			session.close();
			throw e;
		}
		// From here the client owns the session, and close() on the client closes it.
		return new PolarionAssociationsClient(session);
	}

	public PolarionAssociationsClient(GwtTransport transport) {
		this.transport = Objects.requireNonNull(transport, "transport cannot be null");
	}

	/** The Linked Data Associations of one project. */
	public DecodedProjectAssociations load(String projectId) throws IOException {
		// Transport getters may do network work on first use: bootstrap discovery, XSRF minting
		// and policy download.
		String payload = GwtRpcRequest.encodeLoad(transport.moduleBase(), transport.policyStrongName(),
				transport.xsrfToken(), projectId, transport.policy());
		return GwtRpcResponse.decodeAssociations(transport.post(payload));
	}

	/** Replace the associations of a project with the given list. */
	public void save(String projectId, List<PolarionAssociation> associations) throws IOException {
		String payload = GwtRpcRequest.encodeSave(transport.moduleBase(), transport.policyStrongName(),
				transport.xsrfToken(), projectId, associations, transport.policy());
		String answer = transport.post(payload);
		// Only an answer starting with the "//OK" frame counts as a successful save.
		if (!answer.startsWith("//OK")) {
			// Only the first 160 characters of the refusal are quoted, so a long error page does
			// not flood the message.
			throw new IOException("Polarion refused to save the associations of " + projectId + ": "
					+ answer.substring(0, Math.min(160, answer.length())));
		}
	}

	@Override
	public void close() throws IOException {
		transport.close();
	}

}
