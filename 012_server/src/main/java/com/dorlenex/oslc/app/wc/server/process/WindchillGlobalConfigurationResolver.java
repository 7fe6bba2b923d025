/*
 * Explains which Global Configuration applies to a link from a Windchill artifact, as a
 * ConfigurationTrace of explanatory steps. The interface entry point requires a link type, then
 * loads the artifact. For AM-domain objects it returns a placeholder trace when the object's
 * container has global configuration enabled. Every other object is treated as a change object:
 * the link's property gives a deliverable type, which selects the stored configuration for that
 * artifact. getGlobalConfigurationAware separately reports how a container and OSLC domain support
 * global configurations.
 */
package com.dorlenex.oslc.app.wc.server.process;

import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.app.jazz.model.GlobalConfigurationAware;
import com.dorlenex.oslc.app.wc.server.common.util.BasicUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.process.nls.Errors;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.ApplicationArtifact;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.oslc.server.process.GlobalConfigurationResolver;
import com.dorlenex.oslc.server.process.LinkingType;
import com.dorlenex.oslc.server.process.LinkingTypesStoreException;
import com.dorlenex.oslc.server.process.model.ConfigurationTrace;
import com.dorlenex.oslc.server.process.model.LinkType;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.Persistable;
import wt.inf.container.WTContained;
import wt.util.WTException;

public class WindchillGlobalConfigurationResolver extends GlobalConfigurationResolver {

    private static final Logger LOGGER = LoggerFactory.getLogger(WindchillGlobalConfigurationResolver.class);

    /**
     * A linking type with no link type yields no trace. Any exception during resolution is
     * rethrown as an OSLC server error naming the artifact id.
     */
    @Override
    public Optional<ConfigurationTrace> resolve(ApplicationArtifact artifact, ApplicationContainer container, LinkingType linkingType) {
        Optional<LinkType> linkType = linkingType.getLinkType();

        if (!linkType.isPresent()) {
            return Optional.empty();
        }

        try {
            return resolve(artifact.getId(), linkType.get());
        } catch (Exception e) {
            String message = MessageFormat.format("Could not resolve the Global Configuration for artifact {0}.", artifact.getId());
            OslcError error = OslcErrors.serverError(Errors.WindchillGlobalConfigurationResolver_GC_UNAVAILABLE, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    public Optional<ConfigurationTrace> resolve(String artifactId, LinkType linkType) throws WTException {
        // AM-domain objects are decided by their container's setting alone; the link type is not
        // consulted for them.
        Persistable windchillObject = WindchillObjectUtils.getPersistable(artifactId);

        if (BasicUtils.isAmDomain(windchillObject)) {
            // The cast relies on AM-domain objects being WTContained.
            boolean useGlobalConfiguration = WindchillObjectUtils.isGcEnabled(((WTContained) windchillObject).getContainer());
            if (useGlobalConfiguration) {
                // The selected configuration is not known here, a placeholder trace is returned
                return getPartDefaultGcExplain();
            } else {
                return Optional.empty();
            }
        }

        // Every object outside the AM domain follows the change-object path.
        return resolveCm(artifactId, linkType);
    }

    private Optional<ConfigurationTrace> resolveCm(String artifactId, LinkType linkType) throws WTException {
        // The deliverable type comes from the link type's property definition. An empty result
        // means the link carries no configuration field, and no trace is produced.
        Optional<DeliverableType> deliverableType = Optional.empty();
        try {
            deliverableType = LinkType.getDeliverableType(linkType.getPropertyDefinition());
        } catch (LinkingTypesStoreException e) {
            OslcError oslcError =
                    OslcErrors.serverError(Errors.WindchillGlobalConfigurationResolver_LinkType_Error, "Could not retrieve the link types").cause(e).build();
            throw OslcResponses.of(oslcError, LOGGER).buildException();
        }
        if (deliverableType.isPresent()) {
            // No stored configuration for this artifact and deliverable type also yields an empty
            // result.
            OslcGlobalConfiguration configuration = new OslcGlobalConfigurationDbOperation().getConfigurationForChangeObject(artifactId, deliverableType.get());

            if (configuration != null) {
                Link configurationUri = new Link(URI.create(configuration.getConfigurationurl()), configuration.getConfigurationname());
                // FOUND_IN is labelled "Found In"; any other deliverable type is labelled "Planned
                // For".
                String field = deliverableType.get() == DeliverableType.FOUND_IN ? "Found In" : "Planned For";
                // The trace has three steps: the link type title, the configuration field, and the
                // configuration resource itself.
                return Optional.of(ConfigurationTrace.of(configurationUri)
                        .addLiteralStep("The Link Type.", "This is inherent to the link itself.", linkType.getTitle())
                        .addLiteralStep("The configuration field associated with the Link Type.", "This is an OSLC standard.", field)
                        .addOslcResourceStep("The Global Configuration set on the configuration field.",
                                "This is configured by selecting a configuration for the " + field + " field.", configurationUri));
            }
        }

        return Optional.empty();
    }

    /**
     * Both the URI and the title are fixed placeholder literals, because the configuration
     * actually selected is not known on the server.
     */
    public Optional<ConfigurationTrace> getPartDefaultGcExplain() {
        Link configurationUri = new Link(URI.create("GC_INDICATOR_CONFIGURATION_PLACEHOLDER_URL"),
                "GC_INDICATOR_CONFIGURATION_PLACEHOLDER_TITLE");
        return Optional.of(ConfigurationTrace.of(configurationUri).addOslcResourceStep("The Global Configuration selected on the Part page.",
                "This is configured by selecting a global configuration in the drop-down menu.", configurationUri));
    }

    public GlobalConfigurationAware getGlobalConfigurationAware(ApplicationContainer container, URI domain) {
        // Only GC-enabled containers can answer other than NO. The domain must match one of the
        // two namespace strings exactly, trailing '#' included: AM gives YES, CM gives COMPATIBLE,
        // and any other domain falls through to NO.
        if (WindchillObjectUtils.isGcEnabled(container.getId())) {
            // Global configuration support depends on the OSLC domain
            switch (domain.toString()) {
                case "http://open-services.net/ns/am#":
                    return GlobalConfigurationAware.YES;
                case "http://open-services.net/ns/cm#":
                    return GlobalConfigurationAware.COMPATIBLE;
            }
        }
        return GlobalConfigurationAware.NO;
    }
}
