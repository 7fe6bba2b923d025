package com.dorlenex.oslc.app.jira_cloud.indexer.orm.hibernate.osgi;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Bundle Activator.
 * When launched by OSGi, set up an {@link OsgiDriverProvider} to provide DB drivers at runtime when using OSGi services.
 */
public class Activator implements BundleActivator {

  private static final Logger LOGGER = LoggerFactory.getLogger(Activator.class);

  @Override
  public void start(BundleContext context) throws Exception {
    try {
      // This probes for the OSGi JDBC service API. Without it no provider is registered,
      // OsgiDriverRegistry returns empty, and Agroal keeps its default configuration.
      Class.forName("org.osgi.service.jdbc.DataSourceFactory");
      OsgiDriverRegistry.setDriverProvider(new OsgiDriverProvider(context));
      LOGGER.debug("OSGi is used and org.osgi.service.jdbc.DataSourceFactory is available");
    }
    catch (ClassNotFoundException e) {
      LOGGER.debug("OSGi is used but org.osgi.service.jdbc.DataSourceFactory is not available");
    }
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // nothing to do
  }

}
