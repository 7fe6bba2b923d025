/*
 * Exposes a Tracked Resource Set over JAX-RS: the root resource with its first change log page,
 * paged change log pages, paged base pages and a ZIP download of the feed. Each GET endpoint
 * except the download validates the page size and then runs a TrsStoreFunction through the feed
 * controller's store synchronizer in applyUnlock, which first activates the license and restores a
 * corrupted store. Reading the root resource refreshes the change log under applyLock and rebases
 * when the base is at least a day old or MAX_CHANGELOG_SIZE events have built up since the cutoff;
 * the base endpoint rebases only on age. A rebase audits its trigger, recomputes base members,
 * purges change events older than the retention window and audits a summary. Subclasses supply the
 * feed controller, which is created lazily once, and the factory that turns resource seeds into
 * URIs.
 */
package com.dorlenex.oslc.server.trs.services;

import com.dorlenex.licensing.LicenseService;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.trs.model.PaginatedBase;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcRequests;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.core.jobs.JobSchedule;
import com.dorlenex.oslc.server.core.jobs.JobScheduler;
import com.dorlenex.oslc.server.core.jobs.Jobs;
import com.dorlenex.oslc.server.process.ProjectAreaStoreException;
import com.dorlenex.oslc.server.trs.MissingTrsFunctionalUserException;
import com.dorlenex.oslc.server.trs.TrsFunctionalUserStoreException;
import com.dorlenex.oslc.server.trs.UnresolvedTrsFunctionalUserException;
import com.dorlenex.oslc.server.trs.internal.DateTimeUtils;
import com.dorlenex.oslc.server.trs.internal.TrsContext;
import com.dorlenex.oslc.server.trs.internal.nls.AuditEvents;
import com.dorlenex.oslc.server.trs.internal.nls.Errors;
import com.dorlenex.oslc.server.trs.internal.nls.Messages;
import com.dorlenex.oslc.server.trs.internal.services.PollChangeLog;
import com.dorlenex.oslc.server.trs.internal.services.Rebase;
import com.dorlenex.oslc.server.trs.internal.services.RefreshChangeLog;
import com.dorlenex.oslc.server.trs.internal.services.RefreshChangeLogResult;
import com.dorlenex.oslc.server.trs.internal.services.ResourceEventCount;
import com.dorlenex.oslc.server.trs.internal.services.TrsNotInitializedException;
import com.dorlenex.oslc.server.trs.model.ChangeEventSeed;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;
import com.dorlenex.oslc.server.trs.store.TrsStoreFunction;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import net.oauth.OAuthProblemException;

