package com.dorlenex.oslc.server.trs.services;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.core.util.Threads;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.Settings;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.core.PersonStore;
import com.dorlenex.oslc.server.core.PersonStoreException;
import com.dorlenex.oslc.server.oauth.FunctionalUser;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.process.ProjectAreaStore;
import com.dorlenex.oslc.server.process.ProjectAreaStoreException;
import com.dorlenex.oslc.server.trs.ConcurrentTrsProcessException;
import com.dorlenex.oslc.server.trs.MissingTrsFeedException;
import com.dorlenex.oslc.server.trs.MissingTrsFunctionalUserException;
import com.dorlenex.oslc.server.trs.TrsFunctionalUserStoreException;
import com.dorlenex.oslc.server.trs.UnresolvedTrsFunctionalUserException;
import com.dorlenex.oslc.server.trs.internal.TrsContext;
import com.dorlenex.oslc.server.trs.internal.jobs.TrsJobs;
import com.dorlenex.oslc.server.trs.internal.nls.AuditEvents;
import com.dorlenex.oslc.server.trs.internal.nls.Errors;
import com.dorlenex.oslc.server.trs.internal.services.FeedStatus;
import com.dorlenex.oslc.server.trs.internal.services.RefreshChangeLog;
import com.dorlenex.oslc.server.trs.internal.services.TrsProcess;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.DorlenexTrs;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector.EventCollectorStrategy;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.model.TrsFeedStatus;
import com.dorlenex.oslc.server.trs.model.TrsProcessStatus;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;

