/*
 * Builds the URIs of the configuration-management resources. Fixed endpoints start from the base
 * builder inherited from URIFactory. Per-configuration endpoints append a segment to a
 * configuration URI the caller passes in. A single shared instance is used by every command in
 * this package, so the paths here must match the paths those commands put into shapes and service
 * descriptions.
 */
package com.dorlenex.oslc.app.wc.server.config;

import com.dorlenex.oslc.app.wc.server.common.URIFactory;
import com.dorlenex.oslc.core.util.Uris;

import java.net.URI;

public class ConfigURIFactory extends URIFactory {

   /**
    * Created eagerly when the class loads, so getInstance never returns null and needs no locking.
    */
   private static final ConfigURIFactory INSTANCE = new ConfigURIFactory();

   /**
    * Private so that getInstance is the only way to obtain the factory.
    */
   private ConfigURIFactory() {
   }

   public static ConfigURIFactory getInstance() {
      return INSTANCE;
   }

   public URI getConfig() {
      return getOslcConnectUriBuilder().path("config").build();
   }

   public URI getConfigCatalog() {
      return getOslcConnectUriBuilder().path("config").path("catalog").build();
   }

   public URI getConfigurations() {
      // Passes the whole multi-segment path as one string, while getConfigCatalog chains two path
      // calls; the two styles are meant to give the same kind of nested path.
      return getOslcConnectUriBuilder().path("config/configuration").build();
   }

   public URI getConfigurations(String componentIdentifier) {
      // Adds the component as a query parameter rather than a path segment; for component "abc"
      // the result ends in config/configuration?component=abc.
      return getOslcConnectUriBuilder().path("config/configuration").queryParam("component", componentIdentifier).build();
   }

   public URI getConfiguration(String identifier) {
      return getOslcConnectUriBuilder().path("config/configuration").queryParam("identifier", identifier).build();
   }

   public URI getConfigurationSelections(URI configuration) {
      // Starts from the caller's configuration URI instead of the base builder, so the result
      // inherits that URI's host and path.
      return Uris.builder(configuration).path("/selections").build();
   }

   /**
    * For pagingId 7 and pageNumber 2 the result is the configuration URI plus
    * /selections?pagingId=7&pageNumber=2.
    */
   public URI getConfigurationSelectionPage(URI configuration, long pagingId, int pageNumber) {
      return Uris.builder(configuration)
            .path("/selections")
            .queryParam("pagingId", pagingId)
            .queryParam("pageNumber", pageNumber).build();
   }

   public URI getConfigurationBaselines() {
      return getOslcConnectUriBuilder().path("config/configuration/baselines").build();
   }

   public URI getConfigProvider() {
      return getOslcConnectUriBuilder().path("config/provider").build();
   }

   public URI getConfigSelectionDialog() {
      return getOslcConnectUriBuilder().path("config/selectionDialog").build();
   }

   public URI getComponent() {
      return getOslcConnectUriBuilder().path("config/component").build();
   }

   public URI getComponent(String identifier) {
      return getOslcConnectUriBuilder().path("config/component").queryParam("identifier", identifier).build();
   }

   public URI getComponentResourceShape() {
      return getOslcConnectUriBuilder().path("config/component/shape").build();
   }

   public URI getStreamResourceShape() {
      return getOslcConnectUriBuilder().path("config/configuration/shape/stream").build();
   }

   public URI getBaselineResourceShape() {
      return getOslcConnectUriBuilder().path("config/configuration/shape/baseline").build();
   }

   public URI getConfigurationSmallPreview(URI configuration) {
      return Uris.builder(configuration).path("/smallPreview").build();
   }

   public URI getConfigurationLargePreview(URI configuration) {
      return Uris.builder(configuration).path("/largePreview").build();
   }
}
