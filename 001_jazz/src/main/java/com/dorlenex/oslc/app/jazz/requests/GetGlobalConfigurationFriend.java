package com.dorlenex.oslc.app.jazz.requests;

import com.dorlenex.oslc.app.jazz.model.Friend;
import com.dorlenex.oslc.client.ClientAuthenticationException;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.internal.requests.RequestExecutorManager;
import com.dorlenex.oslc.client.internal.requests.RequestTimeout;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.client.requests.GetResources;
import com.dorlenex.oslc.client.requests.ResourceRequest;
import com.dorlenex.oslc.client.requests.cache.RootServicesCache;
import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.solstice.core.util.Throwables;

import java.net.ConnectException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets the global configuration management service.
 * <p>
 * Loads root services at the URI of each friend of the supplied application. Keeps only those who are "global configuration" providers.
 */
public class GetGlobalConfigurationFriend implements ResourceRequest<Optional<Friend>> {

	/**
	 * Creates a request to load "global configuration" friend.
	 * 
	 * @param oslcClient
	 *            A client to access {@code rootServicesLocation} and the retrieved friends root services.
	 * @param rootServicesLocation
	 *            Root services location of an application, {@code null} not allowed.
	 */
	public GetGlobalConfigurationFriend(OslcClient oslcClient, URI rootServicesLocation) {
		Objects.requireNonNull(oslcClient, "OslcClient must not be null");
		Objects.requireNonNull(rootServicesLocation, "URI must not be null");

		// Friends are listed from the "friends" resource named in these root services.
		this.friendsSupplier = new RootServicesSupplier(oslcClient, rootServicesLocation);
	}

	/**
	 * Creates a request to load "global configuration" friend.
	 * 
	 * @param friendProvider
	 *            A provider of application friends.
	 */
	public GetGlobalConfigurationFriend(FriendProvider friendProvider) {
		Objects.requireNonNull(friendProvider, "FriendProvider must not be null");

		this.friendsSupplier = new FriendProviderSupplier(friendProvider);
	}

	/**
	 * Gets the first application friend that is a "global configuration" <br/>
	 * This method uses an optimal solution based on a parallel processing to get all the friends and their root services
	 *
	 * @return Return first global configuration management service friend.
	 */
	@Override
	public Optional<Friend> call() {
		Collection<Friend> friends = this.friendsSupplier.get();
		// Set from a worker thread and read after all tasks end, so an atomic holder is used.
		AtomicReference<Friend> result = new AtomicReference<>();

		// Run a parallel execution to let CancellationException stop all other Runnable
		collectGlobalConfigurationFriends(friends, gcFriend -> {
			// The thrown CancellationException is caught in runWithRootServices, which cancels the
			// monitor so pending tasks return early.
			result.set(gcFriend);
			// A GC friend was found => cancel the remaining work
			throw new CancellationException();
		}, reachableFriend -> {
			// The lookup for the first match ignores reachable friends.
			return;
		}, (friend, exception) -> {
			// Nothing to do here
		});

		return Optional.ofNullable(result.get());
	}

	/**
	 * Gets all the friends that are "global configuration" and all the non accessible friends<br/>
	 * This method uses an optimal solution based on a parallel processing to get all the friends and their root services
	 *
	 * @return All the gc friends and all the non accessible friends.
	 */
	public Result getAll() {
		Collection<Friend> friends = this.friendsSupplier.get();
		Collection<Friend> gcFriends = Collections.synchronizedCollection(new ArrayList<>());
		// Starts as every friend, and each friend that loads successfully is removed. Whatever
		// remains could not be loaded. This wraps the supplied collection itself, so that
		// collection is changed too.
		Collection<Friend> nonAccessibleFriends =  Collections.synchronizedCollection(friends);
		Map<Friend, Throwable> friendExceptions = Collections.synchronizedMap(new HashMap<>());

		collectGlobalConfigurationFriends(friends, gcFriends::add, nonAccessibleFriends::remove, friendExceptions::put);

		// Copies are taken after all tasks end, so the Result shares no state with the workers.
		return new Result(new ArrayList<>(gcFriends), new ArrayList<>(nonAccessibleFriends), new HashMap<>(friendExceptions));
	}

