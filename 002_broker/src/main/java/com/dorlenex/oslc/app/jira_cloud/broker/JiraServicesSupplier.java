/*
 * Builds the set of service classes for the Jira broker by taking the parent supplier's set and
 * adding six Jira-specific service classes to it before returning it.
 */
package com.dorlenex.oslc.app.jira_cloud.broker;

import com.dorlenex.oslc.app.jira_cloud.broker.cloud.services.EventsListenerService;
import com.dorlenex.oslc.app.jira_cloud.broker.cloud.services.ForgeLifecycleService;
import com.dorlenex.oslc.app.jira_cloud.broker.cm.services.CmDelegatedUIService;
import com.dorlenex.oslc.app.jira_cloud.broker.core.services.JiraNavigationService;
import com.dorlenex.oslc.app.jira_cloud.broker.core.services.LoginDispatcherService;
import com.dorlenex.oslc.app.jira_cloud.broker.core.services.ProxyImageService;
import com.dorlenex.oslc.broker.BrokerServicesSupplier;

import java.util.Set;

public class JiraServicesSupplier extends BrokerServicesSupplier {

  @Override
  public Set<Class<?>> get() {
    // The additions go straight into the set returned by the parent, so that set must accept add;
    // a class already present is kept only once.
    var classes = super.get();
    classes.add(CmDelegatedUIService.class);
    classes.add(EventsListenerService.class);
    classes.add(ForgeLifecycleService.class);
    classes.add(JiraNavigationService.class);
    classes.add(LoginDispatcherService.class);
    classes.add(ProxyImageService.class);
    return classes;
  }

}
