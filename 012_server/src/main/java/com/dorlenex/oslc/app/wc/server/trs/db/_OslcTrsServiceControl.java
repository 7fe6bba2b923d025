/*
 * Abstract persistable base class that holds one control record: a required domain string plus
 * nullable timestamps, counters, a member id, a corrupted flag, a last build user and a rebuild
 * request time. Every setter runs its own validate method before assigning, but only domain and
 * lastBuildUser are actually checked, both against a length limit that is looked up lazily and
 * cached. State leaves the object by two routes. The Java stream route writes a version number
 * first and then the fields in a fixed order, and readVersion reads them back in that same order.
 * The persistent-store route writes and reads each field as a named column.
 */
package com.dorlenex.oslc.app.wc.server.trs.db;

public abstract class _OslcTrsServiceControl extends wt.fc.WTObject implements java.io.Externalizable
{
	static final long serialVersionUID = 1L;

	static final String RESOURCE = "com.dorlenex.oslc.app.wc.server.trs.db.dbResource";
	/**
	 * This is the name of the concrete subclass, not of this abstract class, and it keys every
	 * introspection lookup and every veto message below.
	 */
	static final String CLASSNAME = com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsServiceControl.class.getName();

	public static final String DOMAIN = "domain";
	/**
	 * A value below 1 means the limit has not been looked up yet, and domainValidate fills it in
	 * on first use. The code reads and writes the limit through OslcTrsServiceControl rather than
	 * through this class name.
	 */
	static int DOMAIN_UPPER_LIMIT = -1;
	String domain;

