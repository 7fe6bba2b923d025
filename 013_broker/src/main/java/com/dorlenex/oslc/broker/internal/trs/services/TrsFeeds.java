/*
 * Builds the TRS feed descriptions the broker serves: one for project process resources and one
 * for each of six OSLC domains. Every feed gets an identifier, a localized title naming the broker
 * and the domain, a localized description naming the application and the kind of resources, and a
 * domain URI taken from the matching vocabulary namespace. Each call creates a new TrsFeed, so
 * callers get separate objects rather than a shared instance.
 */
package com.dorlenex.oslc.broker.internal.trs.services;

import com.dorlenex.oslc.app.jazz.model.JazzNetProcess;
import com.dorlenex.oslc.broker.Broker;
import com.dorlenex.oslc.broker.internal.nls.Messages;
import com.dorlenex.oslc.broker.internal.process.services.Domains;
import com.dorlenex.oslc.core.model.Namespace;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.domain.am.model.OslcAm;
import com.dorlenex.oslc.domain.cm.model.OslcCm;
import com.dorlenex.oslc.domain.config.model.OslcConfig;
import com.dorlenex.oslc.domain.qm.model.OslcQm;
import com.dorlenex.oslc.domain.rm.model.OslcRm;
import com.dorlenex.oslc.domain.scm.model.OslcScm;
import com.dorlenex.oslc.server.core.nls.Term;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.NLS;

import java.net.URI;

public class TrsFeeds {

    /**
     * The process feed uses the fixed identifier "process" rather than an identifier from Domains,
     * and it takes its domain URI from the Jazz process namespace.
     */
    public static TrsFeed getProcessFeed() {
        Messages messages = Messages.getInstance();
        return getFeed("process", messages.TrsFeeds_PROCESS_DOMAIN, Term.PROJECT.capitalizedPlural(), JazzNetProcess.getInstance());
    }

    /**
     * Pairs each supported domain with its resource description message and its vocabulary
     * namespace.
     */
    public static TrsFeed getFeed(Domain domain) {
        Messages messages = Messages.getInstance();
        return switch (domain) {
        case ARCHITECTURE_MANAGEMENT:
            yield getFeed(Domain.ARCHITECTURE_MANAGEMENT, messages.TrsFeeds_AM_RESOURCES, OslcAm.getInstance());
        case CHANGE_MANAGEMENT:
            yield getFeed(Domain.CHANGE_MANAGEMENT, messages.TrsFeeds_CM_RESOURCES, OslcCm.getInstance());
        case CONFIGURATION_MANAGEMENT:
            yield getFeed(Domain.CONFIGURATION_MANAGEMENT, messages.TrsFeeds_CONFIG_RESOURCES, OslcConfig.getInstance());
        case QUALITY_MANAGEMENT:
            yield getFeed(Domain.QUALITY_MANAGEMENT, messages.TrsFeeds_QM_RESOURCES, OslcQm.getInstance());
        case REQUIREMENT_MANAGEMENT:
            yield getFeed(Domain.REQUIREMENT_MANAGEMENT, messages.TrsFeeds_RM_RESOURCES, OslcRm.getInstance());
        case SOFTWARE_CONFIGURATION_MANAGEMENT:
            yield getFeed(Domain.SOFTWARE_CONFIGURATION_MANAGEMENT, messages.TrsFeeds_SCM_RESOURCES, OslcScm.getInstance());
        // A Domain constant not listed above is rejected with an IllegalStateException. A null
        // domain makes the switch itself throw a NullPointerException.
        default:
            throw new IllegalStateException("Unknown domain: " + domain);
        };
    }

    private static TrsFeed getFeed(String identifier, String domainName, String resourceDescription, Namespace namespace) {
        Messages messages = Messages.getInstance();
        TrsFeed feed = new TrsFeed();
        feed.setIdentifier(identifier);
        // The title template receives the broker name as argument 0 and the domain name as
        // argument 1. The description template gets the application name and the resource
        // description in the same way.
        feed.setTitle(NLS.bind(messages.TrsFeeds_FEED_TITLE, new Object[] { Broker.getInstance().getBrokerName(), domainName }));
        feed.setDescription(NLS.bind(messages.TrsFeeds_FEED_DESCRIPTION, new Object[] { Broker.getInstance().getApplicationName(), resourceDescription }));
        // The namespace URI string must parse as a URI, because URI.create throws
        // IllegalArgumentException otherwise.
        feed.setDomain(URI.create(namespace.getUri()));
        return feed;
    }

    private static TrsFeed getFeed(Domain domain, String resourceDescription, Namespace namespace) {
        // The domain's title in the current locales serves as the domain name, and its identifier
        // from Domains serves as the feed identifier.
        return getFeed(Domains.getIdentifier(domain), domain.getTitle(Locales.getLocales()), resourceDescription, namespace);
    }

    private TrsFeeds() {
        // prevent instantiation
    }

}
