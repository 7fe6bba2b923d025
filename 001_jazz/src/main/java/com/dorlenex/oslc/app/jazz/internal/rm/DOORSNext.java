package com.dorlenex.oslc.app.jazz.internal.rm;

import org.eclipse.lyo.oslc4j.core.model.Publisher;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

public class DOORSNext {
  
  /**
   * Whether the specified service profile is specific to this product.
   * 
   * @param serviceProvider
   *          a service provide, may be null
   * @return true if that service provider's publisher method is specific to this product
   */
  public static boolean isPublisherOf(ServiceProvider serviceProvider) {
    if (serviceProvider == null) {
      return false;
    }
    
    final Publisher p = serviceProvider.getPublisher();
    if (p == null) {
      return false;
    }
    
    // This matches on the publisher identifier, not the label as DOORSFamily does. The comparison
    // is exact and case-sensitive, and a null identifier gives false.
    return "http://jazz.net/application/rm".equals(p.getIdentifier());
    
  }
  
  private DOORSNext() {}

}
