package com.dorlenex.oslc.server.process.types.services;

import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.process.model.Usage;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.internal.types.ArtifactTypePolicies;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMapper;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStoreException;
import com.dorlenex.oslc.server.process.types.model.ArtifactTypeMapping;
import com.dorlenex.solstice.core.util.Strings;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.CreationFactory;
import org.eclipse.lyo.oslc4j.core.model.Dialog;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.core.model.QueryCapability;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds {@link Service} instances matching {@link ArtifactTypeMapping} configuration.
 */
public class ArtifactTypeMappingServiceBuilder {

	private static final Logger LOGGER = LoggerFactory.getLogger(ArtifactTypeMappingServiceBuilder.class);
	private static final String NULL_CUSTOMIZER_MSG = "Customizer cannot be null";

	private final Collection<ArtifactTypeMapping> mappings;
	private BiConsumer<Dialog, ArtifactTypeMapping> selectionDialogCustomizer;
	private BiConsumer<Dialog, ArtifactTypeMapping> creationDialogCustomizer;
	private BiConsumer<QueryCapability, Link> queryCapabilityCustomizer;
	private Consumer<CreationFactory> creationFactoryCustomizer;

	/**
	 * Create a builder for services matching artifact type mappings defined for specified container.
	 * @param container container providing artifact type mappings to use
	 * @return a new {@code ArtifactTypeMappingServiceBuilder}
	 * @throws ArtifactTypeMappingStoreException if requested container cannot be loaded
	 * @throws LinkingTypesStoreException if linking policies cannot be loaded
	 * @see ArtifactTypeMapper
	 */
	public static ArtifactTypeMappingServiceBuilder forContainer(String container)
			throws ArtifactTypeMappingStoreException, LinkingTypesStoreException {
		// Fails fast before any store access.
		Objects.requireNonNull(container, "container cannot be null");
		return new ArtifactTypeMappingServiceBuilder(ArtifactTypeMapper.getArtifactTypeMappings(container));
	}

	/**
	 * Apply a consumer to all selection dialogs that will be in produced services.
	 * @param customizer customizer to apply. Cannot be {@code null}
	 * @return this builder instance for chaining
	 */
	public synchronized ArtifactTypeMappingServiceBuilder selectionDialogs(
			BiConsumer<Dialog, ArtifactTypeMapping> customizer) {
		selectionDialogCustomizer = Objects.requireNonNull(customizer, NULL_CUSTOMIZER_MSG);
		return this;
	}

	/**
	 * Apply a consumer to all creation dialogs that will be in produced services.
	 * @param customizer customizer to apply. Cannot be {@code null}
	 * @return this builder instance for chaining
	 */
	public synchronized ArtifactTypeMappingServiceBuilder creationDialogs(
			BiConsumer<Dialog, ArtifactTypeMapping> customizer) {
		creationDialogCustomizer = Objects.requireNonNull(customizer, NULL_CUSTOMIZER_MSG);
		return this;
	}

	/**
	 * Apply a consumer to all query capabilities that will be in produced services.
	 * @param customizer customizer to apply. Cannot be {@code null}
	 * @return this builder instance for chaining
	 */
	public synchronized ArtifactTypeMappingServiceBuilder queryCapabilities(
			BiConsumer<QueryCapability, Link> customizer) {
		queryCapabilityCustomizer = Objects.requireNonNull(customizer, NULL_CUSTOMIZER_MSG);
		return this;
	}

	/**
	 * Apply a consumer to all creation factories that will be in produced services.
	 * @param customizer customizer to apply. Cannot be {@code null}
	 * @return this builder instance for chaining
	 */
	public synchronized ArtifactTypeMappingServiceBuilder creationFactories(
			Consumer<CreationFactory> customizer) {
		this.creationFactoryCustomizer = Objects.requireNonNull(customizer, NULL_CUSTOMIZER_MSG);
		return this;
	}

