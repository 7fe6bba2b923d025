/*
 * Holds the configuration management vocabulary as string constants and wraps helpers that move a
 * configuration context on and off resource URIs. Each type and property URI is DOMAIN followed by
 * a local name. One shared instance, created when the class loads, serves as the Namespace for
 * qualified-name lookups. The URI helpers delegate to ConfigContext, and isGC classifies a
 * Configuration from its contributions and accepts values.
 */
package com.dorlenex.oslc.domain.config.model;

import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.domain.config.ConfigContext;

import java.net.URI;

import javax.xml.namespace.QName;

/**
 * The OSLC Configuration Management specification
 */
public class OslcConfig extends Namespace {
    /**
     * The trailing hash lets every constant below be built by plain concatenation, so TYPE_STREAM
     * ends in #Stream.
     */
    public static final String DOMAIN = "http://open-services.net/ns/config#";

    public static final String NAMESPACE_URI = DOMAIN;
    public static final String NAMESPACE_PREFIX = "oslc_config";

    /**
     * Concatenating the prefix with a dot suffix gives oslc_config.context, so this value changes
     * if NAMESPACE_PREFIX changes.
     */
    public static final String CONFIG_CONTEXT_PARAMETER = NAMESPACE_PREFIX + ".context";
    public static final String HEADER_CONFIGURATION_CONTEXT = "Configuration-Context";

    public static final String TYPE_ACTIVITY = DOMAIN + "Activity";
    public static final String TYPE_BASELINE = DOMAIN + "Baseline";
    public static final String TYPE_CHANGE_SET = DOMAIN + "ChangeSet";
    public static final String TYPE_CHANGE_SET_SELECTIONS = DOMAIN + "ChangeSetSelections";
    public static final String TYPE_COMPONENT = DOMAIN + "Component";
    public static final String TYPE_CONFIGURATION = DOMAIN + "Configuration";
    public static final String TYPE_CONFIGURATION_SETTINGS = DOMAIN + "ConfigurationSettings";
    public static final String TYPE_CONTRIBUTION = DOMAIN + "Contribution";
    public static final String TYPE_PERSONAL_CONFIGURATION = DOMAIN + "PersonalConfiguration";
    public static final String TYPE_REMOVAL_ALL = DOMAIN + "RemovalAll";
    public static final String TYPE_REMOVALS = DOMAIN + "Removals";
    public static final String TYPE_SELECTIONS = DOMAIN + "Selections";
    public static final String TYPE_STREAM = DOMAIN + "Stream";
    public static final String TYPE_VERSION_RESOURCE = DOMAIN + "VersionResource";

    public static final String PROPERTY_ACCEPTED_BY = DOMAIN + "acceptedBy";
    public static final String PROPERTY_ACCEPTS = DOMAIN + "accepts";
    public static final String PROPERTY_BASELINE_OF_STREAM = DOMAIN + "baselineOfStream";
    public static final String PROPERTY_BASELINES = DOMAIN + "baselines";
    public static final String PROPERTY_BRANCH = DOMAIN + "branch";
    public static final String PROPERTY_COMMITTED = DOMAIN + "committed";
    public static final String PROPERTY_COMMITTER = DOMAIN + "committer";
    public static final String PROPERTY_COMPONENT = DOMAIN + "component";
    public static final String PROPERTY_CONFIGURATION = DOMAIN + "configuration";
    public static final String PROPERTY_CONFIGURATIONS = DOMAIN + "configurations";
    public static final String PROPERTY_CONTRIBUTION = DOMAIN + "contribution";
    public static final String PROPERTY_CONTRIBUTION_ORDER = DOMAIN + "contributionOrder";
    public static final String PROPERTY_DERIVED_FROM = DOMAIN + "derivedFrom";
    public static final String PROPERTY_MUTABLE = DOMAIN + "mutable";
    public static final String PROPERTY_OVERRIDES = DOMAIN + "overrides";
    public static final String PROPERTY_PREVIOUS_BASELINE = DOMAIN + "previousBaseline";
    public static final String PROPERTY_PROGRESS_MESSAGE = DOMAIN + "progressMessage";
    public static final String PROPERTY_SELECTIONS = DOMAIN + "selections";
    public static final String PROPERTY_SELECTS = DOMAIN + "selects";
    public static final String PROPERTY_STREAMS = DOMAIN + "streams";
    public static final String PROPERTY_VERSION_ID = DOMAIN + "versionId";

    /**
     * Created eagerly when the class initialises, and the private constructor keeps it the only
     * instance that both static helpers use.
     */
    private static final OslcConfig INSTANCE = new OslcConfig();

    public static OslcConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Delegates to the inherited getQName of the shared instance, so callers need no reference to
     * the namespace object.
     */
    public static QName qname(String lname) {
        return getInstance().getQName(lname);
    }

    /**
     * Configuration context from versioned resource.
     * @param versionedResourceUri
     * @return the configuration context, if any.
     */
    public static URI getContext(URI versionedResourceUri) {
        // ConfigContext.from yields an Optional, and an absent context becomes null here, so
        // callers must null-check the result.
        return ConfigContext.from(versionedResourceUri).orElse(null);
    }

    /**
     * Converts a resource URI to a versioned resource URI.
     * @param resourceUri
     * @param configurationContext
     * @return the versioned resource URI.
     */
    public static URI addContext(URI resourceUri, URI configurationContext) {
        // A null configurationContext is accepted and wrapped by ofNullable rather than rejected;
        // that context is then applied to resourceUri to give the returned URI.
        return ConfigContext.ofNullable(configurationContext).apply(resourceUri);
    }

    /**
     * Converts a versioned resource URI to a resource URI.
     * @param versionedResourceUri
     * @return the resource URI.
     */
    public static URI removeContext(URI versionedResourceUri) {
        // Gets its result by applying an empty context through the same apply path that addContext
        // uses with a real one.
        return ConfigContext.empty().apply(versionedResourceUri);
    }

    /**
     * Returns true if the configuration is a global configuration (GC).
     * @param configuration
     * @return true if the configuration is a global configuration, false otherwise.
     */
    public static boolean isGC(Configuration configuration) {
        // configuration must be non-null because it is dereferenced at once. A non-empty
        // contributions array decides the case by itself. A null or zero-length array falls
        // through: with no accepts values the result is false, and with one accepts URI it is
        // true.
        if ((configuration.getContributions() != null) && (configuration.getContributions().length > 0)) {
            // it contains contributions -> must be a GC
            return true;
        }
        // check "accepts"
        return !ResourceProperties.getURIs(configuration, OslcConfig.PROPERTY_ACCEPTS).isEmpty();
    }

    private OslcConfig() {
        super(NAMESPACE_URI, NAMESPACE_PREFIX);
    }
}
