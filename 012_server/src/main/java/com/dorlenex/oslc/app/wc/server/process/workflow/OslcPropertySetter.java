/*
 * Collects property values keyed by full property URI and writes them to one or more OSLC
 * resources of type T. Each constructor creates its own Feedback and passes it to
 * WorkflowUtils.getClient. If no client comes back, processUpdate does nothing for any URI.
 * Callers register values with property, or with subclass helpers that write to
 * propertiesToUpdate, and then call updateArtifact. updateArtifact handles each URI in list order
 * and returns that same Feedback, which keeps gathering results across calls.
 */
package com.dorlenex.oslc.app.wc.server.process.workflow;

import com.dorlenex.oslc.app.wc.server.process.nls.Messages;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.requests.UpdateResource;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.solstice.core.util.NLS;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allows to perform updates with OSLC.
 */
public class OslcPropertySetter<T extends IExtendedResource> {
  private static final Logger LOGGER = LoggerFactory.getLogger(OslcPropertySetter.class);
  /**
   * When this Optional is empty, every update is skipped without adding anything to the feedback.
   */
  private final Optional<OslcClient> client;
  private final List<URI> resourceUris;
  private final Class<T> type;
  private final Feedback feedback;
  /**
   * Protected so subclasses can add keys under their own namespaces. A repeated URI keeps only its
   * last value, and the HashMap gives no set order in which values are applied.
   */
  protected final Map<URI, Object> propertiesToUpdate;

  /**
   * Instantiates a new resource updater.
   *
   * @param resourceUris the resource URIs
   */
  public OslcPropertySetter(List<URI> resourceUris, Class<T> type) {
    this.feedback= new Feedback();
    this.propertiesToUpdate=new HashMap<>();
    this.client = WorkflowUtils.getClient(feedback);
    this.resourceUris = resourceUris;
    this.type = type;
  }

  /**
   * Instantiates a new resource updater.
   *
   * @param resourceUri the resource URI
   */
  public OslcPropertySetter(URI resourceUri, Class<T> type) {
    this.feedback= new Feedback();
    this.propertiesToUpdate=new HashMap<>();
    this.client = WorkflowUtils.getClient(feedback);
    // Arrays.asList wraps the single URI in a fixed-size list.
    this.resourceUris = Arrays.asList(resourceUri);
    this.type = type;
  }

  /**
   * Sets a property and its value.
   *
   * @param property the property
   * @param value the value
   * @return the updater
   */
  public OslcPropertySetter<T> property(String property, Object value) {
    // URI.create throws IllegalArgumentException for a malformed string, and then nothing is
    // stored.
    propertiesToUpdate.put(URI.create(property), value);
    return this;
  }
  
  protected static QName getPropertyDefinition(String propertyUri, String property) {
    return new QName(propertyUri, property);
  }

  /**
   * Updates the artifacts with the registered properties.
   *
   * @return the updated feedback
   */
  public Feedback updateArtifact() {
    return updateArtifact(this::updateProperties);
  }

  /**
   * Updates the artifacts with the given actions.
   *
   * @param action the action to perform
   * @return the updated feedback
   */
  public Feedback updateArtifact(Consumer<T> action) {
    // URIs are updated one at a time. A ClientWebException on one URI is caught in processUpdate
    // and recorded, so the remaining URIs still run.
    resourceUris.forEach(uri -> processUpdate(uri, action));
    return feedback;
  }

  private void processUpdate(URI resourceUri, Consumer<T> action) {
    if (client.isPresent()) {
      final UpdateResource<T> updater = new UpdateResource<>(client.get(), resourceUri, type, action, true, OslcMediaType.APPLICATION_RDF_XML_TYPE);
      try {
        updater.call();
        // Properties the update could not apply come back as discarded. Each one is logged and
        // added as a separate error, and no success is recorded for that URI.
        Collection<URI> discarded = updater.getDiscardedProperties();
        if (discarded.isEmpty()) {
          feedback.addSuccess("All properties have been successfully updated.");
        } else {
          discarded.forEach(uri -> {
            LOGGER.warn("Property {} has not been updated", uri);
            feedback.addError("Property " + uri + " has not been updated.");
          });
        }
      } catch (ClientWebException e) {
        // Only ClientWebException is handled here, with a message that names the failing URI.
        String message = NLS.bind(Messages.OslcPropertySetter_UPDATE_ERROR, new Object[]{resourceUri});
        WorkflowUtils.handleException(e, feedback, resourceUri, message);
      }
    }
  }

  /**
   * Default action for updateArtifact(): it sets every registered value on the resource that
   * UpdateResource passes in.
   */
  private void updateProperties(T resource) {
    propertiesToUpdate.forEach((uri,value)->{
      ResourceProperties.setObject(resource, uri, value);
      LOGGER.debug("Setting property {} with value {}", uri, value);
    });
  }

}
