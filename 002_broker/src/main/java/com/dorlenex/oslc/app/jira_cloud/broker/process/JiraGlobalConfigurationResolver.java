/*
 * Resolves the global configuration for a Jira issue from the versions in the issue field that the
 * deliverable type selects, and records each decision as a readable step in a ConfigurationTrace.
 * resolve builds a new trace only when a configuration is found and otherwise returns empty.
 * fillDeliverableConfiguration writes into a trace the caller supplies, and it also records the
 * steps that ended without a configuration. Both hand the version-to-configuration match to
 * resolveVersionConfiguration, which reverses the version list and passes it to the inherited
 * resolveDeliverableConfiguration keyed by Jira id. Every trace label comes from Messages.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.process;

import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Messages;
import com.dorlenex.oslc.app.jira_cloud.broker.process.links.Deliverables;
import com.dorlenex.oslc.app.jira_cloud.broker.utils.JiraSanitizers;
import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.app.jira_cloud.client.model.JiraIdentifiedObject;
import com.dorlenex.oslc.app.jira_cloud.client.model.Version;
import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.deliverables.DeliverableGlobalConfigurationResolver;
import com.dorlenex.oslc.server.process.model.ConfigurationTrace;
import com.dorlenex.oslc.server.process.model.LinkType;
import com.dorlenex.solstice.core.util.NLS;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.Link;

public class JiraGlobalConfigurationResolver extends DeliverableGlobalConfigurationResolver {

	@Override
	protected Optional<ConfigurationTrace> resolve(ApplicationArtifact artifact, ApplicationContainer container, Link resourceType, LinkType linkType, DeliverableType deliverableType) {
		// Artifacts other than issues have no version fields, so no trace is produced for them.
		if (!(artifact.getArtifact() instanceof Issue)) {
			return Optional.empty();
		}

		Issue issue = (Issue) artifact.getArtifact();
		String versionField = Deliverables.getVersionField(deliverableType);

		// collect target versions
		List<Version> versions = issue.getFields().getVersionsOfField(versionField);
		// A missing or empty field yields no trace at all, whereas fillDeliverableConfiguration
		// records an explicit empty step in this case.
		if (versions == null || versions.isEmpty()) {
			return Optional.empty();
		}

		// resolve it to a configuration
		var mapping = resolveVersionConfiguration(container, versions);
		if (mapping.isEmpty()) {
			return Optional.empty();
		}

		// build a full trace
		Version version = mapping.get().getKey();
		Link configuration = mapping.get().getValue();
		Messages messages = Messages.getInstance();
		ConfigurationTrace trace = ConfigurationTrace.of(configuration);

		// trace
		var deliverableDescription = geDeliverableDescription(linkType, deliverableType, messages);

		// This only picks the title and label of the first step, so the order is mapping step,
		// then version, then configuration; it has no effect on which configuration was matched.
		if (isDeliverableTypeDrivenByLinkType(resourceType)) { // new "deliverable type" property
			appendLinkTypeStep(trace, versionField, linkType, deliverableDescription, messages);
		} else { // legacy "resource type" property
			appendResourceTypeStep(trace, versionField, resourceType, deliverableDescription, messages);
		}

		appendVersionStep(trace, version, messages);
		appendConfigurationStep(trace, configuration, messages);

		return Optional.of(trace);
	}

	@Override
	protected void fillDeliverableConfiguration(ApplicationArtifact artifact, ApplicationContainer container, DeliverableType deliverableType, ConfigurationTrace trace) {
		if (!(artifact.getArtifact() instanceof Issue)) {
			return;
		}

		Issue issue = (Issue) artifact.getArtifact();
		String versionField = Deliverables.getVersionField(deliverableType);
		Messages messages = Messages.getInstance();

		// trace 'deliverable type' -> 'version field*' mapping as useful info
		appendDeliverableTypeStep(trace, deliverableType, versionField, messages);

		// collect target versions
		List<Version> versions = issue.getFields().getVersionsOfField(versionField);
		// The trace's configuration is left unset here, and both the version step and the
		// configuration step show their empty placeholders.
		if (versions == null || versions.isEmpty()) {
			// nothing specified
			appendNoVersionStep(trace, messages);
			appendNoConfigurationStep(trace, messages);
			return;
		}

		// resolve it to a configuration
		var mapping = resolveVersionConfiguration(container, versions);
		// If none of the versions match, all of them are listed so the reader can see what was
		// tried.
		if (mapping.isEmpty()) {
			appendVersionsStep(trace, versions, messages);
			appendNoConfigurationStep(trace, messages);
			return;
		}

		// trace
		Version version = mapping.get().getKey();
		Link configuration = mapping.get().getValue();
		// The configuration is set on the trace only after a successful match.
		trace.setConfiguration(configuration);
		appendVersionStep(trace, version, messages);
		appendConfigurationStep(trace, configuration, messages);
	}

	/**
	 * For versions listed in the field as [1.0, 1.1, 2.0], the list passed on is [2.0, 1.1, 1.0],
	 * so where several match, the one listed later takes precedence.
	 */
	private Optional<Map.Entry<Version, Link>> resolveVersionConfiguration(ApplicationContainer container, List<Version> versions) {
		// versions are considered from last to first
		List<Version> orderedVersions = versions.reversed();

		// return 1st (mapping: version -> configuration) if any matched the container version range, with order precedence
		return resolveDeliverableConfiguration(container, orderedVersions, JiraIdentifiedObject::getId);
	}

	/**
	 * The value binds the deliverable context name and the field's display title into the mapping
	 * template, and the description is always the standard one.
	 */
	private void appendDeliverableTypeStep(ConfigurationTrace trace, DeliverableType deliverableType, String versionField, Messages messages) {
		var deliverableContext = getDeliverableContextName(deliverableType);
		trace.addLiteralStep(messages.JiraGlobalConfigurationResolver_STEP_DELIVERABLE_FIELD_TITLE,
				messages.JiraGlobalConfigurationResolver_STEP_OSLC_STANDARD_DESCRIPTION,
				NLS.bind(messages.JiraGlobalConfigurationResolver_STEP_MAPPING_VALUE,
						new Object[] { deliverableContext,
								getVersionFieldTitle(versionField,
										messages) }));
	}

	private String geDeliverableDescription(LinkType linkType, DeliverableType deliverableType, Messages messages) {
		// An absent link deliverable type becomes null, which never equals deliverableType, so
		// that case counts as a custom mapping.
		boolean standardMapping = deliverableType.equals(linkType.getDeliverableType().orElse(null));
		if (standardMapping) {
			return messages.JiraGlobalConfigurationResolver_STEP_OSLC_STANDARD_DESCRIPTION;
		}
		return messages.JiraGlobalConfigurationResolver_STEP_CUSTOM_DELIVERABLE_TYPE_MAPPING;
	}

	/**
	 * The resource type value is parsed as a qualified name, and only an exact match on the change
	 * management namespace counts; any other namespace selects the legacy resource-type label.
	 */
	private boolean isDeliverableTypeDrivenByLinkType(Link resourceType) {
		// infers from the resourceType namespace whether the legacy/replaced property is used; only meant for trace labels
		return "http://open-services.net/ns/cm#"
				.equals(Namespace.parseQName(resourceType.getValue().toString())
						.getNamespaceURI());
	}

	private void appendLinkTypeStep(ConfigurationTrace trace, String versionField, LinkType linkType, String deliverableDescription, Messages messages) {
		trace.addLiteralStep(messages.JiraGlobalConfigurationResolver_STEP_LINK_TYPE_TITLE,
				deliverableDescription,
				NLS.bind(messages.JiraGlobalConfigurationResolver_STEP_MAPPING_VALUE,
						new Object[] { linkType.getTitle(),
								getVersionFieldTitle(versionField,
										messages) }));
	}

	private void appendResourceTypeStep(ConfigurationTrace trace, String versionField, Link resourceType, String deliverableDescription, Messages messages) {
		trace.addLiteralStep(messages.JiraGlobalConfigurationResolver_STEP_RESOURCE_TYPE_TITLE,
				deliverableDescription,
				NLS.bind(messages.JiraGlobalConfigurationResolver_STEP_MAPPING_VALUE,
						new Object[] { resourceType.getLabel(),
								getVersionFieldTitle(versionField,
										messages) }));
	}

	/**
	 * Used only after a match, so it appends the single-version wording to the shared description
	 * and shows the one sanitized version name.
	 */
	private void appendVersionStep(ConfigurationTrace trace, Version version, Messages messages) {
		trace.addLiteralStep(messages.JiraGlobalConfigurationResolver_STEP_VERSION_TITLE,
				messages.JiraGlobalConfigurationResolver_STEP_VERSION_DESCRIPTION + " " + messages.JiraGlobalConfigurationResolver_STEP_VERSION_DESCRIPTION_SINGLE,
				JiraSanitizers.versionName(version));
	}

	private void appendNoVersionStep(ConfigurationTrace trace, Messages messages) {
		appendVersionsStep(trace, Collections.emptyList(), messages);
	}

	/**
	 * An empty list shows the empty placeholder; otherwise sanitized names such as 1.0 and 2.0 are
	 * joined as "1.0, 2.0".
	 */
	private void appendVersionsStep(ConfigurationTrace trace, List<Version> versions, Messages messages) {
		String versionTitle;
		if (versions.isEmpty()) {
			versionTitle = messages.JiraGlobalConfigurationResolver_STEP_VERSION_VALUE_EMPTY;
		} else {
			versionTitle = versions.stream().map(JiraSanitizers::versionName).collect(Collectors.joining(", "));
		}
		trace.addLiteralStep(messages.JiraGlobalConfigurationResolver_STEP_VERSION_TITLE,
				messages.JiraGlobalConfigurationResolver_STEP_VERSION_DESCRIPTION,
				versionTitle);
	}

	private void appendNoConfigurationStep(ConfigurationTrace trace, Messages messages) {
		trace.addLiteralStep(messages.JiraGlobalConfigurationResolver_STEP_CONFIGURATION_TITLE,
				messages.JiraGlobalConfigurationResolver_STEP_CONFIGURATION_DESCRIPTION,
				messages.JiraGlobalConfigurationResolver_STEP_CONFIGURATION_VALUE_EMPTY);
	}

	/**
	 * The configuration is added as an OSLC resource step rather than literal text, so the trace
	 * keeps the link itself.
	 */
	private void appendConfigurationStep(ConfigurationTrace trace, Link configuration, Messages messages) {
		trace.addOslcResourceStep(messages.JiraGlobalConfigurationResolver_STEP_CONFIGURATION_TITLE,
				messages.JiraGlobalConfigurationResolver_STEP_CONFIGURATION_DESCRIPTION,
				configuration);
	}

	/**
	 * Only the exact field name "versions" gets the affects-versions title; any other field name
	 * falls through to fix versions.
	 */
	private String getVersionFieldTitle(String versionField, Messages messages) {
		if ("versions".equals(versionField)) {
			return messages.JiraGlobalConfigurationResolver_AFFECTS_VERSIONS;
		} else {
			return messages.JiraGlobalConfigurationResolver_FIX_VERSIONS;
		}
	}
}
