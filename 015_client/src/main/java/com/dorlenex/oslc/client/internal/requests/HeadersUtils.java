package com.dorlenex.oslc.client.internal.requests;

import com.dorlenex.oslc.client.ClientResponse;

import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

/**
 * Utility methods to work with HTTP response headers
 */
public class HeadersUtils {

	private HeadersUtils() {
		// hide constructor
	}
	
	/**
	 * Check if the Jazz web authentication process is required to access a resource, knowing its response.
	 * "authrequired" happens on a `200 OK`repsonse, should be on `401`.
	 * 
	 * @param response the response of a request
	 * @return `true` if the Jazz web authentication process is required, `false` otherwise 
	 */
	public static boolean isJazzWebAuthRequired(ClientResponse response) {
		// Jazz asks for a login with a 200 plus this header, so the status code alone cannot
		// detect it. Other statuses return false even if the header is set.
		if (Response.Status.OK.getStatusCode() == response.getStatusCode()) {
			MultivaluedMap<String, String> headers = response.getHeaders();
			if ("authrequired".equals(headers.getFirst("X-com-ibm-team-repository-web-auth-msg"))) {
				return true;
			}
		}
		return false;
	}
	
}
