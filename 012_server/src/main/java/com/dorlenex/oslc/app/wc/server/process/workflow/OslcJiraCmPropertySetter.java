package com.dorlenex.oslc.app.wc.server.process.workflow;

import com.dorlenex.oslc.domain.cm.model.ChangeRequest;

import java.net.URI;
import java.util.List;

/**
 * Allows to perform updates with OSLC.
 */
public class OslcJiraCmPropertySetter extends OslcPropertySetter<ChangeRequest> {
  private static final String NATIVE_PROPERTY_NAMESPACE = "http://atlassian.com/ns/cm#";
  private static final String CUSTOM_PROPERTY_NAMESPACE = "http://atlassian.com/ns/cm-x#";
  
  /**
   * Instantiates a new resource updater.
   *
   * @param resourceUri
   *            the resource URI
   */
  public static OslcJiraCmPropertySetter propertyUpdater(URI resourceUri) {
    // The constructors are private, so instances come only from these factories.
    return new OslcJiraCmPropertySetter(resourceUri);
  }

  /**
   * Instantiates a new resource updater.
   *
   * @param resourceUris
   *            the resource URIs
   */
  public static OslcJiraCmPropertySetter propertyUpdater(List<URI> resourceUris) {
    return new OslcJiraCmPropertySetter(resourceUris);
  }

  /**
   * Instantiates a new resource updater.
   *
   * @param resourceUris
   *            the resource URIs
   */
  private OslcJiraCmPropertySetter(List<URI> resourceUris) {
    super(resourceUris, ChangeRequest.class);
  }

  /**
   * Instantiates a new resource updater.
   *
   * @param resourceUri
   *            the resource URI
   */
  private OslcJiraCmPropertySetter(URI resourceUri) {
    super(resourceUri, ChangeRequest.class);
  }
  
  public OslcJiraCmPropertySetter nativeProperty(String name, Object value) {
    // The name is appended to the namespace with no separator. A name that forms an invalid URI
    // makes URI.create throw IllegalArgumentException. Setting the same name twice keeps the last
    // value.
    propertiesToUpdate.put(URI.create(NATIVE_PROPERTY_NAMESPACE+name), value);
    return this;
  }
  
  public OslcJiraCmPropertySetter customProperty(String name, Object value) {
    propertiesToUpdate.put(URI.create(CUSTOM_PROPERTY_NAMESPACE+name), value);
    return this;
  }
}