	/**
	 * Build a service to be returned for requests matching requested domain.
	 * @param domain domain targeted by service. Cannot be {@code null}.
	 * @return a new {@link Service} with dialogs, query capabilities or creation factories defined if service customizers are defined when building this one.
	 */
	public synchronized Service build(URI domain) {
		// Synchronized with the setters, so a build sees a consistent set of customizers.
		Service ret = new Service(Objects.requireNonNull(domain, "domain cannot be null"));

		// Mappings are filtered on every call, so one builder can build services for several
		// domains.
		Collection<ArtifactTypeMapping> domainMappings = this.mappings.stream().filter(m -> matchesDomain(m, domain)).toList();

		// Dialogs are built when at least one dialog customizer is set; the one left null is
		// skipped per mapping.
		if (this.selectionDialogCustomizer != null || this.creationDialogCustomizer != null) {
			// buildDialogs takes care of null customizer values
			buildDialogs(ret, domainMappings, this.selectionDialogCustomizer, this.creationDialogCustomizer);
		}

		// when needed, resource types are collected only once, then used
		if (this.queryCapabilityCustomizer != null || this.creationFactoryCustomizer != null) {
			// Collecting into a set makes mappings that share an equal resource type link yield a
			// single query capability and creation factory.
			Set<Link> resourceTypes = domainMappings.stream().map(ArtifactTypeMapping::getResourceType).collect(Collectors.toSet());

			if (this.queryCapabilityCustomizer != null) {
				buildQueryCapabilities(ret, resourceTypes, this.queryCapabilityCustomizer);
			}

			if (this.creationFactoryCustomizer != null) {
				buildCreationFactories(ret, resourceTypes, this.creationFactoryCustomizer);
			}
		}

		return ret;
	}

	private boolean matchesDomain(ArtifactTypeMapping mapping, URI domain) {
		// Mappings without a resource type are dropped here, before the QName parse, which needs
		// one.
		if (!ArtifactTypePolicies.isResourceTypeSetOn(mapping)) {
			return false;
		}

		// A mapping belongs to the domain only when the namespace of its resource type QName
		// equals the domain URI string exactly, so a domain differing by a trailing slash or hash
		// does not match.
		return Namespace.parseQName(mapping.getResourceType().getValue().toString()).getNamespaceURI().equals(domain.toString());
	}

	private ArtifactTypeMappingServiceBuilder(Collection<ArtifactTypeMapping> mappings) {
		this.mappings = mappings;
	}

	private static void buildDialogs(Service service, Collection<ArtifactTypeMapping> domainMappings,
			BiConsumer<Dialog, ArtifactTypeMapping> selection, BiConsumer<Dialog, ArtifactTypeMapping> creation) {
		LOGGER.debug("adding dialogs for {} artifact type mappings", domainMappings.size());
		domainMappings.forEach(mapping -> {
			String artifactTitle = mapping.getArtifactType().getTitle();

			// Selection and creation dialogs are enabled independently for each mapping.
			Link[] usages = mapping.getIncomingLinkingPolicy() == null ? null : mapping.getIncomingLinkingPolicy().getUsages();
			if (selection == null) {
				LOGGER.trace("[-] {} selection dialog: not requested", artifactTitle);
			} else if (isSelectionDialogEnabled(mapping)) {
				// Selection dialogs are created with both dialog lists being appended in mapping
				// order.
				addDialog("selection", selection, mapping, usages, service::addSelectionDialog);
			} else {
				LOGGER.trace("[-] {} selection dialog: disabled", artifactTitle);
			}

			if (creation == null) {
				LOGGER.trace("[-] {} creation dialog: not requested", artifactTitle);
			} else if (isCreationDialogEnabled(mapping)) {
				addDialog("creation", creation, mapping, usages, service::addCreationDialog);
			} else {
				LOGGER.trace("[-] {} creation dialog: disabled", artifactTitle);
			}
		});
		LOGGER.debug("{} selection and {} creation dialogs added", service.getSelectionDialogs().length, service.getCreationDialogs().length);
	}

	private static boolean isSelectionDialogEnabled(ArtifactTypeMapping mapping) {
		if (mapping.getIncomingLinkingPolicy() == null) {
			// dialogs are included by default
			return true;
		}
		// A null flag counts as not disabled, so only an explicit true hides the dialog.
		return !Boolean.TRUE.equals(mapping.getIncomingLinkingPolicy().isSelectionDialogDisabled());
	}

	private static boolean isCreationDialogEnabled(ArtifactTypeMapping mapping) {
		if (mapping.getIncomingLinkingPolicy() == null) {
			// dialogs are included by default
			return true;
		}
		// A null flag counts as not disabled, so only an explicit true hides the dialog.
		return !Boolean.TRUE.equals(mapping.getIncomingLinkingPolicy().isCreationDialogDisabled());
	}

