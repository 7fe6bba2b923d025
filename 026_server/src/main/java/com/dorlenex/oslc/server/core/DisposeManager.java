package com.dorlenex.oslc.server.core;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides services to register and dispose resources of the application, such as during shutdown.
 */
public class DisposeManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(DisposeManager.class);

	private static DisposeManager instance;

	/**
	 * Returns the application-wide instance of DisposeManager.
	 */
	public static synchronized DisposeManager getInstance() {
		if (instance == null) {
			instance = new DisposeManager();
		}
		return instance;
	}

	/**
	 * Iteration works on a snapshot, so a command that calls add or remove during dispose causes
	 * no ConcurrentModificationException. Commands added that way are not run and are then removed
	 * by clear.
	 */
	private final Collection<Runnable> commands = new CopyOnWriteArrayList<>();

	private DisposeManager() {
		// private constructor for singleton
	}

	/**
	 * Adds a command to be executed on server shutdown or as part of a 'dispose' event.
	 */
	public synchronized void add(Runnable command) {
		Objects.requireNonNull(command, "command must not be null");
		// Duplicates by equals are ignored, so each command runs at most once per dispose.
		if (!commands.contains(command)) {
			commands.add(command);
		}
	}

	/**
	 * Removes a command.
	 */
	public synchronized void remove(Runnable command) {
		Objects.requireNonNull(command, "command must not be null");
		commands.remove(command);
	}

	/**
	 * Executes all commands that have been registered.
	 */
	public synchronized void dispose() {
		LOGGER.debug("Disposing {} resources", commands.size());
		commands.forEach(this::dispose);
		commands.clear();
	}

	private void dispose(Runnable command) {
		try {
			LOGGER.debug("Disposing resource: {}", command);
			command.run();
		} catch (RuntimeException e) {
			LOGGER.error("An error occurred while disposing a resource", e);
		}
	}
}