	public java.lang.String getDomain(){
		return domain;
	}
	public void setDomain(java.lang.String domain) throws wt.util.WTPropertyVetoException {
		// Validation runs before assignment, so a vetoed value leaves the previous domain
		// untouched.
		domainValidate( domain );
		this.domain = domain;
	}
	void domainValidate( java.lang.String domain ) throws wt.util.WTPropertyVetoException {
		// Null, empty and whitespace-only values are rejected. For example, "   " trims to length
		// 0 and throws a veto whose event carries both the old value and the rejected value.
		if (domain == null || (domain.trim().length() == 0)) {
			throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22",
				new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "domain")},
				new java.beans.PropertyChangeEvent(this , DOMAIN , this.domain,  domain ));
		}
		// upper limit is looked up once from introspection, 200 when unavailable
		if (com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsServiceControl.DOMAIN_UPPER_LIMIT < 1) {
			try {
				com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsServiceControl.DOMAIN_UPPER_LIMIT = ((java.lang.Integer) wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("domain").getValue("UpperLimit")).intValue();
			}
			catch (wt.introspection.WTIntrospectionException introspectionException) {
				com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsServiceControl.DOMAIN_UPPER_LIMIT = 200;
			}
		}
		// The length check runs only after the limit is known. The veto message reports the
		// smaller of the cached limit and DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR, so the
		// user sees the tighter of the two bounds.
		if (!wt.fc.PersistenceHelper.checkStoredLength( domain.toString(), com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsServiceControl.DOMAIN_UPPER_LIMIT, true)) {
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20",
				new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "domain"),
					String.valueOf(Math.min(com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsServiceControl.DOMAIN_UPPER_LIMIT,
						wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))},
				new java.beans.PropertyChangeEvent(this , DOMAIN , this.domain,  domain ));
		}
	}

	public static final String BASE_UPDATE = "baseUpdate";
	java.sql.Timestamp baseUpdate;

	public java.sql.Timestamp getBaseUpdate(){
		return baseUpdate;
	}
	public void setBaseUpdate(java.sql.Timestamp baseUpdate) throws wt.util.WTPropertyVetoException {
		baseUpdateValidate( baseUpdate );
		this.baseUpdate = baseUpdate;
	}
	/**
	 * This validator and the other empty ones accept any value, null included, so these fields may
	 * stay unset.
	 */
	void baseUpdateValidate( java.sql.Timestamp baseUpdate ) throws wt.util.WTPropertyVetoException {
	}

	public static final String BASE_CUTOFF_EVENT = "baseCutoffEvent";
	java.lang.Integer baseCutoffEvent;

	public java.lang.Integer getBaseCutoffEvent(){
		return baseCutoffEvent;
	}
	public void setBaseCutoffEvent(java.lang.Integer baseCutoffEvent) throws wt.util.WTPropertyVetoException {
		baseCutoffEventValidate( baseCutoffEvent );
		this.baseCutoffEvent = baseCutoffEvent;
	}
	void baseCutoffEventValidate( java.lang.Integer baseCutoffEvent ) throws wt.util.WTPropertyVetoException {
	}

	public static final String LAST_BASE_MEMBER_ID = "lastBaseMemberId";
	java.lang.Long lastBaseMemberId;

	public java.lang.Long getLastBaseMemberId(){
		return lastBaseMemberId;
	}
	public void setLastBaseMemberId(java.lang.Long lastBaseMemberId) throws wt.util.WTPropertyVetoException {
		lastBaseMemberIdValidate( lastBaseMemberId );
		this.lastBaseMemberId = lastBaseMemberId;
	}
	void lastBaseMemberIdValidate( java.lang.Long lastBaseMemberId ) throws wt.util.WTPropertyVetoException {
	}

	public static final String CHANGE_LOG_UPDATE = "changeLogUpdate";
	java.sql.Timestamp changeLogUpdate;

	public java.sql.Timestamp getChangeLogUpdate(){
		return changeLogUpdate;
	}
	public void setChangeLogUpdate(java.sql.Timestamp changeLogUpdate) throws wt.util.WTPropertyVetoException {
		changeLogUpdateValidate( changeLogUpdate );
		this.changeLogUpdate = changeLogUpdate;
	}
	void changeLogUpdateValidate( java.sql.Timestamp changeLogUpdate ) throws wt.util.WTPropertyVetoException {
	}

	public static final String LAST_EVENT_ORDER = "lastEventOrder";
	java.lang.Integer lastEventOrder;

	public java.lang.Integer getLastEventOrder(){
		return lastEventOrder;
	}
	public void setLastEventOrder(java.lang.Integer lastEventOrder) throws wt.util.WTPropertyVetoException {
		lastEventOrderValidate( lastEventOrder );
		this.lastEventOrder = lastEventOrder;
	}
	void lastEventOrderValidate( java.lang.Integer lastEventOrder ) throws wt.util.WTPropertyVetoException {
	}

	public static final String CORRUPTED = "corrupted";
	java.lang.Boolean corrupted;

	public java.lang.Boolean getCorrupted(){
		return corrupted;
	}
	public void setCorrupted(java.lang.Boolean corrupted) throws wt.util.WTPropertyVetoException {
		corruptedValidate( corrupted );
		this.corrupted = corrupted;
	}
	void corruptedValidate( java.lang.Boolean corrupted ) throws wt.util.WTPropertyVetoException {
	}

	public static final String LAST_BUILD_USER = "lastBuildUser";
	static int LAST_BUILD_USER_UPPER_LIMIT = -1;
	String lastBuildUser;

	public java.lang.String getLastBuildUser(){
		return lastBuildUser;
	}
	public void setLastBuildUser(java.lang.String lastBuildUser) throws wt.util.WTPropertyVetoException {
		lastBuildUserValidate( lastBuildUser );
		this.lastBuildUser = lastBuildUser;
	}
	void lastBuildUserValidate( java.lang.String lastBuildUser ) throws wt.util.WTPropertyVetoException {
		// Uses the same once-only introspection lookup as domain, with the same fallback of 200.
		if (com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsServiceControl.LAST_BUILD_USER_UPPER_LIMIT < 1) {
			try {
				com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsServiceControl.LAST_BUILD_USER_UPPER_LIMIT = ((java.lang.Integer) wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("lastBuildUser").getValue("UpperLimit")).intValue();
			}
			catch (wt.introspection.WTIntrospectionException introspectionException) {
				com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsServiceControl.LAST_BUILD_USER_UPPER_LIMIT = 200;
			}
		}
		// Unlike domain, null is accepted here and skips the length check entirely, so
		// lastBuildUser is optional.
		if (lastBuildUser != null && !wt.fc.PersistenceHelper.checkStoredLength( lastBuildUser.toString(), com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsServiceControl.LAST_BUILD_USER_UPPER_LIMIT, true)) {
			throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20",
				new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "lastBuildUser"),
					String.valueOf(Math.min(com.dorlenex.oslc.app.wc.server.trs.db.OslcTrsServiceControl.LAST_BUILD_USER_UPPER_LIMIT,
						wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR))},
				new java.beans.PropertyChangeEvent(this , LAST_BUILD_USER , this.lastBuildUser,  lastBuildUser ));
		}
	}

	public static final String REBUILD_REQUEST = "rebuildRequest";
	java.sql.Timestamp rebuildRequest;

	public java.sql.Timestamp getRebuildRequest(){
		return rebuildRequest;
	}
	public void setRebuildRequest(java.sql.Timestamp rebuildRequest) throws wt.util.WTPropertyVetoException {
		rebuildRequestValidate( rebuildRequest );
		this.rebuildRequest = rebuildRequest;
	}
	void rebuildRequestValidate( java.sql.Timestamp rebuildRequest ) throws wt.util.WTPropertyVetoException {
	}

	/**
	 * Always returns the fixed CLASSNAME, whatever the runtime subclass is, so introspection and
	 * type names resolve against that one class.
	 */
	public String getConceptualClassname(){
		return CLASSNAME;
	}

	public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException{
		return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
	}
	public String getType(){
		try {
			// If introspection fails, the display name falls back to the part of the class name
			// taken by WTStringUtilities.tail around '.', so getType does not throw.
			return getClassInfo().getDisplayName();
		}
		catch (wt.introspection.WTIntrospectionException wte) {
			return wt.util.WTStringUtilities.tail(getConceptualClassname(), '.');
		}
	}

	public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
		// The version number is written before anything else so that readExternal can choose a
		// matching reader before it touches any field. The field order after super must stay
		// identical to the order in readVersion_8868221047157470542L.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
			output.writeObject( baseCutoffEvent );
			output.writeObject( baseUpdate );
			output.writeObject( changeLogUpdate );
			output.writeObject( corrupted );
			output.writeObject( domain );
			output.writeObject( lastBaseMemberId );
			output.writeObject( lastBuildUser );
			output.writeObject( lastEventOrder );
			output.writeObject( rebuildRequest );
	}
	/**
	 * Lets subclasses reach this class's parent implementation after they override writeExternal.
	 */
	protected void super_writeExternal_OslcTrsServiceControl(java.io.ObjectOutput output) throws java.io.IOException {
		super.writeExternal(output);
	}
	public void readExternal(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException {
		// Reads the version number that writeExternal put first, then hands the rest of the stream
		// to readVersion with both flags false, so the parent state is read too.
		long readSerialVersionUID = input.readLong();
		readVersion((OslcTrsServiceControl) this, input, readSerialVersionUID, false, false);
	}
	protected void super_readExternal_OslcTrsServiceControl(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException {
		super.readExternal(input);
	}
	/**
	 * Only a stream carrying exactly this number is read field by field. If the stream layout
	 * changes while this number stays the same, the positional casts would read fields out of
	 * place.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = -8868221047157470542L;

	/**
	 * The store route writes no version number because each value is keyed by its column name
	 * rather than by its position.
	 */
	public void writeExternal(wt.pds.PersistentStoreIfc output) throws java.sql.SQLException, wt.pom.DatastoreException {
		super.writeExternal(output);
		output.setIntObject("baseCutoffEvent", baseCutoffEvent);
		output.setTimestamp("baseUpdate", baseUpdate);
		output.setTimestamp("changeLogUpdate", changeLogUpdate);
		output.setBooleanObject("corrupted", corrupted);
		output.setString("domain", domain);
		output.setLongObject("lastBaseMemberId", lastBaseMemberId);
		output.setString("lastBuildUser", lastBuildUser);
		output.setIntObject("lastEventOrder", lastEventOrder);
		output.setTimestamp("rebuildRequest", rebuildRequest);
	}
	/**
	 * Values are fetched by name, so the order of these reads does not matter, unlike the stream
	 * reader.
	 */
	public void readExternal(wt.pds.PersistentRetrieveIfc input) throws java.sql.SQLException, wt.pom.DatastoreException {
		super.readExternal(input);
		baseCutoffEvent = input.getIntObject("baseCutoffEvent");
		baseUpdate = input.getTimestamp("baseUpdate");
		changeLogUpdate = input.getTimestamp("changeLogUpdate");
		corrupted = input.getBooleanObject("corrupted");
		domain = input.getString("domain");
		lastBaseMemberId = input.getLongObject("lastBaseMemberId");
		lastBuildUser = input.getString("lastBuildUser");
		lastEventOrder = input.getIntObject("lastEventOrder");
		rebuildRequest = input.getTimestamp("rebuildRequest");
	}
	/**
	 * superDone lets a caller that has already read the parent state skip reading it again. Each
	 * cast expects the same type that writeExternal wrote at that position.
	 */
	boolean readVersion_8868221047157470542L(java.io.ObjectInput input, long readSerialVersionUID,  boolean superDone) throws java.io.IOException, java.lang.ClassNotFoundException {
		if (!superDone) {
			super.readExternal(input);
		}
		baseCutoffEvent = (java.lang.Integer) input.readObject();
		baseUpdate = (java.sql.Timestamp) input.readObject();
		changeLogUpdate = (java.sql.Timestamp) input.readObject();
		corrupted = (java.lang.Boolean) input.readObject();
		domain = (String) input.readObject();
		lastBaseMemberId = (java.lang.Long) input.readObject();
		lastBuildUser = (String) input.readObject();
		lastEventOrder = (java.lang.Integer) input.readObject();
		rebuildRequest = (java.sql.Timestamp) input.readObject();
		return true;
	}
	protected boolean readVersion(OslcTrsServiceControl thisObject, java.io.ObjectInput input, long readSerialVersionUID,  boolean passThrough, boolean superDone) throws java.io.IOException, java.lang.ClassNotFoundException {
		boolean success = true;
			// A matching version returns at once, which skips both the old-version path and the
			// rewrite request.
			if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
				return readVersion_8868221047157470542L(input, readSerialVersionUID, superDone);
			}
		// Any other version goes to readOldVersion. As written here that method always throws, so
		// the rewrite request below is reached only when an override returns.
		success = readOldVersion(input, readSerialVersionUID, passThrough, superDone);
		// A stored blob that was read in an older form asks to be rewritten, so it gets saved
		// again in the current layout.
		if (input instanceof wt.pds.PDSObjectInput)
			wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return success;
	}
	protected boolean super_readVersion_OslcTrsServiceControl(_OslcTrsServiceControl thisObject, java.io.ObjectInput input, long readSerialVersionUID,  boolean passThrough, boolean superDone) throws java.io.IOException, java.lang.ClassNotFoundException {
		return super.readVersion(thisObject, input, readSerialVersionUID, passThrough, superDone);
	}
	boolean readOldVersion(java.io.ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean superDone) throws java.io.IOException, java.lang.ClassNotFoundException {
		// The message names both version numbers so that a mismatch between a stream and the local
		// class can be traced.
		throw new java.io.InvalidClassException(CLASSNAME, 
			"Local class not compatible: stream classdesc externalizationVersionUID="+
			readSerialVersionUID+" local class externalizationVersionUID="+EXTERNALIZATION_VERSION_UID);
	}
}