import java.net.URI;
import java.text.MessageFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.eclipse.lyo.server.oauth.core.consumer.LyoOAuthConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link TrsFeedManager} manages the TRS feeds assigned for a particular TRS applications.
 * <p>
 * The TRS applications should register {@link TrsFeed} using {@link #registerFeedController(TrsFeedController)} so that
 * they can be managed later on.
 * <p>
 * It provides all the necessary functionalities to manage TRS feeds and their associated resources.
 */
public abstract class TrsFeedManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(TrsFeedManager.class);

	/**
	 * The operation-specific work that a process thread runs once a process has been created for a
	 * feed.
	 */
	@FunctionalInterface
	private interface TrsProcessExecution {
		/**
		 * Executes the TRS process with the provided context and reporters
		 *
		 * @param trsProcess the TRS process to execute
		 * @param feedController the feed controller
		 * @param trsContext the TRS context
		 * @param statusReporter the TRS process status reporter
		 */
		void execute(TrsProcess trsProcess, TrsFeedController feedController, TrsContext trsContext, Consumer<TrsProcess.Status> statusReporter);
	}

	/**
	 * The singleton instance of the {@link TrsFeedManager} to be used by the TRS micro-service.
	 */
	private static TrsFeedManager instance;

	/**
	 * Sets the singleton instance of the {@link TrsFeedManager} to be used by the TRS micro-service. This method should be called
	 * once per TRS micro-service application as a result, the instance will be automatically initialized during the
	 * startup of the micro-service.
	 *
	 * @param trsFeedManager The {@link TrsFeedManager} to use for the current TRS micro-service
	 */
	public static synchronized void setInstance(final TrsFeedManager trsFeedManager) {
		// Each call replaces the previous instance, schedules the jobs and clears the exposed
		// project areas cache again.
		Objects.requireNonNull(trsFeedManager, "A TrsFeedManager must be provided");
		TrsFeedManager.instance = trsFeedManager;

		// ensure the TRS jobs are scheduled
		TrsJobs.scheduleJobs();

		// invalidate the cache of exposed project areas on startup
		ExposedProjectAreasCache.getInstance().invalidate();
	}

	/**
	 * Gets the singleton instance of the {@link TrsFeedManager} to be used by the TRS micro-service. It is initialized
	 * automatically during the micro-service startup with the available {@link TrsFeedManager} provided.
	 *
	 * @return The instance of the {@link TrsFeedManager} to use for the current TRS micro-service
	 * @throws WebApplicationException with HTTP 500, if no instance was set
	 */
	public static synchronized TrsFeedManager getInstance() {
		// Calling this before setInstance fails with a server error response rather than returning
		// null.
		if (TrsFeedManager.instance == null) {
			final String message = "OSLC application is not properly initialized. Please contact your administrator.";
			final OslcError error = OslcErrors
					.serverError(Errors.TrsFeedManager_NO_INSTANCE_AVAILABLE, message)
					.build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		return TrsFeedManager.instance;
	}

	/**
	 * The collection of TRS feeds per {@link TrsFeed#getIdentifier()}
	 */
	// don't use a ConcurrentHashMap, to make sure all operations in this class are thread safe
	// (they are synchronized on this)
	private final Map<String, TrsFeedController> feedControllers = new HashMap<>();

	/**
	 * Registers a feed to be managed by this {@link TrsFeedManager}.
	 *
	 * @param trsFeedController The feed to register
	 * @throws IllegalStateException if the feed is already registered (e.g., another feed exists with the same {@link TrsFeed#getIdentifier()}).
	 */
	public synchronized final void registerFeedController(final TrsFeedController trsFeedController) {
		final TrsFeed feed = trsFeedController.getFeed();

		// Identifiers are unique: a second controller for the same identifier is rejected, and the
		// first registration is kept unchanged.
		if (this.feedControllers.containsKey(trsFeedController.getFeed().getIdentifier())) {
			throw new IllegalStateException(MessageFormat.format("Impossible to register a TrsFeed identified by {0}. The feed has already been registered.", feed.getIdentifier()));
		}

		this.feedControllers.put(feed.getIdentifier(), trsFeedController);
		scheduleEventCollectorOnStartup(trsFeedController);
	}

	private void scheduleEventCollectorOnStartup(final TrsFeedController trsFeedController) {
		final String feedId = trsFeedController.getFeed().getIdentifier();
		final TrackedResourceCollector collector = trsFeedController.getTrackedResourceCollector();
		final TrackedResourceCollector.EventCollectorStrategy strategy = collector.getEventCollectorStrategy();
		// A NEVER strategy skips startup collection entirely. The registration itself still
		// succeeds.
		if (strategy == EventCollectorStrategy.NEVER) {
			LOGGER.debug("Discarded event collector for TRS feed {}, as collector is not to run at startup", feedId);
			return;
		}

		try {
			// The control is read without the store lock, only to decide whether collection is
			// worthwhile. An unbuilt base or a read failure means no thread is started.
			final TrsServiceControl control = trsFeedController.getStoreSynchronizer().applyUnlock(TrsStore::getControl);
			if (control.isBaseComputed() == false) {
				LOGGER.debug("Discarded event collector for TRS feed {} at startup, as TRS base is not computed", feedId);
				return;
			}
		}
		catch (TrsStoreException e) {
			LOGGER.error("Failed to get TRS control for TRS feed {} at startup", feedId, e);
			return;
		}

		// Collection runs on a separate named thread so that registration, which holds this
		// manager's monitor, does not wait for it. Failures are only logged and never reach the
		// caller of registerFeedController.
		Thread thread = Threads.getThreadFactory().newThread(() -> {
			try {
				trsFeedController.getStoreSynchronizer().applyLock(syncStore -> {
					try {
						LOGGER.debug("Executing event collector for TRS feed {} at startup", feedId);
						// Only collectors whose strategy is STARTUP or ALWAYS are refreshed here.
						Collection<EventCollectorStrategy> strategies = Arrays.asList(EventCollectorStrategy.STARTUP, EventCollectorStrategy.ALWAYS);
						TrsContext trsContext = getExposedTrsContext();
						new RefreshChangeLog(syncStore, collector, strategies, trsFeedController.getFeed(), () -> trsContext).call();
						LOGGER.debug("Changelog refreshed for TRS feed {} at startup", feedId);
						return null;
					} catch (MissingTrsFunctionalUserException | UnresolvedTrsFunctionalUserException | TrsFunctionalUserStoreException | ProjectAreaStoreException e) {
						// The lock callback may only throw TrsStoreException, so the other checked
						// failures are wrapped in it and reported by the catch below.
						throw new TrsStoreException(e.getMessage(), e);
					}
				});
			} catch (TrsStoreException e) {
				LOGGER.error("Failed to collect events for TRS feed {} at startup", feedId, e);
			}
		});
		thread.setName("TRS initialization of " + feedId);
		thread.start();
	}

	/**
	 * Gets the feed controllers registered in the current {@link TrsFeedManager}
	 *
	 * @return an unmodifiable collection of {@link TrsFeedController}
	 */
	synchronized Collection<TrsFeedController> getFeedControllers() {
		// an unmodifiable copy taken under the lock, so callers cannot alter the registered controllers and may iterate it unlocked
		return List.copyOf(this.feedControllers.values());
	}

	/**
	 * Gets the feed controller assigned to this {@link TrsFeedManager} with {@link TrsFeed#getIdentifier()} the same as the one given as parameter.
	 *
	 * @param feedIdentifer The {@link TrsFeed#getIdentifier()} to look for
	 * @return The {@link TrsFeedController} of the feed with the express {@link TrsFeed#getIdentifier()}
	 * @throws MissingTrsFeedException if the {@link TrsFeedManager} does not have an assigned feed with the express identifier
	 */
	public synchronized TrsFeedController getFeedController(final String feedIdentifer) throws MissingTrsFeedException {
		// An unregistered identifier, including null, results in MissingTrsFeedException rather
		// than a null return.
		Optional<TrsFeedController> feedController =  Optional.ofNullable(this.feedControllers.get(feedIdentifer));
		if (feedController.isPresent() == false) {
			throw new MissingTrsFeedException(feedIdentifer);
		}
		return feedController.get();
	}

	/**
	 * Gets the feeds managed by this {@link TrsFeedManager}.
	 *
	 * @return an unmodifiable collection of {@link TrsFeed}
	 */
	public synchronized Collection<TrsFeed> getFeeds() {
		return this.getFeedControllers().stream()
				.map(TrsFeedController::getFeed)
				.toList();
	}

	/**
	 * Adds the tracked resource sets of the feeds managed by this feed manager to the root services document
	 * @param rootServices the object representing the root services document
	 */
	public synchronized void populateRootServices(final RootServices rootServices) {
		this.getFeedControllers().forEach(feedController -> {
			final TrsFeed feed = feedController.getFeed();
			final URI endpoint = this.getFeedEndpoint(feed);
			// The feed domain is passed both as the domain and as the only entry of the domains
			// array.
			rootServices.addTrackedResourceSet(endpoint, feed.getDomain(), feed.getTitle(), feed.getDescription(), new URI[] {feed.getDomain()});
		});
	}

	/**
	 * Resolves the URI associated with the specified feed
	 * @param feed the TRS feed
	 * @return the URI of the specified feed
	 */
	protected abstract URI getFeedEndpoint(TrsFeed feed);

	/**
	 * Gets the identifier of the TRS functional user for the current {@link TrsFeedManager}. The TRS functional user is the login name of an existing account that is required for various TRS services to work properly.
	 *
	 * @return The {@link Person#getIdentifier()} of the TRS functional user, in an {@link Optional}, or an empty {@link Optional} if none is set.
	 */
	private Optional<String> getFunctionalUserIdentifier() throws TrsFunctionalUserStoreException {
		try {
			return com.dorlenex.oslc.server.Settings.server().getString("com.dorlenex.oslc.server.trs.admin.functional-user");
		} catch (SettingStoreException e) {
			throw new TrsFunctionalUserStoreException("Could not retrieve the TRS functional user identifier.", e);
		}
	}

	/**
	 * Gets the TRS functional user.
	 *
	 * @param includeBoundConsumersCount Whether to populate the bound Consumers count
	 * @return A {@link Person} instance.
	 * @throws MissingTrsFunctionalUserException If the TRS functional user could not be found because it has never been set up
	 * @throws UnresolvedTrsFunctionalUserException If the TRS functional user could not be resolved
	 * @throws TrsFunctionalUserStoreException If an error occurred while retrieving the TRS functional user
	 */
	public Person getFunctionalUser(boolean includeBoundConsumersCount) throws MissingTrsFunctionalUserException, UnresolvedTrsFunctionalUserException, TrsFunctionalUserStoreException {
		try {
			final Optional<String> functionalUserIdentifier = this.getFunctionalUserIdentifier();
			// An unset setting means the user was never configured (Missing). A setting naming an
			// unknown person means Unresolved.
			if (functionalUserIdentifier.isPresent() == false) {
				throw new MissingTrsFunctionalUserException();
			}
			final Optional<Person> functionalUserOpt = PersonStore.getInstance().getPerson(functionalUserIdentifier.get());

			if (functionalUserOpt.isPresent() == false) {
				throw new UnresolvedTrsFunctionalUserException(functionalUserIdentifier.get());
			}
			Person functionalUser = functionalUserOpt.get();

			// Counting bound consumers reads every OAuth consumer, so it is done only on request.
			if (includeBoundConsumersCount) {
				populateBoundConsumerCount(functionalUser);
			}

			return functionalUser;
		} catch (PersonStoreException | ConsumerStoreException e) {
			throw new TrsFunctionalUserStoreException("Could not retrieve the TRS functional user.", e);
		}
	}

	/**
	 * Sets the TRS functional user.
	 *
	 * @param identifier The login name of the TRS functional user (use {@link Person#getIdentifier()}.)
	 * @return The resolved user identified by {@link Person#getIdentifier()}.
	 * @throws UnresolvedTrsFunctionalUserException If the TRS functional user could not be resolved.
	 * @throws TrsFunctionalUserStoreException If an error occurred while retrieving the TRS functional user
	 */
	public Person setFunctionalUser(final String identifier) throws UnresolvedTrsFunctionalUserException, TrsFunctionalUserStoreException {
		try {
			final Optional<Person> functionalUserOpt = PersonStore.getInstance().getPerson(identifier);
			// The person is resolved before anything is written, so an unknown identifier is never
			// saved as the functional user.
			if (!functionalUserOpt.isPresent()) {
				throw new UnresolvedTrsFunctionalUserException(identifier);
			}

			String oldIdentifier = this.getFunctionalUserIdentifier().orElse(null);
			// Setting the same identifier again writes nothing and records no audit event, but
			// still returns the person with its bound consumer count.
			if (!Objects.equals(oldIdentifier, identifier)) {
				com.dorlenex.oslc.server.Settings.server().setString("com.dorlenex.oslc.server.trs.admin.functional-user", identifier);
				AuditStore.getInstance().store(AuditEvents.functionalUserChange(oldIdentifier, identifier));
			}

			final Person functionalUser = functionalUserOpt.get();
			populateBoundConsumerCount(functionalUser);


			return functionalUser;
		} catch (PersonStoreException | SettingStoreException | ConsumerStoreException e) {
			throw new TrsFunctionalUserStoreException(MessageFormat.format("Could not set the TRS functional identified by {0}.", identifier), e);
		}
	}

	/**
	 * Remove the TRS functional user.
	 * @throws TrsFunctionalUserStoreException In case an error occurred during the removal
	 */
	public void removeFunctionalUser() throws TrsFunctionalUserStoreException {
		try {
			final Optional<String> oldIdentifier = getFunctionalUserIdentifier();
			// Removing a user that was never set is a no-op and records no audit event.
			if (oldIdentifier.isEmpty()) {
				return;
			}

			com.dorlenex.oslc.server.Settings.server().delete("com.dorlenex.oslc.server.trs.admin.functional-user");
			AuditStore.getInstance().store(AuditEvents.functionalUserChange(oldIdentifier.get(), null));
		} catch (SettingStoreException e) {
			throw new TrsFunctionalUserStoreException("Could not remove the TRS functional user.", e);
		}
	}

	/**
	 * Count the number of {@link LyoOAuthConsumer} allowed to impersonate the specified user
	 *
	 * @param functionalUserIdentifier The user identifier
	 * @return The number of bound {@link LyoOAuthConsumer}.
	 * @throws ConsumerStoreException In case an error occurred while checking the {@link LyoOAuthConsumer}.
	 */
	private int getBoundConsumersCount(String functionalUserIdentifier) throws ConsumerStoreException {
		// get all the OAuth consumers
		final Collection<LyoOAuthConsumer> consumers = OAuthServer.getInstance().getConsumerStore().getAllConsumers();
		if (consumers.isEmpty()) {
			return 0;
		}

		// compute the number of consumers that are linked to the specified user
		int count = 0;
		for (LyoOAuthConsumer consumer : consumers) {
			Optional<FunctionalUser> consumerFunctionalUser = FunctionalUser.of(consumer);
			if (consumerFunctionalUser.isPresent()) {
				// Consumers with no functional user are skipped. The identifier must match
				// exactly, including case.
				if (consumerFunctionalUser.get().getIdentifier().equals(functionalUserIdentifier)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Set the number of {@link LyoOAuthConsumer} linked to the specified user
	 * @param person the user
	 * @throws ConsumerStoreException In case an error occurred while the OAuth consumers
	 */
	private void populateBoundConsumerCount(Person person) throws ConsumerStoreException {
		ResourceProperties.setInteger(person, DorlenexTrs.qname("http://www.dorlenex.com/ns/trs#boundConsumersCount"), getBoundConsumersCount(person.getIdentifier()));
	}

	/**
	 * Gets the project areas which are exposed through the feeds of this TRS application.
	 *
	 * @return A collection of {@link ProjectArea} that are exposed through the feeds of this current TRS application.
	 * @throws ProjectAreaStoreException If an error occurred while retrieving the project areas.
	 * @throws TrsStoreException If an error occurred while retrieving the exposed project areas from the TRS store
	 */
	public Collection<ProjectArea> getExposedProjectAreas() throws ProjectAreaStoreException, TrsStoreException {
		// The result keeps only project areas that exist in the store and whose id is in the
		// exposed set. Exposed ids with no matching project area are dropped.
		final Collection<String> exposedProjectIds = ExposedProjectAreasCache.getInstance().getExposedProjectAreaIds();
		final Collection<ProjectArea> projectAreas = ProjectAreaStore.getInstance().getProjectAreas();
		return projectAreas.stream()
				.filter(projectArea -> exposedProjectIds.contains(projectArea.getIdentifier()))
				.toList();
	}

	/**
	 * Whether the provided {@link ProjectArea#getIdentifier()} is an exposed project area
	 *
	 * @param projectAreaId the project area identifier
	 * @return whether the project area with the specified identifier is exposed.
	 * @throws TrsStoreException If an error occurred while retrieving the exposed project areas from the TRS store
	 */
	public boolean isExposedProjectArea(String projectAreaId) throws TrsStoreException {
		final Collection<String> exposedProjectIds = ExposedProjectAreasCache.getInstance().getExposedProjectAreaIds();
		return exposedProjectIds.contains(projectAreaId);
	}

	/**
	 * Gets the internal {@link TrsContext} to be used to execute TRS services. The internal context represents all the data available for the TRS functional user.
	 *
	 * @return The internal {@link TrsContext} to be used to execute TRS services
	 * @throws MissingTrsFunctionalUserException If the TRS functional user could not be found because it has never been set up
	 * @throws UnresolvedTrsFunctionalUserException If the TRS functional user could not be resolved
	 * @throws TrsFunctionalUserStoreException If an error occurred while retrieving the TRS functional user
	 * @throws ProjectAreaStoreException If an error occurred while retrieving the project areas.
	 * @throws TrsStoreException If an error occurred while retrieving the exposed project areas from the TRS store
	 */
	TrsContext getExposedTrsContext() throws MissingTrsFunctionalUserException, UnresolvedTrsFunctionalUserException, TrsFunctionalUserStoreException, ProjectAreaStoreException, TrsStoreException {
		final Person functionalUser = this.getFunctionalUser(false);
		final Collection<ProjectArea> exposedProjectAreas = this.getExposedProjectAreas();
		return new TrsContext(functionalUser, exposedProjectAreas);
	}

	/**
	 * This builds the callback through which a process thread reports its status. A RUNNING report
	 * that finds no cached process, or finds one marked ABORTED, throws CancellationException into
	 * the reporting thread so it stops its work.
	 */
	private Consumer<TrsProcess.Status> getProcessUpdater(final String processId, final TrsFeedController feedController, final boolean keepCompletedProcess) {
		return (threadStatus) -> {
			LOGGER.debug("Executing process update with {} for id {}", threadStatus.getType(), processId);
			final Cache<String, TrsProcess> runningProcesses = feedController.getRunningProcesses();
			final TrsProcess process = runningProcesses.getIfPresent(processId);
			if (threadStatus.getType() == TrsProcess.Status.Type.RUNNING) {
				// need to update the status
				if (process == null) {
					// this process has expired due to lack of update
					// but it just reported it's running, this is an abnormal state
					// let's abort the execution
					throw new CancellationException("The process expired because no update was reported");
				} else if (process.getStatus().getType() == TrsProcess.Status.Type.ABORTED) {
					// aborted from another thread
					// abort from here
					runningProcesses.invalidate(processId);
					// The entry is removed before throwing, which frees the feed for a new
					// process.
					throw new CancellationException("The process was aborted by user " + process.getStatus().getUser());
				}
				LOGGER.debug("Updating process status with {} for id {}", threadStatus.getType(), processId);
				process.setStatus(threadStatus);
				// Putting the process back stores the reported status in the running cache.
				runningProcesses.put(processId, process);
			} else {
				// process is no longer running
				if (process == null) {
					// process no longer exists, it must have expired
					LOGGER.debug("Process expired, skipping updates with {} for id {}", threadStatus.getType(), processId);
				} else {
					// Only COMPLETED reports, when the caller asked to keep completed processes
					// (validate does, the other operations do not), move to the completed cache.
					// An ABORTED mark wins over a late COMPLETED report. In every terminal case
					// the running entry is removed below.
					if (threadStatus.getType() == TrsProcess.Status.Type.COMPLETED
							&& keepCompletedProcess
							&& process.getStatus().getType() != TrsProcess.Status.Type.ABORTED) {
						// a process that was aborted is not kept as completed, even if it did complete
						final Instant now = Instant.now();
						process.setStatus(threadStatus);
						process.setCompleted(Date.from(now));
						// The completed process stays valid for 60 minutes; for example, completed
						// at 10:00 gives valid until 11:00.
						process.setValid(Date.from(now.plus(60, ChronoUnit.MINUTES)));
						feedController.getCompletedProcesses().put(processId, process);
						LOGGER.debug("Completed process with {} for id {}", threadStatus.getType(), processId);
					}
					runningProcesses.invalidate(processId);
				}
			}
		};
	}

	private Map<String, String> getProjectAreasTitles() throws ProjectAreaStoreException {
		final Collection<ProjectArea> projectAreas = ProjectAreaStore.getInstance().getProjectAreas();
		// Collectors.toMap throws IllegalStateException if two project areas share an identifier.
		return projectAreas.stream().collect(Collectors.toMap(com.dorlenex.oslc.app.jazz.model.ProjectArea::getIdentifier, com.dorlenex.oslc.app.jazz.model.ProjectArea::getTitle));
	}

	private UnaryOperator<String> getProjectAreaTitleOperator(final Map<String, String> exposedProjectAreaTitles) {
		// Ids without a known title are shown as the id itself.
		return (projectAreaId) -> exposedProjectAreaTitles.getOrDefault(projectAreaId, projectAreaId);
	}

	private UnaryOperator<String> getProjectAreaTitleOperator() {
		try {
			final Map<String, String> exposedProjectAreaTitles = getProjectAreasTitles();
			return getProjectAreaTitleOperator(exposedProjectAreaTitles);
		}
		catch (ProjectAreaStoreException e) {
			LOGGER.warn("Could not resolve the exposed project areas' titles", e);
			// If the titles cannot be loaded, callers still get a usable operator that shows raw
			// ids, so the failure does not break process listing.
			return (projectAreaId) -> projectAreaId;
		}
	}

	private com.dorlenex.oslc.server.trs.model.TrsProcess resourceIfProcessMatchesTypeAndUser(final TrsProcess process, final TrsProcess.Type requestedType, final String requestingUser, final Map<String, String> exposedProjectAreasTitles) throws ConcurrentTrsProcessException {
		final com.dorlenex.oslc.server.trs.model.TrsProcess resource = process.toResource(getProjectAreaTitleOperator(exposedProjectAreasTitles));
		// A request that matches the existing process's type and creator gets that process back,
		// so repeating a request has no further effect. Any other request fails with
		// ConcurrentTrsProcessException, which carries the conflicting process.
		if (requestedType == process.getType() && requestingUser.equals(process.getCreator())) {
			return resource;
		}
		throw new ConcurrentTrsProcessException(resource);
	}

	private com.dorlenex.oslc.server.trs.model.TrsProcess executeIfNothingRunningOnFeed(TrsProcess.Type type, String feed, Set<String> projectAreasScope, String creator, final boolean keepCompletedProcess, final TrsProcessExecution execution) throws MissingTrsFeedException, MissingTrsFunctionalUserException, UnresolvedTrsFunctionalUserException, TrsFunctionalUserStoreException, ConcurrentTrsProcessException, TrsStoreException, ProjectAreaStoreException {
		LOGGER.debug("Executing a {} for feed {} if nothing else is already running on feed", type, feed);
		// The process identifier is the feed identifier, so each feed holds at most one process at
		// a time, counting both running and completed ones. A new validation, repair, force-update
		// or rebuild cannot start on a feed until its previous process has left both caches.
		final String processId = feed;

		// check everything is set up for the process to effectively run
		final TrsFeedController feedController = this.getFeedController(feed);

		final Person trsUser = this.getFunctionalUser(false);
		// The context is built from the project areas the functional user can access, not from the
		// exposed project areas that getExposedTrsContext uses.
		final Collection<ProjectArea> accessibleProjectAreas = OAuthIdentity.executeImpersonated(trsUser, () -> ProjectAreaStore.getInstance().getAccessibleOslcProjectAreas());
		final TrsContext trsContext = new TrsContext(trsUser, accessibleProjectAreas);

		// check the project areas scope exists
		final Map<String, String> exposedProjectAreasTitles = getProjectAreasTitles();
		// Every id in the scope must be a known project area; the first unknown one aborts the
		// request before any process is created. An empty scope, as rebuild passes, always passes
		// this check.
		final Optional<String> missingProjectArea = projectAreasScope.stream().filter(p -> exposedProjectAreasTitles.containsKey(p) == false).findFirst();
		if (missingProjectArea.isPresent()) {
			throw new ProjectAreaStoreException(MessageFormat.format("The project area {0} does not exist", missingProjectArea.get()));
		}

		final Cache<String, TrsProcess> runningProcesses = feedController.getRunningProcesses();
		final TrsProcess runningProcess = runningProcesses.getIfPresent(processId);
		if (runningProcess != null) {
			LOGGER.debug("Found existing running process already for id {} and feed {}", processId, feed);
			return resourceIfProcessMatchesTypeAndUser(runningProcess, type, creator, exposedProjectAreasTitles);
		}
		final Cache<String, TrsProcess> completedProcesses = feedController.getCompletedProcesses();
		final TrsProcess completedProcess = completedProcesses.getIfPresent(processId);
		if (completedProcess != null) {
			LOGGER.debug("Found existing completed process already for id {} and feed {}", processId, feed);
			return resourceIfProcessMatchesTypeAndUser(completedProcess, type, creator, exposedProjectAreasTitles);
		}

		LOGGER.debug("Taking lock to create process with id {} and feed {}", processId, feed);
		// The caches are checked twice: once above without the store lock, which is cheap, and
		// again here under the lock. Two callers that both pass the first check cannot both create
		// a process, because only one of them is inside the lock at a time. Whatever the lambda
		// returns, new or existing, goes through the type and creator check.
		return resourceIfProcessMatchesTypeAndUser(feedController.getStoreSynchronizer().applyLock(store -> {
			final TrsProcess runningLockProcess = runningProcesses.getIfPresent(processId);
			if (runningLockProcess != null) {
				LOGGER.debug("Found existing running process already for id {} and feed {}", processId, feed);
				return runningLockProcess;
			}
			final TrsProcess completedLockProcess = completedProcesses.getIfPresent(processId);
			if (completedLockProcess != null) {
				LOGGER.debug("Found existing completed process already for id {} and feed {}", processId, feed);
				return completedLockProcess;
			}

			// create a new process
			final TrsProcess newProcess = new TrsProcess();
			newProcess.setId(processId);
			newProcess.setCreated(new Date());
			newProcess.setCreator(creator);
			newProcess.setStatus(TrsProcess.Status.running());
			newProcess.setType(type);
			newProcess.setProjectAreasScope(projectAreasScope);

			// The cache key is the feed, which is the same value as processId. It must stay the
			// same key that the updater and fetch look up.
			runningProcesses.put(feed, newProcess);

			// prepare the process to be executed in a separate thread
			final Consumer<TrsProcess.Status> processUpdater = getProcessUpdater(processId, feedController, keepCompletedProcess);
			// The process runs on its own thread impersonating the functional user, so the caller
			// returns right away with the RUNNING process. The thread is started while the store
			// lock is still held.
			final Thread thread = Threads.getThreadFactory().newThread(() -> OAuthIdentity.executeImpersonated(trsContext.getFunctionalUser(), () -> {
				execution.execute(newProcess, feedController, trsContext, processUpdater);
				return null;
			}));
			thread.setName(MessageFormat.format("{0}-{1}.{2}", type, feed, processId));

			// execute the process
			thread.start();
			return newProcess;
		}), type, creator, exposedProjectAreasTitles);
	}

	/**
	 * Starts a TRS feed validation, only if nothing is already running on the feed.
	 *
	 * @param feed The feed identifier
	 * @param projectAreasScope The projectAreasScope identifier
	 * @param user The login name with which to validate
	 * @return The newly created process, or an existing process on the feed, depending on process availability
	 * @throws MissingTrsFeedException if the {@link TrsFeedManager} does not have an assigned feed with the express identifier
	 */
	public com.dorlenex.oslc.server.trs.model.TrsProcess validate(final String feed, final Set<String> projectAreasScope, final String user) throws MissingTrsFeedException, MissingTrsFunctionalUserException, UnresolvedTrsFunctionalUserException, TrsFunctionalUserStoreException, ConcurrentTrsProcessException, TrsStoreException, ProjectAreaStoreException {
		// Only validation passes true, so it is the only operation whose completed process stays
		// fetchable and concludable.
		return executeIfNothingRunningOnFeed(TrsProcess.Type.VALIDATION, feed, projectAreasScope, user, true,
				(newProcess, feedController, trsContext, processUpdater) ->
						feedController.validate(projectAreasScope, trsContext, user, newProcess.getId(), processUpdater));
	}

	/**
	 * Starts a TRS feed repair, only if nothing is already running on the feed.
	 *
	 * @param feed The feed identifier
	 * @param projectAreasScope The projectAreasScope identifier
	 * @param user The login name with which to repair
	 * @return The newly created process, or an existing process on the feed, depending on process availability
	 * @throws MissingTrsFeedException if the {@link TrsFeedManager} does not have an assigned feed with the express identifier
	 */
	public com.dorlenex.oslc.server.trs.model.TrsProcess repair(final String feed, final Set<String> projectAreasScope, final String user) throws MissingTrsFeedException, MissingTrsFunctionalUserException, UnresolvedTrsFunctionalUserException, TrsFunctionalUserStoreException, ConcurrentTrsProcessException, TrsStoreException, ProjectAreaStoreException {
		return executeIfNothingRunningOnFeed(TrsProcess.Type.REPAIR, feed, projectAreasScope, user, false,
				(newProcess, feedController, trsContext, processUpdater) ->
						feedController.repair(projectAreasScope, trsContext, user, newProcess.getId(), processUpdater));
	}

	/**
	 * Starts a TRS feed force-update, only if nothing is already running on the feed.
	 *
	 * @param feed The feed identifier
	 * @param projectAreasScope The projectAreasScope identifier
	 * @param user The login name with which to force update
	 * @return The newly created process, or an existing process on the feed, depending on process availability
	 * @throws MissingTrsFeedException if the {@link TrsFeedManager} does not have an assigned feed with the express identifier
	 */
	public com.dorlenex.oslc.server.trs.model.TrsProcess forceUpdate(final String feed, final Set<String> projectAreasScope, final String user) throws MissingTrsFeedException, MissingTrsFunctionalUserException, UnresolvedTrsFunctionalUserException, TrsFunctionalUserStoreException, ConcurrentTrsProcessException, TrsStoreException, ProjectAreaStoreException {
		// Force-update is not given the process id, unlike validate and repair.
		return executeIfNothingRunningOnFeed(TrsProcess.Type.FORCE_UPDATE, feed, projectAreasScope, user, false,
				(newProcess, feedController, trsContext, processUpdater) ->
						feedController.forceUpdate(projectAreasScope, trsContext, user, processUpdater));
	}

	/**
	 * Starts a TRS feed rebuild, only if nothing is already running on the feed.
	 *
	 * @param feed The feed identifier
	 * @param user The login name with which to rebuild
	 * @return The newly created process, or an existing process on the feed, depending on process availability
	 * @throws MissingTrsFeedException if the {@link TrsFeedManager} does not have an assigned feed with the express identifier
	 */
	public com.dorlenex.oslc.server.trs.model.TrsProcess rebuild(final String feed, final String user) throws MissingTrsFeedException, MissingTrsFunctionalUserException, UnresolvedTrsFunctionalUserException, TrsFunctionalUserStoreException, ConcurrentTrsProcessException, TrsStoreException, ProjectAreaStoreException {
		// Rebuild has no project area scope, so it uses an empty set.
		return executeIfNothingRunningOnFeed(TrsProcess.Type.REBUILD, feed, Collections.emptySet(), user, false,
				(newProcess, feedController, trsContext, processUpdater) ->
						feedController.rebuild(trsContext, user, processUpdater));
	}

	/**
	 * Gets a running or latest completed process from the TRS feed status.
	 *
	 * @param process The process identifier
	 * @param feed The feed identifier
	 * @return an {@link Optional} containing the TRS process
	 * @throws MissingTrsFeedException if the {@link TrsFeedManager} does not have an assigned feed with the express identifier
	 */
	public Optional<com.dorlenex.oslc.server.trs.model.TrsProcess> fetch(final String process, final String feed) throws MissingTrsFeedException {
		final TrsFeedController feedController = this.getFeedController(feed);

		final UnaryOperator<String> projectAreaTitleOperator = getProjectAreaTitleOperator();
		final TrsProcess trsProcess = feedController.getRunningProcesses().getIfPresent(process);
		// A running process takes precedence over a completed one with the same id.
		if (trsProcess == null) {
			return Optional.ofNullable(feedController.getCompletedProcesses().getIfPresent(process))
					.map(p -> p.toResource(projectAreaTitleOperator));
		}
		return Optional.of(trsProcess.toResource(projectAreaTitleOperator));
	}

	/**
	 * Gets a running or latest completed process status from the TRS feed.
	 *
	 * @param feed The feed identifier
	 * @param process The process identifier
	 * @return an {@link Optional} containing the TRS process status
	 * @throws MissingTrsFeedException if the {@link TrsFeedManager} does not have an assigned feed with the express identifier
	 */
	public Optional<TrsProcessStatus> fetchStatus(final String process, final String feed) throws MissingTrsFeedException {
		final TrsFeedController feedController = this.getFeedController(feed);

		TrsProcess trsProcess = feedController.getRunningProcesses().getIfPresent(process);
		if (trsProcess == null) {
			trsProcess = feedController.getCompletedProcesses().getIfPresent(process);
		}
		return Optional.ofNullable(trsProcess)
				.map(p -> p.toResource(id -> id).getStatus());
	}

	/**
	 * Aborts a running TRS process, if existing.
	 *
	 * @param process The process identifier
	 * @param user The login name of the user requesting the abort
	 * @param feed The feed identifier
	 * @return an {@link Optional} containing the aborted TRS process
	 * @throws MissingTrsFeedException if the {@link TrsFeedManager} does not have an assigned feed with the express identifier
	 */
	public Optional<com.dorlenex.oslc.server.trs.model.TrsProcess> abort(final String process, final String feed, final String user) throws MissingTrsFeedException, TrsStoreException {
		final TrsFeedController feedController = this.getFeedController(feed);

		LOGGER.debug("Aborting process {} for feed {}", process, feed);
		// Abort reads the store without the lock, so it can run while the process thread holds the
		// lock.
		return feedController.getStoreSynchronizer().applyUnlock(store -> {
			TrsProcess trsProcess = feedController.getRunningProcesses().getIfPresent(process);
			if (trsProcess == null) {
				LOGGER.debug("Running process {} not found for feed {}", process, feed);
				trsProcess = feedController.getCompletedProcesses().getIfPresent(process);
				if (trsProcess == null) {
					LOGGER.debug("Completed process {} not found for feed {}", process, feed);
					return Optional.empty();
				}
				// the process is terminated but not fully completed
				LOGGER.debug("Completed process {} found for feed {}. Aborting...", process, feed);
				feedController.abort(trsProcess, user, store);
				// A process in the completed cache has no thread left to notify, so its entry is
				// simply dropped after the controller has handled the abort.
				feedController.getCompletedProcesses().invalidate(process);
			}
			else {
				// terminate the process
				LOGGER.debug("Running process {} found for feed {}. Aborting...", process, feed);
				feedController.abort(trsProcess, user, store);
				// The aborted process is put back into the running cache instead of being removed.
				// The running thread then finds it on its next RUNNING report and stops through
				// the ABORTED branch of the updater.
				feedController.getRunningProcesses().put(process, trsProcess);
			}

			return Optional.of(trsProcess.toResource(getProjectAreaTitleOperator()));
		});
	}

	/**
	 * Concludes the TRS process, if existing.
	 *
	 * @param process The process identifier
	 * @param user The login name of the user requesting the conclusion
	 * @param feed The feed identifier
	 * @return an {@link Optional} containing the concluded TRS process
	 * @throws MissingTrsFeedException if the {@link TrsFeedManager} does not have an assigned feed with the express identifier
	 */
	public Optional<com.dorlenex.oslc.server.trs.model.TrsProcess> conclude(final String process, final String feed, final String user) throws MissingTrsFeedException, TrsStoreException  {
		final TrsFeedController feedController = this.getFeedController(feed);

		LOGGER.debug("Concluding process {} for feed {}", process, feed);
		// Unlike abort, conclude takes the store lock and acts only on completed processes. An
		// unknown or still-running process yields an empty result.
		return feedController.getStoreSynchronizer().applyLock(store -> {
			TrsProcess trsProcess = feedController.getCompletedProcesses().getIfPresent(process);
			if (trsProcess == null) {
				LOGGER.debug("Completed process {} not found for feed {}", process, feed);
				return Optional.empty();
			}
			// the process is terminated but not fully completed
			LOGGER.debug("Completed process {} found for feed {}. Concluding...", process, feed);
			feedController.conclude(trsProcess, user, store);
			feedController.getCompletedProcesses().invalidate(process);

			return Optional.of(trsProcess.toResource(getProjectAreaTitleOperator()));
		});

	}

	/**
	 * Gets the status of a TRS feed, with running and completed processes.
	 *
	 * @param feed The identifier of the feed to get the status
	 * @return The status of the TRS feed
	 * @throws MissingTrsFeedException if the {@link TrsFeedManager} does not have an assigned feed with the express identifier
	 */
	TrsFeedStatus getFeedStatus(final String feed) throws MissingTrsFeedException, TrsStoreException {
		final TrsFeedController feedController = this.getFeedController(feed);

		LOGGER.debug("Get feed {} status", feed);
		final FeedStatus status = feedController.getStoreSynchronizer().applyUnlock(store -> {
			final Collection<TrsProcess> runningProcess = new ArrayList<>(feedController.getRunningProcesses().asMap().values());
			final Collection<TrsProcess> completedProcess = new ArrayList<>(feedController.getCompletedProcesses().asMap().values());

			// remove all running processes with invalid status - it shouldn't happen, but cost nothing to be paranoid
			// also remove running processes that were aborted, as they do not contribute to the feed status
			runningProcess.removeIf(p -> p.getStatus() == null || p.getStatus().getType() == TrsProcess.Status.Type.ABORTED);

			// When no active process remains (aborted running processes were dropped above), the
			// feed is either feeding or unbuilt. Otherwise it is processing, with running
			// processes listed before completed ones.
			if (runningProcess.isEmpty() && completedProcess.isEmpty()) {
				if (store.getControl().isBaseComputed()) {
					LOGGER.debug("Base for feed {} is computed", feed);
					final Map<String, Long> counting = feedController.getMembersCount(store);
					// The resource count is the sum of the per-key member counts; for example
					// {A=3, B=4} gives 7, and an empty map gives 0.
					return FeedStatus.feeding(counting.values().stream().reduce(0L, Long::sum));
				}
				else {
					LOGGER.debug("Base for feed {} is not computed", feed);
					return FeedStatus.unbuilt();
				}
			}
			LOGGER.debug("Found {} running and {} completed processes for feed {}", runningProcess.size(), completedProcess.size(), feed);
			final Collection<TrsProcess> processes = new ArrayList<>();
			processes.addAll(runningProcess);
			processes.addAll(completedProcess);
			return FeedStatus.processing(processes);
		});

		final TrsFeedStatus resource = new TrsFeedStatus();
		resource.setIdentifier(status.getIdentifier());
		resource.setResourcesCount(status.getResourcesCount());
		if (!status.getProcesses().isEmpty()) {
			final UnaryOperator<String> projectAreaTitleOperator = getProjectAreaTitleOperator();
			status.getProcesses().stream().map(p -> p.toResource(projectAreaTitleOperator)).forEach(resource::addProcess);
		}
		return resource;
	}

	/**
	 * Gets the project areas exposed by the specified feed
	 *
	 * @param feed The feed identifier
	 * @throws MissingTrsFeedException If the feed could not be found
	 * @throws ProjectAreaStoreException If an error occurred while retrieving the project areas
	 * @throws TrsStoreException If an error occurred while retrieving data from the underlying TRS store
	 */
	public Collection<ProjectArea> getFeedProjectAreas(final String feed) throws MissingTrsFeedException, ProjectAreaStoreException, TrsStoreException {
		final TrsFeedController feedController = this.getFeedController(feed);

		final Collection<ProjectArea> exposedProjectAreas = getExposedProjectAreas();
		final Map<String, Long> projectAreasResources = feedController.getStoreSynchronizer().applyUnlock(feedController::getMembersCount);
		exposedProjectAreas.forEach(projectArea -> {
			// Project areas with no members in the store report 0 resources.
			final Long resources = projectAreasResources.getOrDefault(projectArea.getIdentifier(), 0L);

			// store the resource count in a virtual property

			ResourceProperties.setObject(projectArea, DorlenexTrs.qname("http://www.dorlenex.com/ns/trs#resourcesCount"), resources);

			// reset useless properties to make sure it is clear that they have no value in the context of this service
			projectArea.setServiceProviders(null);
			// These objects are changed in place before being returned. They carry only the
			// identity, the title and the resource count that is meaningful here.
			projectArea.setAccessContext(null);
			projectArea.setDescription(null);
		});

		return exposedProjectAreas;
	}

	protected boolean isProjectArea(final ResourceSeed resourceSeed) {
		// This is true only when the seed's own id equals its project area id. A seed with no
		// project area id is never a project area.
		return resourceSeed.getId().equals(resourceSeed.getProjectAreaId().orElse(null));
	}

}
