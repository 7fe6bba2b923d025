/*
 * Fetches one part by identifier and converts it to a WindchillPart. Without a configuration
 * context, the part comes straight from the database by identifier. With one, the part's master is
 * looked up and the configuration context's contribution for the master's container is resolved to
 * a local configuration. The version chosen by that local configuration's navigation criteria is
 * then returned. getWTPart is public and returns the WTPart before conversion.
 */
package com.dorlenex.oslc.app.wc.server.am.command;

import com.dorlenex.oslc.app.wc.server.am.db.WTPartDbOperation;
import com.dorlenex.oslc.app.wc.server.am.model.WindchillPart;
import com.dorlenex.oslc.app.wc.server.am.model.WindchillPartFactory;
import com.dorlenex.oslc.app.wc.server.am.nls.Errors;
import com.dorlenex.oslc.app.wc.server.am.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.config.command.GetWindchillGCContribution;
import com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfigurationDbOperation;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.domain.config.model.Configuration;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.filter.NavigationCriteria;
import wt.part.WTPart;
import wt.part.WTPartMaster;

public class GetWindchillPart implements OslcConnectCommand<WindchillPart> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetWindchillPart.class);

    private final HttpServletRequest request;
    private final String identifier;
    private final ConfigContext configContext;

    public GetWindchillPart(HttpServletRequest request, ConfigContext configContext, String identifier) {
        this.request = request;
        this.identifier = identifier;
        this.configContext = configContext;
    }

    @Override
    public WindchillPart call() {
        WindchillPartFactory windchillPartFactory = new WindchillPartFactory();
        WTPart wtPart = getWTPart();
        return windchillPartFactory.create(wtPart);
    }

    public WTPart getWTPart() {
        // The branch decides whether the identifier is read as a specific part or as a master
        // whose version the configuration picks.
        if (configContext.isPresent()) {
            return getGCPart();
        } else {
            return WTPartDbOperation.getInstance().getPart(identifier);
        }
    }

    /**
     * Needs a present configuration context, since get() is called on it unchecked; only getWTPart
     * calls this, after isPresent(). When the container has no contributing local configuration, a
     * not-found error is thrown with a generic message and a description naming the container.
     */
    private WTPart getGCPart() {
        WTPartDbOperation dbOperation = WTPartDbOperation.getInstance();
        WTPartMaster master = dbOperation.getPartMaster(identifier);

        // The container reference string tells the contribution lookup which container's local
        // configuration to look for within the target configuration context.
        Optional<Configuration> localConfiguration = new GetWindchillGCContribution(request, master.getContainerReference().toString(), configContext.get()).call();
        if (localConfiguration.isPresent()) {
            // now find the appropriate version that matches the local configuration
            NavigationCriteria navigationCriteria = new OslcLocalConfigurationDbOperation().get(localConfiguration.get().getIdentifier())
                    .getWindchillInstanceNavigationCriteria();
            // The local configuration is reloaded by its identifier to get its Windchill
            // navigation criteria, which then pick one version of the master.
            return dbOperation.getPart(master, navigationCriteria);
        } else {
            // no local configuration associated with the target configuration context
            String message = Messages.GetWindchillPart_NO_PART_VERSION_FOR_CONFIG_CONTEXT;
            String description = NLS.bind(Messages.GetWindchillPart_NO_LOCAL_CONFIGURATION_FOR_PRODUCT_AND_CONFIG_CONTEXT,
                    master.getContainerReference().getName());
            OslcError error = OslcErrors.notFound(Errors.GetWindchillPart_NO_PART_VERSION_FOR_CONFIG_CONTEXT, message)
                    .description(description)
                    .build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

}
