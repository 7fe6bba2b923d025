package com.dorlenex.oslc.app.jazz.internal.rm;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.model.Publisher;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

/**
 * Static checks that classify DOORS service providers and URIs. The class holds only constants and
 * static methods and cannot be instantiated.
 */
public class DOORSFamily {

  
  public static final String SERVICE_PROVIDER_PATH = "/discovery/service";
  
  public static final String URN_TELELOGIC_PREFIX = "urn:telelogic";
  public static final String URN_RATIONAL_PREFIX = "urn:rational::";
  
  /**
   * Sub-types of DOORS' OSLC RESTful API
   */
  public enum VersionFamily {

    /**
     * A label must equal the publisher label exactly, including case, because isPublisherOf
     * compares with equals.
     */
    V9_6("IBM Rational DOORS Web Access"),
    V9_7("IBM Engineering Requirements Management DOORS Web Access");

    private final String publisherLabel;

    private VersionFamily(String publisherLabel) {
      this.publisherLabel = publisherLabel;
    }

  }

  /**
   * Whether the specified service profile is specific to this product's sub-types.
   * 
   * @param serviceProvider
   *          a service provider, may be null
   * @param versionFamily
   *          the version sub-type which is specific to
   * @return true if that service provider's publisher method is specific to this product's sub-type
   */
  public static boolean isPublisherOf(ServiceProvider serviceProvider, VersionFamily versionFamily) {
    if (serviceProvider == null) {
      return false;
    }
    
    final Publisher p = serviceProvider.getPublisher();
    if (p == null) {
      return false;
    }
    
    // A null publisher label gives false. versionFamily itself is not checked, so a null family
    // throws NullPointerException once a provider and publisher are present.
    return versionFamily.publisherLabel.equals(p.getLabel());
    
  }
  
  /**
   * Whether the specified URI express a DOORS server (classic of DWA) URL
   * @param uri the uri to process
   * @return <code>true</code> if we are sure this is an DOORS URI, <code>false</code> otherwise
   */
  public static boolean isClientURI(URI uri) {
    if (uri == null) return false;
    // Only the scheme is checked, ignoring case, so "DOORS:" also matches. Host and path play no
    // part.
    if ("doors".equalsIgnoreCase(uri.getScheme())) return true;
    
    return false;
  }
  
  /**
   * Whether the specified URI express a DOORS Web Access URL
   * @param uri the uri to process
   * @return <code>true</code> if we are sure this is an DOORS Web Access URI, <code>false</code> otherwise
   */
  public static boolean isDWAURI(URI uri) {
    if (uri == null) return false;
    if (uri.getPath() == null) return false;
    // This is a substring test anywhere in the path, not a prefix test.
    if (uri.getPath().contains(URN_RATIONAL_PREFIX)) return true;
    
    return false;
  }
  
  /**
   * Whether the specified URI looks like a DOORS Web Access service provider URL. Note that this method should be
   * first called with a positive {@link #isDWAURI(URI)} outcome for a successful service provider detection.
   * @param uri the uri to process
   * @return <code>true</code> if we are sure this is an DOORS Web Access service provider URI, <code>false</code> otherwise
   */
  public static boolean isDWAServiceProviderURI(URI uri) {
    // isDWAURI already rejects a null URI or path, so getPath() below cannot be null.
    if (isDWAURI(uri)) {
      if (uri.getPath().contains(SERVICE_PROVIDER_PATH)) return true;
    }
    
    return false;
  }
  
  /**
   * Whether the specified URI looks like a DOORS Web Access service provider Module URL. Note that this method should be
   * first called with a positive {@link #isDWAServiceProviderURI(URI)} outcome for a successful service provider's module detection.
   * @param uri the uri to process
   * @return <code>true</code> if we are sure this is an DOORS Web Access module service provider URI, <code>false</code> otherwise
   */
  public static boolean isDWAModuleServiceProviderURI(URI uri) {
    if (isDWAServiceProviderURI(uri)) {
      // "-M-" may appear anywhere in the path, but only after both DWA checks have passed.
      if (uri.getPath().contains("-M-")) return true;
    }
    
    return false;
  }

  
  private DOORSFamily() {}
  
}
