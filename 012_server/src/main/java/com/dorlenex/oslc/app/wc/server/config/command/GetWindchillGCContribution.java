/*
 * Finds the local configuration that a global configuration designates for one Windchill
 * component. If the global configuration URI is a local resource, its identifier query parameter
 * is read and that configuration is loaded directly. Otherwise GetGlobalConfigurationContribution
 * receives two callbacks. One loads a local configuration from a contribution URI. The other
 * accepts a configuration only when its component identifier resolves to the same long oid as the
 * requested component.
 */
package com.dorlenex.oslc.app.wc.server.config.command;

import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.config.model.Configuration;
import com.dorlenex.oslc.server.config.requests.GetGlobalConfigurationContribution;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetWindchillGCContribution implements OslcConnectCommand<Optional<Configuration>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetWindchillGCContribution.class);

    private final HttpServletRequest request;
    private final String componentIdentifier;
    private final URI globalConfiguration;

    /**
     * @param componentIdentifier Windchill component ShortObid
     */
    public GetWindchillGCContribution(HttpServletRequest request, String componentIdentifier, URI globalConfiguration) {
        this.request = request;
        this.componentIdentifier = componentIdentifier;
        this.globalConfiguration = globalConfiguration;
    }

    @Override
    public Optional<Configuration> call() {
        // Returns empty when the URI has no identifier parameter or when loading fails. The
        // failure is logged, not rethrown.
        Function<URI, Optional<Configuration>> getConfigurationFunction = configurationURI -> {
            Optional<String> configurationIdentifier = Uris.getQueryParam(configurationURI, "identifier");
            if (configurationIdentifier.isPresent()) {
                try {
                    Configuration localConfiguration = new GetConfiguration(configurationIdentifier.get()).call();
                    return Optional.of(localConfiguration);
                } catch (Exception e) {
                    LOGGER.error("Failed to get configuration {}", configurationIdentifier, e);
                }
            }
            return Optional.empty();
        };

        // A locally served global configuration needs no remote lookup; it is resolved as a local
        // configuration URI.
        if (Uris.isLocalResource(request, globalConfiguration)) {
            return getConfigurationFunction.apply(globalConfiguration);
        }

        Predicate<Configuration> acceptConfigurationPredicate = configuration -> {
            boolean accept = false;

            // A component URI without an identifier parameter makes orElseThrow throw
            // NoSuchElementException. This happens outside the try, so it is not logged here.
            String configurationComponentIdentifier = Uris.getQueryParam(configuration.getComponent(), "identifier").orElseThrow();
            try {
                // The comparison is on parsed long oids rather than raw strings. A parse failure
                // is logged and rejects the configuration.
                if (ObIdUtils.getLongOidFromStringOid(configurationComponentIdentifier) == ObIdUtils.getLongOidFromStringOid(componentIdentifier)) {
                    accept = true;
                }
            } catch (Exception e) {
                LOGGER.error("Failed to check Windchill Context {}", configuration.getIdentifier(), e);
            }
            return accept;
        };

        // At this point, the globalConfiguration is remote, so we need to get remote contribution
        return new GetGlobalConfigurationContribution(request, globalConfiguration, getConfigurationFunction, acceptConfigurationPredicate).call();
    }

}
