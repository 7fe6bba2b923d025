package com.dorlenex.oslc.app.jazz.requests;

import com.dorlenex.oslc.app.jazz.model.Friend;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.client.requests.GetServiceProvider;
import com.dorlenex.oslc.client.requests.GetServiceProviderCatalog;
import com.dorlenex.oslc.client.requests.ResourceRequest;
import com.dorlenex.oslc.client.requests.cache.RootServicesCache;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.model.OslcCore;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.core.model.RootServices;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.lyo.oslc4j.core.model.Dialog;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Obtain an OSLC Selection dialog to be used to select a configuration, in the global scope.
 * <p>
 * Configuration selection dialog are obtained from the service provider catalog that is part of the configuration
 * management service, referenced in root services. The returned selection dialogs are restricted to the
 * 'http://open-services.net/ns/config#Configuration' resource type.
 * <p>
 * Returned dialogs are retrieved from a cache if available.
 */
public class GetGlobalConfigurationSelectionDialog implements ResourceRequest<Optional<Dialog>> {

    /**
     * Loader for CACHE, keyed by configuration catalog URI. It returns an empty Optional, never
     * null, when no provider in the catalog offers a configuration selection dialog.
     */
    private static class DialogLoader implements Function<URI, Optional<Dialog>> {
        private final OslcClient client;

        private DialogLoader(OslcClient client) {
            this.client = client;
        }

        @Override
        public Optional<Dialog> apply(URI configCatalogLocation) {
            LOGGER.debug("Refreshing configuration selection dialog in cache: {}", configCatalogLocation);

            // there should be only one provider, with one or more services, which provides global configuration dialogs
            ServiceProviderCatalog configCatalog = new GetServiceProviderCatalog(client, configCatalogLocation).get();
            // Providers are scanned in catalog order, and the first one yielding a dialog wins, so
            // later providers are never fetched.
            for (ServiceProvider provider : configCatalog.getServiceProviders()) {
                Optional<Dialog> dialog = getConfigurationDialog(provider);
                if (dialog.isPresent()) {
                    return dialog;
                }
            }

            LOGGER.error("No configuration selection dialog found in catalog: {}", configCatalogLocation);
            return Optional.empty();
        }

        private Optional<Dialog> getConfigurationDialog(ServiceProvider configProvider) {

            // A provider is fetched again only when it lists no services and has an about URI.
            // With no services and no about URI, the loop below runs zero times and the result is
            // empty.
            if (configProvider.getServices().length == 0 && configProvider.getAbout() != null) {
                // we have the service provider URI, but not services (resources not expanded?), so need to retrieve service provider
                configProvider = new GetServiceProvider(client, configProvider.getAbout()).get();
            }

            // if several services in a provider are providing configuration dialogs, we arbitrary take the first one
            for (Service service : configProvider.getServices()) {
                // The match is on the config Configuration resource type only; dialogs for other
                // types in the same service are ignored.
                Dialog dialog = OslcCore.Finder
                        .forSelectionDialogs(service)
                        .resourceType(URI.create("http://open-services.net/ns/config#Configuration"))
                        .findFirst();
                if (dialog != null) {
                    return Optional.of(dialog);
                }
            }
            return Optional.empty();
        }
    }

    /**
     * Shared by every instance and keyed only by catalog URI, so a dialog loaded through one
     * client is served to requests made with another client.
     */
    private static final Cache<URI, Optional<Dialog>> CACHE = Caches.gcSelectionDialog();
    private static final Logger LOGGER = LoggerFactory.getLogger(GetGlobalConfigurationSelectionDialog.class);

    private final OslcClient client;

    private final ResourceRequest<Optional<Friend>> friendRequest;

    public GetGlobalConfigurationSelectionDialog(OslcClient client, URI rootServicesLocation) {
        this.client = Objects.requireNonNull(client, "OslcClient must not be null");
        Objects.requireNonNull(rootServicesLocation, "URI must not be null");
        this.friendRequest = new GetGlobalConfigurationFriend(client, rootServicesLocation);
    }

    public GetGlobalConfigurationSelectionDialog(OslcClient client, FriendProvider friendProvider) {
        this.client = Objects.requireNonNull(client, "OslcClient must not be null");
        Objects.requireNonNull(friendProvider, "FriendProvider must not be null");
        this.friendRequest = new GetGlobalConfigurationFriend(friendProvider);
    }

    public GetGlobalConfigurationSelectionDialog(OslcClient client, Friend friend) {
        this.client = Objects.requireNonNull(client, "OslcClient must not be null");
        Objects.requireNonNull(friend, "Friend must not be null");
        // A given friend needs no lookup, so this request never yields empty.
        this.friendRequest = () -> Optional.of(friend);
    }

    @Override
    public Optional<Dialog> call() {
        // A missing configuration friend yields an empty result without logging, unlike a missing
        // catalog below.
        Optional<Friend> configFriend = friendRequest.call();
        if (!configFriend.isPresent()) {
            return Optional.empty();
        }
        RootServices configRootServices = RootServicesCache.getInstance().getRootServices(configFriend.get().getRootServices());
        return getConfigurationDialog(configRootServices);
    }

    private Optional<Dialog> getConfigurationDialog(RootServices configRootServices) {

        // there should exist only one catalog, with only one provider, with one or more services, which provide global configuration dialogs
        URI configCatalogLocation = configRootServices.getConfigCatalog();
        if (configCatalogLocation == null) {
            LOGGER.error("No configuration catalog found in root services: {}", configRootServices.getAbout());
            return Optional.empty();
        }

        // The catalog location is the cache key; two root services naming the same catalog share
        // one entry.
        Optional<Dialog> dialog = CACHE.get(configCatalogLocation, new DialogLoader(client));

        // As instances are retrieved from the cache, we need a deep clone to avoid to update the instance already cached
        if (dialog.isPresent()) {
            // Each call returns its own copy, so callers may modify the dialog freely.
            dialog = Optional.of(Resources.clone(dialog.get()));
        }
        return dialog;
    }

}