	private void collectGlobalConfigurationFriends(Collection<Friend> friends, Consumer<Friend> gcFriendsConsumer, Consumer<Friend> reachableFriendsConsumer, BiConsumer<Friend, Throwable> friendExceptionsConsumer) {
		// No friends => no work!
		if (friends.isEmpty()) {
			return;
		}

		// Execute in a thread pool to optimize the duration
		int poolSize = Math.min(5, friends.size());
		// At most 5 threads: 3 friends give 3 threads, 12 friends give 5.
		RequestExecutorManager manager = RequestExecutorManager.newFixedThreadPool(poolSize);

		// Sort the friends to put first the friends with a "/gc" path, which are more likely to be the proper GC friend
		List<Friend> sortedFriends = new ArrayList<>(friends);
		// The sort is stable, so friends that do not start with "/gc" keep their supplied order.
		Collections.sort(sortedFriends, new GcFirstComparator());

		RequestExecutorManager.CancellationMonitor monitor = manager.getCancellationMonitor();
		for (Friend friend : sortedFriends) {
			manager.getExecutor().execute(new CollectGlobalConfigurationFriend(friend, gcFriendsConsumer, reachableFriendsConsumer, friendExceptionsConsumer, monitor));
		}
		// Waits for the tasks, bounded by the GC_FRIENDS timeout.
		manager.shutdownAndWait(RequestTimeout.GC_FRIENDS);
	}

	private static class GcFirstComparator implements Comparator<Friend> {
		@Override
		public int compare(Friend f1, Friend f2) {
			// Only friends whose root services path starts with "/gc" rank first. All others
			// compare equal.
			boolean gc1 = isGcDefaultPath(f1);
			boolean gc2 = isGcDefaultPath(f2);

			if (gc1) {
				return gc2 ? 0 : -1;
			}
			return gc2 ? 1 : 0;
		}

		private boolean isGcDefaultPath(Friend friend) {
			// A root services URI with no path counts as not "/gc".
			if (friend.getRootServices().getPath() != null && friend.getRootServices().getPath().startsWith("/gc")) {
				return true;
			}
			return false;
		}
	}

	private static class CollectGlobalConfigurationFriend implements Runnable {

		private CollectGlobalConfigurationFriend(Friend friend, Consumer<Friend> gcFriendsConsumer, Consumer<Friend> reachableFriendsConsumer, BiConsumer<Friend, Throwable> friendExceptions, RequestExecutorManager.CancellationMonitor monitor) {
			this.friend = friend;
			this.gcFriendsConsumer = gcFriendsConsumer;
			this.reachableFriendsConsumer = reachableFriendsConsumer;
			this.monitor = monitor;
			this.friendExceptions = friendExceptions;
		}

		@Override
		public void run() {
			// Execution already cancel
			if (monitor.isCanceled()) {
				// A task that starts after cancellation does no network work.
				return;
			}

			try {
				// Load the friend root services, through the cache
				RootServices rootServices = RootServicesCache.getInstance().getRootServices(this.friend.getRootServices());

				// Checked again after the load, which may take long, so a task cancelled meanwhile
				// skips the provider check.
				if (monitor.isCanceled()) {
					return;
				}

				runWithRootServices(rootServices);
				// Reported as reachable only if the provider check and the gc consumer completed
				// without an exception.
				reachableFriendsConsumer.accept(this.friend);

			} catch (ClientAuthenticationException e) {
				// An authentication failure records no error, and the friend stays in the
				// non-accessible list.
				LOGGER.debug("User is not allowed to access {}", this.friend.getRootServices(), e);

			} catch (Exception e) {
				// Network-type causes get a short message. The full stack trace is logged only at
				// debug level.
				Optional<Throwable> cause = Throwables.getCauseInChain(e, UnknownHostException.class, ConnectException.class, ClientWebException.class);
				friendExceptions.accept(this.friend, e);
				if (cause.isPresent()) {
					String message = "Failed to load a friend application: {} ({})";
					// A ClientWebException's message is readable on its own. For other causes,
					// toString also shows the exception class.
					String causeMessage = cause.get() instanceof ClientWebException ? cause.get().getMessage() : cause.get().toString();
					if (LOGGER.isDebugEnabled()) {
						LOGGER.error(message, this.friend.getRootServices(), causeMessage, e);
					} else {
						LOGGER.error(message, this.friend.getRootServices(), causeMessage);
					}
				} else {
					String message = "Failed to load a friend application: {}";
					LOGGER.error(message, this.friend.getRootServices(), e);
				}

			}
		}

