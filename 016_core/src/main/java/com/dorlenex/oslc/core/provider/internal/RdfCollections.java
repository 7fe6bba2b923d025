package com.dorlenex.oslc.core.provider.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Settings of the RDF collections read and written by the providers: the list type that stands for
 * an RDF sequence (rdf:Seq) in the values of extended properties.
 */
@SuppressWarnings("rawtypes")
public final class RdfCollections {

	private static volatile Class<? extends List> sequenceType = ArrayList.class;

	/**
	 * Sets the list type standing for an RDF sequence. It needs a public no-argument constructor.
	 */
	public static void setSequenceType(Class<? extends List> type) {
		sequenceType = Objects.requireNonNull(type, "Sequence type must not be null");
	}

	public static Class<? extends List> getSequenceType() {
		return sequenceType;
	}

	/**
	 * True when the value is a list of the sequence type (a plain ArrayList is never a sequence).
	 */
	public static boolean isSequence(Object value) {
		Class<? extends List> type = sequenceType;
		return (type != ArrayList.class) && type.isInstance(value);
	}

	/**
	 * Creates an empty list of the sequence type.
	 */
	@SuppressWarnings("unchecked")
	public static List<Object> newSequence() {
		try {
			return sequenceType.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create a sequence of type " + sequenceType.getName(), e);
		}
	}

	private RdfCollections() {
	}

}
