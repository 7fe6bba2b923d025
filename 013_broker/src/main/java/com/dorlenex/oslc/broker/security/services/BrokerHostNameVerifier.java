package com.dorlenex.oslc.broker.security.services;

import com.dorlenex.licensing.ActivationException;
import com.dorlenex.licensing.HostNameVerifier;
import com.dorlenex.oslc.broker.Broker;

import java.util.List;

/**
 * Specialization of {@link HostNameVerifier} bound to the broker current host name.
 */
public class BrokerHostNameVerifier extends HostNameVerifier {

  /**
   * Also used as the host name on the license request form.
   */
  static String getHostName() {
    return Broker.getInstance().getContextLocation().getHost();
  }

  @Override
  protected List<String> getHostNames() throws ActivationException {
    return List.of(getHostName());
  }
}
