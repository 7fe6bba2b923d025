/*
 * Defines the persisted state of a named object that carries a lock from the wt locks API. The
 * name setter rejects blank text and enforces a length limit that is loaded lazily and cached in a
 * static field. The lock setter rejects only null. Convenience getters read details through the
 * lock and return false or null when the lock or its locker is missing. State can be saved as a
 * versioned object stream or as datastore columns, and on reading a stream the leading version
 * number chooses how the rest is decoded.
 */
package com.dorlenex.oslc.app.wc.server.common.db;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;
import java.sql.Timestamp;

import wt.fc.EvolvableHelper;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.locks.Lock;
import wt.locks.Lockable;
import wt.org.WTPrincipalReference;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/**
 * Persistent named object that holds a lock.
 */
public abstract class _OslcLock extends WTObject implements Lockable, Externalizable {
	static final long serialVersionUID = 1L;
	static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.common.db.dbResource";
	static final String CLASSNAME = OslcLock.class.getName();

	public static final String NAME = "name";
	/**
	 * Starts at -1 so the first validation loads the real limit. Being static, it is shared by all
	 * instances.
	 */
	static int NAME_UPPER_LIMIT = -1;
	String name;

	Lock lock;

	/**
	 * Written first in the stream form and checked by readVersion to choose how the remaining
	 * fields are read.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = -1558509862736258839L;

	public String getName() {
		return name;
	}

	public void setName(String value) throws WTPropertyVetoException {
		nameValidate(value);
		name = value;
	}

	void nameValidate(String value) throws WTPropertyVetoException {
		// Null, empty and whitespace-only names are vetoed, e.g. "\t" trims to length 0.
		if (value == null || value.trim().length() == 0) {
			throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] { new PropertyDisplayName(
					CLASSNAME, "name") }, new PropertyChangeEvent(this, "name", name, value));
		}
		if (NAME_UPPER_LIMIT < 1) {
			try {
				// Reads the UpperLimit attribute of the name property from introspection and
				// caches it. If introspection fails, 200 is used instead.
				NAME_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(NAME)
						.getValue("UpperLimit")).intValue();
			} catch (WTIntrospectionException exc) {
				NAME_UPPER_LIMIT = 200;
			}
		}
		// The veto message reports the smaller of the limit and the database's largest string size
		// divided by its bytes per character.
		if (value != null && !PersistenceHelper.checkStoredLength(value.toString(), NAME_UPPER_LIMIT, true)) {
			throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {
					new PropertyDisplayName(CLASSNAME, "name"),
					String.valueOf(Math.min(NAME_UPPER_LIMIT,
							PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
					new PropertyChangeEvent(this, "name", name, value));
		}
	}

	public Lock getLock() {
		return lock;
	}

	public void setLock(Lock value) throws WTPropertyVetoException {
		lockValidate(value);
		lock = value;
	}

	void lockValidate(Lock value) throws WTPropertyVetoException {
		// Only null is vetoed; the lock's own state is not checked.
		if (value == null) {
			throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] { new PropertyDisplayName(
					CLASSNAME, "lock") }, new PropertyChangeEvent(this, "lock", lock, value));
		}
	}

	/**
	 * Tells whether the lock is seized.
	 */
	public boolean isLocked() {
		try {
			// A null lock makes the call throw NullPointerException, which is caught, so an object
			// without a lock reports not locked.
			return getLock().isSeized();
		} catch (NullPointerException npe) {
			return false;
		}
	}

	/**
	 * Get the date of the lock.
	 */
	public Timestamp getLockDate() {
		try {
			return getLock().getDate();
		} catch (NullPointerException npe) {
			return null;
		}
	}

	/**
	 * Get the comment about the lock.
	 */
	public String getLockNote() {
		try {
			return getLock().getNote();
		} catch (NullPointerException npe) {
			return null;
		}
	}

	/**
	 * Get the owner of the lock.
	 */
	public WTPrincipalReference getLocker() {
		try {
			// Returns null when no lock is set.
			return getLock().getLocker();
		} catch (NullPointerException npe) {
			return null;
		}
	}