		private boolean isGlobalConfigProvider(RootServices rootServices) {
			// Either property is enough to mark the friend as a global configuration provider.
			if (Resources.getExtendedProperty(rootServices, PROPERTY_GLOBAL_CONFIG_SERVICE_PROVIDERS) != null) {
				return true;
			}
			if (Resources.getExtendedProperty(rootServices, "http://jazz.net/ns/gc#configurationPicker") != null) {
				return true;
			}
			return false;
		}

		private void runWithRootServices(RootServices rootServices) {
			if (isGlobalConfigProvider(rootServices)) {
				try {
					this.gcFriendsConsumer.accept(this.friend);

				} catch (CancellationException e) {
					// Only a CancellationException from the consumer is caught here. Other
					// exceptions reach run() and are recorded as a friend error.
					this.monitor.cancel();
				}
			}
		}

		private final Friend friend;
		private final Consumer<Friend> gcFriendsConsumer;
		private final Consumer<Friend> reachableFriendsConsumer;
		private final BiConsumer<Friend, Throwable> friendExceptions;
		private final RequestExecutorManager.CancellationMonitor monitor;
	}

	private static class RootServicesSupplier implements Supplier<Collection<Friend>> {

		private RootServicesSupplier(OslcClient client, URI rootServicesLocation) {
			this.client = client;
			this.rootServicesLocation = rootServicesLocation;
		}

		@Override
		public Collection<Friend> get() {
			// Loaded through the cache. A root services resource without a friends URI yields no
			// friends and so no work.
			RootServices rootServices = RootServicesCache.getInstance().getRootServices(rootServicesLocation);
			URI friendsLocation = ResourceProperties.getURI(rootServices, "http://jazz.net/xmlns/prod/jazz/discovery/1.0/friends");
			if (friendsLocation == null) {
				return Collections.emptyList();
			} else {
				return new GetResources<>(this.client, friendsLocation, Friend.class).get();
			}
		}

		private final OslcClient client;
		private final URI rootServicesLocation;
	}

	private static class FriendProviderSupplier implements Supplier<Collection<Friend>> {

		private FriendProviderSupplier(FriendProvider provider) {
			this.provider = provider;
		}

		@Override
		public Collection<Friend> get() {
			Collection<Friend> result = new ArrayList<>();
			// Each provider friend is converted to a model Friend, keeping only its title and root
			// services URI.
			for (com.dorlenex.oslc.client.oauth.Friend friend : this.provider.getFriends()) {
				result.add(createFriend(friend));
			}
			return result;
		}

		private Friend createFriend(com.dorlenex.oslc.client.oauth.Friend friend) {
			Friend result = new Friend();
			result.setTitle(friend.getTitle());
			result.setRootServices(friend.getRootServices());
			return result;
		}

		private final FriendProvider provider;
	}

	public static class Result {

		private Result(Collection<Friend> globalConfigurationFriends, Collection<Friend> nonAccessibleFriends, Map<Friend, Throwable> friendErrors) {
			this.globalConfigurationFriends = globalConfigurationFriends;
			this.nonAccessibleFriends = nonAccessibleFriends;
			this.friendErrors = friendErrors;
		}

		public Collection<Friend> getGlobalConfigurationFriends() {
			// A read-only view of the copy taken in getAll().
			return Collections.unmodifiableCollection(this.globalConfigurationFriends);
		}

		public Collection<Friend> getNonAccessibleFriends() {
			return Collections.unmodifiableCollection(this.nonAccessibleFriends);
		}

		/**
		 * Returns null for friends with no recorded error, which includes authentication failures.
		 */
		public Throwable getFriendError(Friend friend) {
			return this.friendErrors.get(friend);
		}

		private final Collection<Friend> globalConfigurationFriends;
		private final Collection<Friend> nonAccessibleFriends;
		private final Map<Friend, Throwable> friendErrors;

	}

	private static final QName PROPERTY_GLOBAL_CONFIG_SERVICE_PROVIDERS = new QName("http://jazz.net/ns/globalconfig#", "globalConfigServiceProviders");
	private static final Logger LOGGER = LoggerFactory.getLogger(GetGlobalConfigurationFriend.class);
	private final Supplier<Collection<Friend>> friendsSupplier;

}
