/*
 * Resolves the Windchill NavigationCriteria used to read a container under a configuration
 * context. When a context is present, GetWindchillGCContribution finds the local configuration
 * that the context contributes for this container. The criteria stored for that configuration are
 * then read from the database. If no such configuration exists, an OSLC not-found error naming the
 * context and the container is thrown. Without a context, fresh criteria are built whose only
 * config spec comes from GetLatestConfigSpec.
 */
package com.dorlenex.oslc.app.wc.server.config.command;

import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillSanitizers;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfigurationDbOperation;
import com.dorlenex.oslc.app.wc.server.config.nls.Errors;
import com.dorlenex.oslc.app.wc.server.config.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.domain.config.model.Configuration;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Collections;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.filter.NavigationCriteria;
import wt.inf.container.WTContainer;

public class GetNavigationCriteria implements OslcConnectCommand<NavigationCriteria> {

	private static final Logger LOGGER = LoggerFactory.getLogger(GetNavigationCriteria.class);

	private final HttpServletRequest request;
	private final ConfigContext configContext;
	private final WTContainer container;

	public GetNavigationCriteria(HttpServletRequest request, ConfigContext configContext, WTContainer container) {
		this.request = request;
		this.configContext = configContext;
		this.container = container;
	}

	@Override
	public NavigationCriteria call() {
		if (configContext.isPresent()) {
			// Local Configuration context
			// Read navigation criteria from db
			Optional<Configuration> localConfiguration = new GetWindchillGCContribution(request, ObIdUtils.getShortObid(container), configContext.get()).call();
			// An empty Optional covers both a contribution that does not exist and a lookup that
			// failed and was logged.
			if (localConfiguration.isPresent()) {
				// The stored criteria are looked up by the local configuration's identifier, not
				// by the global context URI.
				return new OslcLocalConfigurationDbOperation().get(localConfiguration.get().getIdentifier()).getWindchillInstanceNavigationCriteria();
			} else {
				// The container name is only used to build the not-found message.
				String containerName = WindchillSanitizers.projectName(container);
				String message = NLS.bind(Messages.GetConfigSpecs_LOCAL_CONFIGURATION_NOT_FOUND, new Object[] { configContext.get(), containerName });
				OslcError error = OslcErrors.notFound(Errors.GetConfigSpecs_LOCAL_CONFIGURATION_NOT_FOUND, message).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
		} else {
			// Global Configuration context
			// Just build the default navigation criteria
			NavigationCriteria navigationCriteria = new NavigationCriteria();
			// The default criteria hold exactly one config spec, the one returned by
			// GetLatestConfigSpec.
			navigationCriteria.setConfigSpecs(Collections.singletonList(new GetLatestConfigSpec().call()));

			return navigationCriteria;
		}
	}
}
