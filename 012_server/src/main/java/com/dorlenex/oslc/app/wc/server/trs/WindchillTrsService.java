/*
 * Publishes three TRS 2.0 feeds for Windchill resources: AM, CM and process. Each feed pairs a
 * store synchronizer with a tracked resource collector. The synchronizer wraps a WindchillTrsStore
 * built from a domain namespace and three database operations: base, change event and stage change
 * event. initTrs installs a WindchillTrsFeedManager, fills the static synchronizer and collector
 * fields, then registers one feed controller per domain. Each controller is built lazily from
 * those fields, so the fields must be set before any controller getter runs. Seed URIs come from
 * looking up each seed's type id as a ResourceSeedType.
 */
package com.dorlenex.oslc.app.wc.server.trs;

import com.dorlenex.oslc.app.wc.server.am.trs.AMTrackedResourceCollector;
import com.dorlenex.oslc.app.wc.server.cm.trs.CMTrackedResourceCollector;
import com.dorlenex.oslc.app.wc.server.process.trs.ProcessTrackedResourceCollector;
import com.dorlenex.oslc.app.wc.server.trs.db.operation.OslcTrsAmBaseDbOperation;
import com.dorlenex.oslc.app.wc.server.trs.db.operation.OslcTrsAmChangeEventDbOperation;
import com.dorlenex.oslc.app.wc.server.trs.db.operation.OslcTrsAmStageChangeEventDbOperation;
import com.dorlenex.oslc.app.wc.server.trs.db.operation.OslcTrsCmBaseDbOperation;
import com.dorlenex.oslc.app.wc.server.trs.db.operation.OslcTrsCmChangeEventDbOperation;
import com.dorlenex.oslc.app.wc.server.trs.db.operation.OslcTrsCmStageChangeEventDbOperation;
import com.dorlenex.oslc.app.wc.server.trs.db.operation.OslcTrsProcessBaseDbOperation;
import com.dorlenex.oslc.app.wc.server.trs.db.operation.OslcTrsProcessChangeEventDbOperation;
import com.dorlenex.oslc.app.wc.server.trs.db.operation.OslcTrsProcessStageChangeEventDbOperation;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.services.TrsFeedController;
import com.dorlenex.oslc.server.trs.services.TrsFeedManager;
import com.dorlenex.oslc.server.trs.services.TrsService;
import com.dorlenex.oslc.server.trs.store.TrsStoreSynchronizer;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WindchillTrsService extends TrsService {

    private static final Logger LOGGER = LoggerFactory.getLogger(WindchillTrsService.class);

    /**
     * One synchronizer per domain, assigned only by initTrs and null until it runs; the feed
     * controller getters read them through the public getters.
     */
    private static TrsStoreSynchronizer amWindchillTrsStoreSynchronizer;
    private static TrsStoreSynchronizer cmWindchillTrsStoreSynchronizer;
    private static TrsStoreSynchronizer processWindchillTrsStoreSynchronizer;

    /**
     * Collectors paired one-to-one with the synchronizers above, assigned together with them in
     * initTrs.
     */
    private static WindchillTrackedResourceCollector amTrackedResourceCollector;
    private static WindchillTrackedResourceCollector cmTrackedResourceCollector;
    private static WindchillTrackedResourceCollector processTrackedResourceCollector;

    /**
     * Created on the first call to the matching synchronized getter and cached afterwards; initTrs
     * does not reset them.
     */
    private static TrsFeedController processTrsFeedController;
    private static TrsFeedController amTrsFeedController;
    private static TrsFeedController cmTrsFeedController;

    /**
     * Initialize the Windchill TRS service.
     */
    public static synchronized void initTrs() {
        LOGGER.debug("Initializing TRS Service");
        // The manager is installed before registration so that the getInstance calls at the end of
        // this method register controllers with this WindchillTrsFeedManager.
        TrsFeedManager.setInstance(new WindchillTrsFeedManager());

        // The AM store is keyed by the same namespace URI that getAmTrsFeedController sets as the
        // AM feed's domain; CM and process follow the same pairing.
        amWindchillTrsStoreSynchronizer = new TrsStoreSynchronizer(new WindchillTrsStore<>(URI.create("http://open-services.net/ns/am#"),
                        new OslcTrsAmBaseDbOperation(),
                        new OslcTrsAmChangeEventDbOperation(),
                        new OslcTrsAmStageChangeEventDbOperation())
        );
        amTrackedResourceCollector = new AMTrackedResourceCollector();

        cmWindchillTrsStoreSynchronizer = new TrsStoreSynchronizer(new WindchillTrsStore<>(URI.create("http://open-services.net/ns/cm#"),
                        new OslcTrsCmBaseDbOperation(),
                        new OslcTrsCmChangeEventDbOperation(),
                        new OslcTrsCmStageChangeEventDbOperation())
        );
        cmTrackedResourceCollector = new CMTrackedResourceCollector();

        processWindchillTrsStoreSynchronizer = new TrsStoreSynchronizer(new WindchillTrsStore<>(URI.create("http://jazz.net/ns/process#"),
                        new OslcTrsProcessBaseDbOperation(),
                        new OslcTrsProcessChangeEventDbOperation(),
                        new OslcTrsProcessStageChangeEventDbOperation())
        );
        processTrackedResourceCollector = new ProcessTrackedResourceCollector();

        // Registration comes last because each getter builds its controller from the synchronizer
        // and collector fields assigned just above; the order of registration is AM, CM, process.
        TrsFeedManager.getInstance().registerFeedController(getAmTrsFeedController());
        TrsFeedManager.getInstance().registerFeedController(getCmTrsFeedController());
        TrsFeedManager.getInstance().registerFeedController(getProcessTrsFeedController());
    }

    /**
     * The factory is built per request but never reads the request; seeds map to URIs only through
     * their type and id.
     */
    @Override
    protected Function<ResourceSeed, URI> getSeedsUriFactory(HttpServletRequest request) {
        return resourceSeed -> {
            // The seed's type id selects a ResourceSeedType, whose getResourceURL turns the seed
            // id into the resource URI.
            ResourceSeedType resourceType = ResourceSeedType.valueOfId(resourceSeed.getType());
            return resourceType.getResourceURL(resourceSeed.getId());
        };
    }

    /**
     * These getters are not synchronized and return null until initTrs has run.
     */
    public static TrsStoreSynchronizer getAmWindchillTrsStoreSynchronizer() {
        return amWindchillTrsStoreSynchronizer;
    }

    public static TrsStoreSynchronizer getCmWindchillTrsStoreSynchronizer() {
        return cmWindchillTrsStoreSynchronizer;
    }

    public static TrsStoreSynchronizer getProcessWindchillTrsStoreSynchronizer() {
        return processWindchillTrsStoreSynchronizer;
    }

    public static WindchillTrackedResourceCollector getAmTrackedResourceCollector() {
        return amTrackedResourceCollector;
    }

    public static WindchillTrackedResourceCollector getCmTrackedResourceCollector() {
        return cmTrackedResourceCollector;
    }

    public static WindchillTrackedResourceCollector getProcessTrackedResourceCollector() {
        return processTrackedResourceCollector;
    }

    /**
     * Returns the {@link TrsFeedController} of the registered {@link WindchillTrsFeedManager} of kind Process. It is
     * initialized once (when invoked for the first time).
     */
    public static synchronized TrsFeedController getProcessTrsFeedController() {
        // The null check runs inside a synchronized method, so concurrent first callers create
        // only one controller.
        if (processTrsFeedController == null) {
            TrsFeed feed = new TrsFeed();
            // The identifier distinguishes this feed from the "am" and "cm" feeds registered with
            // the same manager.
            feed.setIdentifier("process");
            feed.setTitle("OSLC Connect for Windchill Process Resources (TRS 2.0)");
            feed.setDescription("Contains Windchill process resources, including Windchill products.");
            feed.setDomain(URI.create("http://jazz.net/ns/process#"));
            // The controller captures whatever the synchronizer and collector getters return at
            // this moment, so it depends on initTrs having already set them.
            processTrsFeedController = new TrsFeedController(feed, getProcessWindchillTrsStoreSynchronizer(),
                            getProcessTrackedResourceCollector());
        }
        return processTrsFeedController;

    }

    /**
     * Returns the {@link TrsFeedController} of the registered {@link WindchillTrsFeedManager} of kind AM. It is
     * initialized once (when invoked for the first time).
     */
    public static synchronized TrsFeedController getAmTrsFeedController() {
        // Same lazy, single-creation pattern as the process controller, holding the AM feed
        // metadata.
        if (amTrsFeedController == null) {
            TrsFeed feed = new TrsFeed();
            feed.setIdentifier("am");
            feed.setTitle("OSLC Connect for Windchill AM Resources (TRS 2.0)");
            feed.setDescription("Contains information about changes to parts.");
            feed.setDomain(URI.create("http://open-services.net/ns/am#"));
            // The AM synchronizer and collector are both created in initTrs before this getter is
            // first called there.
            amTrsFeedController = new TrsFeedController(feed, getAmWindchillTrsStoreSynchronizer(),
                            getAmTrackedResourceCollector());
        }
        return amTrsFeedController;
    }

    /**
     * Returns the {@link TrsFeedController} of the registered {@link WindchillTrsFeedManager} of kind CM. It is
     * initialized once (when invoked for the first time).
     */
    public static synchronized TrsFeedController getCmTrsFeedController() {
        // Same lazy, single-creation pattern, holding the CM feed metadata.
        if (cmTrsFeedController == null) {
            TrsFeed feed = new TrsFeed();
            feed.setIdentifier("cm");
            feed.setTitle("OSLC Connect for Windchill CM Resources (TRS 2.0)");
            feed.setDescription(
                            "Contains information about changes to change requests, change notices and problem reports.");
            // The domain matches the namespace URI given to the CM WindchillTrsStore in initTrs.
            feed.setDomain(URI.create("http://open-services.net/ns/cm#"));
            cmTrsFeedController = new TrsFeedController(feed, getCmWindchillTrsStoreSynchronizer(),
                            getCmTrackedResourceCollector());
        }
        // Later calls skip construction and return this cached instance, even if initTrs has since
        // replaced the synchronizer and collector fields.
        return cmTrsFeedController;
    }

}
