package com.dorlenex.oslc.app.jazz.model;

import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.solstice.core.util.Strings;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import org.eclipse.lyo.oslc4j.core.model.Publisher;

/**
 * A Jazz publisher version.
 * <p>
 * A Jazz publisher is identified by an URI, and has an associated version identifier.
 */
public class PublisherVersion implements Comparable<PublisherVersion> {
    
	/**
	 * Segments in the order parsed, e.g. "6.0.6" holds [6, 0, 6]. Comparison goes segment by
	 * segment, and a shorter prefix sorts first.
	 */
	private final int[] numbers;
	
	/**
	 * Returns the Jazz Publisher version of the supplied Publisher. Returns {@link Optional#empty()} if the publisher has no version.
	 * 
	 * @param publisher a {@link Publisher}
	 * @return A Jazz Publisher version of the Publisher.
	 * @throws IllegalArgumentException if Jazz Publisher version cannot be parsed from its string representation.
	 */
	public static Optional<PublisherVersion> of(Publisher publisher) throws IllegalArgumentException {
		Objects.requireNonNull(publisher, "Publisher must not be null");
		
		// A missing or empty version property gives an empty Optional rather than an exception.
		// Any other text must parse, or this throws.
		String version = ResourceProperties.getString(publisher, "http://jazz.net/xmlns/prod/jazz/jfs/1.0/version");
		if (Strings.isEmpty(version)) {
			return Optional.empty();
		}

		return Optional.of(parse(version));
	}
	
	/**
	 * Parses the supplied version string format, as standard Jazz Publisher version format.
	 * 
	 * @param version a string formatted as a Jazz Publisher version.
	 * @return A {@link PublisherVersion}.
	 * @throws IllegalArgumentException if supplied argument does not conform the standard Jazz Publisher version format.
	 */
	public static PublisherVersion parse(String version) throws IllegalArgumentException {
		Objects.requireNonNull(version, "Version must not be null");
		
		// Parse the version as dot-separated numbers
		String[] segments = version.split(Pattern.quote("."));
		// A string made only of dots, e.g. "..", splits into no segments because split drops
		// trailing empty strings.
		if (segments.length == 0) {
			throw new IllegalArgumentException("Unexpected Publisher version format: " + version);
		}

		int[] numbers = new int[segments.length];
		for (int i = 0; i < numbers.length; i++) {
			// Retrieves only the first digits sequence, so that a version like 3.3.0.lts20193.01 does not generate a NumberFormatException
			String segment;
			// A segment of plain digits is used as is. Leading zeros are dropped by parsing, so
			// "06" becomes 6.
			if (segments[i].matches("^[\\d]+$")) {
				segment = segments[i];
			} else {
				try {
					// Keeps the leading digit run, e.g. "0rc1" gives 0. A segment with no digits
					// at all splits into an empty array, which is why the index exception is
					// caught.
					segment = segments[i].split("\\D+")[0];
				} catch (ArrayIndexOutOfBoundsException e) {
					throw new IllegalArgumentException("Unexpected Publisher version format: " + version);
				}
			}
			
			try {
				// A digit run too large for an int also fails here and is reported as a format
				// error.
				numbers[i] = Integer.parseInt(segment);
				
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Unexpected Publisher version format: " + version);
			}
		}

		return new PublisherVersion(numbers);
	}

	private PublisherVersion(int[] numbers) {
		this.numbers = numbers;
	}
	
	@Override
	public int hashCode() {
		// Agrees with equals, since compareTo returns 0 only for arrays of equal length with equal
		// elements.
		return Arrays.hashCode(numbers);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof PublisherVersion) {
			PublisherVersion other = (PublisherVersion) obj;
			// Equality follows compareTo, so "6.0" and "6.0.0" are not equal.
			return (compareTo(other) == 0);
		}
		return false;
	}
	
	/**
	 * Checks if this version is compliant with the supplied version.
	 * 
	 * @param version a PublisherVersion
	 * @return <code>true</code> if this version is greater than or equal to the supplied version.
	 * @see #compareTo(PublisherVersion)
	 */
	public boolean isCompliantWith(PublisherVersion version) {
		// For example, 6.0.6 is compliant with 6.0, but 6.0 is not compliant with 6.0.0.
		return (compareTo(version) >= 0);
	}
	
	@Override
	public int compareTo(PublisherVersion o) {
		for (int i = 0; i < Math.min(numbers.length, o.numbers.length); i++) {
			int compare = Integer.compare(numbers[i], o.numbers[i]);
			if (compare != 0) {
				return compare;
			}
		}

		// All shared segments are equal here, so the longer version is greater: 6.0 < 6.0.0.
		if (numbers.length < o.numbers.length) {
			return -1;
		}
		if (numbers.length > o.numbers.length) {
			return 1;
		}
		return 0;
	}
	
	@Override
	public String toString() {
		// Prints the parsed numbers, not the input text, so "06.0rc1" prints as "6.0".
		StringBuilder buffer = new StringBuilder();
		for (int number : numbers) {
			if (buffer.length() != 0) {
				buffer.append('.');
			}
			buffer.append(number);
		}
		return buffer.toString();
	}
}
