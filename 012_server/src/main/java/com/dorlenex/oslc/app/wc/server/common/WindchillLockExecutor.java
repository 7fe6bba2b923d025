package com.dorlenex.oslc.app.wc.server.common;

import com.dorlenex.oslc.app.wc.server.admin.db.OslcServerSettingDbOperation;
import com.dorlenex.oslc.app.wc.server.common.db.OslcLock;
import com.dorlenex.oslc.app.wc.server.common.db.OslcLockDbOperation;
import com.dorlenex.oslc.server.concurrent.lock.AbstractLockExecutor;
import com.dorlenex.oslc.server.concurrent.lock.LockException;
import com.dorlenex.solstice.core.util.Strings;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.util.WTException;

/**
 * A lock executor for Windchill. Acquires a lock before an operation or a sequence of operations, and releases the lock when that
 * operation or sequence of operations is finished. If the lock cannot be acquired, retries to acquire it for the indicated time.
 * The lock name must be unique for each operation or sequence of operations. If the lock cannot be acquired and retries count
 * has been reached, throws a LockException.
 */
public class WindchillLockExecutor extends AbstractLockExecutor<OslcLock> {

    /**
     * Each setting is read from the server setting named "<lockName>_<key>", for example
     * "trs_lockMaxAge" for a lock named "trs". An empty, unreadable or non-numeric value falls
     * back to the default. With the defaults, 72000 acquisition retries at 100 ms apart come to
     * 7200 s, which equals the default maximum lock age.
     */
    private enum LockExecutorProperty {
        LOCK_OPERATION_INTERVAL_MILLISECONDS("lockOperationInterval", 100), LOCK_ACQUISITION_MAX_RETRIES("lockAcquisitionMaxRetries",
                72000), LOCK_RELEASE_MAX_RETRIES("lockReleaseMaxRetries", 100), LOCK_MAX_AGE_SECONDS("lockMaxAge", 7200);

        private final String key;
        private final int defaultValue;

        LockExecutorProperty(String key, int value) {
            this.key = key;
            this.defaultValue = value;
        }

        /**
         * Queries the database on every call, so newInstance performs four setting lookups.
         */
        public int getValue(final String lockName) {
            String lockNameProperty = lockName + "_" + key;
            OslcServerSettingDbOperation serverSettingDbOperation = new OslcServerSettingDbOperation();
            int value = defaultValue;
            try {
                String serverValue = serverSettingDbOperation.getValue(lockNameProperty);
                if (Strings.nonEmpty(serverValue)) {
                    LOGGER.debug("Lock Property {}, value {}", lockNameProperty, serverValue);
                    value = Integer.parseInt(serverValue);
                } else {
                    LOGGER.debug("Lock Property {} not set on server, using default value {}", lockNameProperty, value);
                }
            } catch (final Exception e) {
                LOGGER.error("Failed to get server setting {}, using default value {}", lockNameProperty, value, e);
            }
            return value;
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(WindchillLockExecutor.class);

    /**
     * Identifier for the lock. Must be unique for each specific lock.
     */
    private final String lockName;

    private final OslcLockDbOperation dbOperation;

    private WindchillLockExecutor(String lockName, int lockOperationInterval, int lockAcquisitionMaxRetries, int lockReleaseMaxRetries,
            int lockMaxAge) {
        super(lockOperationInterval, lockAcquisitionMaxRetries, lockReleaseMaxRetries, lockMaxAge);
        this.lockName = lockName;
        this.dbOperation = new OslcLockDbOperation();
    }

    /**
     * Creates a new instance, reading its parameters from the server settings or using default values.
     * 
     * @param lockName
     *            the name must be unique for each lock
     */
    public static WindchillLockExecutor newInstance(String lockName) {
        // Null is rejected. An empty name is accepted and produces setting names such as
        // "_lockMaxAge".
        if (lockName == null) {
            throw new IllegalArgumentException("Lock name must not be null");
        }
        return new WindchillLockExecutor(lockName, LockExecutorProperty.LOCK_OPERATION_INTERVAL_MILLISECONDS.getValue(lockName),
                LockExecutorProperty.LOCK_ACQUISITION_MAX_RETRIES.getValue(lockName),
                LockExecutorProperty.LOCK_RELEASE_MAX_RETRIES.getValue(lockName),
                LockExecutorProperty.LOCK_MAX_AGE_SECONDS.getValue(lockName));
    }

    protected String getLockName() {
        return lockName;
    }

    @Override
    protected void releaseLock(OslcLock lock) throws LockException {
        try {
            dbOperation.releaseDatabaseLock(lock);
        } catch (WTException e) {
            throw new LockException(String.format("Could not release lock %s", getLockName()), e);
        }
    }

    protected Optional<OslcLock> acquireLock() throws LockException {
        try {
            // A null result from the database becomes an empty Optional.
            return Optional.ofNullable(dbOperation.acquireDatabaseLock(lockName));
        } catch (WTException e) {
            throw new LockException(String.format("Could not acquire lock %s", getLockName()), e);
        }
    }

    /**
     * Query failures are logged and reported as no lock instead of throwing.
     */
    protected Optional<OslcLock> queryLock() {
        try {
            return Optional.ofNullable(dbOperation.query(lockName));
        } catch (WTException e) {
            LOGGER.error("Failed to query lock {}", getLockName(), e);
            return Optional.empty();
        }
    }

    @Override
    protected long getLockAge(OslcLock lock) {
        // Age is in milliseconds. A lock without a date reports age 0.
        return lock.getLockDate() != null ? System.currentTimeMillis() - lock.getLockDate().getTime() : 0;
    }

}
