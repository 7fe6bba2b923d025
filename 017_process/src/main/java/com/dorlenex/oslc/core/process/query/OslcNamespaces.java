package com.dorlenex.oslc.core.process.query;

import com.dorlenex.oslc.core.model.Namespace;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespaceDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcSchema;
import org.eclipse.lyo.oslc4j.core.model.PrefixDefinition;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;

/**
 * Utility class to qualify URI with namespaces based on a prefix, to abbreviate URIs into a prefixed form.
 */
public class OslcNamespaces {

  /**
   * Built once at class initialisation and shared. No method changes the maps after construction,
   * so sharing it is fine.
   */
  private static final OslcNamespaces WELL_KNOWN = createWellKnownNamespaces();
  
  private final Map<String, String> namespacesToPrefixes;
  private final Map<String, String> prefixesToNamespaces;
  
  private static OslcNamespaces createWellKnownNamespaces() {
    // Every namespace here must have a distinct prefix, because the constructor inverts this map
    // and rejects duplicate prefixes.
    Map<String, String> namespacesToPrefixes = new HashMap<>();
    namespacesToPrefixes.put("http://purl.org/dc/terms/", "dcterms");
    namespacesToPrefixes.put("http://xmlns.com/foaf/0.1/", "foaf");
    namespacesToPrefixes.put("http://www.w3.org/2002/07/owl#", "owl");
    namespacesToPrefixes.put("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf");
    namespacesToPrefixes.put("http://www.w3.org/2001/XMLSchema#", "xsd");
    namespacesToPrefixes.put("http://www.w3.org/2000/01/rdf-schema#", "rdfs");
    namespacesToPrefixes.put("http://www.w3.org/ns/ldp#", "ldp");
    namespacesToPrefixes.put("http://open-services.net/ns/core#", "oslc");
    namespacesToPrefixes.put("http://open-services.net/ns/core/trs#", "trs");
    namespacesToPrefixes.put("http://open-services.net/ns/am#", "oslc_am");
    namespacesToPrefixes.put("http://open-services.net/ns/cm#", "oslc_cm");
    namespacesToPrefixes.put("http://open-services.net/ns/qm#", "oslc_qm");
    namespacesToPrefixes.put("http://open-services.net/ns/rm#", "oslc_rm");
    return new OslcNamespaces(namespacesToPrefixes);
  }
  
 /**
   * Returns a collection of well-known namespaces.
   * @return a non-null collection of of well-known namespaces
   */
  public static OslcNamespaces wellKnown() {
    return WELL_KNOWN;
  }

  /**
   * Creates namespaces discovered from the supplied resource types.
   * @param resourceTypes the resource types to inspect for namespaces.
   * @return a non-null collection of namespaces.
   * @throws IllegalArgumentException if no OslcSchema is associated to a specified resource type (and it cannot discover the namespaces).
   */
  public static OslcNamespaces of(Class<?>... resourceTypes) {
    Map<String, String> namespacesToPrefixes = new HashMap<>();
    for (Class<?> resourceType : resourceTypes) {
      // Empty varargs produce an empty set of namespaces.
      OslcSchema annotation = resourceType.getPackage().getAnnotation(OslcSchema.class);
      if (annotation == null) {
        throw new IllegalArgumentException(
            "No OslcSchema annotation declared by package of " + resourceType.getName());
      } else {
        for (OslcNamespaceDefinition namespaceDefinition : annotation.value()) {
          // A later definition of the same namespace URI overwrites the earlier prefix. Two URIs
          // sharing one prefix make the constructor throw.
          namespacesToPrefixes.put(namespaceDefinition.namespaceURI(), namespaceDefinition.prefix());
        }
      }
    }
    return new OslcNamespaces(namespacesToPrefixes);
  }

  /**
   * Creates namespaces discovered from the supplied namespaces.
   * @param namespaces the namespaces.
   * @return a non-null collection of namespaces.
   */
  public static OslcNamespaces of(Namespace... namespaces) {
    Map<String, String> namespacesToPrefixes = new HashMap<>();
    Arrays.asList(namespaces).forEach((namespace) -> {
      namespacesToPrefixes.put(namespace.getUri(), namespace.getPrefix());
    });
    return new OslcNamespaces(namespacesToPrefixes);
  }
  
