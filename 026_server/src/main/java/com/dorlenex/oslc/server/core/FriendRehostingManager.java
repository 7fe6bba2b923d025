package com.dorlenex.oslc.server.core;

import com.dorlenex.oslc.core.model.Dcterms;
import com.dorlenex.oslc.core.model.OslcCore;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.core.util.Threads;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.core.services.PersonService;
import com.dorlenex.oslc.server.internal.nls.AuditEvents;
import com.dorlenex.oslc.server.model.Task;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.oauth.model.Friend;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FriendRehostingManager {

	public static enum Status {
		PREVIEWING, PREVIEWED, REHOSTING, COMPLETED;
	}

	public static enum LogLevel {
		INFO, WARN, ERROR;
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(FriendRehostingManager.class);

	private static FriendRehostingManager instance;

	public static synchronized FriendRehostingManager getInstance() {
		return instance;
	}

	public static synchronized void setInstance(final FriendRehostingManager manager) {
		instance = manager;
	}

	public Class<? extends PersonService> getPersonServiceClass() {
		return PersonService.class;
	}

	protected abstract void saveLog(LogLevel level, Task task, String message) throws FriendRehostingException;

	/**
	 * Single quotes and braces in the message are MessageFormat pattern syntax. WARN and ERROR
	 * raise the task's issue count even when the entry cannot be saved.
	 */
	protected void log(final LogLevel level, final Task task, final String message, final Object... args) {
		final String interpolatedMessage = MessageFormat.format(message, args);
		if (level == LogLevel.ERROR || level == LogLevel.WARN) {
			task.addIssuesCount();
		}
		
		try {
			// Preview and rehost threads log alongside request threads, so saving is serialized on
			// this manager.
			synchronized (this) {
				saveLog(level, task, interpolatedMessage);
			}
		} catch (final FriendRehostingException e) {
			// A failed save goes only to SLF4J and is not rethrown, so logging never aborts a
			// preview or a rehost.
			LOGGER.error("Could not save log entry: " + interpolatedMessage, e);
		}
	}

	protected void log(final Throwable e, final Task task, final String message) {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		sw.append(message + "\n");
		e.printStackTrace(pw);
		// The text is passed as an argument so that quotes and braces are not parsed as a pattern
		log(LogLevel.ERROR, task, "{0}", sw.toString());
	}

	/**
	 * Creates a task for tracking the progress.
	 * 
	 * @param uri the URI of the task to be added.
	 * @param source
	 * @param target
	 * @param user the user that started the process.
	 * @return the created task.
	 */
	private Task createTask(final URI uri, final Friend source, final Friend target, final Person user) {
		final Task task = new Task();
		task.setAbout(uri);
		// The task takes the source friend's identifier. startRehost and conclude pass
		// task.getIdentifier() to getRehostingFriend.
		task.setIdentifier(source.getIdentifier());
		task.setCreated(new Date());
		task.setCreator(new Link(user.getAbout(), user.getName()));
		task.setTitle("Relocation of friend " + source.getTitle());
		task.setDescription(source.getRootServices().toString() + " -> " + target.getRootServices().toString());
		task.setStatus(Status.PREVIEWING.name());
		return task;
	}

	protected abstract void saveTask(Task task) throws FriendRehostingException;

	protected abstract void saveRehostingFriend(Friend rehostingFriend) throws FriendRehostingException;

	protected abstract Friend getRehostingFriend(String identifier) throws FriendRehostingException;

	private void updateTask(final Task task) {
		try {
			saveTask(task);
		} catch (final FriendRehostingException e) {
			log(e, task, "could not update the status of the task " + task.getTitle());
		}
	}

	protected abstract List<Task> getRehostingSubtasks(Task task, URI context, Person user) throws FriendRehostingException;

	protected abstract FriendRehostingPreview getSubtaskPreview(Task subtask, URI context, Person user) throws FriendRehostingException;

	/**
	 * Retrieves and saves the subtasks of a task, then computes the preview of each subtask.
	 * 
	 * @param task the task to preview.
	 * @param context the source context URI.
	 * @param user the user that started the process.
	 * 
	 */
	private void preview(Task task, final URI context, final Person user) {
		log(LogLevel.INFO, task, "rehosting PREVIEW ({0}) started by user {1}({2})", task.getDescription(), user.getIdentifier(), user.getName());
		// A lambda cannot reassign locals, so the totals are kept in an array. Slot 0 holds
		// impacted links and slot 1 holds impacted artifacts.
		final long[] counters = new long[2];

		// If retrieval fails, the empty default sends the flow to the "no subtasks" branch. The
		// task is still marked PREVIEWED afterwards.
		List<Task> subtasks = Collections.emptyList();
		try {
			subtasks = getRehostingSubtasks(task, context, user);
		} catch (final FriendRehostingException e) {
			log(e, task, "it was no possible to retrieve the rehosting subtasks");
		}

		if (!subtasks.isEmpty()) {
			int order = 0;
			final Iterator<Task> iterator = subtasks.iterator();
			// A subtask that fails to save is removed through the iterator. The list returned by
			// getRehostingSubtasks must therefore support remove.
			while (iterator.hasNext()) {
				final Task subtask = iterator.next();
				try {
					// Save/Update the subtask
					subtask.setIdentifier(UUID.randomUUID().toString());
					subtask.setCreated(new Date());
					subtask.setCreator(task.getCreator());
					subtask.setStatus(Status.PREVIEWING.name());
					subtask.setParentTask(task.getAbout());
					// order is consumed before saveTask. If the third of four saves fails, the
					// saved subtasks get orders 0, 1 and 3.
					Resources.setExtendedProperty(subtask, OslcCore.qname("order"), order++);
					saveTask(subtask);
				} catch (final FriendRehostingException e) {
					log(e, task, "it was no possible to save the subtask: " + subtask.getTitle());
					iterator.remove();
				}
			}

			// Update total steps
			task.setTotalSteps(subtasks.size());
			updateTask(task);
			log(LogLevel.INFO, task, "processing {0} subtask(s)...", subtasks.size());

			subtasks.stream().forEach(subtask -> {
				try {
					// Get the preview and update the subtask
					final FriendRehostingPreview preview = getSubtaskPreview(subtask, context, user);
					// startRehost treats zero total steps as nothing to rehost and completes that
					// subtask straight away.
					subtask.setTotalSteps(preview.getImpactedLinks());

					log(LogLevel.INFO, subtask, "{0} rehosting PREVIEW done: {1} impacted link(s) found in {2} artifact(s)", subtask.getTitle(), preview.getImpactedLinks(), preview.getImpactedArtifacts());
					counters[0] = counters[0] + preview.getImpactedLinks();
					counters[1] = counters[1] + preview.getImpactedArtifacts();

				} catch (final FriendRehostingException e) {
					log(e, subtask, "could not complete preview of subtask " + subtask.getTitle());
				} finally {
					// The subtask moves to PREVIEWED even when its preview failed, so no subtask
					// stays PREVIEWING.
					subtask.setStatus(Status.PREVIEWED.name());
					updateTask(subtask);
				}
			});
		} else {
			log(LogLevel.INFO, task, "no subtasks were identified");
		}

		task.setStatus(Status.PREVIEWED.name());
		updateTask(task);

		// Some statistics
		log(LogLevel.INFO, task, "rehosting PREVIEW done: {0} impacted link(s) found in {1} artifact(s)", counters[0], counters[1]);
	}

	/**
	 * Starts the preview of the re-hosting of the friend, on behalf of the user of the current thread's OAuth identity.
	 */
	public void startPreview(final URI uri, final Friend oldFriend, final Friend newFriend) throws FriendRehostingException {
		Optional<OAuthIdentity> identity = OAuthIdentity.getThreadInstance();
		if (identity.isEmpty() || identity.get().getUser() == null) {
			throw new FriendRehostingException("No OAuthIdentity is present, is the application properly configured?");
		}
		startPreview(uri, oldFriend, newFriend, identity.get().getUser());
	}

	/**
	 * Starts the preview process for the specified friend in a secondary thread.
	 * 
	 * @param uri the URI of the task to create.
	 * @param oldFriend the friend to relocate.
	 * @param newFriend the new friend.
	 * @param user the user that is sending the request.
	 * @throws FriendRehostingException 
	 */
	public void startPreview(final URI uri, final Friend oldFriend, final Friend newFriend, final Person user) throws FriendRehostingException {
		Objects.requireNonNull(oldFriend, "source cannot be null");
		Objects.requireNonNull(newFriend, "target cannot be null");
		Objects.requireNonNull(user, "user cannot be null");

		// Only RuntimeExceptions are wrapped. A FriendRehostingException from saveTask or
		// saveRehostingFriend propagates as is.
		try {
			final Task task = createTask(uri, oldFriend, newFriend, user);
			saveTask(task);

			// Register relationship between the two friends
			Resources.setExtendedProperty(newFriend, Dcterms.qname("http://purl.org/dc/terms/source"), oldFriend.getRootServices());
			Resources.setExtendedProperty(newFriend, Dcterms.qname("http://purl.org/dc/terms/creator"), user.getIdentifier());
			saveRehostingFriend(newFriend);

			// An event that fails audit validation throws here. The thread is then not started,
			// although the task and friend are already saved.
			AuditStore.getInstance().store(AuditEvents.friendRehostTriggered(oldFriend, newFriend));

			// Start the preview in a separate thread
			Threads.getThreadFactory().newThread(() -> preview(task, Uris.getContext(oldFriend.getRootServices()), user)).start();
		} catch (final RuntimeException e) {
			throw new FriendRehostingException("Could not start the preview task", e);
		}
	}

	/**
	 * Searches for the task with the specified identifier.
	 * 
	 * @param identifier the identifier of the task.
	 * @return the task that has been found, or an empty optional.
	 * @throws FriendRehostingException
	 */
	public abstract Optional<Task> getTask(String identifier) throws FriendRehostingException;

	/**
	 * Each id is the last path segment, so "/tasks/abc-123" gives "abc-123". A path without "/" is
	 * returned whole. Null or empty subtasks give an empty array.
	 */
	protected String[] getSubtasksIds(final Task parent) {
		final URI[] subtaskUris = parent.getSubtasks();
		if (subtaskUris == null || subtaskUris.length == 0) {
			return new String[0];
		} else {
			final String[] ids = new String[subtaskUris.length];
			for (int i = 0; i < subtaskUris.length; i++) {
				final String path = subtaskUris[i].getPath();
				ids[i] = path.substring(path.lastIndexOf("/") + 1);
			}
			return ids;
		}
	}

	/**
	 * Rehosts the links of a subtask.
	 * 
	 * @param subtask the subtask to complete.
	 * @param sourceContext the old system context URI.
	 * @param targetContext the new system context URI.
	 * @param user the user that started the process.
	 * @return the number of links that could not be rehosted, per artifact.
	 * @throws FriendRehostingException 
	 */
	protected abstract Map<String, Long> rehostSubtask(Task subtask, URI sourceContext, URI targetContext, Person user) throws FriendRehostingException;

	/**
	 * Rehosts each subtask, updating the task steps individually to keep an eye on progress.
	 * 
	 * @param task the task to complete.
	 * @param subtasks
	 * @param sourceContext the old system context URI.
	 * @param targetContext the new system context URI.
	 * @param user the user that started the process.
	 */
	private void rehost(final Task task, final List<Task> subtasks, final URI sourceContext, final URI targetContext, final Person user) {
		log(LogLevel.INFO, task, "actual REHOSTING {0} started", task.getDescription());
		long totalFailedLinks = 0;
		long totalFailedArtifacts = 0;

		// Execute each subtask
		for (final Task subtask : subtasks) {
			log(LogLevel.INFO, subtask, "actual REHOSTING of subtask {0} started", subtask.getTitle());

			try {
				final Map<String, Long> artifactFailures = rehostSubtask(subtask, sourceContext, targetContext, user);

				// The per-artifact failure counts are summed. For example, {A=2, B=3} gives 5
				// failed links in 2 artifacts.
				final long failedLinks = artifactFailures.values().stream().reduce(0L, Long::sum);
				final long failedArtifacts = artifactFailures.keySet().size();

				log(LogLevel.INFO, subtask, "{0} REHOSTING completed: {1} failed link(s) in {2} artifacts(s)", subtask.getTitle(), failedLinks, failedArtifacts);
				if (failedArtifacts > 0) {
					log(LogLevel.INFO, subtask, "failed artifacts: {0}", artifactFailures.keySet());
				}
				totalFailedLinks = totalFailedLinks + failedLinks;
				totalFailedArtifacts = totalFailedArtifacts + failedArtifacts;

				// Progress of the whole task
				task.increaseStep();
				saveTask(task);
			} catch (final FriendRehostingException e) {
				log(e, subtask, "could not re-host subtask " + subtask.getTitle());
			} finally {
				// Complete the subtask
				subtask.setStatus(Status.COMPLETED.name());
				subtask.setCompleted(new Date());
				updateTask(subtask);
			}
		}

		// Complete the task
		task.setStatus(Status.COMPLETED.name());
		task.setCompleted(new Date());
		updateTask(task);
		log(LogLevel.INFO, task, "actual REHOSTING completed: {0} failed link(s) in {1} artifact(s)", totalFailedLinks, totalFailedArtifacts);
	}

	private void assertSameExecutingUser(final Person user, final Friend friend) throws FriendRehostingException {
		try {
			// A creator that is not a String, or a null user identifier, ends up in the catch
			// below. The FriendRehostingException thrown for a mismatch is not a RuntimeException
			// and passes through unchanged.
			final String originalUser = (String) Resources.getExtendedProperty(friend, "http://purl.org/dc/terms/creator");
			if (!user.getIdentifier().equals(originalUser)) {
				throw new FriendRehostingException("The requesting user is not the same who started the process.");
			}
		} catch (final RuntimeException e) {
			throw new FriendRehostingException("Could not retrieve the original user from the rehosting friend.");
		}
	}

	/**
	 * Starts the rehosting of the task subtasks in a secondary thread.
	 * 
	 * @param task
	 * @param user
	 * @throws FriendRehostingException
	 */
	public void startRehost(final Task task, final Person user) throws FriendRehostingException {
		Objects.requireNonNull(task, "task cannot be null");
		Objects.requireNonNull(user, "user cannot be null");

		final Friend target = getRehostingFriend(task.getIdentifier());

		final URI sourceContext;
		final URI targetContext;
		// The contexts are resolved before the user check, so a friend whose source property is
		// missing or unreadable fails here first.
		try {
			sourceContext = Uris.getContext((URI) Resources.getExtendedProperty(target, "http://purl.org/dc/terms/source"));
			targetContext = Uris.getContext(target.getRootServices());
		} catch (final RuntimeException e) {
			throw new FriendRehostingException("Could not resolve the source and target context URIs.", e);
		}

		// Only the same user that started the process can execute the re-hosting
		assertSameExecutingUser(user, target);

		final String[] subtasksIds = getSubtasksIds(task);
		final List<Task> subtasks = new ArrayList<>(subtasksIds.length);

		for (final String subtaskId : subtasksIds) {
			Optional<Task> optionalSubtask = getTask(subtaskId);
			if (optionalSubtask.isPresent()) {
				Task subtask = optionalSubtask.get();
				// A subtask with no steps is completed at once and counts as a task step. Only the
				// remaining subtasks go to the rehost thread.
				if (subtask.getTotalSteps() == 0) {
					subtask.setStatus(Status.COMPLETED.name());
					task.increaseStep();
				} else {
					subtask.setStatus(Status.REHOSTING.name());
					subtasks.add(subtask);
				}
				saveTask(subtask);
			} else {
				// Subtasks saved before the missing one keep their new status. The parent task is
				// not moved to REHOSTING.
				throw new FriendRehostingException("No subtask was found for identifier: " + subtaskId);
			}
		}

		// Signal that the rehosting started
		task.setStatus(Status.REHOSTING.name());
		// The status is saved before the thread starts, so REHOSTING is already visible when
		// rehost begins.
		saveTask(task);

		// Start the re-hosting in a secondary thread
		Threads.getThreadFactory().newThread(() -> rehost(task, subtasks, sourceContext, targetContext, user)).start();
	}

	protected abstract void conclude(Task task, final Friend rehostingFriend) throws FriendRehostingException;

	/**
	 * Concludes the rehosting. A completed task can only be concluded by the user that started the process.
	 * 
	 * @throws FriendRehostingException
	 */
	public void conclude(Task task, final Person user) throws FriendRehostingException {
		final Friend target = getRehostingFriend(task.getIdentifier());
		// The same-user check applies only to a COMPLETED task. In any other status, any user can
		// conclude it.
		if (Status.COMPLETED.name().equals(task.getStatus())) {
			assertSameExecutingUser(user, target);
		}
		// The audit event is stored before the abstract conclude runs. If audit validation fails,
		// conclude(task, target) is never called.
		AuditStore.getInstance().store(AuditEvents.friendRehostCompleted(target));
		conclude(task, target);
	}

	/**
	 * Writes down the log for a task.
	 * 
	 * @param task the task whose log is written.
	 * @param detailed if <code>true</code> then all sub-steps are logged.
	 * @param out the output stream.
	 * @throws IOException if the data could not be written.
	 * @throws FriendRehostingException if the log could not be retrieved.
	 */
	public abstract void writeLog(Task task, boolean detailed, OutputStream out) throws IOException, FriendRehostingException;

}
