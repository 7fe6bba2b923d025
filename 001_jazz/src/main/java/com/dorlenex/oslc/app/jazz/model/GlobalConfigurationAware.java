/*
 * Classifies how a service provider handles global configurations into three levels, parsed from
 * the provider's text property.
 */
package com.dorlenex.oslc.app.jazz.model;

import com.dorlenex.oslc.app.jazz.internal.rm.DOORSFamily;

import java.util.Objects;

import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

public enum GlobalConfigurationAware {
    YES,
    COMPATIBLE,
    NO;

    public static GlobalConfigurationAware of(ServiceProvider provider) {
        // A null provider fails fast here, while a provider without the property still yields NO
        // because the lookup substitutes "no".
        Objects.requireNonNull(provider, "Provider must not be null");
        return of(JazzProcess.getGlobalConfigurationAware(provider));
    }

    public static GlobalConfigurationAware forLinkingArtifactOf(ServiceProvider provider) {
        var gcAwareness = GlobalConfigurationAware.of(provider);
        // Only a COMPATIBLE provider published by DOORS 9.7 whose URI is a DWA module is raised to
        // YES; COMPATIBLE from any other publisher stays COMPATIBLE.
        if (gcAwareness == COMPATIBLE && DOORSFamily.isPublisherOf(provider, DOORSFamily.VersionFamily.V9_7) && DOORSFamily.isDWAModuleServiceProviderURI(provider.getAbout())) {
            gcAwareness = YES;
        }
        return gcAwareness;

    }

    public static GlobalConfigurationAware of(String value) {
        // Matching ignores case, and null or unrecognised text such as "true" falls through to NO.
        if ("yes".equalsIgnoreCase(value)) {
            return YES;
        } else if ("compatible".equalsIgnoreCase(value)) {
            return COMPATIBLE;
        } else {
            return NO;
        }
    }

}
