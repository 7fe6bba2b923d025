/*
 * Builds a display label for an OSLC resource from the title and status that subclasses supply.
 * The title is wrapped in HTML strike-through tags when the status is RESOLVED, CANCELLED or
 * REJECTED.
 */
package com.dorlenex.oslc.app.wc.server.common.services;

import com.dorlenex.solstice.core.util.Strings;

import org.eclipse.lyo.oslc4j.core.model.AbstractResource;

public abstract class AbstractResourceService<T extends AbstractResource> {

	public String getResourceLabel(T resource) {

		StringBuilder sb = new StringBuilder();

		boolean shouldApplyStyle = shouldApplyStyle(resource);

		if (shouldApplyStyle) {
			sb.append("<s>");
		}

		sb.append(getResourceTitle(resource));

		if (shouldApplyStyle) {
			sb.append("</s>");
		}

		return sb.toString();
	}

	private boolean shouldApplyStyle(T resource) {
		String status = getResourceStatus(resource);
		// A status that fails the nonEmpty check leaves the title unstyled. The match is exact and
		// case-sensitive.
		if (Strings.nonEmpty(status)) {
			return ("RESOLVED".equals(status) || "CANCELLED".equals(status)
					|| "REJECTED".equals(status));
		}
		return false;
	}

	public abstract String getResourceTitle(T resource);

	public abstract String getResourceStatus(T resource);

}
