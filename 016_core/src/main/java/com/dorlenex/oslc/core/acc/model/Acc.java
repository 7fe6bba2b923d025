package com.dorlenex.oslc.core.acc.model;

import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.model.ResourceProperties;

import java.net.URI;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;

/**
 * Access Context namespace
 */
public class Acc extends Namespace {

   /** Namespace URI */
   public static final String NAMESPACE_URI = "http://open-services.net/ns/core/acc#";

   /** Default namespace prefix */
   public static final String NAMESPACE_PREFIX = "acc";

   /** Type: Access Context */
   public static final String TYPE_ACCESS_CONTEXT = NAMESPACE_URI + "AccessContext";

   /** Type: Access Context List */
   public static final String TYPE_ACCESS_CONTEXT_LIST = NAMESPACE_URI + "AccessContextList";

   /**
    * Property: Access context of a resource.
    * <p>
    * Range - the <code>acc:AccessContext</code> that applies to the root resource.
    */
   public static final String PROPERTY_ACCESS_CONTEXT = NAMESPACE_URI + "accessContext";

   // instance

   /**
    * The one and only instance.
    */
   private static final Acc INSTANCE = new Acc();

   /**
    * Returns the access context of the given resource.
    */
   public static URI getAccessContext(IExtendedResource resource) { // NOSONAR
      // The getter looks the property up by its full URI string, while the setter below needs a
      // QName built from this namespace.
      return ResourceProperties.getURI(resource, PROPERTY_ACCESS_CONTEXT);
   }

   /**
    * Sets the access context of the given resource.
    */
   public static void setAccessContext(IExtendedResource resource, URI accessContext) { // NOSONAR
      // Resolves the property through the single namespace instance, so the QName carries this
      // namespace's URI and the "acc" prefix.
      final QName property = getInstance().getQName(PROPERTY_ACCESS_CONTEXT);
      ResourceProperties.setURI(resource, property, accessContext);
   }

   /**
    * Returns the one and only instance.
    */
   public static Acc getInstance() {
      return INSTANCE;
   }

   /**
    * Private so that INSTANCE is the only instance; it registers the namespace URI and its default
    * prefix with the base class.
    */
   private Acc() {
      super(NAMESPACE_URI, NAMESPACE_PREFIX);
   }
}
