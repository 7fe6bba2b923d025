package com.dorlenex.oslc.core.process.model;

import com.dorlenex.oslc.core.process.internal.nls.Messages;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public enum Domain {

	// Note that this enum should remain sorted.
	ARCHITECTURE_MANAGEMENT("http://open-services.net/ns/am#"), //$NON-NLS-1$
	CHANGE_MANAGEMENT("http://open-services.net/ns/cm#"), //$NON-NLS-1$
	CONFIGURATION_MANAGEMENT("http://open-services.net/ns/config#"), //$NON-NLS-1$
	QUALITY_MANAGEMENT("http://open-services.net/ns/qm#"), //$NON-NLS-1$
	REQUIREMENT_MANAGEMENT("http://open-services.net/ns/rm#"), //$NON-NLS-1$
	/**
	 * No resource type belongs to it: it is in scope when deliverables are (see the broker's
	 * Domains), so ProcessScope.contains(Domain) and supportedValues() leave it out.
	 */
	SOFTWARE_CONFIGURATION_MANAGEMENT("http://open-services.net/ns/scm#"), //$NON-NLS-1$

	;

	/**
	 * A domain counts as supported when at least one of its resource types is in scope.
	 */
	public static Collection<Domain> supportedValues() {
		return Arrays.asList(Domain.values()).stream().filter(ProcessScope.getInstance()).collect(Collectors.toList());
	}

	/**
	 * Overloads the generated valueOf(String). The URI must match exactly, including the trailing
	 * '#'. Null or unknown input throws IllegalArgumentException.
	 */
	public static Domain valueOf(URI uri) {
		return Arrays.stream(Domain.values()).filter(d -> d.uri.equals(uri)).findFirst().orElseThrow(() -> new IllegalArgumentException("No such domain: " + uri)); //$NON-NLS-1$
	}

	private final URI uri;

	private Domain(String uri) {
		this.uri = URI.create(uri);
	}

	public URI getURI() {
		return uri;
	}

	public String getTitle(List<Locale> locales) {
		return Messages.getEnumTitle(this, locales);
	}
}
