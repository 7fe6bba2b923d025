/*
 * Dispatches resource events to TRS feeds. Each handler lists the domain URIs it serves, and
 * accept looks up the feed controller for each one. It then passes the event, that controller's
 * feed and event store, and one shared timestamp to the subclass's storeEvent. The
 * domain-to-controller map is static, shared by all handlers, and built once on the first accept,
 * so later feeds are not seen. A failure for one domain is logged and does not stop the others.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.trs;

import com.dorlenex.oslc.app.jira_cloud.client.model.JiraIdentifiedObject;
import com.dorlenex.oslc.server.trs.MissingTrsFeedException;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.services.TrsFeedController;
import com.dorlenex.oslc.server.trs.services.TrsFeedManager;
import com.dorlenex.oslc.server.trs.store.ResourceEventStore;

import java.net.URI;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles OSLC services events by forwarding them on Jira TRS feeds.
 *
 * @param <T> type of the resource the events apply to
 */
public abstract class TrsEventHandler<T extends JiraIdentifiedObject> implements BiConsumer<ResourceEvent.Type, T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TrsEventHandler.class);

    /**
     * Volatile so that a map published by initTrsControllers is visible to other threads at the
     * unlocked null check in accept.
     */
    private static volatile Map<URI, TrsFeedController> trsFeedControllers = null;

    private static Map<URI, TrsFeedController> createTrsControllers() {
        Map<URI, TrsFeedController> controllers = new HashMap<>();
        TrsFeedManager manager = TrsFeedManager.getInstance();
        for (TrsFeed feed : manager.getFeeds()) {
            try {
                // When two feeds share a domain, the later one in iteration order replaces the
                // earlier. A feed whose controller cannot be resolved is logged and left out.
                controllers.put(feed.getDomain(), manager.getFeedController(feed.getIdentifier()));
            } catch (MissingTrsFeedException e) {
                LOGGER.error("Failed to resolve controller of feed {}", feed.getIdentifier(), e);
            }
        }
        return controllers;
    }

    private static synchronized void initTrsControllers() {
        // Re-checked under the class lock so that concurrent first calls build the map only once.
        if (trsFeedControllers == null) {
            trsFeedControllers = createTrsControllers();
        }
    }

    private final Set<URI> applicableDomains;

    TrsEventHandler(URI... applicableDomains) {
        Objects.requireNonNull(applicableDomains, "applicableDomains cannot be null");
        if (applicableDomains.length == 0) {
            throw new IllegalArgumentException("at least one applicable domain is required");
        }

        // Duplicate URIs collapse in the set, so an event is stored once per distinct domain.
        this.applicableDomains = Arrays.stream(applicableDomains).collect(Collectors.toSet());
    }

    @Override
    public final void accept(ResourceEvent.Type eventType, T resource) {
        // Taken once so that the events stored for every domain in this call carry the same time.
        Date eventTime = new Date();

        if (trsFeedControllers == null) {
            initTrsControllers();
        }

        for (URI domain : this.applicableDomains) {
            TrsFeedController controller = trsFeedControllers.get(domain);
            if (controller == null) {
                LOGGER.warn("Unknown domain {} to process the {} event on TRS", domain, eventType);
                continue;
            }

            try {
                this.storeEvent(eventType, resource, controller.getFeed(), controller.getResourceEventStore(), eventTime);
            } catch (RuntimeException e) {
                LOGGER.error("Could not process the {} event on TRS {} feed", eventType, controller.getFeed(), e);
            }
        }
    }

    protected abstract void storeEvent(ResourceEvent.Type eventType, T resource, TrsFeed feed, ResourceEventStore eventStore, Date eventTime);
}