	private static String getLabel(ArtifactTypeMapping mapping, Link usage) {
		StringBuilder sb = new StringBuilder();

		// An empty dialog name counts as unset and falls back to the artifact type title.
		if (mapping.getIncomingLinkingPolicy() != null && !Strings.isEmpty(mapping.getIncomingLinkingPolicy().getDialogName())) {
			// dialog name takes precedence
			sb.append(mapping.getIncomingLinkingPolicy().getDialogName());
		} else {
			// then title
			sb.append(mapping.getArtifactType().getTitle());
		}

		// The default usage adds no suffix; any other usage appends its label, e.g. title
		// "Requirement" and usage label "Satisfies" give "Requirement (Satisfies)".
		if (usage != null && !Usage.DEFAULT.getUsage().equals(usage.getValue())) {
			sb.append(MessageFormat.format(" ({0})", usage.getLabel()));
		}
		
		return sb.toString();
	}

	private static Dialog getDialog(String label, URI resourceType, Link ... usages) {
		Dialog dialog = new Dialog();
		dialog.setLabel(label);
		dialog.setTitle(label);
		dialog.addResourceType(resourceType);
		if (usages != null) {
			for (Link usage : usages) {
				// Usage values are cast to URI, so a usage whose value is not a URI throws
				// ClassCastException.
				dialog.addUsage(usage.getValue());
			}
		}
		return dialog;
	}

	private static void addDialog(String role, BiConsumer<Dialog, ArtifactTypeMapping> customizer, ArtifactTypeMapping mapping, Link[] usages, Consumer<Dialog> appender) {
		Consumer<Dialog> filter = (candidate) -> {
			if (candidate.getDialog() == null) {
				LOGGER.warn("[-] {} {} dialog: no dialog URI set", mapping.getArtifactType().getTitle(), role);
			} else {
				appender.accept(candidate);
				LOGGER.trace("[+] {} {} dialog", mapping.getArtifactType().getTitle(), role);
			}
		};

		// With two or more usages, each usage gets its own dialog whose label carries the usage
		// label. With none or one, a single unsuffixed dialog carries whatever usages exist.
		if (usages != null && usages.length >= 2) {
			// several usages, we need one dialog per usage
			for (Link usage : usages) {
				Dialog dialog = getDialog(getLabel(mapping, usage), mapping.getResourceType().getValue(), usage);
				// The customizer runs before the filter, so it must set the dialog URI, otherwise
				// the dialog is dropped with a warning.
				customizer.accept(dialog, mapping);
				filter.accept(dialog);
			}
		} else {
			// Usages may be null here; getDialog then adds no usage.
			Dialog dialog = getDialog(getLabel(mapping, null), mapping.getResourceType().getValue(), usages);
			customizer.accept(dialog, mapping);
			filter.accept(dialog);
		}
	}

	private static void buildQueryCapabilities(Service service, Set<Link> resourceTypes, BiConsumer<QueryCapability, Link> customizer) {
		LOGGER.debug("adding query capabilities for {} resource types", resourceTypes.size());
		resourceTypes.forEach(resourceType -> {
			QueryCapability query = new QueryCapability();

			query.setTitle(MessageFormat.format("{0} Query Capability", resourceType.getLabel()));
			query.setLabel(MessageFormat.format("{0} Catalog Query", resourceType.getLabel()));
			query.addResourceType(resourceType.getValue());

			customizer.accept(query, resourceType);

			// A query capability is kept only if the customizer set a query base.
			if (query.getQueryBase() == null) {
				LOGGER.warn("[-] {}: no query base set", resourceType.getValue());
			} else {
				service.addQueryCapability(query);
				LOGGER.trace("[+] {} -> {}", resourceType.getValue(), query.getQueryBase());
			}
		});

		LOGGER.debug("{} query capabilities added", service.getQueryCapabilities().length);
	}

	private static void buildCreationFactories(Service service, Set<Link> resourceTypes, Consumer<CreationFactory> customizer) {
		LOGGER.debug("adding creation factories for {} resource types", resourceTypes.size());
		resourceTypes.forEach(resourceType -> {
			CreationFactory factory = new CreationFactory();

			factory.addResourceType(resourceType.getValue());
			factory.setLabel(resourceType.getLabel());
			factory.setTitle(MessageFormat.format("{0} Creation Factory", resourceType.getLabel()));

			customizer.accept(factory);

			// A factory is kept only if the customizer set both a creation URI and at least one
			// resource shape.
			if (factory.getCreation() == null) {
				LOGGER.warn("[-] {}: no creation URI set", resourceType);
			} else if (factory.getResourceShapes().length == 0) {
				LOGGER.warn("[-] {}: no resourceShape URI set", resourceType);
			} else {
				service.addCreationFactory(factory);
				LOGGER.trace("[+] {} -> {}", resourceType, factory.getCreation());
			}
		});

		LOGGER.debug("{} factories added", service.getCreationFactories().length);
	}
}