import org.eclipse.lyo.core.trs.ChangeEvent;
import org.eclipse.lyo.core.trs.ChangeLog;
import org.eclipse.lyo.core.trs.TrackedResourceSet;
import org.eclipse.lyo.server.oauth.core.OAuthConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TrsService {

    static final Logger LOGGER = LoggerFactory.getLogger(TrsService.class);

    /**
     * Number of change events counted since the base cutoff event at which reading the root
     * resource forces a rebase; for example, 5000 triggers one and 4999 does not.
     */
    public static final int MAX_CHANGELOG_SIZE = 5000;
    /**
     * Cap applied by getValidPageSize: a larger request is reduced without error, so 2500 becomes
     * 1000.
     */
    public static final int MAX_PAGE_SIZE = 1000;
    public static final int DEFAULT_PAGE_SIZE = 100;
    public static final String DEFAULT_START_INDEX_PARAM_NAME = "startIndex";
    public static final String DEFAULT_PAGE_SIZE_PARAM_NAME = "oslc.pageSize";
    public static final int DEFAULT_DAYS_KEEPING_CHANGE_EVENTS = 7;

    /**
     * Sub-path served by downloadFeed, relative to the service's root path.
     */
    static final String DOWNLOAD_TRS_PATH = "download";

    /**
     * Injected by JAX-RS; the inner store functions read it to build response URIs and to obtain
     * the seed URI factory.
     */
    @Context
    HttpServletRequest request;

    @Context
    private HttpHeaders headers;

    /**
     * Filled on first use by getDeletingChangeEventsDate, so the overridable retention count is
     * read only once per instance.
     */
    private Integer daysKeepingChangeEvents;
    private TrsFeedController feedController;

    /**
     * Synchronized so that concurrent requests on the same instance create at most one controller
     * through createTrsFeedController.
     */
    private synchronized TrsFeedController getFeedController() {
        if (feedController == null) {
            feedController = createTrsFeedController();
        }
        return feedController;
    }

    protected abstract TrsFeedController createTrsFeedController();

    /**
     * Maps a stored resource seed to the URI published as a base member or as the target of a
     * change event; it is fetched with the current request on each page build.
     */
    protected abstract Function<ResourceSeed, URI> getSeedsUriFactory(HttpServletRequest request);

    /**
     * Override this method if needed to setup a default page size different from
     * {@link #DEFAULT_PAGE_SIZE}
     */
    protected int getDefaultPageSize() {
        // Used by getValidPageSize only when the request has no page size parameter, and it is not
        // capped by MAX_PAGE_SIZE.
        return DEFAULT_PAGE_SIZE;
    }

    /**
     * Override this method if needed to customize the start index query parameter
     * name instead of: {@link #DEFAULT_START_INDEX_PARAM_NAME}
     */
    protected String getStartIndexParamName() {
        return DEFAULT_START_INDEX_PARAM_NAME;
    }

    /**
     * Override this method if needed to customize the page size query parameter
     * name instead of: {@link #DEFAULT_PAGE_SIZE_PARAM_NAME}
     */
    protected String getPageSizeParamName() {
        return DEFAULT_PAGE_SIZE_PARAM_NAME;
    }

    /**
     * Returns midnight, local time, at the start of the day that lies the retention count of days
     * before today; with 7 days, a call on day 10 of a month yields day 3. purgeChangeLog uses
     * this date as its cutoff.
     */
    protected final synchronized Date getDeletingChangeEventsDate() {
        if (this.daysKeepingChangeEvents == null) {
            this.daysKeepingChangeEvents = getDaysKeepingChangeEvents();
        }
        return java.sql.Date.valueOf(LocalDate.now().minusDays(this.daysKeepingChangeEvents));
    }

    /**
     * Override this method if needed to customize the number of days for keeping
     * ChangeEventSeeds instead of: {@link #DEFAULT_DAYS_KEEPING_CHANGE_EVENTS}
     */
    protected int getDaysKeepingChangeEvents() {
        return DEFAULT_DAYS_KEEPING_CHANGE_EVENTS;
    }

    /**
     * Converts TrsNotInitializedException and other store failures raised by the function into
     * service-unavailable OSLC responses. Exceptions built by checkCorruption propagate unchanged,
     * and so do those built elsewhere for bad requests.
     */
    private Response applyUnlock(TrsStoreFunction<Response> function) {
        // Runs on every request, before the corruption check and before any store access.
        LicenseService.activate("com.dorlenex.oslc.core.trs");
        checkCorruption();
        try {
            return getFeedController().getStoreSynchronizer().applyUnlock(function);
        } catch (TrsNotInitializedException e) {
            OslcError error = OslcErrors.serviceUnavailable(Errors.TrsService_BASE_NOT_COMPUTED, e.getMessage()).build();
            return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
        } catch (TrsStoreException e) {
            OslcError error = OslcErrors.serviceUnavailable(Errors.TrsService_RUN_SYNC_ERROR, e.getMessage()).cause(e).build();
            return OslcResponses.of(error, LOGGER).build(this.request, this.headers);
        }
    }

    /**
     * When the resource event store reports corruption, restores the store under the write lock
     * before the request continues; a failed restore ends the request with a service-unavailable
     * exception.
     */
    private void checkCorruption() {
        if (getFeedController().getStoreSynchronizer().getResourceEventStore().isCorrupted()) {
            try {
                String message = "TRS Store is corrupted; restoring to initial state";
                LOGGER.error(message);
                getFeedController().getStoreSynchronizer().applyLock(store -> {
                    store.restore();
                    return null; // restore() does not return a value, so return null
                });
            } catch (TrsStoreException e) {
                String message = "Failed to restore TRS Store to its initial state";
                OslcError error = OslcErrors.serviceUnavailable(Errors.TrsService_CHECK_CORRUPTION_ERROR, message).cause(e).build();
                throw OslcResponses.of(error, LOGGER).buildException();
            }
        }
    }

    /**
     * A null size gives the default, a size below 1 is rejected as a bad request, and any other
     * size is capped: 0 fails, 50 stays 50, and 5000 becomes 1000.
     */
    private int getValidPageSize(Integer size) {
        if (size == null) {
            return getDefaultPageSize();
        }
        if (size < 1) {
            String message = "Page size cannot be less than 1";
            OslcError error = OslcErrors.badRequest(Errors.TrsService_INVALID_PAGE_SIZE, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        return Math.min(size, MAX_PAGE_SIZE);
    }

    /**
     * Resolves the context through the TrsFeedManager singleton. A failure to resolve the
     * functional user, the project areas or the store is audited against the feed and rethrown as
     * a service-unavailable exception. RefreshChangeLog calls it only through a supplier.
     */
    private TrsContext getExposedTrsContext() {
        try {
            return TrsFeedManager.getInstance().getExposedTrsContext();
        } catch (MissingTrsFunctionalUserException | UnresolvedTrsFunctionalUserException
            | TrsFunctionalUserStoreException | ProjectAreaStoreException | TrsStoreException e) {
            AuditStore.getInstance().store(AuditEvents.functionalUserError(this.feedController.getFeed(), e.getMessage()));
            String message = Messages.getInstance().TrsService_MISSING_PRECONDITIONS;
            OslcError error = OslcErrors.serviceUnavailable(Errors.TrsService_MISSING_PRECONDITIONS, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * The size is validated while the function's argument is evaluated, that is before
     * applyUnlock, so an invalid size is rejected before license activation and the corruption
     * check.
     */
    @GET
    @Produces({ "text/xml", "application/xml", "application/rdf+xml", "text/turtle" })
    public Response getTrackedResourceSet(@QueryParam(DEFAULT_PAGE_SIZE_PARAM_NAME) final Integer pageSize) {
        LOGGER.trace("Fetching TrackedResourceSet by '{}', params = '{}'", this.request.getRequestURI(), this.request.getQueryString());
        Response response = applyUnlock(new GetTrackedResourceSet(getValidPageSize(pageSize)));
        LOGGER.trace("Finalizing TrackedResourceSet Response with HTTP {}", response.getStatus());
        return response;
    }

    /**
     * With no startIndex, Integer.MAX_VALUE is passed as the starting order, so this endpoint
     * always hands an explicit order to createChangeLogWithoutRefresh and never uses its fallback
     * to the last event order.
     */
    @GET
    @Path("changeLog")
    @Produces({ "text/xml", "application/xml", "application/rdf+xml", "text/turtle" })
    public Response getChangeLog(@QueryParam(DEFAULT_START_INDEX_PARAM_NAME) final Integer startingOrderId, @QueryParam(DEFAULT_PAGE_SIZE_PARAM_NAME) final Integer pageSize) {
        LOGGER.trace("Fetching ChangeLog by '{}', params = '{}'", this.request.getRequestURI(), this.request.getQueryString());
        Response response = applyUnlock(new GetChangeLog(startingOrderId == null ? Integer.MAX_VALUE : startingOrderId, getValidPageSize(pageSize)));
        LOGGER.trace("Finalizing ChangeLog Response with HTTP {}", response.getStatus());
        return response;
    }

    /**
     * An absent startIndex becomes an empty Optional, which marks the first base page; only that
     * page carries the cutoff event.
     */
    @GET
    @Path("base")
    @Produces({ "text/xml", "application/xml", "application/rdf+xml", "text/turtle" })
    public Response getBase(@QueryParam(DEFAULT_START_INDEX_PARAM_NAME) final Long startMemberId, @QueryParam(DEFAULT_PAGE_SIZE_PARAM_NAME) final Integer pageSize) {
        LOGGER.trace("Fetching Base by '{}', params = '{}'", this.request.getRequestURI(), this.request.getQueryString());
        Response response = applyUnlock(new GetBase(Optional.ofNullable(startMemberId), getValidPageSize(pageSize)));
        LOGGER.trace("Finalizing Base Response with HTTP {}", response.getStatus());
        return response;
    }

    /**
     * Method that builds a ChangeLog from the current TrsStore, but does not trigger
     * any refresh.
     * 
     * @param startingOrderId the cursor order id where to start building the change
     * log, the last event order being used when empty
     * @param pageSize the maximum number of ChangeEvents in the returned page
     * @throws TrsStoreException in case of error
     */
    final ChangeLog createChangeLogWithoutRefresh(TrsStore store, Optional<Integer> startingOrderId, int pageSize) throws TrsStoreException {
        // Polls up to pageSize seeds from the start order and converts each through the seed URI
        // factory. When the store returns a next order, a previous link is built from the request
        // URL with its query replaced, for example ...?startIndex=42&oslc.pageSize=100.
        Function<ResourceSeed, URI> factory = getSeedsUriFactory(this.request);
        List<ChangeEvent> changeEvents = new ArrayList<>(pageSize);
        // An empty cursor falls back to the control's last event order; GetChangeLog always
        // supplies a value, while the download writer passes its own cursor.
        int startOrder = startingOrderId.orElse(store.getControl().getLastEventOrder());
        Optional<Integer> nextPageOrder = store.pollChangeEventSeeds(startOrder, pageSize, event -> {
            changeEvents.add(event.asChangeEvent(factory));
        });
        ChangeLog changeLog = new ChangeLog();
        changeLog.setChange(changeEvents);
        if (nextPageOrder.isPresent()) {
            UriBuilder uriBuilder = Uris.builder(URI.create(request.getRequestURL().toString()));
            uriBuilder.replaceQuery(null);
            uriBuilder.queryParam(getStartIndexParamName(), nextPageOrder.get());
            uriBuilder.queryParam(getPageSizeParamName(), pageSize);
            changeLog.setPrevious(uriBuilder.build());
        }
        return changeLog;
    }

    /**
     * The caller's UriBuilder is modified here: its query is cleared and next-page parameters are
     * added to it. Members are appended in the order the store's callback delivers them, and the
     * returned id, if present, is where the next page starts.
     */
    final PaginatedBase createPaginatedBase(TrsStore store, UriBuilder uriBuilder, int pageSize, Optional<Long> startingMemberId) throws TrsStoreException {
        PaginatedBase base = new PaginatedBase();
        List<URI> members = new ArrayList<>(pageSize);
        Function<ResourceSeed, URI> seedsUriFactory = getSeedsUriFactory(this.request);
        Optional<Long> nextMemberId = store.collectBaseMembers(startingMemberId, Optional.of(pageSize), Optional.empty(), Optional.empty(), member -> {
            members.add(seedsUriFactory.apply(member));
        });
        base.setMembers(members);
        if (startingMemberId.isEmpty()) {
            // set cutoff event on the first page only (rdf:nil when none)
            ChangeEventSeed cutoffEvent = store.getControl().getBaseCutoffEvent();
            if (cutoffEvent == null) {
                base.setCutoffEvent(URI.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil"));
            } else {
                base.setCutoffEvent(cutoffEvent.asChangeEvent(seedsUriFactory).getAbout());
            }
        }
        // The query is cleared before the about URI is built, so every page, later ones included,
        // names the bare base URI. The parameters are then added to the same builder only for the
        // next-page link.
        uriBuilder.replaceQuery(null);
        URI baseURI = uriBuilder.build();
        base.setAbout(baseURI);
        if (nextMemberId.isPresent()) {
            uriBuilder.queryParam(getStartIndexParamName(), nextMemberId.get());
            uriBuilder.queryParam(getPageSizeParamName(), pageSize);
            base.setNextPageURI(uriBuilder.build());
        }
        return base;
    }

    /**
     * Unlike the other endpoints, this one does not go through applyUnlock. The FeedDownloadOutput
     * entity is written by JAX-RS after the method returns, and the file name combines the feed
     * identifier with the formatted current time.
     */
    @Path(DOWNLOAD_TRS_PATH)
    @GET
    @Produces({ "application/zip", "text/html" })
    public Response downloadFeed() {
        TrsFeedController controller = getFeedController();
        return Response.ok(new FeedDownloadOutput(this, controller)).header("Content-Disposition",
            MessageFormat.format("attachment; filename=TrsFeed_{0}_{1}.zip", controller.getFeed().getIdentifier(), DateTimeUtils.format(new Date()))).build();
    }

    /**
     * A computed base is outdated once at least 24 hours have passed since its last update: 23
     * hours gives false and 24 hours gives true. A base that has never been computed is always
     * outdated.
     */
    protected boolean isBaseOutdated(TrsServiceControl control) {
        if (control.isBaseComputed()) {
            long refreshInterval = TimeUnit.DAYS.toMillis(1);
            long currentInterval = new Date().getTime() - control.getBaseUpdate().getTime();
            if (currentInterval >= refreshInterval) {
                return true;
            }
            return false;
        }
        return true; // a base not computed yet is outdated
    }

    /**
     * Builds a readable message from three parts: a fixed text, the repair job's schedule if that
     * job is registered, and contact advice naming the OAuth application. If the application
     * cannot be read, the advice is left out and only logged. applyUnlock turns the thrown
     * exception into a service-unavailable response.
     */
    private void assertBaseComputed(TrsStore store) throws TrsNotInitializedException {
        if (!store.getControl().isBaseComputed()) {
            Messages messages = Messages.getInstance();
            StringBuilder buffer = new StringBuilder();
            buffer.append(messages.TrsService_NOT_INITIALIZED_ERROR);
            buffer.append(' ');
            JobScheduler.getInstance().getJob("com.dorlenex.oslc.server.trs.repair").ifPresent(job -> {
                // A fixed-rate schedule is shown as its localized short time of day, for example
                // hour 2 and minute 30; any other schedule type is described by
                // Jobs.getDescription.
                if (job.getSchedule() instanceof JobSchedule.FixedRateSchedule) {
                    JobSchedule.FixedRateSchedule schedule = (JobSchedule.FixedRateSchedule) job.getSchedule();
                    String time = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).format(LocalTime.of(schedule.getHour(), schedule.getMinute()));
                    buffer.append(NLS.bind(messages.TrsService_NOT_INITIALIZED_SCHEDULE, time));
                    buffer.append(' ');
                } else {
                    buffer.append(Jobs.getDescription(messages.TrsJobs_REPAIR_JOB_TITLE, job.getSchedule()));
                }
            });
            try {
                buffer.append(NLS.bind(messages.TrsService_NOT_INITIALIZED_CONTACT_ADVICE, OAuthConfiguration.getInstance().getApplication().getName()));
            } catch (OAuthProblemException e) {
                LOGGER.error("Failed to get the OAuth applicaton", e);
            }
            throw new TrsNotInitializedException(buffer.toString());
        }
    }

    private Rebase.ChangeLogPurgeResult purgeChangeLog(TrsStore store) throws TrsStoreException {
        Date deletingChangeEventsDate = getDeletingChangeEventsDate();
        Optional<ChangeEventSeed> purgingEvent = store.getFirstChangeEventSince(deletingChangeEventsDate);
        // The purge time is the first retained event's time, or the cutoff date when no event
        // follows it; the order is 0 in that case.
        Date purgingTime = purgingEvent.map(ChangeEventSeed::getResourceEvent).map(ResourceEvent::getTime).orElse(deletingChangeEventsDate);
        int purgingOrder = purgingEvent.map(ChangeEventSeed::getOrder).orElse(0);
        // For example, a first retained event with order 120 passes 119; Math.max keeps the
        // argument at 0 or above when that event's order is 0 or 1.
        int purgedEvents = store.removeChangeEventSeedsBefore(Math.max(purgingOrder - 1, 0));
        return new Rebase.ChangeLogPurgeResult(purgedEvents, purgingOrder, purgingTime);
    }

    /**
     * Both callers invoke this inside applyLock, so the base recomputation and the purge happen
     * while the synchronizer's write lock is held.
     */
    private void rebase(TrsStore store, TrackedResourceCollector collector, AuditEvent triggerEvent) throws TrsStoreException {
        // first: audit event trigger
        AuditStore.getInstance().store(triggerEvent);
        // then: rebase base members
        TrsFeed feed = getFeedController().getFeed();
        ResourceEventCount baseResult = new Rebase(store, collector, feed).call();
        // finally: cleanup an old but obsolete change log
        Rebase.ChangeLogPurgeResult purgeResult = purgeChangeLog(store);
        // and close with summary
        AuditStore.getInstance().store(AuditEvents.rebaseCompleted(feed, baseResult, purgeResult));
    }

    /**
     * Serves the root resource; size limits the number of change events placed in its embedded
     * first change log page.
     */
    private class GetTrackedResourceSet implements TrsStoreFunction<Response> {

        private final int size;

        public GetTrackedResourceSet(int size) {
            this.size = size;
        }

        @Override
        public Response apply(TrsStore store) throws TrsStoreException {
            assertBaseComputed(store);

            // fill Tracked Resource Set
            StringBuffer requestURL = request.getRequestURL();
            // The TRS URI is taken before the buffer is modified, and the base URI appends base
            // after making sure there is a trailing slash, so .../trs becomes .../trs/base.
            URI trsURI = URI.create(requestURL.toString());
            if (!requestURL.toString().endsWith("/")) {
                requestURL.append('/');
            }
            requestURL.append("base");
            URI baseURI = URI.create(requestURL.toString());
            ChangeLog changeLog = getChangeLog(store, getFeedController().getTrackedResourceCollector());
            TrackedResourceSet trs = new TrackedResourceSet();
            trs.setAbout(trsURI);
            trs.setBase(baseURI);
            try {
                // setChangeLog declares URISyntaxException; wrapping it as a store exception makes
                // applyUnlock report it as service unavailable.
                trs.setChangeLog(changeLog);
            } catch (URISyntaxException e) {
                throw new TrsStoreException("Failed to assign a change log to the Tracked Resource Set", e);
            }
            return OslcResponses.ok(trs).build(request, headers);
        }

        /**
         * The first page holds the events polled after the refresh. Its previous link points to
         * the changeLog sub-path with the next order, for example
         * .../trs/changeLog?startIndex=42&oslc.pageSize=100.
         */
        private ChangeLog getChangeLog(TrsStore store, TrackedResourceCollector collector) throws TrsStoreException {
            ChangeLog changeLog = new ChangeLog();
            RefreshChangeLogResult result = refreshChangeLog(store, collector);
            changeLog.setChange(result.getChangeEvents());
            Optional<Integer> nextPageOrder = result.getNextPageOrder();
            if (nextPageOrder.isPresent()) {
                UriBuilder uriBuilder = Uris.builder(URI.create(request.getRequestURL().toString()));
                // ensure the change log path is appended after a slash
                if (!request.getRequestURL().toString().endsWith("/")) {
                    uriBuilder.path("/");
                }
                uriBuilder.path("changeLog");
                uriBuilder.queryParam(getStartIndexParamName(), nextPageOrder.get());
                uriBuilder.queryParam(getPageSizeParamName(), size);
                changeLog.setPrevious(uriBuilder.build());
            }
            return changeLog;
        }

        /**
         * Modifies the store only inside applyLock: it refreshes the change log, then may rebase.
         * The first page is polled after applyLock returns, using the store this function was
         * given.
         */
        @SuppressWarnings("synthetic-access")
        private RefreshChangeLogResult refreshChangeLog(TrsStore store, TrackedResourceCollector collector) throws TrsStoreException {
            // first aim to refresh sync with internal and external data modifications
            TrsFeed feed = getFeedController().getFeed();
            getFeedController().getStoreSynchronizer().applyLock(syncStore -> {
                // refresh change log using only the ALWAYS strategy
                Collection<TrackedResourceCollector.EventCollectorStrategy> acceptedStrategies = Arrays.asList(TrackedResourceCollector.EventCollectorStrategy.ALWAYS);
                // in case of error, getting the TrsContext provides an access to more specific diagnostic
                new RefreshChangeLog(syncStore, collector, acceptedStrategies, feed, () -> getExposedTrsContext()).call();
                // then ensure to recompute a more recent base when too old or after too many change events
                TrsServiceControl control = syncStore.getControl();
                // Age is checked first; when the base is outdated, the event count check is
                // skipped for this refresh.
                if (isBaseOutdated(control)) {
                    AuditEvent triggerEvent = AuditEvents.rebaseTriggeredForOutdated(feed);
                    TrsService.this.rebase(syncStore, collector, triggerEvent);
                } else { // check if threshold of rebase trigger is reached for too many events
                    // A missing cutoff event becomes an empty Optional, which is passed on to the
                    // count as is.
                    Optional<ChangeEventSeed> sinceLastRebase = Optional.ofNullable(control.getBaseCutoffEvent());
                    long sincelastRebaseEventsCount = store.countChangeEventSeeds(sinceLastRebase);
                    if (sincelastRebaseEventsCount >= TrsService.MAX_CHANGELOG_SIZE) {
                        AuditEvent triggerEvent = AuditEvents.rebaseTriggeredForTooManyEvents(feed, sincelastRebaseEventsCount);
                        TrsService.this.rebase(syncStore, collector, triggerEvent);
                    }
                }
                return null; // RefreshChangeLog result is not returned by refreshChangeLog()
            });
            // then poll change log from refresh result and expose it without new sync attempt
            return new PollChangeLog(store, collector, feed, size, getSeedsUriFactory(request)).call();
        }
    }

    /**
     * Serves one change log page from the store as it is, without refreshing; an uninitialized
     * base gives service unavailable through applyUnlock.
     */
    private class GetChangeLog implements TrsStoreFunction<Response> {
        private final int startingOrderId;
        private final int size;

        public GetChangeLog(int startingOrderId, int size) {
            this.startingOrderId = startingOrderId;
            this.size = size;
        }

        @Override
        public Response apply(TrsStore store) throws TrsStoreException {
            assertBaseComputed(store);
            ChangeLog changeLog = createChangeLogWithoutRefresh(store, Optional.of(startingOrderId), size);
            // The about URI is the full request URI including its query, so each page names itself
            // with its own cursor.
            URI changeLogURI = OslcRequests.of(request).getFullUri();
            changeLog.setAbout(changeLogURI);
            return OslcResponses.ok(changeLog).build(request, headers);
        }
    }

    /**
     * Serves one base page, rebasing first when the base has reached the one-day age limit.
     */
    private class GetBase implements TrsStoreFunction<Response> {
        private final Optional<Long> startingMemberId;
        private final int size;

        public GetBase(Optional<Long> startingMemberId, int size) {
            this.startingMemberId = startingMemberId;
            this.size = size;
        }

        @Override
        public Response apply(TrsStore store) throws TrsStoreException {
            assertBaseComputed(store);

            // check if base needs to be refreshed (eg. too old)
            if (isBaseOutdated(store.getControl())) {
                // a write lock is required for rebase purposes
                getFeedController().getStoreSynchronizer().applyLock(syncStore -> {
                    // The outer age check runs without the write lock, so a fresh base never takes
                    // it; this method checks again once the lock is held.
                    ensureBaseRefreshed(syncStore);
                    return null; // must return null since ensureBaseRefreshed() does not return a value
                });
            }

            // handle the request
            UriBuilder uriBuilder = UriBuilder.fromPath(request.getRequestURL().toString());
            // createPaginatedBase clears the query of this builder, so the about URI is the base
            // URL without startIndex or oslc.pageSize.
            return OslcResponses.ok(createPaginatedBase(store, uriBuilder, size, this.startingMemberId)).build(request, headers);
        }

        /**
         * Rebases with the feed controller's collector and audits an outdated-base trigger;
         * nothing happens if the base is already fresh at this point.
         */
        private void ensureBaseRefreshed(TrsStore store) throws TrsStoreException {
            // check again under the write lock, as another request may have rebased meanwhile
            if (isBaseOutdated(store.getControl())) {
                AuditEvent triggerEvent = AuditEvents.rebaseTriggeredForOutdated(getFeedController().getFeed());
                TrackedResourceCollector collector = getFeedController().getTrackedResourceCollector();
                TrsService.this.rebase(store, collector, triggerEvent);
            }
        }
    }
}
