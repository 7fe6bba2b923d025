/*
 * Maps a lock name to a new WindchillLockExecutor on each call; a null name makes newInstance
 * throw IllegalArgumentException.
 */
package com.dorlenex.oslc.app.wc.server.common;

import com.dorlenex.oslc.server.concurrent.lock.LockExecutor;

import java.util.function.Function;

public class WindchillLockExecutorFactory implements Function<String, LockExecutor> {

    @Override
    public LockExecutor apply(String lockName) {
        return WindchillLockExecutor.newInstance(lockName);
    }
}