	/**
	 * Get the e-mail of the user that owns the lock.
	 */
	public String getLockerEMail() {
		try {
			// A NullPointerException from a missing lock or missing locker is caught, so either
			// case gives null.
			return getLock().getLocker().getEMail();
		} catch (NullPointerException npe) {
			return null;
		}
	}

	/**
	 * Get the name of the user that owns the lock.
	 */
	public String getLockerName() {
		try {
			return getLock().getLocker().getName();
		} catch (NullPointerException npe) {
			return null;
		}
	}

	/**
	 * Get the full name of the user that owns the lock.
	 */
	public String getLockerFullName() {
		try {
			return getLock().getLocker().getFullName();
		} catch (NullPointerException npe) {
			return null;
		}
	}

	public String getConceptualClassname() {
		return CLASSNAME;
	}

	public ClassInfo getClassInfo() throws WTIntrospectionException {
		return WTIntrospector.getClassInfo(getConceptualClassname());
	}

	public String getType() {
		try {
			return getClassInfo().getDisplayName();
		} catch (WTIntrospectionException exc) {
			// If introspection fails, the fallback is the tail of the conceptual class name after
			// '.', taken by WTStringUtilities.tail.
			return WTStringUtilities.tail(getConceptualClassname(), '.');
		}
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		// The field order is version, then superclass state, then lock and name.
		// readVersion_1558509862736258839L reads them back in the same order.
		out.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(out);
		out.writeObject(lock);
		out.writeObject(name);
	}

	protected void super_writeExternal_OslcLock(ObjectOutput out) throws IOException {
		super.writeExternal(out);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		long version = in.readLong();
		// superDone is false, so the version reader also decodes the superclass state.
		readVersion((OslcLock) this, in, version, false, false);
	}

	protected void super_readExternal_OslcLock(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
	}

	public void writeExternal(PersistentStoreIfc pstore) throws SQLException, DatastoreException {
		super.writeExternal(pstore);
		// The lock is written as a typed Lock object rather than as a plain column value.
		pstore.writeObject("lock", lock, Lock.class, true);
		pstore.setString("name", name);
	}

	public void readExternal(PersistentRetrieveIfc pstore) throws SQLException, DatastoreException {
		super.readExternal(pstore);
		lock = (Lock) pstore.readObject("lock", lock, Lock.class, true);
		name = pstore.getString("name");
	}

	boolean readVersion_1558509862736258839L(ObjectInput in, long version, boolean superDone) throws IOException,
			ClassNotFoundException {
		// A caller that has already read the superclass state passes true here to avoid reading it
		// twice.
		if (!superDone) {
			super.readExternal(in);
		}
		lock = (Lock) in.readObject();
		name = (String) in.readObject();
		return true;
	}

	protected boolean readVersion(OslcLock thisObj, ObjectInput in, long version, boolean passThrough, boolean superDone)
			throws IOException, ClassNotFoundException {
		boolean rewriteCurrentVersion = true;
		// A matching version is decoded by the current reader, which returns true.
		if (version == EXTERNALIZATION_VERSION_UID) {
			return readVersion_1558509862736258839L(in, version, superDone);
		}
		// Any other version goes to readOldVersion, which throws InvalidClassException naming both
		// versions.
		rewriteCurrentVersion = readOldVersion(in, version, passThrough, superDone);
		if (in instanceof PDSObjectInput) {
			// Only for PDS blob input, the framework is asked to rewrite the stored object in its
			// current form.
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}
		return rewriteCurrentVersion;
	}

	protected boolean super_readVersion_OslcLock(_OslcLock thisObj, ObjectInput in, long version, boolean passThrough,
			boolean superDone) throws IOException, ClassNotFoundException {
		return super.readVersion(thisObj, in, version, passThrough, superDone);
	}

	boolean readOldVersion(ObjectInput in, long version, boolean passThrough, boolean superDone) throws IOException,
			ClassNotFoundException {
		throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc "
				+ "externalizationVersionUID=" + version + " local class " + "externalizationVersionUID="
				+ EXTERNALIZATION_VERSION_UID);
	}
}
