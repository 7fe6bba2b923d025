/*
 * Gates broker requests behind license activation keys chosen from the request path, and reports
 * license status for the license configuration form and the UI banner. getActivationKey maps the
 * servlet path plus path info to no key, the global configuration key or the base key, and
 * validateAccess activates that key through an AccessActivationExecutor. Executors live in a
 * static cache keyed by License; each one memoizes the outcome of every key it activates, failures
 * included, and the user count captured when it was created. validateConfiguration fills the
 * request form and, when a license exists, records base, threshold, production and global
 * configuration results as feedback.
 */
package com.dorlenex.oslc.broker.security.services;

import com.dorlenex.licensing.ActivationException;
import com.dorlenex.licensing.ActivationExecutor;
import com.dorlenex.licensing.License;
import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.internal.nls.Messages;
import com.dorlenex.oslc.broker.internal.security.services.BrokerLicenseFilter;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.cache.CacheFactory;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.model.FeedbackMessage;
import com.dorlenex.oslc.server.security.model.LicenseConfiguration;
import com.dorlenex.oslc.server.security.services.LicenseConfigurator;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.eclipse.lyo.oslc4j.core.model.Publisher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specialization of {@link LicenseConfigurator} for broker applications.
 * <P>
 * Except for whitelisted paths, incoming requests are subject to a product activation:
 * <UL> 
 *   <LI> Global configuration requests are activated with {@link BrokerLicenseSettings#getGlobalConfigurationKey()};</LI>
 *   <LI> Other requests are activated with {@link BrokerLicenseSettings#getBaseKey()}.</LI>
 * </UL> 
 * The optional production key and user threshold of the {@link BrokerLicenseSettings} are reported as license
 * feedback and in the license banner.
 */
public abstract class BrokerLicenseConfigurator extends LicenseConfigurator {

  private static final Logger LOGGER = LoggerFactory.getLogger(BrokerLicenseConfigurator.class);

  /**
   * Compared for exact equality with the servlet path followed by the path info, so "/publisher/x"
   * is not covered by this set.
   */
  private static final Set<String> WHITELIST_PATHS =
      Set.of("/rootservices", "/publisher", "/whoami", "/i18n/terms", "/security/license");

  /**
   * Prefix tests: any path beginning with "/help" or "/support-tools" needs no activation.
   */
  private static final Set<Predicate<String>> WHITELIST_PREDICATES =
      Set.of(path -> path.startsWith("/help"), path -> path.startsWith("/support-tools"));

  /**
   * Consulted only after the whitelist. "/trs" matches anywhere in the path, and project-area
   * paths need both the prefix and "/gc": "/process/project-area/p/gc" selects the global
   * configuration key, "/process/project-area/p" the base key.
   */
  private static final Set<Predicate<String>> GLOBAL_CONFIGURATION_PREDICATES =
      Set.of(
          path -> path.startsWith("/cm/deliverable"),
          path -> path.contains("/trs"),
          path -> path.startsWith("/process/gc"),
          path -> path.startsWith("/process/project-area") && path.contains("/gc"));

  /**
   * Cache of activation execution contexts (by {@link License} instances) for broker access activations through requests.
   */
  private static final Cache<License, AccessActivationExecutor> ACCESS_CACHE;
  static {
    // Because executors memoize failures, a failed activation is replayed for that license until
    // its entry leaves this cache.
    ACCESS_CACHE = CacheFactory.local(1, 1L, TimeUnit.HOURS, "com.dorlenex.oslc.server.security.services.license.cache");
  }

  private final BrokerLicenseSettings settings;

  protected BrokerLicenseConfigurator(BrokerLicenseSettings settings) {
    // Every key lookup below reads these settings, so they are required at construction.
    this.settings = Objects.requireNonNull(settings, "settings must not be null");
  }

  /**
   * Name, host and request mail are set before validation, so the form is filled even when
   * validation adds errors or no license exists.
   */
  @Override
  protected void validateConfiguration(HttpServletRequest request, Optional<License> license,
      LicenseConfiguration licenseConfiguration) {

    // provide the broker name, host name and email address for the license request form

    var publisher = Broker.getInstance().getResourceFactory().createPublisher();
    licenseConfiguration.setName(publisher.getTitle());

    var hostName = BrokerHostNameVerifier.getHostName();
    licenseConfiguration.setHostName(hostName);

    settings.getLicenseRequestEmail().ifPresent(email -> {
      var mboxSubject = NLS.bind(Messages.getInstance().BrokerLicenseConfigurator_LICENSE_REQUEST_SUBJECT,
          publisher.getTitle());
      // The trial flag is license.isEmpty(): no license yields the trial body, an existing license
      // the renewal body.
      var mboxBody = getLicenseRequestMailBody(publisher, license.isEmpty(), hostName);
      licenseConfiguration.setMbox(email, mboxSubject, mboxBody);
    });

    // validate the current license, if available

    if (license.isPresent()) {
      validateLicense(request, license.get(), licenseConfiguration);
    }
  }

  /**
   * If any feedback is present after the base check, the threshold, production and global
   * configuration results are not added beside it. The threshold runs first so its message leads
   * the remaining feedback.
   */
  private void validateLicense(HttpServletRequest request, License license,
      LicenseConfiguration licenseConfiguration) {

    // verify base usage is passively granted

    validateLicenseBase(request, license, licenseConfiguration);

    if (!licenseConfiguration.getFeedback().isEmpty()) {
      return;
    }

    // verify the user threshold is not reached

    validateLicenseUserThreshold(request, license, licenseConfiguration);

    // verify production usage is passively granted

    validateLicenseProduction(request, license, licenseConfiguration);

    // verify global configuration usage is passively granted

    validateLicenseGlobalConfiguration(request, license, licenseConfiguration);

  }

  private void validateLicenseBase(
      HttpServletRequest request,
      License license,
      LicenseConfiguration licenseConfiguration) {

    try {
      validateAccess(request, license, settings.getBaseKey());

    } catch (ActivationException e) {
      // The failure becomes an error entry and is not rethrown, which stops validateLicense at its
      // feedback check.
      licenseConfiguration.getFeedback().addError(e.getMessage());
    }
  }

  private void validateLicenseProduction(
      HttpServletRequest request,
      License license,
      LicenseConfiguration licenseConfiguration) {

    // With no production key nothing is reported; a missing production feature is only an info
    // entry, not an error.
    settings.getProductionKey().ifPresent(productionKey -> {
      try {
        validateAccess(request, license, productionKey);
        licenseConfiguration
            .getFeedback()
            .addSuccess(Messages.getInstance().BrokerLicenseConfigurator_FEEDBACK_PRODUCTION);

      } catch (ActivationException e) {
        licenseConfiguration.getFeedback().addInfo(e.getMessage());
      }
    });
  }

  private void validateLicenseGlobalConfiguration(
      HttpServletRequest request,
      License license,
      LicenseConfiguration licenseConfiguration) {

    try {
      // When no global configuration key is set it equals the base key, so this succeeds whenever
      // the base check did and reports the feature as included.
      validateAccess(request, license, settings.getGlobalConfigurationKey());
      licenseConfiguration
          .getFeedback()
          .addSuccess(Messages.getInstance().BrokerLicenseConfigurator_FEEDBACK_GC_INCLUDED);

    } catch (ActivationException e) {
      licenseConfiguration.getFeedback().addInfo(e.getMessage());
    }
  }

  private void validateLicenseUserThreshold(
      HttpServletRequest request,
      License license,
      LicenseConfiguration licenseConfiguration) {

    // Needs both a parsable threshold in the license and a user count captured by the cached
    // executor; either missing means no feedback.
    getUserThreshold(license).ifPresent(threshold -> {
      getAccessActivationExecutor(request, license).getUserCount().ifPresent(userCount -> {

        // generate license feedback 

        var messages = Messages.getInstance();
        // Equality is accepted: threshold 10 with 10 users is a success, 11 users gives a warning
        // that is also logged.
        if (threshold >= userCount) {
          licenseConfiguration.getFeedback().addSuccess(
              NLS.bind(messages.BrokerLicenseConfigurator_FEEDBACK_USER_COUNT_ACCEPTED, userCount, threshold));

        } else {
          var message = NLS.bind(
              messages.BrokerLicenseConfigurator_FEEDBACK_USER_COUNT_REJECTED,
              userCount,
              threshold);
          licenseConfiguration.getFeedback().addWarning(message);
          LOGGER.warn(message);
        }
      });
    });

  }

  /**
   * The version is read from a publisher property, falling back to an unknown-version text; the
   * body is the common text followed by the trial or the renewal paragraph.
   */
  private String getLicenseRequestMailBody(Publisher publisher, boolean trial, String hostName) {
    var messages = Messages.getInstance();
    var brokerName = publisher.getTitle();
    var brokerVersion =
        Optional
            .ofNullable(ResourceProperties.getString(publisher, "http://jazz.net/xmlns/prod/jazz/jfs/1.0/version"))
            .orElse(messages.BrokerLicenseConfigurator_UNKNOWN_VERSION);
    var buffer = new StringBuilder();
    buffer.append(
        NLS.bind(messages.BrokerLicenseConfigurator_LICENSE_REQUEST_BODY, brokerName, brokerVersion, hostName));
    if (trial) {
      buffer.append(messages.BrokerLicenseConfigurator_LICENSE_REQUEST_BODY_TRIAL);

    } else {
      buffer.append(messages.BrokerLicenseConfigurator_LICENSE_REQUEST_BODY_RENEWAL);
    }
    return buffer.toString();
  }

  @Override
  public void validateAccess(HttpServletRequest request) throws ActivationException {
    // Whitelisted paths return here without calling the superclass check.
    if (getActivationKey(request).isEmpty()) {
      return; // whitelisted request, no activation required
    }
    super.validateAccess(request);
  }

  /**
   * The key is recomputed from the path; banner content is computed only after the activation
   * succeeds, since a failure throws first.
   */
  @Override
  protected void validateAccess(HttpServletRequest request, License license) throws ActivationException {
    var key = getActivationKey(request);
    if (key.isPresent()) {
      validateAccess(request, license, key.get());
      if (isLicenseBannerRequest(request)) {
        validateLicenseBannerContent(request, license);
      }
    }
  }

  private void validateAccess(HttpServletRequest request, License license, String activationKey) throws ActivationException {
    // Every key goes through the cached executor, so one license activates each key at most once
    // while its cache entry lasts.
    getAccessActivationExecutor(request, license).activate(activationKey);
  }

  /**
   * The user count is captured only when the executor is first created, from the request that
   * triggered it; later requests reuse that count. An AtomicReference is used because the lambdas
   * cannot assign a local variable.
   */
  private AccessActivationExecutor getAccessActivationExecutor(HttpServletRequest request, License license) {
    return ACCESS_CACHE.get(license, key -> {
      var userCount = new AtomicReference<Integer>();
      getUserThreshold(license).ifPresent(threshold -> {
        getUserCount(request).ifPresent(actualCount -> {
          userCount.set(actualCount);

          // Strictly greater, matching the feedback rule where equality is accepted.
          if (actualCount > threshold) {
            LOGGER.warn(
                NLS.bind(
                    Messages.getInstance().BrokerLicenseConfigurator_FEEDBACK_USER_COUNT_REJECTED,
                    actualCount,
                    threshold));
          }
        });
      });
      return new AccessActivationExecutor(license, Optional.ofNullable(userCount.get()));
    });
  }

  /**
   * Checked in order whitelist, global configuration, base: "/help/x" gives empty,
   * "/cm/deliverable/1" the global configuration key, "/whoami/x" the base key.
   */
  protected Optional<String> getActivationKey(HttpServletRequest request) {
    var path = request.getServletPath() + request.getPathInfo();

    if (isWhitelisted(path)) {
      return Optional.empty();
    }

    if (isGlobalConfigurationFeature(path)) {
      return Optional.of(settings.getGlobalConfigurationKey());
    }

    return Optional.of(settings.getBaseKey());
  }

  private boolean isWhitelisted(String path) {
    if (WHITELIST_PATHS.contains(path)) {
      return true;
    }

    if (WHITELIST_PREDICATES.stream().anyMatch(predicate -> predicate.test(path))) {
      return true;
    }

    return false;
  }

  private boolean isGlobalConfigurationFeature(String path) {
    return GLOBAL_CONFIGURATION_PREDICATES.stream().anyMatch(predicate -> predicate.test(path));
  }

  @SuppressWarnings("boxing")
  private Optional<Integer> getUserThreshold(License license) {
    // The threshold property name comes from the settings and its value from the license
    // properties; "25" gives 25, while "abc" logs a warning and gives empty, which skips every
    // threshold check.
    return settings
        .getUserThresholdProperty()
        .map(property -> (String) license.getProperties().get(property))
        .filter(Objects::nonNull)
        .flatMap(value -> {
          try {
            return Optional.of(Integer.parseInt(value));

          } catch (NumberFormatException e) {
            LOGGER.warn("Invalid user threshold in license: {}", value);
            return Optional.empty();
          }
        });
  }

  /**
   * Returns the number of users for the current request, when a threshold property is set.
   * <P>
   * Must be overridden when a user threshold property is set.
   * 
   * @param request the HTTP servlet request
   * @return an empty optional, unless overridden
   */
  protected Optional<Integer> getUserCount(HttpServletRequest request) {
    // getAccessActivationExecutor calls this only after a threshold has parsed, so a set property
    // whose license value is missing or invalid never reaches this exception.
    if (settings.getUserThresholdProperty().isPresent()) {
      throw new UnsupportedOperationException(
          "Internal error: getUserCount(HttpServletRequest) " +
              "must be overridden when a user threshold is set");
    }
    return Optional.empty();
  }

  private boolean isLicenseBannerRequest(HttpServletRequest request) {
    var path = request.getServletPath() + request.getPathInfo();
    return path.startsWith("/delegated-ui/core");
  }

  /**
   * The user-count warning is set first; the production info is added only when no banner feedback
   * is set yet, so the warning takes precedence.
   */
  private void validateLicenseBannerContent(HttpServletRequest request, License license) {

    // set a license banner warning when the user threshold is exceeded

    getUserThreshold(license)
        .ifPresent(threshold -> {
          getAccessActivationExecutor(request, license)
              .getUserCount().ifPresent(userCount -> {
                if (userCount > threshold) {
                  var message = Messages.getInstance().BrokerLicenseConfigurator_BANNER_USER_COUNT_REJECTED;
                  var feedback = Feedback.warning(message).getMessages()[0];
                  BrokerLicenseFilter.setLicenseFeedback(feedback, request);
                }
              });
        });

    // set a license banner info when the production key isn't in the license

    if (BrokerLicenseFilter.getLicenseFeedback(request).isEmpty()) {
      settings.getProductionKey().ifPresent(productionKey -> {
        try {
          // Uses the memoized activation, so repeated banner requests do not run the production
          // check again for the same cached license.
          validateAccess(request, license, productionKey);
        } catch (ActivationException e) {
          var feedback = Feedback.info(e.getMessage()).getMessages()[0];
          BrokerLicenseFilter.setLicenseFeedback(feedback, request);
        }
      });
    }
  }

  /**
   * An inner class so activate can read the enclosing settings; one instance exists per cached
   * License.
   */
  private class AccessActivationExecutor implements ActivationExecutor {

    private final License license;

    /**
     * Fixed at construction; empty when no threshold applies or no count was returned.
     */
    private final Optional<Integer> userCount;

    /**
     * Values are Boolean.TRUE for a success or the ActivationException of a failure, and the same
     * exception instance is rethrown on every later call.
     */
    private final Map<String, Object> activations;

    private AccessActivationExecutor(License license, Optional<Integer> userCount) {
      this.license = license;
      this.userCount = userCount;
      this.activations = new HashMap<>();
    }

    private Optional<Integer> getUserCount() {
      return userCount;
    }

    @Override
    public synchronized void activate(String activationKey) throws ActivationException {
      // The mapping function cannot throw the checked exception, so it returns it, which also
      // caches the failure.
      var activationResult = activations.computeIfAbsent(activationKey, key -> {
        try {
          activate(license, key);
          return Boolean.TRUE;
        } catch (ActivationException e) {
          return e;
        }
      });

      if (activationResult instanceof ActivationException activationException) {
        throw activationException;
      }
    }

    /**
     * Rewrites the library's no-license message per key, tested in order base, production, global
     * configuration; when the global configuration key defaults to the base key the base message
     * wins. Any other failure is rethrown unchanged.
     */
    private void activate(License license, String activationKey) throws ActivationException {
      try {
        license.createActivationExecutor().activate(activationKey);
        return;

      } catch (ActivationException e) {
        if (e.getMessage().startsWith("You do not have a license for this feature")) {

          if (activationKey.equals(settings.getBaseKey())) {
            throw new ActivationException(NLS.bind(
                Messages.getInstance().BrokerLicenseConfigurator_FEEDBACK_BASE_NOT_INCLUDED, Broker.getInstance().getBrokerName()));
          } else if (activationKey.equals(settings.getProductionKey().orElse(null))) {
            throw new ActivationException(Messages.getInstance().BrokerLicenseConfigurator_FEEDBACK_NOT_PRODUCTION);
          } else if (activationKey.equals(settings.getGlobalConfigurationKey())) {
            throw new ActivationException(Messages.getInstance().BrokerLicenseConfigurator_FEEDBACK_GC_NOT_INCLUDED);
          }
        }
        throw e;
      }
    }

  };

}
