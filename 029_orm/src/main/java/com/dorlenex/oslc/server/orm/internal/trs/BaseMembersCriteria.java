package com.dorlenex.oslc.server.orm.internal.trs;

import java.util.Optional;

/**
 * Describes criteria used to query TRS base members.
 * <p>
 * Use {@link BaseMembersCriteria.Builder}
 */
class BaseMembersCriteria {
	
	/**
	 * The builder hands over its own Data instance rather than a copy, so builder calls made after
	 * build() also show through criteria already built.
	 */
	private final Data data;
	
	private BaseMembersCriteria(BaseMembersCriteria.Data data) {
		this.data = data;
	}
	
	/** Returns the target TRS feed ID. This criteria cannot be null. */
	public String getTrsFeedId() {
		return data.feedId;
	}

	/** Returns the optional last member ID. When provided, only base members whose ID is strictly greater are returned. */
	public Optional<Long> getStartingMemberId() {
		return data.startingMemberId;
	}

	/** Returns the optional maximum number of returned member(s). */
	public Optional<Integer> getSize() {
		return data.size;
	}

	/** Returns an optional resource seed that must be matched by all returned base members. */
	public Optional<String> getResourceSeedId() {
		return data.resourceSeedId;
	}

	/** Returns an optional resource  type that must be matched by all returned base members. */
	public Optional<Integer> getResourceType() {
		return data.resourceType;
	}

	/** Returns an optional resource project that must be matched by all returned base members. */
	public Optional<String> getResourceProject() {
		return data.resourceProject;
	}

	/** Indicates whether only base members without resource project are returned or not. */
	public boolean isNullResourceProject() {
		return data.isNullResourceProject;
	}

	/** A builder that creates {@link BaseMembersCriteria} instances */
	public static final class Builder {

		/**
		 * Each setter overwrites the previous value, so the last call wins.
		 */
		private final BaseMembersCriteria.Data data;

		/**
		 * Create a new builder for the specified TRS feed ID.
		 * @param feedId "am", "cm", "process", "qm", or "rm"
		 */
		public Builder(String feedId) {
			this.data = new BaseMembersCriteria.Data(feedId);
		}

		/** Sets the optional last member ID. When provided, only base members whose ID is strictly greater are returned. */
		public Builder startingMemberId(long startingMemberId) {
			data.startingMemberId = Optional.of(startingMemberId);
			return this;
		}
		
		/** Sets the optional maximum number of member(s) to retrieve. */
		public Builder size(int size) {
			data.size = Optional.of(size);
			return this;
		}

		/** Sets an optional resource seed that must be matched by all returned base members. */
		public Builder resourceSeedId(String resourceSeedId) {
			// Optional.of rejects null, so passing null throws NullPointerException instead of
			// clearing the filter.
			data.resourceSeedId = Optional.of(resourceSeedId);
			return this;
		}

		/** Sets an optional resource  type that must be matched by all returned base members. */
		public Builder resourceType(int resourceType) {
			data.resourceType = Optional.of(resourceType);
			return this;
		}

		/** Sets an optional resource project that must be matched by all returned base members. */
		public Builder resourceProject(String resourceProject) {
			data.resourceProject = Optional.of(resourceProject);
			return this;
		}

		/** Indicates that only base members without resource project must be retrieved. */
		public Builder nullResourceProject() {
			// Order matters: this clears a project set earlier, but a later resourceProject call
			// keeps this flag true, leaving both set.
			data.resourceProject = Optional.empty();
			data.isNullResourceProject = true;
			return this;
		}

		/** Creates a new {@link BaseMembersCriteria} instance based on the previously set values. */
		public BaseMembersCriteria build() {
			return new BaseMembersCriteria(data);
		}
	}
	
	/**
	 * Every filter starts absent and the flag false, so a builder given only a feed identifier
	 * sets no filter.
	 */
	private static final class Data {

		private final String feedId;
		private Optional<Long> startingMemberId = Optional.empty();
		private Optional<Integer> size = Optional.empty();
		private Optional<String> resourceSeedId = Optional.empty();
		private Optional<Integer> resourceType = Optional.empty();
		private Optional<String> resourceProject = Optional.empty();
		private boolean isNullResourceProject = false;

		private Data(String feedId) {
			this.feedId = feedId;
		}
	}
}
