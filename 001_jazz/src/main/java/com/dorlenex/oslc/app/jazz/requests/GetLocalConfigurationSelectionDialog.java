package com.dorlenex.oslc.app.jazz.requests;

import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.requests.GetServiceProvider;
import com.dorlenex.oslc.client.requests.GetServiceProviderCatalog;
import com.dorlenex.oslc.client.requests.ResourceRequest;
import com.dorlenex.oslc.client.requests.cache.RootServicesCache;
import com.dorlenex.oslc.core.model.OslcCore;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.Dialog;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Obtain an OSLC Selection dialog to be used to select a configuration, and restricted to only show a specified project area.
 * <p>
 * Configuration selection dialog are obtained from the configuration provided by a specific configuration management service,
 * which is assumed to be defined in a single catalog, in exactly one provider. This method relies on root services, to locate
 * this configuration catalog. There is no caching of the returned dialogs.
 */
public class GetLocalConfigurationSelectionDialog implements ResourceRequest<Optional<Dialog>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetLocalConfigurationSelectionDialog.class);

    private final OslcClient client;
    private final URI rootServicesLocation;
    /**
     * Empty means the dialog is returned without a project area restriction.
     */
    private final Optional<URI> serviceProviderLocation;

    public GetLocalConfigurationSelectionDialog(OslcClient client, URI rootServicesLocation) {
        // A null service provider means no restriction to a project area.
        this(client, rootServicesLocation, null);
    }

    public GetLocalConfigurationSelectionDialog(OslcClient client, URI rootServicesLocation, URI serviceProviderLocation) {
        Objects.requireNonNull(client, "OslcClient must not be null");
        Objects.requireNonNull(rootServicesLocation, "URI must not be null");
        this.client = client;
        this.rootServicesLocation = rootServicesLocation;
        this.serviceProviderLocation = Optional.ofNullable(serviceProviderLocation);
    }

    @Override
    public Optional<Dialog> call() {
        RootServices rootServices = RootServicesCache.getInstance().getRootServices(rootServicesLocation);

        // there should exist only one catalog, with only one provider, with one or more services, which provide configuration dialogs
        URI configCatalogLocation = rootServices.getConfigCatalog();
        // A missing configuration catalog yields an empty result without logging.
        if (configCatalogLocation == null) {
            return Optional.empty();
        }

        ServiceProviderCatalog configCatalog = new GetServiceProviderCatalog(client, configCatalogLocation).get();
        // Both zero and several providers are rejected; with several, none is picked.
        if (configCatalog.getServiceProviders().length != 1) {
            LOGGER.error("Expected one provider for configurations, found {}", configCatalog.getServiceProviders().length);
            return Optional.empty();
        }

        // load configuration service provider, to enumerate its services
        ServiceProvider configProvider = new GetServiceProvider(client, configCatalog.getServiceProviders()[0].getAbout()).get();

        Optional<Dialog> dialog = getConfigurationDialog(configProvider);
        if (!dialog.isPresent()) {
            return Optional.empty();
        }

        if (serviceProviderLocation.isPresent()) {
            // The dialog is changed in place; it is freshly built on each call, so no copy is
            // needed.
            restricToProject(dialog.get(), serviceProviderLocation.get());
        }

        return dialog;
    }

    private Optional<Dialog> getConfigurationDialog(ServiceProvider configProvider) {

        // if several services in a provider are providing configuration dialogs, we arbitrary take the first one
        for (Service service : configProvider.getServices()) {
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

    private void restricToProject(Dialog dialog, URI serviceProviderLocation) {
        // we want to limit scope to the given project area, so we need the project area URI (in oslc:details, assuming there is one only)
        ServiceProvider serviceProvider = new GetServiceProvider(client, serviceProviderLocation).get();
        // Without details, the dialog keeps its original URI and height hint.
        if (serviceProvider.getDetails() == null || serviceProvider.getDetails().length == 0) {
            return;
        }

        // setDialog runs before the height is parsed, so when parsing fails the dialog keeps the
        // restricted URI and its original hint.
        try {
            // Only the first details URI is used as the project area.
            URI dialogUri = UriBuilder.fromUri(dialog.getDialog())
                    .queryParam("projectareaUri", Uris.encode(serviceProvider.getDetails()[0]))
                    .build();

            dialog.setDialog(dialogUri);

            // A hint without a "px" suffix is left unchanged.
            if (Strings.nonEmpty(dialog.getHintHeight()) && dialog.getHintHeight().endsWith("px")) {
                String hint = dialog.getHintHeight();
                // Drops the two-character "px" suffix and subtracts 70, e.g. "400px" becomes
                // "330px".
                hint = (Integer.parseInt(hint.substring(0, hint.length() - 2)) - 70) + "px";
                dialog.setHintHeight(hint);
            }

        } catch (NumberFormatException e) {
            // The failure is logged and the dialog is still returned.
            LOGGER.warn("Failed to parse the oslc:hintHeight property of the dialog: {}", dialog.getHintHeight(), e);
        }
    }

}
