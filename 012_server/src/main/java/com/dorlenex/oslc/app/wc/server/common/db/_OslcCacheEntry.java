/*
 * Defines the persisted state of a cache record: a cache name, a key within that cache, and a
 * serializable value, all held as fields on a WTObject. Each setter runs a validate method before
 * assigning. The name and key checks reject blank text and enforce a length limit that is looked
 * up once and then cached. The record can be saved two ways: a versioned object stream, or named
 * datastore columns. On reading a stream, the leading version number decides how the rest is
 * decoded.
 */
package com.dorlenex.oslc.app.wc.server.common.db;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

public abstract class _OslcCacheEntry extends WTObject implements Externalizable {
	static final long serialVersionUID = 1L;
	static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.common.db.dbResource";
	static final String CLASSNAME = OslcCacheEntry.class.getName();

	public static final String CACHE_NAME = "cacheName";
	/**
	 * Starts at -1 so the first validation loads the real limit. The value is static, so it is
	 * shared by all instances, and it is reloaded only while it stays below 1.
	 */
	static int CACHE_NAME_UPPER_LIMIT = -1;
	String cacheName;

	public static final String CACHE_KEY = "cacheKey";
	static int CACHE_KEY_UPPER_LIMIT = -1;
	String cacheKey;

	public static final String CACHE_VALUE = "cacheValue";
	Serializable cacheValue;

	/**
	 * Written as the first long of the stream form. readVersion compares the stored value with
	 * this one to decide how to decode the remaining fields.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 7922995705674341059L;

	public String getCacheName() {
		return cacheName;
	}

	public void setCacheName(String value) throws WTPropertyVetoException {
		cacheNameValidate(value);
		cacheName = value;
	}

	void cacheNameValidate(String value) throws WTPropertyVetoException {
		// Null, empty and whitespace-only names are all vetoed; for example "  " trims to length
		// 0. The event records both the old and the rejected value.
		if (value == null || value.trim().length() == 0) {
			throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] { new PropertyDisplayName(
					CLASSNAME, "cacheName") }, new PropertyChangeEvent(this, "cacheName", cacheName, value));
		}
		if (CACHE_NAME_UPPER_LIMIT < 1) {
			try {
				// Reads the UpperLimit attribute from the introspected property descriptor and
				// keeps it in the static field, so later calls skip the lookup.
				CACHE_NAME_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME)
						.getPropertyDescriptor(CACHE_NAME).getValue("UpperLimit")).intValue();
			} catch (WTIntrospectionException exc) {
				// If introspection fails, a fixed limit of 200 is used instead.
				CACHE_NAME_UPPER_LIMIT = 200;
			}
		}
		// When the length check fails, the message reports the smaller of the limit and the
		// database's largest string size divided by its bytes per character.
		if (value != null && !PersistenceHelper.checkStoredLength(value.toString(), CACHE_NAME_UPPER_LIMIT, true)) {
			throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {
					new PropertyDisplayName(CLASSNAME, "cacheName"),
					String.valueOf(Math.min(CACHE_NAME_UPPER_LIMIT,
							PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
					new PropertyChangeEvent(this, "cacheName", cacheName, value));
		}
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String value) throws WTPropertyVetoException {
		cacheKeyValidate(value);
		cacheKey = value;
	}

	void cacheKeyValidate(String value) throws WTPropertyVetoException {
		if (value == null || value.trim().length() == 0) {
			throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] { new PropertyDisplayName(
					CLASSNAME, "cacheKey") }, new PropertyChangeEvent(this, "cacheKey", cacheKey, value));
		}
		if (CACHE_KEY_UPPER_LIMIT < 1) {
			try {
				CACHE_KEY_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME)
						.getPropertyDescriptor(CACHE_KEY).getValue("UpperLimit")).intValue();
			} catch (WTIntrospectionException exc) {
				// The key's fallback limit is 3000, against 200 for the name.
				CACHE_KEY_UPPER_LIMIT = 3000;
			}
		}
		if (value != null && !PersistenceHelper.checkStoredLength(value.toString(), CACHE_KEY_UPPER_LIMIT, true)) {
			throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {
					new PropertyDisplayName(CLASSNAME, "cacheKey"),
					String.valueOf(Math.min(CACHE_KEY_UPPER_LIMIT,
							PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
					new PropertyChangeEvent(this, "cacheKey", cacheKey, value));
		}
	}

	public Serializable getCacheValue() {
		return cacheValue;
	}

	public void setCacheValue(Serializable value) throws WTPropertyVetoException {
		cacheValueValidate(value);
		cacheValue = value;
	}

	void cacheValueValidate(Serializable value) throws WTPropertyVetoException {
		// Only null is vetoed; any Serializable value is accepted, with no size check.
		if (value == null) {
			throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] { new PropertyDisplayName(
					CLASSNAME, "cacheValue") }, new PropertyChangeEvent(this, "cacheValue", cacheValue, value));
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
			// '.', taken by WTStringUtilities.tail, instead of the display name.
			return WTStringUtilities.tail(getConceptualClassname(), '.');
		}
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		// The field order is version, then superclass state, then key, name and value.
		// readVersion7922995705674341059L reads them back in exactly this order, so both methods
		// must change together.
		out.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(out);
		out.writeObject(cacheKey);
		out.writeObject(cacheName);
		out.writeObject(cacheValue);
	}

	/**
	 * Gives subclasses a way to call WTObject's writeExternal directly, skipping this class's
	 * override.
	 */
	protected void super_writeExternal_OslcCacheEntry(ObjectOutput out) throws IOException {
		super.writeExternal(out);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		long version = in.readLong();
		// superDone is false, so the version reader also decodes the superclass state.
		readVersion((OslcCacheEntry) this, in, version, false, false);
	}

