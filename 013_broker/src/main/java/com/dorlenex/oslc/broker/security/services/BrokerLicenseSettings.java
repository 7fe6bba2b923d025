/*
 * Holds a broker's activation keys, user threshold property name and license request email, built
 * through a builder that requires only the base key. Unset optional values are kept as null and
 * exposed as empty Optionals, except the global configuration key, which falls back to the base
 * key.
 */
package com.dorlenex.oslc.broker.security.services;

import java.util.Objects;
import java.util.Optional;

/**
 * Immutable license settings of a broker: activation keys, user threshold property and license request email.
 * <P>
 * @see #builder
 */
public class BrokerLicenseSettings {
  
  public static BrokerLicenseSettingsBuilder builder(String baseKey) {
    // Only the base key is checked; the other builder values accept null, meaning unset.
    Objects.requireNonNull(baseKey, "baseKey must not be null");
    return new BrokerLicenseSettingsBuilder(baseKey);
  }
  
  public static class BrokerLicenseSettingsBuilder {
    
    private final String baseKey;
    private String globalConfigurationKey;
    private String productionKey;
    private String userThresholdProperty;
    private String licenseRequestEmail;

    private BrokerLicenseSettingsBuilder(String baseKey) {
      this.baseKey = baseKey;
    }
    
    /**
     * Calling a setter again overwrites the earlier value, and passing null resets it to unset.
     */
    public BrokerLicenseSettingsBuilder globalConfigurationKey(String key) {
      this.globalConfigurationKey = key;
      return this;
    }
    
    public BrokerLicenseSettingsBuilder productionKey(String key) {
      this.productionKey = key;
      return this;
    }
    
    public BrokerLicenseSettingsBuilder userThresholdProperty(String userThresholdProperty) {
      this.userThresholdProperty = userThresholdProperty;
      return this;
    }
    
    public BrokerLicenseSettingsBuilder licenseRequestEmail(String email) {
      this.licenseRequestEmail = email;
      return this;
    }
    
    /**
     * Each call creates a separate settings object from the current builder values, so the builder
     * can be reused.
     */
    public BrokerLicenseSettings build() {
      return new BrokerLicenseSettings(
          baseKey,
          globalConfigurationKey, 
          productionKey, 
          userThresholdProperty,
          licenseRequestEmail);
    }
  }
  
  private final String baseKey;
  
  private final String globalConfigurationKey;
  
  private final String productionKey;
  
  private final String userThresholdProperty;
  
  private final String licenseRequestEmail;
  
  private BrokerLicenseSettings(
      String baseKey, 
      String globalConfigurationKey, 
      String productionKey, 
      String userThresholdProperty,
      String licenseRequestEmail) {
    this.baseKey = baseKey;
    this.globalConfigurationKey = globalConfigurationKey;
    this.productionKey = productionKey;
    this.userThresholdProperty = userThresholdProperty;
    this.licenseRequestEmail = licenseRequestEmail;
  }
  
  public String getBaseKey() {
    return baseKey;
  }
  
  public String getGlobalConfigurationKey() {
    // Example: builder("B").build() returns "B" here, so global configuration paths are activated
    // with the base key.
    if (globalConfigurationKey != null) {
      return globalConfigurationKey;
    }
    return baseKey;
  }
  
  public Optional<String> getProductionKey() {
    return Optional.ofNullable(productionKey);
  }
  
  public Optional<String> getUserThresholdProperty() {
    return Optional.ofNullable(userThresholdProperty);
  }
  
  public Optional<String> getLicenseRequestEmail() {
    return Optional.ofNullable(licenseRequestEmail);
  }
}