  private OslcNamespaces(Map<String, String> namespacesToPrefixes) {
    this.namespacesToPrefixes = namespacesToPrefixes;
    // Collectors.toMap throws IllegalStateException when two namespaces share a prefix, and
    // NullPointerException for a null prefix. Both maps therefore stay one-to-one.
    this.prefixesToNamespaces = this.namespacesToPrefixes.entrySet().stream()
        .collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));
  }
  
  /**
   * Gets the prefix associated with a namespace, if any.
   * @param namespace the namespace to consider.
   * @return an Optional of its prefix if declared in these namespaces, or an empty Optional if not declared.
   */
  public Optional<String> getPrefix(String namespace) {
    Objects.requireNonNull(namespace, "The namespace must not be null");
    return Optional.ofNullable(this.namespacesToPrefixes.get(namespace));
  }

  /**
   * Gets the namespace associated with a prefix, if any.
   * @param prefix the prefix to consider.
   * @return an Optional of its namespace if declared in these namespaces, or an empty Optional if not declared.
   */
  public Optional<String> getNamespace(String prefix) {
    Objects.requireNonNull(prefix, "The prefix must not be null");
    return Optional.ofNullable(this.prefixesToNamespaces.get(prefix));
  }
  
  /**
   * Returns a map of namespaces (with their prefix).
   * @return a non-null map of namespaces (prefixes are keys and namespace URIs are values).
   */
  public Map<String, String> getNamespaces() {
    // Keys are prefixes and values are namespace URIs, the reverse of the internal lookup map.
    return Collections.unmodifiableMap(this.prefixesToNamespaces);
  }
  
  /**
   * Adds extra namespaces to those of this object.
   * @param namespaces the namespaces to add.
   * @return a new collection of namespaces with the added namespaces.
   */
  public OslcNamespaces and(OslcNamespaces... namespaces) {
    final Map<String, String> newNamespacesToPrefixes = new HashMap<>(this.namespacesToPrefixes);
    // Arguments override this object's prefix for the same namespace, with later arguments
    // winning. The merged result must still use each prefix only once.
    Arrays.stream(namespaces).forEach((ns) -> newNamespacesToPrefixes.putAll(ns.namespacesToPrefixes));
    return new OslcNamespaces(newNamespacesToPrefixes);
  }

  /**
   * Declare prefix definitions in the supplied service provider.
   * @param provider a service provider.
   */
  public void applyTo(ServiceProvider provider) {
    List<PrefixDefinition> definitions = new ArrayList<>();
    // Definitions come out in HashMap iteration order, not declaration order.
    this.prefixesToNamespaces.forEach((k, v) -> definitions.add(new PrefixDefinition(k, URI.create(v))));
    provider.setPrefixDefinitions(definitions.toArray(new PrefixDefinition[definitions.size()]));
  }
  
  /**
   * Converts the supplied URI to a QName, using these namespaces.
   * @param uri an URI.
   * @return an Optional of its QName if namespaces can be generated, or an empty Optional if not.
   */
  public Optional<QName> getQName(String uri) {
    // A null uri throws NullPointerException. The prefix is looked up by the parsed namespace part
    // only, and the result is empty if that namespace is not declared.
    QName qname = Namespace.parseQName(Objects.requireNonNull(uri));
    return this.getPrefix(qname.getNamespaceURI()).map((prefix) -> new QName(qname.getNamespaceURI(), qname.getLocalPart(), prefix));
  }
  
  /**
   * Converts the supplied URI to its prefixed form, using these namespaces.
   * @param uri an URI.
   * @return an Optional of its prefixed form if namespaces can be generated, or an empty Optional if not.
   */
  public Optional<String> getPrefixed(String uri) {
    return this.getQName(uri).map((q) -> q.getPrefix() + ":" + q.getLocalPart());
  }
  
}
