package com.dorlenex.oslc.server.orm.internal;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.PersistenceException;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a unit of work in a resource-local transaction: begin, run, commit, and roll back on any
 * exception. The entity manager must not already have an active transaction, because begin() then
 * throws IllegalStateException.
 */
public class Transactions {

	private static final Logger LOGGER = LoggerFactory.getLogger(Transactions.class);

	/**
	 * Runs a task in a new transaction. If an exception is thrown, the transaction is rolled back
	 * and then the exception is rethrown. The caller is responsible to close the entity manager.
	 *
	 * @param entityManager the entity manager to start transaction
	 * @param task the task to run (it should perform operations on the entity manager)
	 * @throws PersistenceException or other runtime exception thrown while performing the task or any entity manager operation
	 */
	@SuppressWarnings("null")
	public static void run(EntityManager entityManager, Runnable task) {

		// Adapts the Runnable to a Supplier returning null, so both overloads share one
		// begin/commit/rollback path.
		run(entityManager, () -> {
			task.run();
			return null;
		});
	}

	/**
	 * Runs a task in a new transaction and returns the result. If an exception is thrown, the
	 * transaction is rolled back and then the exception is rethrown. The caller is responsible
	 * to close the entity manager.
	 *
	 * @param <R> the task return type
	 * @param entityManager the entity manager to start transaction
	 * @param task the task to run (it should perform operations on the entity manager)
	 * @return the task result
	 * @throws PersistenceException or other runtime exception thrown while performing the task or any entity manager operation
	 */
	public static <R> R run(EntityManager entityManager, Supplier<R> task) {

		// getTransaction() is only allowed on resource-local entity managers; a JTA-managed one
		// throws IllegalStateException here.
		EntityTransaction tx = entityManager.getTransaction();
		try {
			tx.begin();
			R result = task.get();
			tx.commit();
			return result;
		}
		catch (Exception e) {
			// commit() (invoked at the end of the try clause) may already have closed the transaction (so continue only if it is still demarcated)
			if (tx.isActive()) {
				try {
					tx.rollback(); // an exception, if any, may be hidden by initial cause, so log it instead of throwing it
				}
				catch (PersistenceException pe) {
					// The rollback failure is only logged, so the caller still receives the task
					// or commit exception as the cause.
					LOGGER.error("Unexpected error during rollback (initial error: " + e.getMessage() + ")", pe);
				}
			}
			// Precise rethrow: the try block only throws unchecked exceptions, so this compiles
			// without a throws clause and preserves the original exception type.
			throw e;
		}
	}

	private Transactions() {
		super();
	}
}
