/*
 * Exposes REST operations to list, create, read, update and delete OAuth consumers held in the
 * server's consumer store, plus a state report. Every handler except the state report first checks
 * administrator access against the injected request, then finds consumers by scanning the store
 * and matching a URL-safe identifier derived from each consumer key. toConsumer turns store
 * records into Consumer resources, looks up the functional user and reports lookup problems
 * through a warning holder that becomes a warning alert on the response. Changes are written to
 * the store, update and delete also remove any two-legged OAuth identity for the key, and audit
 * events are recorded.
 */
package com.dorlenex.oslc.server.oauth.services;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.core.PersonStore;
import com.dorlenex.oslc.server.core.PersonStoreException;
import com.dorlenex.oslc.server.internal.nls.AuditEvents;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.internal.oauth.services.OAuthUtils;
import com.dorlenex.oslc.server.internal.oauth.services.ValidateConsumersState;
import com.dorlenex.oslc.server.oauth.FunctionalUser;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.oauth.model.Consumer;
import com.dorlenex.oslc.server.oauth.model.DorlenexOAuth;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.oauth.OAuthException;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStore;
import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages Consumer resources.
 */
@Path("/oauth/consumer")
public class ConsumerService {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(ConsumerService.class);

  /**
   * Injected per request by JAX-RS; used for access checks, reading request bodies, building
   * resource URIs and building responses.
   */
  @Context
  private HttpServletRequest request;

  @Context
  private HttpHeaders headers;

  public ConsumerService() {
  }
  
  /**
   * Delegates the check to the OAuth server and runs before any store access in each handler that
   * calls it.
   */
  private void validateAdministratorAccess() {
    OAuthServer.getInstance().validateAdministratorAccess(this.request);
  }

  @GET
  @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
  public Response getConsumers() {
    validateAdministratorAccess();
    Collection<Consumer> result = new ArrayList<>();
    // Shared by every conversion in the loop, so if several functional users cannot be read only
    // the last warning message is kept; null means no warning alert.
    AtomicReference<String> warning = new AtomicReference<>();
    for (LyoOAuthConsumer lyoConsumer : getLyoConsumers()) {
      // true appends the identifier to the collection URL, so each member gets its own resource
      // URI.
      Consumer consumer = toConsumer(lyoConsumer, true, warning);
      result.add(consumer);
    }
    return OslcResponses.ok(DorlenexOAuth.GenericEntities.forConsumers(result))
        .alertWarning(warning.get())
        .build(this.request, this.headers);
  }

  @GET
  @Path("state")
  @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
  public Response getConsumersState() {
    // The state is computed by ValidateConsumersState from the current request and returned as the
    // response body.
    return OslcResponses.ok(new ValidateConsumersState(this.request).call()).build(this.request, this.headers);
  }

  @POST
  @Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
  @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
  public Response createConsumer() {
    validateAdministratorAccess();

    Consumer newConsumer = OslcStreams.toEntity(Consumer.class, this.request, this.headers);

    // Title and secret are mandatory; checkRequiredProperty throws a bad-request response when
    // either is empty.
    checkRequiredProperty("title", newConsumer.getTitle());
    checkRequiredProperty("secret", newConsumer.getConsumerSecret());
    // A missing key gets a random UUID; a supplied key must not exactly equal any stored key,
    // otherwise the request fails with a bad-request error naming the key.
    if (Strings.isEmpty(newConsumer.getConsumerKey())) {
      newConsumer.setConsumerKey(UUID.randomUUID().toString());
    }
    else {
      for (LyoOAuthConsumer lyoConsumer : getLyoConsumers()) {
        if (lyoConsumer.getKey().equals(newConsumer.getConsumerKey())) {
          String message = NLS.bind(Messages.getInstance().ConsumerService_DUPLICATE_CONSUMER_KEY, newConsumer.getConsumerKey());
          OslcError error = OslcErrors.badRequest(Errors.ConsumerService_DUPLICATE_CONSUMER_KEY, message).build();
          throw OslcResponses.of(error, LOGGER).buildException();
        }
      }
    }

    try {
      LyoOAuthConsumer lyoConsumer = new LyoOAuthConsumer(newConsumer.getConsumerKey(), newConsumer.getConsumerSecret());
      lyoConsumer.setName(newConsumer.getTitle());
      lyoConsumer.setTrusted(Boolean.TRUE.equals(newConsumer.isTrusted()));
      // New consumers are never provisional, whatever the request says; trusted is true only when
      // the request sets it to true, so null becomes false.
      lyoConsumer.setProvisional(false);
      lyoConsumer.setProperty("http://open-services.net/ns/core#readOnly", newConsumer.isReadOnly());
      // Stores the functional user from the request on the Lyo consumer, so toConsumer can read it
      // back.
      FunctionalUser.set(lyoConsumer, FunctionalUser.of(newConsumer));
      getConsumerStore().addConsumer(lyoConsumer);

      // Audited only after the store accepts the consumer; a store failure jumps to the catch and
      // records nothing.
      AuditStore.getInstance().store(AuditEvents.consumerCreated(lyoConsumer));

      AtomicReference<String> warning = new AtomicReference<>();
      // The response resource is rebuilt from the stored object instead of echoing the request, so
      // its about URI is the POST URL plus the identifier.
      Consumer consumer = toConsumer(lyoConsumer, true, warning);

      return OslcResponses.created(consumer.getAbout(), consumer)
          .alertSuccess(NLS.bind(Messages.getInstance().ConsumerService_SUCCESS_CREATE, consumer.getTitle()))
          .alertWarning(warning.get())
          .build(this.request, this.headers);
    }
    catch (ConsumerStoreException e) {
      String message = "An error occurred while adding a consumer in storage"; //$NON-NLS-1$
      OslcError error = OslcErrors.serverError(Errors.ConsumerService_STORE_ADD, message).cause(e).build();
      // The store failure is returned as a server-error response with the exception attached as
      // its cause.
      return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
    }
  }

