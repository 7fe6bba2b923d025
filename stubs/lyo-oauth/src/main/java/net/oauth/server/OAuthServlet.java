// Stand-in for the jakarta build of net.oauth.server.OAuthServlet (net.oauth.core oauth-provider ships a javax one only).
package net.oauth.server;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import net.oauth.OAuth;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;

/**
 * Servlet helpers of an OAuth service provider: reading an {@link OAuthMessage} from a request and
 * answering an OAuth problem.
 */
public class OAuthServlet {

	/**
	 * @param URL the URL the consumer signed, or null for the URL of the request; any query is
	 *        dropped because the query parameters are read from the request
	 */
	public static OAuthMessage getMessage(HttpServletRequest request, String URL) {
		if (URL == null) {
			URL = request.getRequestURL().toString();
		}
		int q = URL.indexOf('?');
		if (q >= 0) {
			URL = URL.substring(0, q);
		}
		return new HttpRequestMessage(request, URL);
	}

	/**
	 * @return the URL of the request with its query string
	 */
	public static String getRequestURL(HttpServletRequest request) {
		StringBuffer url = request.getRequestURL();
		String queryString = request.getQueryString();
		if (queryString != null) {
			url.append('?').append(queryString);
		}
		return url.toString();
	}

	public static void handleException(HttpServletResponse response, Exception e, String realm)
			throws IOException, ServletException {
		handleException(response, e, realm, true);
	}

	/**
	 * Answers an {@link OAuthProblemException} with its HTTP status (403 when it names none), a
	 * {@code WWW-Authenticate: OAuth} header holding the problem parameters and, if asked, the same
	 * parameters form-encoded in the body. Any other exception is thrown again.
	 */
	public static void handleException(HttpServletResponse response, Exception e, String realm, boolean sendBody)
			throws IOException, ServletException {
		if (e instanceof OAuthProblemException problem) {
			Object httpCode = problem.getParameters().get(OAuthProblemException.HTTP_STATUS_CODE);
			if (httpCode == null) {
				httpCode = OAuth.Problems.TO_HTTP_CODE.get(problem.getProblem());
			}
			if (httpCode == null) {
				httpCode = HttpServletResponse.SC_FORBIDDEN;
			}
			response.reset();
			response.setStatus(Integer.parseInt(httpCode.toString()));
			OAuthMessage message = new OAuthMessage(null, null, problem.getParameters().entrySet());
			response.addHeader("WWW-Authenticate", message.getAuthorizationHeader(realm));
			if (sendBody) {
				sendForm(response, message.getParameters());
			}
		} else if (e instanceof IOException ioException) {
			throw ioException;
		} else if (e instanceof ServletException servletException) {
			throw servletException;
		} else if (e instanceof RuntimeException runtimeException) {
			throw runtimeException;
		} else {
			throw new ServletException(e);
		}
	}

	@SuppressWarnings("rawtypes")
	public static void sendForm(HttpServletResponse response, Iterable<? extends Map.Entry> parameters) throws IOException {
		response.resetBuffer();
		response.setContentType(OAuth.FORM_ENCODED + ";charset=" + OAuth.ENCODING);
		OutputStream out = response.getOutputStream();
		OAuth.formEncode(parameters, out);
		out.close();
	}

	public static String htmlEncode(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder html = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '<' -> html.append("&lt;");
				case '>' -> html.append("&gt;");
				case '&' -> html.append("&amp;");
				case '"' -> html.append("&quot;");
				default -> html.append(c);
			}
		}
		return html.toString();
	}
}
