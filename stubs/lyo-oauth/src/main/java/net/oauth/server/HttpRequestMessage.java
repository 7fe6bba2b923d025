// Stand-in for the jakarta build of net.oauth.server.HttpRequestMessage (net.oauth.core oauth-provider ships a javax one only).
package net.oauth.server;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.oauth.OAuth;
import net.oauth.OAuthMessage;

/**
 * An {@link OAuthMessage} read from a servlet request: the OAuth parameters of its Authorization
 * headers (the realm left out), then its query and form parameters, and its headers.
 */
public class HttpRequestMessage extends OAuthMessage {

	private final HttpServletRequest request;

	public HttpRequestMessage(HttpServletRequest request, String URL) {
		super(request.getMethod(), URL, getParameters(request));
		this.request = request;
		for (String name : Collections.list(request.getHeaderNames())) {
			for (String value : Collections.list(request.getHeaders(name))) {
				getHeaders().add(new OAuth.Parameter(name, value));
			}
		}
	}

	@Override
	public InputStream getBodyAsStream() throws IOException {
		return request.getInputStream();
	}

	@Override
	public String getBodyEncoding() {
		return request.getCharacterEncoding();
	}

	public static List<OAuth.Parameter> getParameters(HttpServletRequest request) {
		List<OAuth.Parameter> list = new ArrayList<>();
		for (String header : Collections.list(request.getHeaders("Authorization"))) {
			for (OAuth.Parameter parameter : OAuthMessage.decodeAuthorization(header)) {
				if (!"realm".equalsIgnoreCase(parameter.getKey())) {
					list.add(parameter);
				}
			}
		}
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			for (String value : entry.getValue()) {
				list.add(new OAuth.Parameter(entry.getKey(), value));
			}
		}
		return list;
	}
}