  @GET
  @Path("{consumerId}")
  @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
  public Response getConsumer(@PathParam("consumerId") String consumerId) {
    validateAdministratorAccess();

    // The path segment is the derived identifier, not the raw key.
    LyoOAuthConsumer lyoConsumer = checkExistingLyoConsumer(consumerId);
    AtomicReference<String> warning = new AtomicReference<>();
    // false because the request URL already ends with the identifier.
    Consumer consumer = toConsumer(lyoConsumer, false, warning);
    return OslcResponses.ok(consumer)
        .alertWarning(warning.get())
        .build(this.request, this.headers);
  }

  @PUT
  @Path("{consumerId}")
  @Consumes({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
  @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
  public Response updateConsumer(@PathParam("consumerId") String consumerId) {
    validateAdministratorAccess();

    LyoOAuthConsumer lyoConsumer = checkExistingLyoConsumer(consumerId);
    // The snapshot is taken before any change, so the audit event can compare the old and new
    // values.
    LyoOAuthConsumer oldLyoConsumer = OAuthUtils.copyConsumer(lyoConsumer);
    Consumer newConsumer = OslcStreams.toEntity(Consumer.class, this.request, this.headers);

    checkRequiredProperty("identifier", newConsumer.getIdentifier());
    checkRequiredProperty("title", newConsumer.getTitle());
    checkRequiredProperty("key", newConsumer.getConsumerKey());
    // Both checks return a bad-request response instead of throwing; nothing has been written to
    // the store yet.
    if (!newConsumer.getIdentifier().equals(consumerId)) {
      String message = "Consumer identifier does not match the request URI"; //$NON-NLS-1$
      OslcError error = OslcErrors.badRequest(Errors.ConsumerService_IDENTIFIER_MISMATCH, message).build();
      return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
    }
    if (!newConsumer.getConsumerKey().equals(lyoConsumer.getKey())) {
      String message = "Consumer key cannot be changed"; //$NON-NLS-1$
      OslcError error = OslcErrors.badRequest(Errors.ConsumerService_CONSUMER_KEY_IMMUTABLE, message).build();
      return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
    }

    try {

      // A non-empty, different secret replaces the stored record: the old entry is removed by key
      // and a new LyoOAuthConsumer with the new secret is added, carrying over only the readOnly
      // property; the other fields are set again below.
      if (Strings.nonEmpty(newConsumer.getConsumerSecret()) && !lyoConsumer.consumerSecret.equals(newConsumer.getConsumerSecret())) {
        Object readOnly = lyoConsumer.getProperty("http://open-services.net/ns/core#readOnly");
        getConsumerStore().removeConsumer(lyoConsumer.getKey());
        String newSecret = Strings.isEmpty(newConsumer.getConsumerSecret()) ? lyoConsumer.consumerSecret : newConsumer.getConsumerSecret();
        lyoConsumer = new LyoOAuthConsumer(newConsumer.getConsumerKey(), newSecret);
        lyoConsumer.setName(newConsumer.getTitle());
        lyoConsumer.setProperty("http://open-services.net/ns/core#readOnly", readOnly);
        getConsumerStore().addConsumer(lyoConsumer);
      }

      // Applied to whichever object is current, the original or its replacement, then saved with
      // updateConsumer; provisional and trusted become false unless they are explicitly true.
      lyoConsumer.setName(newConsumer.getTitle());
      lyoConsumer.setTrusted(Boolean.TRUE.equals(newConsumer.isTrusted()));
      lyoConsumer.setProvisional(Boolean.TRUE.equals(newConsumer.isProvisional()));
      FunctionalUser.set(lyoConsumer, FunctionalUser.of(newConsumer));
      getConsumerStore().updateConsumer(lyoConsumer);
      // Runs after the store update; a failure here is only logged, so the response still reports
      // success.
      removeTwoLeggedOAuthIdentity(lyoConsumer);

      // Compares the snapshot with the final object; an event with no changed values is not
      // stored, so saving an unchanged consumer leaves no audit entry.
      AuditEvent event = AuditEvents.consumerChanged(oldLyoConsumer, lyoConsumer);
      if (event.hasChangedValues()) {
        AuditStore.getInstance().store(event);
      }

      AtomicReference<String> warning = new AtomicReference<>();
      Consumer consumer = toConsumer(lyoConsumer, false, warning);
      return OslcResponses.ok(consumer)
          .alertSuccess(NLS.bind(Messages.getInstance().ConsumerService_SUCCESS_UPDATE, newConsumer.getTitle()))
          .alertWarning(warning.get())
          .build(this.request, this.headers);
    }
    catch (ConsumerStoreException e) {
      String message = "An error occurred while updating a consumer in storage"; //$NON-NLS-1$
      OslcError error = OslcErrors.serverError(Errors.ConsumerService_STORE_UPDATE, message).cause(e).build();
      return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
    }
  }

  @DELETE
  @Path("{consumerId}")
  @Produces({ "application/rdf+xml", "application/xml", "text/xml", "application/json", "application/ld+json", "text/turtle" })
  public Response deleteConsumer(@PathParam("consumerId") String consumerId) {
    validateAdministratorAccess();

    LyoOAuthConsumer lyoConsumer = checkExistingLyoConsumer(consumerId);

    try {
      // Removal is by key; identity removal and the audit event run only if the store removal
      // succeeds.
      getConsumerStore().removeConsumer(lyoConsumer.getKey());
      removeTwoLeggedOAuthIdentity(lyoConsumer);

      AuditStore.getInstance().store(AuditEvents.consumerDeleted(lyoConsumer));

      return OslcResponses.ok()
          .alertSuccess(NLS.bind(Messages.getInstance().ConsumerService_SUCCESS_DELETE, lyoConsumer.getName()))
          .build(this.request, this.headers);
    }
    catch (ConsumerStoreException e) {
      String message = "An error occurred while deleting a consumer in storage"; //$NON-NLS-1$
      OslcError error = OslcErrors.serverError(Errors.ConsumerService_STORE_REMOVE, message).cause(e).build();
      return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
    }
  }

  /**
   * Linear scan that compares derived identifiers; a store read failure or no match is thrown as
   * an error response, so callers only continue with an existing consumer.
   */
  private static LyoOAuthConsumer checkExistingLyoConsumer(String identifier) {
    for (LyoOAuthConsumer consumer : getLyoConsumers()) {
      if (getIdentifier(consumer).equals(identifier)) {
        return consumer;
      }
    }
    String message = "No such consumer: " + identifier; //$NON-NLS-1$
    OslcError error = OslcErrors.notFound(Errors.ConsumerService_CONSUMER_NOT_FOUND, message).build();
    throw OslcResponses.of(error, LOGGER).buildException();
  }

  /**
   * Thrown rather than returned, so the handler stops at once; the message names the missing
   * property.
   */
  private static void checkRequiredProperty(String propertyName, String propertyValue) {
    if (Strings.isEmpty(propertyValue)) {
      String message = "Consumer " + propertyName + " must not be empty";
      OslcError error = OslcErrors.badRequest(Errors.ConsumerService_PROPERTY_NOT_FOUND, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
  }

  /**
   * appendIdentifierToAbout is true when the request URL is the collection URL (list and create)
   * and false when it already names the consumer (get and update).
   */
  private Consumer toConsumer(LyoOAuthConsumer consumer, boolean appendIdentifierToAbout, AtomicReference<String> warning) {
    String identifier = getIdentifier(consumer);
    String about = this.request.getRequestURL().toString();
    if (appendIdentifierToAbout) {
      about += "/" + identifier;
    }

    Consumer result = new Consumer();
    result.setAbout(URI.create(about));
    result.setIdentifier(identifier);
    result.setTitle(consumer.getName());
    result.setConsumerKey(consumer.getKey());
    result.setTrusted(consumer.isTrusted());
    result.setProvisional(consumer.isProvisional());
    setReadOnly(result, consumer);

    // When a functional user is set, the full Person is looked up; if it is missing or the lookup
    // fails, a Person holding only the identifier is used and a warning is set, so the consumer is
    // still returned.
    Optional<FunctionalUser> user = FunctionalUser.of(consumer);
    if (user.isPresent()) {
      Person partialFunctionalUser = new Person();
      partialFunctionalUser.setIdentifier(user.get().getIdentifier());
      try {
        Optional<Person> functionalUserAsPerson = PersonStore.getInstance().getPerson(user.get().getIdentifier());
        if (functionalUserAsPerson.isPresent()) {
          result.setFunctionalUser(functionalUserAsPerson.get());
        }
        else {
          warning.set("At least one consumer functional user could not be retrieved. The user has probably been deleted.");
          result.setFunctionalUser(partialFunctionalUser);
        }
      }
      catch (PersonStoreException e) {
        warning.set("An error occurred while reading at least one consumer functional user from the storage.");
        LOGGER.error("Could not retrieve a consumer ({}) functional user from storage.", result.getConsumerKey(), e);
        result.setFunctionalUser(partialFunctionalUser);
      }
    }

    return result;
  }

  /**
   * Leaves readOnly unset when the property is absent; any value other than Boolean TRUE yields
   * false.
   */
  private void setReadOnly(Consumer result, LyoOAuthConsumer consumer) {
    Object value = consumer.getProperty("http://open-services.net/ns/core#readOnly");
    if (value != null) {
      result.setReadOnly(Boolean.TRUE.equals(value));
    }

  }

  /**
   * Calculate a safe OSLC identifier from a provided consumer.
   * 
   * @param consumer The consumer from which a valid identifier should be calculated.
   * 
   * @return A valid OSLC identifier calculated from the Consumer's <code>key</code> property.
   */
  private static String getIdentifier(LyoOAuthConsumer consumer) {
    // A null key stops the conversion with a NullPointerException.
    String identifier = consumer.getKey();
    Objects.requireNonNull(identifier, "LyoOAuthConsumer must have a consumer key"); //$NON-NLS-1$

    char[] characters = identifier.toCharArray();
    StringBuilder builder = new StringBuilder();
    for (char c : characters) {
      // Letters, digits, '-' and '_' are kept, with letters as Character.isLetterOrDigit defines
      // them, non-ASCII ones included; any other char is replaced by its decimal code, so key
      // "a.b:c" becomes "a46b58c" because '.' is 46 and ':' is 58.
      if (Character.isLetterOrDigit(c) || c == '-' || c == '_') {
        builder.append(c);
      }
      else {
        builder.append((int) c);
      }
    }

    identifier = builder.toString();
    return identifier;
  }

  private static Collection<LyoOAuthConsumer> getLyoConsumers() {
    try {
      // A read failure becomes a server-error response thrown to the caller, so every handler that
      // scans consumers fails with the same error.
      return getConsumerStore().getAllConsumers();
    }
    catch (ConsumerStoreException e) {
      String message = "An error occurred while reading consumers from storage"; //$NON-NLS-1$
      OslcError error = OslcErrors.serverError(Errors.ConsumerService_STORE_READ, message).cause(e).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
  }

  /**
   * Fetched from the OAuth server on each call instead of being held by the service.
   */
  private static ConsumerStore getConsumerStore() {
    return OAuthServer.getInstance().getConsumerStore();
  }

  private static void removeTwoLeggedOAuthIdentity(LyoOAuthConsumer consumer) {
    try {
      // Asks the OAuth filter's identity token strategy to drop the two-legged identity for this
      // key; an OAuthException is logged as a warning and not rethrown.
      OAuthFilter.getOAuthIdentityTokenStrategy().removeTwoLeggedOAuthIdentity(consumer.getKey());
    }
    catch (OAuthException e) {
      LOGGER.warn("It was not possible to remove the OAuthIdentity for two-legged consumer: " + consumer.getKey(), e); //$NON-NLS-1$
    }
  }

}
