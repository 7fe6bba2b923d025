package com.dorlenex.oslc.core.util;

import jakarta.ws.rs.core.MediaType;

/**
 * Utility class to handle JAX-RS media-types.
 */
public class MediaTypes {

	/**
	 * Compares {@link MediaType} based on their sub-type and type.
	 * This method ignores parameters associated to the media-types.
	 * 
	 * @param m1 first media-type
	 * @param m2 second media-type
	 * @return <code>true</code> if both media-type sub-type and type are equal case-insensitively
	 */
	public static boolean equalsIgnoreParameters(MediaType m1, MediaType m2) {
		// Returns false if either argument is null, even when both are null.
		if (m1 == null || m2 == null) {
			return false;
		}
		// True only when type and subtype both match case-insensitively. For example, "TEXT/XML"
		// equals "text/xml; charset=UTF-8".
		return !(!m1.getSubtype().equalsIgnoreCase(m2.getSubtype()) || !m1.getType().equalsIgnoreCase(m2.getType()));
	}

	private MediaTypes() {
	}

}
