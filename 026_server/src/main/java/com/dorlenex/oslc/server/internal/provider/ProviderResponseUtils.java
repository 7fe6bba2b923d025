/*
 * Decides whether a response entity can be handed to JAX-RS unchanged, by testing it against a
 * fixed list of types that JAX-RS writes natively.
 */
package com.dorlenex.oslc.server.internal.provider;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collection;

import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.StreamingOutput;
import javax.xml.transform.Source;

/**
 * Utility class to be used by JAX-RS providers.
 */
public class ProviderResponseUtils {
	
	/** JAX-RS alternative entity classes to OSLC objects */
	private static final Collection<Class<?>> STANDARD_JAX_RS_ENTITY_TYPES = Arrays.asList(
			byte[].class,
			String.class,
			InputStream.class,
			Reader.class,
			File.class,
			Source.class,
			StreamingOutput.class,
			MultivaluedMap.class);
	
	/**
	 * Null counts as standard, so an empty response passes through as-is. Subclasses also match,
	 * because isInstance is used: a FileInputStream counts as an InputStream.
	 */
	public static boolean isStandardJaxrsEntity(Object entity) {
		if (entity == null) {
			return true;
		}
		if (STANDARD_JAX_RS_ENTITY_TYPES.stream().anyMatch(type -> type.isInstance(entity))) {
			return true;
		}
		return false;
	}

	private ProviderResponseUtils() {
	}
	
}
