package com.dorlenex.oslc.server.trs.model;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.core.model.Person;

import java.util.Collection;
import java.util.Date;
import java.util.function.Consumer;

/**
 * Application-specific implementation to collect base members (and optionally resource events) from the application for TRS services.
 * 
 * @see <a href="https://docs.oasis-open.org/oslc/trs-v2.0/trs-v2.0.html">OSLC TRS standard</a>
 */
public interface TrackedResourceCollector {
	
	/**
	 * Collect base members (aka initial state) from the application. The TRS service calls it on behalf of the
	 * functional user (as the identity of the current thread).
	 * 
	 * @param projectAreas        The Jazz project areas from which base members must be collected.
	 * @param baseMembersConsumer The consumer of the base members.
	 */
	void collectBaseMembers(Collection<ProjectArea> projectAreas, Consumer<ResourceSeed> baseMembersConsumer);

	/**
	 * Collect base members with the functional user at hand, for applications that switch to it themselves. The
	 * default implementation calls {@link #collectBaseMembers(Collection, Consumer)}.
	 * 
	 * @param projectAreas        The Jazz project areas from which base members must be collected.
	 * @param functionalUser      The functional user to be used to access application resources.
	 * @param baseMembersConsumer The consumer of the base members.
	 */
	default void collectBaseMembers(Collection<ProjectArea> projectAreas, Person functionalUser, Consumer<ResourceSeed> baseMembersConsumer) {
		collectBaseMembers(projectAreas, baseMembersConsumer);
	}
	
	/**
	 * Indicate the strategy to be used by the TRS service to decide when to call
	 * {@link #collectResourceEventsAfter(Date, Collection, Consumer)}.
	 * <p>
	 * Applications returning another strategy than {@link EventCollectorStrategy#NEVER} must also override
	 * {@link #collectResourceEventsAfter(Date, Collection, Consumer)}.
	 * 
	 * @return an event collector strategy, default is {@link EventCollectorStrategy#NEVER}.
	 */
	default EventCollectorStrategy getEventCollectorStrategy() {
		// NEVER pairs with the throwing default of collectResourceEventsAfter. Returning another
		// strategy without overriding that method makes the first event collection fail.
		return EventCollectorStrategy.NEVER;
	}
	
	/**
	 * Collect resource events matching resources previously provided by {@link #collectBaseMembers(Collection, Consumer)}
	 * which occurred after the given <code>after</code> date.
	 * <p>
	 * The default implementation throws an {@link UnsupportedOperationException}.
	 * The TRS service calls it on behalf of the functional user (as the identity of the current thread).
	 * 
	 * @param after                    The date from which collection of events must occur.
	 * @param trsExposedProjects       The Jazz project areas from which resource events must be collected.
	 * @param resourceEventsConsumer   A consumer of resource events.
	 */
	default void collectResourceEventsAfter(Date after, Collection<ProjectArea> trsExposedProjects, Consumer<ResourceEvent> resourceEventsConsumer) {
		// Fails loudly instead of returning with no events, which a caller could not tell apart
		// from a period without changes.
		throw new UnsupportedOperationException("Applications overriding getEventCollectorStrategy() must also override this method");
	}

	/**
	 * Collect resource events with the functional user at hand, for applications that switch to it themselves. The
	 * default implementation calls {@link #collectResourceEventsAfter(Date, Collection, Consumer)}.
	 * 
	 * @param after                    The date from which collection of events must occur.
	 * @param trsExposedProjects       The Jazz project areas from which resource events must be collected.
	 * @param trsFunctionalUser        The functional user to be used to access application resources.
	 * @param resourceEventsConsumer   A consumer of resource events.
	 */
	default void collectResourceEventsAfter(Date after, Collection<ProjectArea> trsExposedProjects, Person trsFunctionalUser, Consumer<ResourceEvent> resourceEventsConsumer) {
		collectResourceEventsAfter(after, trsExposedProjects, resourceEventsConsumer);
	}
	
	/**
	 * Only NEVER is compatible with the default collectResourceEventsAfter, because STARTUP and
	 * ALWAYS both lead the TRS service to call it.
	 */
	enum EventCollectorStrategy {
		/**
		 * Resource events collection is never called by the TRS service.
		 */
		NEVER, 
		/**
		 * Resource events collection is called by the TRS service at startup, using
		 * {@link TrackedResourceCollector#collectResourceEventsAfter(Date, Collection, Consumer)}.
		 */
		STARTUP, 
		/**
		 * Resource events collection is called by the TRS service, using
		 * {@link TrackedResourceCollector#collectResourceEventsAfter(Date, Collection, Consumer)}.
		 */
		ALWAYS
	}

}
