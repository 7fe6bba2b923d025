package com.dorlenex.oslc.client.internal.oauth;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.internal.nls.Messages;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.oauth.OAuthProblemException;

/**
 * Turns known OAuth problem codes into localized messages. Any other problem is passed through
 * unchanged.
 */
public class OAuthMessages {

	public static final String PARAMETER_ROOT_SERVICES = "rootservices";
	public static final String PROBLEM_ACCESS_TOKEN_REJECTION = "oslc_connect_access_token_rejected";

	/**
	 * Create a new OAuthException with a message more appropriate for the context of OAuth
	 * @param locales the client locales
	 * @param originalError the original OAuthProblemException
	 * @return an OAuthProblemException with a context-specific message
	 */
	public static OAuthProblemException createOAuthProblemException(List<Locale> locales, OAuthProblemException originalError) {
		// The invalid-consumer codes are checked before access-token rejection. Any other problem
		// returns the same instance, not a copy.
		if (isInvalidConsumer(originalError)) {
			String message = NLS.bind(Messages.getInstance(locales).OAuthMessages_INVALID_CONSUMER, new Object[] { getRootServicesContext(originalError) });
			return createOAuthProblemException(message, originalError);
		} else if (PROBLEM_ACCESS_TOKEN_REJECTION.equals(originalError.getProblem())) {
			String message = Messages.getInstance(locales).OAuthMessages_ACCESS_TOKEN_REJECTED;
			return createOAuthProblemException(message, originalError);
		} else {
			return originalError;
		}
	}

	/**
	 * Create a new OAuthException with a message more appropriate for the context of OAuth
	 * @param client the OSLC client
	 * @param originalError the original OAuthProblemException
	 * @return an OAuthProblemException with a context-specific message
	 */
	static OAuthProblemException createOAuthProblemException(OslcClient client, OAuthProblemException originalError) {
		// Same mapping as the locale-based variant, but the locales come from the client's
		// factory.
		if (isInvalidConsumer(originalError)) {
			String message = NLS.bind(Messages.getInstance(client).OAuthMessages_INVALID_CONSUMER, new Object[] { getRootServicesContext(originalError) });
			return createOAuthProblemException(message, originalError);
		} else if (PROBLEM_ACCESS_TOKEN_REJECTION.equals(originalError.getProblem())) {
			String message = Messages.getInstance(client).OAuthMessages_ACCESS_TOKEN_REJECTED;
			return createOAuthProblemException(message, originalError);
		} else {
			return originalError;
		}
	}

	/**
	 * The new exception carries only the new message and copies of every parameter, including the
	 * rootservices context. The original exception is not chained as its cause.
	 */
	private static OAuthProblemException createOAuthProblemException(String message, OAuthProblemException originalError) {
		OAuthProblemException error = new OAuthProblemException(message);
		for (Map.Entry<String,Object> parameter : originalError.getParameters().entrySet()) {
			error.setParameter(parameter.getKey(), parameter.getValue());
		}
		return error;
	}

	/**
	 * A missing or empty parameter gives "<unknown>". A string that does not parse as a URI is
	 * returned as is, so the message always has a value. A non-String parameter value throws a
	 * ClassCastException.
	 */
	private static String getRootServicesContext(OAuthProblemException error) {
		String rootservices = (String) error.getParameters().get(PARAMETER_ROOT_SERVICES);
		if (Strings.isEmpty(rootservices)) {
			return "<unknown>";
		}
		try {
			return Uris.getContext(new URI(rootservices)).toString();
		} catch (URISyntaxException e) {
			return rootservices;
		}
	}

	/**
	 * Whether this OAuthProblemException is related to an invalid consumer reference
	 * @param error the OAuthProblemException
	 * @return whether the exception was due to an invalid consumer reference
	 */
	public static boolean isInvalidConsumer(OAuthProblemException error) {
		String problem = error.getProblem();
		// Five problem codes count as an invalid consumer, signature_invalid among them, because
		// each one points at the friend's consumer key or secret.
		return "invalid_consumer_key".equals(problem) || "consumer_key_unknown".equals(problem) || "consumer_key_refused".equals(problem) || "consumer_key_rejected".equals(problem) || "signature_invalid".equals(problem);
	}

	private OAuthMessages() {
		// prevent instantiation
	}
}
