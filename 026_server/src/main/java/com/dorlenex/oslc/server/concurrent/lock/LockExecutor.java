package com.dorlenex.oslc.server.concurrent.lock;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Common interface for commands that require to be executed with the ability of
 * a synchronization mechanism.
 *
 */
public interface LockExecutor extends Executor {
  
  /**
   * Runs the Runnable through the Callable variant; its result is null.
   */
  @Override
  default void execute(Runnable task) {
    Objects.requireNonNull(task, "Task must not be null");
    try {
      this.execute(Executors.callable(task));
    }
    catch (CompletionException e) {
      // Rethrown as is so it is not wrapped a second time.
      throw e;
    }
    catch (Exception e) {
      // Checked exceptions are wrapped because Executor.execute cannot declare them.
      throw new CompletionException(e);
    }
  }


  /**
   * Submit the given command for execution using an implementation specific
   * synchronization method. Method should block until the command is
   * terminated. If the command throws an exception, it is rethrown so that the
   * caller may handle it.
   * <p>
   * Submitted commands are executed sequentially once past the synchronization
   * entry criteria.
   *
   * @param task
   *          The task to execute.
   * @param <V>
   *          The result type of task.
   * @return The result of the given {@code task.call()}.
   * @throws Exception
   *           In case of error. This can be the result of an exception thrown
   *           by {@code task.call()}.
   */
  <V> V execute(Callable<V> task) throws Exception;

}
