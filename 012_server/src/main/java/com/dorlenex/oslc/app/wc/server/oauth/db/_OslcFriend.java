package com.dorlenex.oslc.app.wc.server.oauth.db;

import java.beans.PropertyChangeEvent;

import wt.introspection.PropertyDisplayName;
import wt.util.WTPropertyVetoException;

/**
 * Abstract base holding the persisted fields of OslcFriend. It supports two write paths: an
 * ObjectOutput stream with a version prefix, and a persistent store keyed by column name. Every
 * setter validates first, so a vetoed value never replaces the current one.
 */
public abstract class _OslcFriend extends wt.fc.WTObject implements java.io.Externalizable {

	static final long serialVersionUID = 1L;

	static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.oauth.db.dbResource";
	/**
	 * Uses the concrete OslcFriend class name, so introspection lookups and display names resolve
	 * against OslcFriend rather than this abstract base.
	 */
	static final String CLASSNAME = OslcFriend.class.getName();

	/**
		 * <BR><BR><I><P>Description:</I> A consumer specific string constructed with user id, resource url, and display label,
		 that is used for display purpose.</P>
		 */

	public static final String TITLE = "title";
	/**
	 * A value below 1 means not yet looked up. The first validation replaces it with the
	 * introspected limit, or with the fallback if introspection fails. Later calls reuse that
	 * value across all instances.
	 */
	static int TITLE_UPPER_LIMIT = -1;

	/**
		 * <BR><BR><I><P>Description:</I> A consumer specific string constructed with user id, resource url, and display label,
		 that is used for display purpose.</P>
		 */
	public String getTitle() {
		return title;
	}
	/**
		 * <BR><BR><I><P>Description:</I> A consumer specific string constructed with user id, resource url, and display label,
		 that is used for display purpose.</P>
		 */
	public void setTitle(String title) throws wt.util.WTPropertyVetoException {
		titleValidate(title);
		this.title = title;
	}

