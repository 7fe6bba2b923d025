package com.dorlenex.oslc.app.jazz.internal.rm;

import com.dorlenex.oslc.client.requests.cache.PublisherCache;
import com.dorlenex.oslc.core.model.RootServices;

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
  
  /**
   * Whether the publisher the specified root services point to is this product.
   * 
   * @param rootServices
   *          a root services descriptor
   * @return true if the publisher of that root services descriptor is this product
   */
  public static boolean isPublisherOf(RootServices rootServices) {
    if (rootServices.getPublisher() == null) {
      return false;
    }
    
    final ServiceProvider serviceProvider = new ServiceProvider();
    serviceProvider.setPublisher(PublisherCache.getInstance().getPublisher(rootServices.getPublisher()));
    return isPublisherOf(serviceProvider);
  }
  
  private DOORSNext() {}

}
