/*
 * Keeps one registered subclass instance and the parsed license, and uses them both to report
 * license status and to decide whether a request may proceed. The license text is read from the
 * server settings under one key, parsed and cached, and setInstance and notifyNewLicense reset
 * that cache. getConfiguration builds a LicenseConfiguration, lets the subclass fill it through
 * validateConfiguration, then adds expiration feedback. validateAccess loads the license and
 * passes it to the subclass check, turning a missing license or a settings failure into an
 * ActivationException. setInstance must run before getInstance, which otherwise throws.
 */
package com.dorlenex.oslc.server.security.services;

import com.dorlenex.licensing.ActivationException;
import com.dorlenex.licensing.ActivationExecutor;
import com.dorlenex.licensing.License;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.Settings;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.security.model.LicenseConfiguration;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LicenseConfigurator {

  private static final Logger LOGGER = LoggerFactory.getLogger(LicenseConfigurator.class);

  /**
   * Cache of valid license.
   */
  private static final Cache<String, License> CACHE = Caches.license(LicenseConfigurator.class.getName());

  private static final String LICENSE_KEY = "com.dorlenex.oslc.security.license";

  /**
   * Guarded by the class lock, since it is only touched by the three synchronized static methods.
   */
  private static LicenseConfigurator instance;

  public static synchronized LicenseConfigurator getInstance() {
    // Throws an OSLC server error exception instead of returning null, so callers never receive a
    // missing configurator.
    if (instance == null) {
      String message = "OSLC application is not properly initialized. Please contact your administrator.";
      OslcError error = OslcErrors.serverError(Errors.LicenseConfiguration_NO_INSTANCE_AVAILABLE, message).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
    return instance;
  }

  /**
   * @return whether a configurator has been registered through setInstance
   */
  public static synchronized boolean isPresent() {
    return instance != null;
  }

  public static synchronized void setInstance(LicenseConfigurator licenseConfigurator) {
    // Dropping the cached license when the configurator changes makes the next lookup read the
    // stored setting again.
    CACHE.invalidate(LICENSE_KEY);
    instance = licenseConfigurator;
  }
  
  /**
   * Invalidates and then puts, so the cache holds exactly the given license. It does not write the
   * settings, so any later invalidation falls back to the stored value.
   */
  void notifyNewLicense(License license) {
    CACHE.invalidate(LICENSE_KEY);
    CACHE.put(LICENSE_KEY, license);
  }

  public LicenseConfiguration getConfiguration(HttpServletRequest request) throws SettingStoreException {
    LicenseConfiguration licenseConfiguration = new LicenseConfiguration();
    // The resource's about is the full URI of the current request.
    licenseConfiguration.setAbout(OslcRequests.of(request).getFullUri());
    licenseConfiguration.setFeedback(new Feedback());

    Optional<License> license = getCachedLicense();
    if (!license.isPresent()) {
      // The error is recorded but processing continues, so the subclass still gets an empty
      // Optional and can fill in the name and host name.
      licenseConfiguration.getFeedback().addError(Messages.getInstance().LicenseConfigurator_LICENSE_NOT_SET);
    }
    validateConfiguration(request, license, licenseConfiguration);
    validateConfigurationFeedback(license, licenseConfiguration);

    return licenseConfiguration;
  }

  private void validateConfigurationFeedback(Optional<License> license, LicenseConfiguration licenseConfiguration) {
    // The subclass's validateConfiguration must set the name and host name; otherwise these checks
    // throw a NullPointerException and getConfiguration fails.
    Objects.requireNonNull(licenseConfiguration.getAbout(), "licenseConfiguration.about must not be null");
    Objects.requireNonNull(licenseConfiguration.getName(), "licenseConfiguration.name must not be null");
    Objects.requireNonNull(licenseConfiguration.getHostName(), "licenseConfiguration.hostName must not be null");
    Objects.requireNonNull(licenseConfiguration.getFeedback(), "licenseConfiguration.feedback must not be null");
    if (license.isPresent()) {
      Feedback feedback = licenseConfiguration.getFeedback();
      // Expiration feedback is added only when a license exists and no earlier step recorded an
      // error.
      if (!licenseConfiguration.getFeedback().hasErrors()) {
        Optional<Integer> daysBeforeExpiration = license.get().getDaysBeforeExpiration();
        Optional<Date> expirationDate = license.get().getExpirationDate();
        // A license missing either the days left or the expiration date is reported as permanent.
        if (daysBeforeExpiration.isPresent() && expirationDate.isPresent()) {
          String expiration = DateFormat.getDateInstance(DateFormat.MEDIUM).format(expirationDate.get());
          // Fifteen days or fewer gives a warning: 15 warns, while 16 gives a time-limited success
          // message. Both messages show the date in the default locale's medium format.
          if (daysBeforeExpiration.get() <= 15) {
            String message = NLS.bind(Messages.getInstance().LicenseConfigurator_LICENSE_ABOUT_TO_EXPIRE, expiration, daysBeforeExpiration.get());
            feedback.addWarning(message);
          } else {
            String message = NLS.bind(Messages.getInstance().LicenseConfigurator_LICENSE_TIME_LIMITED, expiration);
            feedback.addSuccess(message);
          }
        } else {
          feedback.addSuccess(Messages.getInstance().LicenseConfigurator_LICENSE_PERMANENT);
        }
      }
    }
  }

  protected abstract void validateConfiguration(HttpServletRequest request, Optional<License> license, LicenseConfiguration licenseConfiguration);

  protected void validateActivationKey(HttpServletRequest request, LicenseConfiguration licenseConfiguration, License license, String... activationKeys) {
    Objects.requireNonNull(license, "License must not be null");
    Objects.requireNonNull(activationKeys, "Activation key must not be null");
    Objects.requireNonNull(licenseConfiguration, "LicenseConfiguration must not be null");

    // One executor handles every key. A failing key adds its message as an error without stopping
    // the remaining keys.
    ActivationExecutor activationExecutor = license.createActivationExecutor();
    for (String activationKey : activationKeys) {
      try {
        activationExecutor.activate(activationKey);
      } catch (ActivationException e) {
        licenseConfiguration.getFeedback().addError(e.getMessage());
      }
    }
  }

  /**
   * The subclass check for an existing license; it is called only by the public overload, after a
   * license has been found.
   */
  protected abstract void validateAccess(HttpServletRequest request, License license) throws ActivationException;

  public void validateAccess(HttpServletRequest request) throws ActivationException {
    try {
      Optional<License> license = getCachedLicense();
      // With no license stored, every request is refused with the not-set message.
      if (!license.isPresent()) {
        String message = Messages.getInstance().LicenseConfigurator_LICENSE_NOT_SET;
        throw new ActivationException(message);
      }
      validateAccess(request, license.get());
    } catch (SettingStoreException e) {
      // Settings errors are reported as activation failures, so callers such as LicenseFilter
      // handle a single exception type.
      throw new ActivationException(e.getMessage());
    }
  }

  private Optional<License> getCachedLicense() throws SettingStoreException {
    // The cache is checked first. On a miss, the setting string is turned into UTF-8 bytes and
    // parsed. When no setting exists nothing is cached, so every call reads the settings again
    // until a license is stored.
    License cachedLicense = CACHE.getIfPresent(LICENSE_KEY);
    if (cachedLicense == null) {
      Optional<String> licenseString = Settings.server().getString(LICENSE_KEY);
      if (licenseString.isPresent()) {
        cachedLicense = License.read(new ByteArrayInputStream(licenseString.get().getBytes(StandardCharsets.UTF_8)));
        CACHE.put(LICENSE_KEY, cachedLicense);
      }
    }
    return Optional.ofNullable(cachedLicense);
  }

}
