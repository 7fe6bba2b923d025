package com.dorlenex.oslc.server.orm.internal.trs;

import com.dorlenex.oslc.server.trs.model.ResourceEvent;

import java.util.Optional;

/**
 * Describes criteria used to query TRS change history entries.
 * <p>
 * Use {@link ChangeEventsCriteria.Builder}
 */
class ChangeEventsCriteria {

	/**
	 * The builder hands over its own Data instance rather than a copy, so builder calls made after
	 * build() also show through criteria already built.
	 */
	private final Data data;
	
	private ChangeEventsCriteria(Data data) {
		this.data = data;
	}
	
	/**
	 * Returns the target TRS feed ID. This criteria cannot be null.
	 */
	public String getTrsFeedId() {
		return data.feedId;
	}

	/**
	 * Returns the optional maximum number of returned change event(s).
	 */
	public Optional<Integer> getSize() {
		return data.size;
	}

	/**
	 * Returns an optional resource seed that must be matched by all returned change events.
	 */
	public Optional<String> getResourceSeedId() {
		return data.resourceSeedId;
	}

	/** Returns an optional resource  type that must be matched by all returned change events. */
	public Optional<Integer> getResourceType() {
		return data.resourceType;
	}

	/** Returns an optional resource project that must be matched by all returned change events. */
	public Optional<String> getResourceProject() {
		return data.resourceProject;
	}

	/**
	 * Indicates whether the descending order is requested.
	 */
	public boolean isDescending() {
		return data.descending;
	}
	
	/**
	 * Returns the optional threshold applied to resource event occurrence time.
	 */
	public Optional<Long> getOccurredAfter() {
		// The threshold uses the same unit as the stored time column, which is filled from
		// Date.getTime(), that is, milliseconds since the epoch.
		return data.occurredAfter;
	}
	
	/**
	 * Returns the change kind that must be matched by all returned events.
	 */
	public Optional<ResourceEvent.Type> getType() {
		return data.type;
	}
	
	/**
	 * Returns the lowest order. Change events in result will have {@code event_order} greater or equal to it. 
	 */
	public Optional<Long> getMinOrder() {
		// Together with the max order this forms a half-open range. For example, min 10 and max 20
		// select orders 10 through 19.
		return data.minOrder;
	}

	/**
	 * Returns the highest order. Change events in result will have {@code event_order} lower than it. 
	 */
	public Optional<Long> getMaxOrder() {
		return data.maxOrder;
	}
	
	/**
	 * If not empty, only returns change events of a specific (Jazz) build stage.
	 */
	public Optional<String> stageId() {
		return data.stageId;
	}
	
	/** A builder that creates {@link ChangeEventsCriteria} instances */
	public static final class Builder {
		
		private final Data data;
		
		/**
		 * Only the feed identifier is required. Every other criterion stays absent, and the order
		 * stays ascending, until a setter is called.
		 */
		public Builder(String feedId) {
			this.data = new Data(feedId);
		}

		/** Sets the optional maximum number of change event(s) to retrieve. */
		public Builder size(int size) {
			data.size = Optional.of(size);
			return this;
		}

		/** Sets an optional resource seed that must be matched by all returned change events. */
		public Builder resourceSeedId(String resourceSeedId) {
			data.resourceSeedId = Optional.of(resourceSeedId);
			return this;
		}

		/** Sets an optional resource  type that must be matched by all returned change events. */
		public Builder resourceType(int resourceType) {
			data.resourceType = Optional.of(resourceType);
			return this;
		}

		/** Sets an optional resource project that must be matched by all returned change events. */
		public Builder resourceProject(String resourceProject) {
			data.resourceProject = Optional.of(resourceProject);
			return this;
		}

		/**
		 * Indicates that the descending order is requested (default is ascending).
		 */
		public Builder descending() {
			data.descending = true;
			return this;
		}
		
		/**
		 * Sets the threshold applied to resource event time.
		 */
		public Builder occurredAfter(long time) {
			// Pass milliseconds since the epoch, matching the stored event time.
			data.occurredAfter = Optional.of(time);
			return this;
		}
		
		/**
		 * Sets the change kind that must be matched by all returned events.
		 */
		public Builder type(ResourceEvent.Type type) {
			// Optional.of rejects null, so a null type throws NullPointerException instead of
			// clearing the filter.
			data.type = Optional.of(type);
			return this;
		}
		
		/**
		 * Must return change events whose order is greater or equal to the specified min order.
		 */
		public Builder minOrder(long order) {
			data.minOrder = Optional.of(order);
			return this;
		}
		
		/**
		 * Must return change events whose order is lower than the specified max order.
		 */
		public Builder maxOrder(long order) {
			// This bound is exclusive, while the min order is inclusive.
			data.maxOrder = Optional.of(order);
			return this;
		}
		
		/** 
		 * Request change events of a specific (Jazz) build stage
		 */
		public Builder stageId(String stageId) {
			data.stageId = Optional.of(stageId);
			return this;
		}

		/** Creates a new {@link ChangeEventsCriteria} instance based on the previously set values. */
		public ChangeEventsCriteria build() {
			return new ChangeEventsCriteria(data);
		}
	}
	
	/**
	 * Defaults: no filters, no size limit, ascending order.
	 */
	private static final class Data {

		private final String feedId;
		private Optional<Integer> size = Optional.empty();
		private Optional<String> resourceSeedId = Optional.empty();
		private Optional<Integer> resourceType = Optional.empty();
		private Optional<String> resourceProject = Optional.empty();
		private boolean descending = false;
		private Optional<Long> occurredAfter = Optional.empty();
		private Optional<ResourceEvent.Type> type = Optional.empty();
		private Optional<Long> minOrder = Optional.empty();
		private Optional<Long> maxOrder = Optional.empty();
		private Optional<String> stageId = Optional.empty();


		private Data(String feedId) {
			this.feedId = feedId;
		}
	}
}
