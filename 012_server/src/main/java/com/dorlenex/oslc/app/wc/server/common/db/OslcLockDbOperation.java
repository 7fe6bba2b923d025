/*
 * Provides named mutual-exclusion locks stored as OslcLock rows. acquireDatabaseLock looks up the
 * row by name through query and creates it on first use. It then assigns a Windchill lock to the
 * administrator and saves the row. It returns null instead of throwing when the row is already
 * locked or a concurrent writer saved it first. releaseDatabaseLock clears the lock on a row that
 * acquire returned. Acquire, query and release each run under a fresh session context set to the
 * administrator and restore the caller's context in finally.
 */
package com.dorlenex.oslc.app.wc.server.common.db;

import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.QueryResult;
import wt.fc.batch.DeleteBatchSpec;
import wt.locks.LockHelper;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.pom.ObjectIsStaleException;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.ConstantExpression;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class OslcLockDbOperation extends WindchillDbOperation<OslcLock> {

	private static final Logger LOGGER = LoggerFactory.getLogger(OslcLockDbOperation.class);

	/**
	 * Returns the saved, locked row, or null when the caller did not get the lock; a null result
	 * is the normal busy signal, so callers must check it before doing guarded work.
	 */
	public OslcLock acquireDatabaseLock(String name) throws WTException {
		OslcLock lock = query(name);
		// newContext hands back the caller's context so the finally block can restore it; without
		// that restore, the caller would keep running under the administrator context.
		SessionContext previousContext = SessionContext.newContext();
		SessionHelper.manager.setAdministrator();
		try {
			if (lock == null) {
				LOGGER.debug("Lock {} does not exist, creating it", name);
				lock = insertDatabaseLock(name);
			}
			if (lock.isLocked()) {
				// Already locked
				LOGGER.trace("Lock {} in locked state", name);
				return null;
			}
			WTPrincipal administrator = SessionHelper.manager.getAdministrator();
			WTPrincipalReference principalReference = WTPrincipalReference.newWTPrincipalReference(administrator);
			// The lock note is empty; the assigned copy only reaches the database once
			// saveWithoutEvents writes it.
			OslcLock assignedLock = (OslcLock) LockHelper.assignLock(lock, principalReference, "");
			return (OslcLock) saveWithoutEvents(assignedLock);
		} catch (ObjectIsStaleException e) {
			LOGGER.debug("Could not acquire lock {}, it as has been concurrently modified", name);
			return null;
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		} finally {
			SessionContext.setContext(previousContext);
		}
	}

	private OslcLock insertDatabaseLock(String name) throws WTException {
		OslcLock lock = new OslcLock(name);
		return (OslcLock) store(lock);
	}

	/**
	 * Matches on the name attribute and returns the first row found, or null when none exists.
	 */
	public OslcLock query(String name) throws WTException {
		SessionContext previousContext = SessionContext.newContext();
		SessionHelper.manager.setAdministrator();
		try {
			QuerySpec oslcLockQuerySpec = new QuerySpec(OslcLock.class);
			ClassAttribute uriAttribute = new ClassAttribute(OslcLock.class, "name");
			oslcLockQuerySpec.appendWhere(new SearchCondition(uriAttribute, SearchCondition.EQUAL, new ConstantExpression(name)), new int[0]);
			QueryResult result = executePersistenceHelper(oslcLockQuerySpec);
			if (result == null || result.size() == 0) {
				return null;
			} else {
				return (OslcLock) result.nextElement();
			}
		} finally {
			SessionContext.setContext(previousContext);
		}
	}

	/**
	 * Expects a row returned by acquireDatabaseLock. If saving the release hits a stale row, the
	 * lock is reloaded with lockAndRefresh, released and saved once more; a second stale failure
	 * propagates to the caller.
	 */
	public OslcLock releaseDatabaseLock(OslcLock oslcLock) throws WTException {
		SessionContext previousContext = SessionContext.newContext();
		SessionHelper.manager.setAdministrator();
		OslcLock releasedLock = null;
		try {
			releasedLock = (OslcLock) LockHelper.releaseLock(oslcLock);
			return (OslcLock) saveWithoutEvents(releasedLock);
		} catch (ObjectIsStaleException e) {
			LOGGER.debug("Could not release lock {}, it as has been concurrently modified", oslcLock.getName());
			OslcLock refreshedLockToRelease = (OslcLock) lockAndRefresh(releasedLock);
			try {
				refreshedLockToRelease = (OslcLock) LockHelper.releaseLock(refreshedLockToRelease);
			} catch (WTPropertyVetoException vetoException) {
				throw new WTException(vetoException);
			}
			return (OslcLock) saveWithoutEvents(refreshedLockToRelease);
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		} finally {
			SessionContext.setContext(previousContext);
		}
	}

	/**
	 * Deletes every OslcLock row in one batch statement and does not switch to the administrator
	 * context. Failures are only logged at debug level, so callers cannot tell whether it worked.
	 */
	public void removeAll() {
		LOGGER.debug("Removing all locks");
		DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
		try {
			deleteBatchSpec.setTarget(new ClassTableExpression(OslcLock.class));
			executeBatchSpec(deleteBatchSpec);
		} catch (WTPropertyVetoException | WTException e) {
			LOGGER.debug("Failed to remove all locks", e);
		}
	}

}
