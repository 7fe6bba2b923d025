/*
 * Models one change to a resource: which ResourceSeed changed, whether it was created, modified or
 * deleted, and when. Events are built only through the of methods of a Type constant. Each Type
 * maps to a numeric id and to the matching Lyo ChangeEvent class.
 */
package com.dorlenex.oslc.server.trs.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.lyo.core.trs.ChangeEvent;
import org.eclipse.lyo.core.trs.Creation;
import org.eclipse.lyo.core.trs.Deletion;
import org.eclipse.lyo.core.trs.Modification;

/**
 * Lightweight representation of a RDF Resource Event used by the TrsStore
 */
public class ResourceEvent {

	public enum Type {

		CREATED(0) {
			@Override
			public Class<? extends ChangeEvent> getChangeEventClass() {

				return Creation.class;
			}
		},
		MODIFIED(1) {
			@Override
			public Class<? extends ChangeEvent> getChangeEventClass() {
				return Modification.class;
			}
		},
		DELETED(2) {
			@Override
			public Class<? extends ChangeEvent> getChangeEventClass() {
				return Deletion.class;
			}
		};

		/**
		 * The static block fills this map after all constants exist; an enum constructor could not
		 * write to this static map.
		 */
		static final Map<Integer, Type> TYPES = new HashMap<>();

		static {
			for (Type type : Type.values()) {
				TYPES.put(type.getId(), type);
			}
		}

		/**
		 * For example, an id of 1 gives MODIFIED, while 3 or -1 throws IllegalArgumentException.
		 */
		public static Type valueOfId(int id) {
			Type type = TYPES.get(id);
			if (type == null) {
				throw new IllegalArgumentException("Unknown id for ResourceEvent.Type enumeration: " + id);
			}
			return type;
		}

		private final int id;

		private Type(int id) {
			this.id = id;
		}

		public final int getId() {
			return id;
		}

		public abstract Class<? extends ChangeEvent> getChangeEventClass();

		public ResourceEvent of(ResourceSeed resourceSeed) {
			// Stamps the event with the current time. Two events made from the same seed and type
			// in different milliseconds are therefore not equal.
			return new ResourceEvent(Objects.requireNonNull(resourceSeed, "Resource seed must not be null"), this, new Date());
		}

		public ResourceEvent of(ResourceSeed resourceSeed, Date time) {
			return new ResourceEvent(Objects.requireNonNull(resourceSeed, "Resource seed must not be null"), this, Objects.requireNonNull(time, "Time must not be null"));
		}
	}

	private final ResourceSeed resourceSeed;

	private final Type type;

	private final Date time;

	private ResourceEvent(ResourceSeed resourceSeed, Type type, Date time) {
		super();

		this.resourceSeed = resourceSeed;
		this.time = time;
		this.type = type;
	}

	/**
	 * @return the event type
	 */
	public Type getType() {
		return type;
	}

	/**
	 * @return the resourceSeed
	 */
	public ResourceSeed getResourceSeed() {
		return resourceSeed;
	}

	/**
	 * @return the event time
	 */
	public Date getTime() {
		return time;
	}

	@Override
	public int hashCode() {
		return Objects.hash(resourceSeed, time, type);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ResourceEvent other = (ResourceEvent) obj;
		// All three fields must match; the type can be compared by identity because each enum
		// constant is a single instance.
		if (Objects.equals(resourceSeed, other.resourceSeed) && Objects.equals(time, other.time) && type == other.type) {
			return true;
		}
		return false;
	}

}