	/**
	 * Rejects null and whitespace-only titles before the length check, so the length check only
	 * ever sees non-blank text. The veto event carries both the old and the proposed value.
	 */
	void titleValidate(String title) throws wt.util.WTPropertyVetoException {
		if (title == null || title.trim().length() == 0) {
			throw new WTPropertyVetoException(
					"wt.fc.fcResource",
					"22",
					new Object[] {new PropertyDisplayName(CLASSNAME,"title")},
					new PropertyChangeEvent(
							this,
							"title",
							this.title,
							title
					)
			);
		}
		if (TITLE_UPPER_LIMIT < 1) {
			try {
				// A missing limit surfaces as WTIntrospectionException and falls back to 200
				// characters.
				TITLE_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("title").getValue("UpperLimit")).intValue();
			}
			catch (wt.introspection.WTIntrospectionException wte) {
				TITLE_UPPER_LIMIT = 200;
			}
		}
		// The reported limit is the smaller of the field limit and the column's character
		// capacity. For example, with a 4000-byte string maximum and 3 bytes per char the capacity
		// is 1333, so min(200, 1333) reports 200.
		if (title != null && !wt.fc.PersistenceHelper.checkStoredLength(title.toString(), TITLE_UPPER_LIMIT, true)) {
			throw new WTPropertyVetoException(
					"wt.introspection.introspectionResource",
					"20",
					new Object[] {	new PropertyDisplayName(CLASSNAME,"title"),	String.valueOf(Math.min(TITLE_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
					},
					new PropertyChangeEvent(this, "title", this.title, title)
			);
		}
	}
	/**
		* @serial 
		*/
	String title;

	/**
		 * <BR><BR><I><P>Description:</I> JSON structure definition of resources providers and consumers. A resource
		 exposes its capabilities through service providers. A consumer can access a resource through its service
		 consumers.</P>
		 */

	public static final String ROOTSERVICES = "rootservices";
	static int ROOTSERVICES_UPPER_LIMIT = -1;

	/**
		 * <BR><BR><I><P>Description:</I> JSON structure definition of resources providers and consumers. A resource
		 exposes its capabilities through service providers. A consumer can access a resource through its service
		 consumers.</P>
		 */
	public String getRootservices() {
		return rootservices;
	}
	/**
		 * <BR><BR><I><P>Description:</I> JSON structure definition of resources providers and consumers. A resource
		 exposes its capabilities through service providers. A consumer can access a resource through its service
		 consumers.</P>
		 */
	public void setRootservices(String rootservices) throws wt.util.WTPropertyVetoException {
		rootservicesValidate(rootservices);
		this.rootservices = rootservices;
	}

	void rootservicesValidate(String rootservices) throws wt.util.WTPropertyVetoException {
		if (rootservices == null || rootservices.trim().length() == 0) {
			throw new WTPropertyVetoException(
					"wt.fc.fcResource",
					"22",
					new Object[] {new PropertyDisplayName(CLASSNAME,"rootservices")},
					new PropertyChangeEvent(
							this,
							"rootservices",
							this.rootservices,
							rootservices
					)
			);
		}
		// Same lazy lookup as for title. On introspection failure the fallback is 500.
		if (ROOTSERVICES_UPPER_LIMIT < 1) {
			try {
				ROOTSERVICES_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("rootservices").getValue("UpperLimit")).intValue();
			}
			catch (wt.introspection.WTIntrospectionException wte) {
				ROOTSERVICES_UPPER_LIMIT = 500;
			}
		}
		if (rootservices != null && !wt.fc.PersistenceHelper.checkStoredLength(rootservices.toString(), ROOTSERVICES_UPPER_LIMIT, true)) {
			throw new WTPropertyVetoException(
					"wt.introspection.introspectionResource",
					"20",
					new Object[] {	new PropertyDisplayName(CLASSNAME,"rootservices"),	String.valueOf(Math.min(ROOTSERVICES_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
					},
					new PropertyChangeEvent(this, "rootservices", this.rootservices, rootservices)
			);
		}
	}
	/**
		* @serial 
		*/
	String rootservices;

	/**
		 * <BR><BR><I><P>Description:</I> OSLC resource has a unique ID. This attribute saves the uid.</P>
		 */

	public static final String OSLCID = "oslcid";
	static int OSLCID_UPPER_LIMIT = -1;

	/**
		 * <BR><BR><I><P>Description:</I> OSLC resource has a unique ID. This attribute saves the uid.</P>
		 */
	public String getOslcid() {
		return oslcid;
	}
	/**
		 * <BR><BR><I><P>Description:</I> OSLC resource has a unique ID. This attribute saves the uid.</P>
		 */
	public void setOslcid(String oslcid) throws wt.util.WTPropertyVetoException {
		oslcidValidate(oslcid);
		this.oslcid = oslcid;
	}

	void oslcidValidate(String oslcid) throws wt.util.WTPropertyVetoException {
		if (oslcid == null || oslcid.trim().length() == 0) {
			throw new WTPropertyVetoException(
					"wt.fc.fcResource",
					"22",
					new Object[] {new PropertyDisplayName(CLASSNAME,"oslcid")},
					new PropertyChangeEvent(
							this,
							"oslcid",
							this.oslcid,
							oslcid
					)
			);
		}
		// Same lazy lookup. On introspection failure the fallback is 50.
		if (OSLCID_UPPER_LIMIT < 1) {
			try {
				OSLCID_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("oslcid").getValue("UpperLimit")).intValue();
			}
			catch (wt.introspection.WTIntrospectionException wte) {
				OSLCID_UPPER_LIMIT = 50;
			}
		}
		if (oslcid != null && !wt.fc.PersistenceHelper.checkStoredLength(oslcid.toString(), OSLCID_UPPER_LIMIT, true)) {
			throw new WTPropertyVetoException(
					"wt.introspection.introspectionResource",
					"20",
					new Object[] {	new PropertyDisplayName(CLASSNAME,"oslcid"),	String.valueOf(Math.min(OSLCID_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
					},
					new PropertyChangeEvent(this, "oslcid", this.oslcid, oslcid)
			);
		}
	}
	/**
		* @serial 
		*/
	String oslcid;

	/**
		 * <BR><BR><I><P>Description:</I> Provider issued secret for this consumer.</P>
		 */

	public static final String CONSUMER_SECRET = "consumerSecret";
	static int CONSUMER_SECRET_UPPER_LIMIT = -1;

	/**
		 * <BR><BR><I><P>Description:</I> Provider issued secret for this consumer.</P>
		 */
	public String getConsumerSecret() {
		return consumerSecret;
	}
	/**
		 * <BR><BR><I><P>Description:</I> Provider issued secret for this consumer.</P>
		 */
	public void setConsumerSecret(String consumerSecret) throws wt.util.WTPropertyVetoException {
		consumerSecretValidate(consumerSecret);
		this.consumerSecret = consumerSecret;
	}

	void consumerSecretValidate(String consumerSecret) throws wt.util.WTPropertyVetoException {
		if (consumerSecret == null || consumerSecret.trim().length() == 0) {
			throw new WTPropertyVetoException(
					"wt.fc.fcResource",
					"22",
					new Object[] {new PropertyDisplayName(CLASSNAME,"consumerSecret")},
					new PropertyChangeEvent(
							this,
							"consumerSecret",
							this.consumerSecret,
							consumerSecret
					)
			);
		}
		// Same lazy lookup. On introspection failure the fallback is 500.
		if (CONSUMER_SECRET_UPPER_LIMIT < 1) {
			try {
				CONSUMER_SECRET_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("consumerSecret").getValue("UpperLimit")).intValue();
			}
			catch (wt.introspection.WTIntrospectionException wte) {
				CONSUMER_SECRET_UPPER_LIMIT = 500;
			}
		}
		if (consumerSecret != null && !wt.fc.PersistenceHelper.checkStoredLength(consumerSecret.toString(), CONSUMER_SECRET_UPPER_LIMIT, true)) {
			throw new WTPropertyVetoException(
					"wt.introspection.introspectionResource",
					"20",
					new Object[] {	new PropertyDisplayName(CLASSNAME,"consumerSecret"),	String.valueOf(Math.min(CONSUMER_SECRET_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
					},
					new PropertyChangeEvent(this, "consumerSecret", this.consumerSecret, consumerSecret)
			);
		}
	}
	/**
		* @serial 
		*/
	String consumerSecret;

	/**
		 * <BR><BR><I><P>Description:</I> Provider issued key for this consumer.</P>
		 */

	public static final String CONSUMER_KEY = "consumerKey";
	static int CONSUMER_KEY_UPPER_LIMIT = -1;

	/**
		 * <BR><BR><I><P>Description:</I> Provider issued key for this consumer.</P>
		 */
	public String getConsumerKey() {
		return consumerKey;
	}
	/**
		 * <BR><BR><I><P>Description:</I> Provider issued key for this consumer.</P>
		 */
	public void setConsumerKey(String consumerKey) throws wt.util.WTPropertyVetoException {
		consumerKeyValidate(consumerKey);
		this.consumerKey = consumerKey;
	}

	void consumerKeyValidate(String consumerKey) throws wt.util.WTPropertyVetoException {
		if (consumerKey == null || consumerKey.trim().length() == 0) {
			throw new WTPropertyVetoException(
					"wt.fc.fcResource",
					"22",
					new Object[] {new PropertyDisplayName(CLASSNAME,"consumerKey")},
					new PropertyChangeEvent(
							this,
							"consumerKey",
							this.consumerKey,
							consumerKey
					)
			);
		}
		// Same lazy lookup. On introspection failure the fallback is 250.
		if (CONSUMER_KEY_UPPER_LIMIT < 1) {
			try {
				CONSUMER_KEY_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("consumerKey").getValue("UpperLimit")).intValue();
			}
			catch (wt.introspection.WTIntrospectionException wte) {
				CONSUMER_KEY_UPPER_LIMIT = 250;
			}
		}
		if (consumerKey != null && !wt.fc.PersistenceHelper.checkStoredLength(consumerKey.toString(), CONSUMER_KEY_UPPER_LIMIT, true)) {
			throw new WTPropertyVetoException(
					"wt.introspection.introspectionResource",
					"20",
					new Object[] {	new PropertyDisplayName(CLASSNAME,"consumerKey"),	String.valueOf(Math.min(CONSUMER_KEY_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
					},
					new PropertyChangeEvent(this, "consumerKey", this.consumerKey, consumerKey)
			);
		}
	}
	/**
		* @serial 
		*/
	String consumerKey;

	/**
		 * <BR><BR><I><P>Description:</I> 0 - an online resource. 1 - an offline resource.</P>
		 */

	public static final String ARCHIVED = "archived";
	static int ARCHIVED_UPPER_LIMIT = -1;

	/**
		 * <BR><BR><I><P>Description:</I> 0 - an online resource. 1 - an offline resource.</P>
		 */
	public Integer getArchived() {
		return archived;
	}
	/**
		 * <BR><BR><I><P>Description:</I> 0 - an online resource. 1 - an offline resource.</P>
		 */
	public void setArchived(Integer archived) throws wt.util.WTPropertyVetoException {
		archivedValidate(archived);
		this.archived = archived;
	}

	/**
	 * Null is vetoed, and so is any value above 1. There is no lower bound check here.
	 */
	void archivedValidate(Integer archived) throws wt.util.WTPropertyVetoException {
		if (archived == null) {
			throw new WTPropertyVetoException(
					"wt.fc.fcResource",
					"22",
					new Object[] {new PropertyDisplayName(CLASSNAME,"archived")},
					new PropertyChangeEvent(
							this,
							"archived",
							this.archived,
							archived
					)
			);
		}
		if (archived != null && archived.intValue() > 1) {
			throw new WTPropertyVetoException(
					"wt.introspection.introspectionResource",
					"20",
					new Object[] {	new PropertyDisplayName(CLASSNAME,"archived"),	String.valueOf(Math.min(ARCHIVED_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
					},
					new PropertyChangeEvent(this, "archived", this.archived, archived)
			);
		}
	}
	/**
		* @serial 
		*/
	Integer archived = 0;

	/**
		 * <BR><BR><I><P>Description:</I> indicating a friend provider relationship, 0 : consumer relationship.</P>
		 */

	public static final String GC_PROVIDER = "gcProvider";
	static int GC_PROVIDER_UPPER_LIMIT = -1;

	/**
		 * <BR><BR><I><P>Description:</I> indicating a friend provider relationship, 0 : consumer relationship.</P>
		 */
	public Integer getGcProvider() {
		return gcProvider;
	}
	/**
		 * <BR><BR><I><P>Description:</I> indicating a friend provider relationship, 0 : consumer relationship.</P>
		 */
	public void setGcProvider(Integer gcProvider) throws wt.util.WTPropertyVetoException {
		gcProviderValidate(gcProvider);
		this.gcProvider = gcProvider;
	}

	/**
	 * Null is vetoed, and so is any value above 1. There is no lower bound check here.
	 */
	void gcProviderValidate(Integer gcProvider) throws wt.util.WTPropertyVetoException {
		if (gcProvider == null) {
			throw new WTPropertyVetoException(
					"wt.fc.fcResource",
					"22",
					new Object[] {new PropertyDisplayName(CLASSNAME,"gcProvider")},
					new PropertyChangeEvent(
							this,
							"gcProvider",
							this.gcProvider,
							gcProvider
					)
			);
		}
		if (gcProvider != null && gcProvider.intValue() > 1) {
			throw new WTPropertyVetoException(
					"wt.introspection.introspectionResource",
					"20",
					new Object[] {	new PropertyDisplayName(CLASSNAME,"gcProvider"),	String.valueOf(Math.min(GC_PROVIDER_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
					},
					new PropertyChangeEvent(this, "gcProvider", this.gcProvider, gcProvider)
			);
		}
	}
	/**
		* @serial 
		*/
	Integer gcProvider = 0;
	/** EXTERNALIZATION_VERSION_UID
	*/
	public static final long EXTERNALIZATION_VERSION_UID = 6942634188489608451L;

 public String getConceptualClassname() {
		return CLASSNAME;
	}

	public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException {
		return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
	}

	/**
	 * Falls back to the text after the last '.', giving "OslcFriend" for this class name, when
	 * introspection cannot supply a display name.
	 */
	public String getType() {
		try {
			return getClassInfo().getDisplayName();
		} catch (wt.introspection.WTIntrospectionException wte) {
			return wt.util.WTStringUtilities.tail(getConceptualClassname(), '.');
		}
	}

	/** Serializes this object to the specified ObjectOutput stream
	 *   @param output the ObjectOutput stream to write the object to.
	 *   @exception java.io.IOException thrown by the ObjectOutput stream
	 *   @see java.io.ObjectOutput
	 */

	public void writeExternal(java.io.ObjectOutput output)
	throws java.io.IOException {
		// The version id goes first so readExternal can pick the matching field layout before
		// reading anything else.
		output.writeLong(EXTERNALIZATION_VERSION_UID);

		super.writeExternal(output);
		// The field order here must match readVersion6942634188489608451L exactly. Reordering,
		// adding or removing a field without a new version id makes old and new streams misread
		// each other.
		output.writeObject(archived);
		output.writeObject(consumerKey);
		output.writeObject(consumerSecret);
		output.writeObject(gcProvider);
		output.writeObject(oslcid);
		output.writeObject(rootservices);
		output.writeObject(title);
	}

	/**
	 * Lets subclass overrides reach WTObject's stream write while bypassing this class's own
	 * writeExternal.
	 */
	protected void super_writeExternal_OslcFriend(java.io.ObjectOutput output) throws java.io.IOException {
				super.writeExternal(output);
	}

	/** Deserializes the object from the specified ObjectInput stream.  Any exceptions encountered
	 *    as a result of processing the ObjectInput are thrown
	 *
	 *   @param input the ObjectInput stream to read the object
	 *   @exception java.io.IOException thrown by the ObjectInput stream
	 *   @exception ClassNotFoundException thrown if a class cannot be found
	 *   @see java.io.ObjectInput
	 */

	public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException
	{
		// Reads the version prefix written by writeExternal(ObjectOutput). The cast below requires
		// this instance to be an OslcFriend.
		long readSerialVersionUID = input.readLong();
		readVersion((OslcFriend) this, input, readSerialVersionUID, false, false);
	}

	protected void super_readExternal_OslcFriend(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
				super.readExternal(input);
	}

	/** Writes this object's attributes to the specified persistent store
	 *   @param output the persistent store to write the attributes to.
	 *   @exception java.sql.SQLException thrown by the persistent store
	 *   @exception wt.pom.DatastoreException thrown by the persistent store
	 */

	public void writeExternal(wt.pds.PersistentStoreIfc output) throws java.sql.SQLException, wt.pom.DatastoreException {
		super.writeExternal(output);
		// Column names must match the names read back in readExternal(PersistentRetrieveIfc). The
		// Integer fields go through setIntObject so null can be stored.
		output.setIntObject("archived", archived);
		output.setString("consumerKey", consumerKey);
		output.setString("consumerSecret", consumerSecret);
		output.setIntObject("gcProvider", gcProvider);
		output.setString("oslcid", oslcid);
		output.setString("rootservices", rootservices);
		output.setString("title", title);
	}

	/** Reads this object's attributes from the specified persistent retrieve input
	 *
	 *   @param input the persistent retrieve input to read the attributes from
	 *   @exception java.sql.SQLException thrown by the persistent retrieve input
	 *   @exception wt.pom.DatastoreException thrown by the persistent retrieve input
	 */

	public void readExternal(wt.pds.PersistentRetrieveIfc input) throws java.sql.SQLException, wt.pom.DatastoreException {
		// Assigns the stored values directly, bypassing the setters' validation, so blank,
		// overlong or out-of-range stored data is loaded as is.
		super.readExternal(input);
		archived = input.getIntObject("archived");
		consumerKey = input.getString("consumerKey");
		consumerSecret = input.getString("consumerSecret");
		gcProvider = input.getIntObject("gcProvider");
		oslcid = input.getString("oslcid");
		rootservices = input.getString("rootservices");
		title = input.getString("title");
	}

	/**
	 * Reads the current layout. When superDone is true, the superclass state has already been
	 * consumed from the stream and must not be read twice.
	 */
	boolean readVersion6942634188489608451L(java.io.ObjectInput input,
			long readSerialVersionUID, boolean superDone) throws java.io.IOException, ClassNotFoundException {
		if (!superDone) {
			super.readExternal(input);
		}
		// The casts assume the stream holds each field's exact type in writeExternal's order. A
		// mismatch throws ClassCastException. Values are not validated.
		archived= (Integer)input.readObject();
		consumerKey= (String)input.readObject();
		consumerSecret= (String)input.readObject();
		gcProvider= (Integer)input.readObject();
		oslcid= (String)input.readObject();
		rootservices= (String)input.readObject();
		title= (String)input.readObject();
		return true;
	}

	protected boolean readVersion(OslcFriend  thisObject, java.io.ObjectInput input,long readSerialVersionUID, boolean passThrough,
			boolean superDone) throws java.io.IOException, ClassNotFoundException {
		boolean success = true;
		// Only an exact id match reads the current layout. Any other id goes to readOldVersion.
		if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
			return readVersion6942634188489608451L(input, readSerialVersionUID, superDone);
		}
		// As defined here, readOldVersion always throws InvalidClassException, so the lines after
		// it run only when an override returns.
		success = readOldVersion(input, readSerialVersionUID, passThrough,
				superDone);
		// When an older blob was read from the datastore, a rewrite is requested so the stored
		// form moves to the current layout.
		if (input instanceof wt.pds.PDSObjectInput) {
			wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}
		return success;
	}


	/**
	 * Gives subclass overrides access to the superclass version dispatch.
	 */
	protected boolean super_readVersion_OslcFriend(_OslcFriend  thisObject, java.io.ObjectInput input,long readSerialVersionUID, boolean passThrough,
			boolean superDone) throws java.io.IOException, ClassNotFoundException {
		return super.readVersion(thisObject, input, readSerialVersionUID, passThrough,
				superDone);
	}

	boolean readOldVersion(java.io.ObjectInput input,long readSerialVersionUID, boolean passThrough, boolean superDone)
	throws java.io.IOException, ClassNotFoundException {
		// The message includes both the stream's id and the local id, so the mismatch can be
		// traced from the log alone.
		throw new java.io.InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="+readSerialVersionUID+" local class externalizationVersionUID="+EXTERNALIZATION_VERSION_UID);
	}

	} // end of _OslcFriend class
