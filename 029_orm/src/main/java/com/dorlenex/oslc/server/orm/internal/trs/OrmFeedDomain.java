package com.dorlenex.oslc.server.orm.internal.trs;

import com.dorlenex.oslc.server.orm.internal.trs.am.AmBaseMemberEntity;
import com.dorlenex.oslc.server.orm.internal.trs.am.AmChangeEventEntity;
import com.dorlenex.oslc.server.orm.internal.trs.cm.CmBaseMemberEntity;
import com.dorlenex.oslc.server.orm.internal.trs.cm.CmChangeEventEntity;
import com.dorlenex.oslc.server.orm.internal.trs.process.ProcessBaseMemberEntity;
import com.dorlenex.oslc.server.orm.internal.trs.process.ProcessChangeEventEntity;
import com.dorlenex.oslc.server.orm.internal.trs.qm.QmBaseMemberEntity;
import com.dorlenex.oslc.server.orm.internal.trs.qm.QmChangeEventEntity;
import com.dorlenex.oslc.server.orm.internal.trs.rm.RmBaseMemberEntity;
import com.dorlenex.oslc.server.orm.internal.trs.rm.RmChangeEventEntity;

import java.util.Objects;

/**
 * Maps each TRS feed identifier to the pair of entity classes holding that feed's base members and
 * change events, one table pair per feed.
 */
enum OrmFeedDomain {

	AM("am", AmBaseMemberEntity.class, AmChangeEventEntity.class),
	CM("cm", CmBaseMemberEntity.class, CmChangeEventEntity.class),
	PROCESS("process", ProcessBaseMemberEntity.class, ProcessChangeEventEntity.class),
	QM("qm", QmBaseMemberEntity.class, QmChangeEventEntity.class),
	RM("rm", RmBaseMemberEntity.class, RmChangeEventEntity.class);

	/**
	 * Finds the storage known to manage the TRS feed identified by the given string.
	 */
	public static OrmFeedDomain of(String trsFeedIdentifier) {
		// The match is exact and case-sensitive. A null identifier matches nothing, because
		// equals(null) is false, so it ends in the exception below.
		for (OrmFeedDomain storage : values()) {
			if (storage.getTrsFeedIdentifier().equals(trsFeedIdentifier)) {
				return storage;
			}
		}
		throw new IllegalArgumentException("No TRS feed storage has been registered for the TRS feed identified by " + trsFeedIdentifier + ".");
	}

	private final String feedIdentifier;
	private final Class<? extends BaseMemberEntity> baseMemberClass;
	private final Class<? extends ChangeEventEntity> changeEventClass;

	/**
	 * A null here fails when the enum class is initialized, so every constant must name all three
	 * values.
	 */
	private OrmFeedDomain(String feedIdentifier, Class<? extends BaseMemberEntity> baseMemberClass, Class<? extends ChangeEventEntity> changeEventClass) {
		this.feedIdentifier = Objects.requireNonNull(feedIdentifier);
		this.baseMemberClass = Objects.requireNonNull(baseMemberClass);
		this.changeEventClass = Objects.requireNonNull(changeEventClass);
	}

	/**
	 * Returns the identifier (e.g; "cm", "rm") of the TRS feed managed by this storage.
	 */
	public String getTrsFeedIdentifier() {
		return feedIdentifier;
	}

	/**
	 * Returns the class that maps a base member in the domain managed by this storage.
	 */
	public Class<? extends BaseMemberEntity> getBaseMemberClass() {
		return baseMemberClass;
	}

	/**
	 * Returns the class that maps a change event in the domain managed by this storage.
	 */
	public Class<? extends ChangeEventEntity> getChangeEventClass() {
		return changeEventClass;
	}

	/**
	 * Creates a new empty instance of the base member known and managed by this domain storage.
	 */
	public BaseMemberEntity createBaseMember() {
		try {
			// Each entity class needs a public no-argument constructor, because getConstructor
			// finds only public ones. A missing constructor, or one that throws, is reported as
			// UnsupportedOperationException with the cause kept.
			return baseMemberClass.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new UnsupportedOperationException("Could not instantiate " + baseMemberClass + " for the TRS feed identified by " + feedIdentifier + ".", e);
		}
	}

	/**
	 * Creates a new empty instance of the change event known and managed by this domain storage.
	 */
	public ChangeEventEntity createChangeEvent() {
		try {
			// Each entity class needs a public no-argument constructor, because getConstructor
			// finds only public ones. A missing constructor, or one that throws, is reported as
			// UnsupportedOperationException with the cause kept.
			return changeEventClass.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new UnsupportedOperationException("Could not instantiate " + changeEventClass + " for the TRS feed identified by " + feedIdentifier + ".", e);
		}
	}
}