	protected void super_readExternal_OslcCacheEntry(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
	}

	public void writeExternal(PersistentStoreIfc pstore) throws SQLException, DatastoreException {
		super.writeExternal(pstore);
		pstore.setString("cacheKey", cacheKey);
		pstore.setString("cacheName", cacheName);
		// The datastore form is stored in named columns and carries no version number.
		pstore.setObject("cacheValue", cacheValue);
	}

	public void readExternal(PersistentRetrieveIfc pstore) throws SQLException, DatastoreException {
		super.readExternal(pstore);
		cacheKey = pstore.getString("cacheKey");
		cacheName = pstore.getString("cacheName");
		cacheValue = (Serializable) pstore.getObject("cacheValue");
	}

	boolean readVersion7922995705674341059L(ObjectInput in, long version, boolean superDone) throws IOException,
			ClassNotFoundException {
		// A caller that has already read the superclass state passes true here so it is not read
		// twice.
		if (!superDone) {
			super.readExternal(in);
		}
		cacheKey = (String) in.readObject();
		cacheName = (String) in.readObject();
		cacheValue = (Serializable) in.readObject();
		return true;
	}

	protected boolean readVersion(OslcCacheEntry thisObj, ObjectInput in, long version, boolean passThrough,
			boolean superDone) throws IOException, ClassNotFoundException {
		boolean rewriteCurrentVersion = true;
		// When the stored version matches the current one, the current reader decodes the fields
		// and returns true.
		if (version == EXTERNALIZATION_VERSION_UID) {
			return readVersion7922995705674341059L(in, version, superDone);
		}
		// Any other version is handed to readOldVersion, which throws InvalidClassException naming
		// both versions.
		rewriteCurrentVersion = readOldVersion(in, version, passThrough, superDone);
		if (in instanceof PDSObjectInput) {
			// Only for PDS blob input, the framework is asked to rewrite the stored object in its
			// current form.
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}
		return rewriteCurrentVersion;
	}

	protected boolean super_readVersion_OslcCacheEntry(_OslcCacheEntry thisObj, ObjectInput in, long version,
			boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException {
		// Delegates to WTObject's version reader.
		return super.readVersion(thisObj, in, version, passThrough, superDone);
	}

	boolean readOldVersion(ObjectInput in, long version, boolean passThrough, boolean superDone) throws IOException,
			ClassNotFoundException {
		throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc "
				+ "externalizationVersionUID=" + version + " local class " + "externalizationVersionUID="
				+ EXTERNALIZATION_VERSION_UID);
	}
}
