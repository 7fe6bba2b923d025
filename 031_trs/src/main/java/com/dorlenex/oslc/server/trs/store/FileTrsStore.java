/*
 * Persists a tracked resource set in one directory as binary files written with DataOutputStream:
 * a control record, the base member list, an ordered change log, a log of pending resource events,
 * and one staging log per id. Events move from a staging file into the pending log on commit, and
 * then into the change log through synchronizeResourceEvents, which assigns their orders. rebase
 * folds change-log events into the base. Each file has its own monitor. The control record holds
 * the last base member id, the last event order and the base cutoff event; writers read it before
 * and save it after a write that moves those counters. Writers take input through buffered
 * consumers, whose batch callbacks carry TrsStoreException out inside
 * UndeclaredThrowableException.
 */
package com.dorlenex.oslc.server.trs.store;

import com.dorlenex.oslc.server.trs.internal.FileLockSynchronizer;
import com.dorlenex.oslc.server.trs.internal.FileUtils;
import com.dorlenex.oslc.server.trs.model.ChangeEventSeed;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.services.TrsServiceControl;
import com.dorlenex.solstice.core.util.Strings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base member ids are byte offsets into trs-base. Each change-log record ends with its order and
 * its own start offset, so the log can also be walked backwards.
 */
public class FileTrsStore extends AbstractTrsStore {

	private static final Logger LOGGER = LoggerFactory.getLogger(FileTrsStore.class);
	/**
	 * The arguments are the action (commit or discard), the staging id and the feed domain.
	 */
	private static final String STAGING_ERROR_TEMPLATE = "Could not {0} events at stage {1} and feed {2}";
	/**
	 * Built once in the constructor and handed out as is by createSynchronizer; it was given the
	 * trs.corrupt file and answers isCorrupted and setCorrupted.
	 */
	private final FileLockSynchronizer synchronizer;
	private final File location;
	/**
	 * There is one monitor per file: lockControl for trs-control, lockBase for trs-base,
	 * lockChangeLog for trs-changeLog, lockEvents for trs-resourceEvents, and lockStagingEvents
	 * for every staging file. Where two are nested, the order is staging, then events, then change
	 * log.
	 */
	private final Object lockControl = new Object();
	private final Object lockBase = new Object();
	private final Object lockChangeLog = new Object();
	private final Object lockEvents = new Object();
	private final Object lockStagingEvents = new Object();

	public FileTrsStore(URI domain, File location) {
		super(domain);
		this.location = Objects.requireNonNull(location, "Location must not be null");
		FileUtils.assertWritableDirectory(location);
		// trs.lock ends with .lock, so deleteStorages keeps it when restore wipes the directory.
		this.synchronizer = new FileLockSynchronizer(new File(location, "trs.lock"), new File(location, "trs.corrupt"));
	}

	/**
	 * Predicts how many bytes writeUTF emits for these strings: their UTF-8 length plus a 2-byte
	 * length prefix each. For example, "abc" and "" give 3 + 0 + 4 = 7. Offsets into trs-base and
	 * trs-changeLog are advanced with this figure rather than read back from the file.
	 */
	private int getUTFLength(String... strings) {
		StringBuilder sb = new StringBuilder();
		for (String string : strings) {
			sb.append(string);
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8).length + 2 * strings.length;
	}

	/**
	 * Size of one trs-base entry: the id and project strings plus the 4-byte type int. An id "abc"
	 * with no project takes 7 + 4 = 11 bytes.
	 */
	private int getUTFLength(ResourceSeed resourceSeed) {
		return getUTFLength(resourceSeed.getId(), resourceSeed.getProjectAreaId().orElse("")) + 4;
	}

	@Override
	public Executor createSynchronizer() {
		return this.synchronizer;
	}

	@Override
	public final boolean isCorrupted() {
		return this.synchronizer.isCorrupted();
	}

	private final void setCorrupted(boolean corrupted) {
		this.synchronizer.setCorrupted(corrupted);
	}

	@Override
	public final void corrupt() {
		setCorrupted(true);
	}

	protected File getBaseFile() {
		return new File(this.location, "trs-base");
	}

	protected File getChangeLogFile() {
		return new File(this.location, "trs-changeLog");
	}

	protected File getControlFile() {
		return new File(this.location, "trs-control");
	}

	protected File getResourceEventsFile() {
		return new File(this.location, "trs-resourceEvents");
	}

	/**
	 * Each id gets its own file, so two staging stores with different ids never write to the same
	 * file.
	 */
	protected File getStagingEventsFile(String id) {
		return new File(this.location, "trs-stagingEvents-" + id);
	}

	/**
	 * Deletes every regular file in the directory except those ending in .lock, so the data files
	 * and trs.corrupt go and subdirectories stay. A failed delete is only logged, so restore can
	 * finish with some files still present.
	 */
	private void deleteStorages() {
		File[] files = this.location.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && !file.getName().endsWith(".lock")) {
					try {
						Files.deleteIfExists(file.toPath());
					} catch (IOException e) {
						String message = "Failed to delete a file: " + file;
						LOGGER.warn(message, e);
					}
				}
			}
		}
	}

	/**
	 * Buffered, so only fit for forward sequential reads; bytes already buffered would not follow
	 * a repositioned channel.
	 */
	private static DataInputStream createDataInputStream(File file) throws FileNotFoundException {
		return new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
	}

	/**
	 * Truncates an existing file on open.
	 */
	private static DataOutputStream createDataOverwriteStream(File file) throws FileNotFoundException {
		return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
	}

	/**
	 * Appends at the end of the file, creating the file if it is absent.
	 */
	private static DataOutputStream createDataAppendStream(File file) throws FileNotFoundException {
		return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file, true)));
	}

	@Override
	public void restore() throws TrsStoreException {
		try {
			deleteStorages();
			// Cleared only after deleteStorages returns, so a runtime failure while deleting skips
			// this and surfaces as TrsStoreCorruptedException.
			this.setCorrupted(false);
		} catch (RuntimeException e) {
			throw new TrsStoreCorruptedException("Could not restore the TRS location", e);
		}
	}

	/**
	 * Reads the cutoff part written by saveControl, where a negative order means there is no
	 * cutoff event. The event type is not stored, so the event is rebuilt as MODIFIED whatever its
	 * original type.
	 */
	private ChangeEventSeed readBaseCutoffEvent(DataInputStream dis) throws IOException {
		int order =  dis.readInt();
		if (order < 0) {
			return null;
		}
		Date eventTime = readDate(dis);
		ResourceSeed resourceSeed = ResourceSeed.of(dis.readUTF(), dis.readInt(), Optional.of(dis.readUTF()).filter(Strings::nonEmpty));
		return ChangeEventSeed.of(ResourceEvent.Type.MODIFIED.of(resourceSeed, eventTime), order);
	}

	@Override
	public TrsServiceControl getControl() {
		// The read order must match saveControl exactly: two dates, the last base member id, the
		// last event order, the cutoff event, then the last builder user.
		synchronized (this.lockControl) {
			File controlFile = getControlFile();
			if (controlFile.exists()) {
				try (DataInputStream dis = createDataInputStream(controlFile)) {
					Date baseUpdate = readDate(dis);
					Date changeLogUpdate = readDate(dis);
					long lastBaseMemberId = dis.readLong();
					int lastEventOrder = dis.readInt();
					ChangeEventSeed baseCutoffEvent = readBaseCutoffEvent(dis);
					Optional<String> lastBuilderUser = readString(dis);
					TrsServiceControl control = new TrsServiceControl(getDomain());
					control.setBaseUpdate(baseUpdate);
					control.setChangeLogUpdate(changeLogUpdate);
					control.setLastBaseMemberId(lastBaseMemberId);
					control.setLastEventOrder(lastEventOrder);
					control.setBaseCutoffEvent(baseCutoffEvent);
					control.setLastBuilderUser(lastBuilderUser.orElse(null));
					return control;
				} catch (IOException | RuntimeException e) {
					// we cannot read the control data, considering them corrupted, restarting TRS store from scratch
					LOGGER.error("Could not read TRS control, TRS store will be started over.", e);
					try {
						// Deleting the unreadable file makes the next call take the missing-file
						// branch instead of failing again.
						Files.deleteIfExists(controlFile.toPath());
					} catch (IOException e1) {
						LOGGER.error("TRS control could not be removed, please remove it manually to avoid further TRS restores given it is corrupted.", e1);
					}
					// The returned control carries none of the stored counters, while the data
					// files stay as they are.
					return new TrsServiceControl(getDomain());
				}
			} else {
				// no control data, initializing
				return new TrsServiceControl(getDomain());
			}
		}
	}

	/**
	 * Inverse of writeString. An empty string reads as absent, so an empty user name cannot be
	 * told apart from null.
	 */
	private Optional<String> readString(DataInputStream dis) throws IOException {
		String str = dis.readUTF();
		if(str.equals("")) {
			return Optional.empty();
		} else {
			return Optional.of(str);
		}
	}

	/**
	 * Inverse of writeDate. The value 0 reads as null, so a Date at exactly the epoch also comes
	 * back as null.
	 */
	private Date readDate(DataInputStream dis) throws IOException {
		long value = dis.readLong();
		if(value == 0) {
			return null;
		} else {
			return new Date(value);
		}
	}

	@Override
	public void saveControl(TrsServiceControl control) throws TrsStoreException {
		synchronized (this.lockControl) {
			// The file is truncated and rewritten in place. If writing stops part way, the short
			// file makes the next getControl hit the end early, discard it and start from a fresh
			// control.
			File controlFile = getControlFile();
			// serializing data
			try (DataOutputStream dos = createDataOverwriteStream(controlFile)) {
				ChangeEventSeed cutoffEvent = control.getBaseCutoffEvent();
				writeDate(dos, control.getBaseUpdate());
				writeDate(dos, control.getChangeLogUpdate());
				dos.writeLong(control.getLastBaseMemberId());
				dos.writeInt(control.getLastEventOrder());
				// -1 marks that there is no cutoff. Only the order, time and seed of the cutoff
				// are stored, never its event type.
				if (cutoffEvent == null) {
					dos.writeInt(-1);
				} else {
					dos.writeInt(cutoffEvent.getOrder());
					writeDate(dos, cutoffEvent.getResourceEvent().getTime());
					dos.writeUTF(cutoffEvent.getResourceEvent().getResourceSeed().getId());
					dos.writeInt(cutoffEvent.getResourceEvent().getResourceSeed().getType());
					dos.writeUTF(cutoffEvent.getResourceEvent().getResourceSeed().getProjectAreaId().orElse(""));
				}
				writeString(dos, control.getLastBuilderUser());
				dos.flush();
			} catch (IOException | RuntimeException e) {
				throw new TrsStoreException("Could not save the TRS control", e);
			}
		}
	}

	/**
	 * null is written as an empty string, the marker readString maps back to absent.
	 */
	private void writeString(DataOutputStream dos, String str) throws IOException {
		if(str == null) {
			dos.writeUTF("");
		} else {
			dos.writeUTF(str);
		}
	}

	/**
	 * null is written as 0, the marker readDate maps back to null.
	 */
	private void writeDate(DataOutputStream dos, Date date) throws IOException {
		if(date == null) {
			dos.writeLong(0);
		} else {
			dos.writeLong(date.getTime());
		}
	}

	@Override
	public void addBaseMembers(Function<Consumer<ResourceSeed>, ?> membersProvider) throws TrsStoreException {
		try {
			// lastBaseMemberId is the byte offset where the next member will be appended. Each
			// written entry moves it forward by its encoded size, so while only this method
			// appends, it tracks the end of trs-base.
			TrsServiceControl control = getControl();
			AtomicLong newLastMemberId = new AtomicLong(control.getLastBaseMemberId());

			// Each batch handed to flush is appended under lockBase with a fresh stream. A failure
			// is wrapped in UndeclaredThrowableException, because a Consumer callback cannot throw
			// a checked exception, and the catch below unwraps it.
			BufferedConsumer<ResourceSeed> consumer = new BufferedConsumer<ResourceSeed>(10000) {
				@Override
				protected void flush(List<ResourceSeed> members) {
					File baseFile = getBaseFile();
					synchronized (FileTrsStore.this.lockBase) {
						try (DataOutputStream dos = createDataAppendStream(baseFile)) {
							for (ResourceSeed member : members) {
								dos.writeUTF(member.getId());
								dos.writeInt(member.getType());
								dos.writeUTF(member.getProjectAreaId().orElse(""));
								newLastMemberId.addAndGet(getUTFLength(member));
							}
							dos.flush();
						} catch (IOException | RuntimeException e) {
							throw new UndeclaredThrowableException(new TrsStoreException("Could not save base " + members.size() + " members", e));
						}
					}
				}
			};

			membersProvider.apply(consumer);
			// Writes whatever the consumer still holds after the provider returns.
			consumer.flush();

			// Every entry adds at least 8 bytes, so a change here means at least one member was
			// appended; only then is the control rewritten.
			if (newLastMemberId.get() != control.getLastBaseMemberId()) {
				control.setLastBaseMemberId(newLastMemberId.get());
				saveControl(control);
			}
		} catch (UndeclaredThrowableException e) {
			// unwrap store errors raised by the consumer
			Throwable cause = e.getUndeclaredThrowable();
			if (cause instanceof TrsStoreException) {
				throw (TrsStoreException) cause;
			}
			// Undeclared causes other than TrsStoreException are rethrown unchanged.
			throw e;
		}
	}

	/**
	 * Blanks a string in place. It skips the 2-byte length prefix at offset and overwrites the
	 * UTF-8 bytes with spaces of the same count, so every later member id, being a byte offset,
	 * stays valid. It returns the offset just past the string: "abc" at offset 11 gets spaces at
	 * 13 to 15, and 16 is returned.
	 */
	private long removeString(String string, long offset, RandomAccessFile raf) throws IOException {
		byte[] memberBytes = string.getBytes(StandardCharsets.UTF_8);
		Arrays.fill(memberBytes, (byte) ' ');
		raf.seek(offset += 2);
		raf.write(memberBytes);
		return offset + memberBytes.length;
	}

	/**
	 * Remove resource seeds from base. The caller must validate each resource has been deleted before removing it.
	 * @param membersProvider a function to load deleted members.
	 */
	private int removeBaseMembers(Function<Consumer<ResourceSeed>, ?> membersProvider) throws TrsStoreException {
		File baseFile = getBaseFile();
		// Nothing to scan, so this returns 0 without calling membersProvider at all.
		if (!baseFile.exists() || baseFile.length() == 0L) {
			return 0;
		}
		try {
			AtomicInteger removedMembers = new AtomicInteger();
			// For each member, the file is scanned from its start until an entry with an equal id,
			// type and project is found, and that entry's id is blanked. A blanked id no longer
			// matches, so asking twice for one member removes the next equal entry if there is
			// one. Each member costs a scan from offset 0, which is why the file pointer is reset
			// after each one.
			BufferedConsumer<ResourceSeed> consumer = new BufferedConsumer<ResourceSeed>(10000) {
				@Override
				protected void flush(List<ResourceSeed> members) {
					// Declared outside the loop so the error message can name the last entry read.
					String memberSeed = null;
					int memberType = -1;
					synchronized (FileTrsStore.this.lockBase) {
						// With rws, each blanking write is written through synchronously, together
						// with the file metadata, before the scan goes on.
						try (RandomAccessFile raf = new RandomAccessFile(baseFile, "rws")) {
							for (ResourceSeed member : members) {
								try {
									long offset;
									Optional<String> memberProject;
									do {
										// The start offset of each entry is kept so removeString
										// can find its id. A member that is not present makes the
										// scan run into EOFException.
										offset = raf.getFilePointer();
										memberSeed = raf.readUTF();
										memberType = raf.readInt();
										memberProject = Optional.of(raf.readUTF()).filter(Strings::nonEmpty);
									} while (!memberSeed.equals(member.getId()) || memberType != member.getType() || !memberProject.equals(member.getProjectAreaId()));
									removeString(memberSeed, offset, raf);
									removedMembers.incrementAndGet();
								} catch (EOFException e) {
									// expected, we have reached end of file, we missed member, ignoring it
	                                LOGGER.warn("Could not find member '{}' to remove it from trs:Base.", member);
	                            }
								raf.seek(0L);
							}
						} catch (IOException | RuntimeException e) {
							throw new UndeclaredThrowableException(new TrsStoreException("Could not delete trs:Base member " + memberSeed + ", type " + memberType, e));
						}
					}
				}
			};

			membersProvider.apply(consumer);
			consumer.flush();
			return removedMembers.get();
		} catch (UndeclaredThrowableException e) {
			// unwrap store errors raised by the consumer
			Throwable cause = e.getUndeclaredThrowable();
			if (cause instanceof TrsStoreException) {
				throw (TrsStoreException) cause;
			}
			throw e;
		}
	}

	@Override
	public void rebase(Function<Consumer<ChangeEventSeed>, ?> changesProvider) throws TrsStoreException {
		try {
			// Each batch is handled on its own. MODIFIED events are dropped, and the map keeps
			// only the type of each seed's last CREATED or DELETED event in the batch. A seed
			// CREATED and then DELETED in one batch therefore leaves only DELETED: it is never
			// appended, and its removal scan logs a warning unless an older copy is in base.
			BufferedConsumer<ChangeEventSeed> consumer = new BufferedConsumer<ChangeEventSeed>(5000) {
				@Override
				protected void flush(List<ChangeEventSeed> events) {
					// we keep only CREATED and DELETED events, MODIFIED events are discarded
					Map<ResourceSeed, ResourceEvent.Type> seedsEvents = new LinkedHashMap<>();
					events.forEach(event -> {
						if (event.getResourceEvent().getType() != ResourceEvent.Type.MODIFIED) {
							seedsEvents.put(event.getResourceEvent().getResourceSeed(), event.getResourceEvent().getType());
						}
					});
					try {
						// add seeds
						if (!seedsEvents.isEmpty()) {
							// addBaseMembers reads and saves the control itself, so it must finish
							// before the control is read below.
							addBaseMembers(consumer -> {
								seedsEvents.entrySet().stream().filter(entry -> entry.getValue() == ResourceEvent.Type.CREATED).map(Map.Entry::getKey).forEach(consumer);
								return null;
							});
						}
						// remove seeds
						if (!seedsEvents.isEmpty()) {
							removeBaseMembers(consumer -> {
								seedsEvents.entrySet().stream().filter(entry -> entry.getValue() == ResourceEvent.Type.DELETED).map(Map.Entry::getKey).forEach(consumer);
								return null;
							});
						}
						// update control
						TrsServiceControl control = getControl();
						// The cutoff is the batch's last event, MODIFIED ones included, so base
						// counts as current up to that event's order.
						control.setBaseCutoffEvent(events.get(events.size() - 1));
						control.setBaseUpdate(new Date());
						saveControl(control);
					} catch (TrsStoreException e) {
						// Wrapped to cross the Consumer boundary; the outer catch unwraps it.
						throw new UndeclaredThrowableException(e);
					}
				}
			};

			changesProvider.apply(consumer);
			consumer.flush();
		} catch (UndeclaredThrowableException e) {
			// unwrap store errors raised by the consumer
			Throwable cause = e.getUndeclaredThrowable();
			if (cause instanceof TrsStoreException) {
				throw (TrsStoreException) cause;
			}
			throw e;
		}
	}

	@Override
	public Optional<Long> collectBaseMembers(Optional<Long> startingMemberId, Optional<Integer> size, Optional<Integer> resourceType, Optional<String> resourceProject, Consumer<ResourceSeed> baseMembersConsumer) throws TrsStoreException {
		synchronized (this.lockBase) {
			File baseFile = getBaseFile();
			if (baseFile.exists()) {
				long nextMemberId = 0L;
				try (DataInputStream dis = createDataInputStream(baseFile)) {
					// startingMemberId is a byte offset into trs-base, such as one returned by an
					// earlier call. A short skip means it lies past the end of the file.
					if (startingMemberId.isPresent()) {
						long bytesToSkip = startingMemberId.get();
						long skippedBytes = dis.skip(bytesToSkip);
						if (skippedBytes != bytesToSkip) {
							// something went wrong (memberId is unknown or invalid, do not populate base members
							LOGGER.warn("Skipped {} bytes instead of {} when looking for a trs:Base member.", skippedBytes, bytesToSkip);
							return Optional.empty();
						}
						nextMemberId = skippedBytes;
					}
					// Only delivered members count towards size; blanked and filtered-out entries
					// are read and passed over. Without a size, the loop runs until EOFException.
					int counter;
					if (size.isPresent()) {
						counter = size.get();
					} else {
						counter = Integer.MAX_VALUE;
					}
					while (!size.isPresent() || counter > 0) {
						ResourceSeed seed = ResourceSeed.of(dis.readUTF(), dis.readInt(), Optional.of(dis.readUTF()).filter(Strings::nonEmpty));
						if (!seed.getId().trim().isEmpty()) {
							// some members have been deleted (replaced with spaces),  we do not include them
							if ((!resourceType.isPresent() || resourceType.get() == seed.getType()) && (!resourceProject.isPresent() || resourceProject.equals(seed.getProjectAreaId()))) {
								baseMembersConsumer.accept(seed);
								counter--;
							}
						}
						// Advanced for every entry read, whether delivered or not, so it always
						// points just past the last entry read.
						nextMemberId += getUTFLength(seed);
					}
					// members are not counted, but the new memberId must reflect missing members
					while (true) {
						ResourceSeed seed = ResourceSeed.of(dis.readUTF(), dis.readInt(), Optional.of(dis.readUTF()).filter(Strings::nonEmpty));
						if (!seed.getId().trim().isEmpty()) {
							break;
						}
						nextMemberId += getUTFLength(seed);
					}
					return Optional.of(nextMemberId);
				} catch (EOFException e) {
					// end of file reached, return empty
					return Optional.empty();
				} catch (CancellationException ex) {
					// A consumer stops the scan by throwing CancellationException, as
					// isResourceExposed does. No next id is returned then.
					LOGGER.debug("The consumer cancelled the collection of base members on feed {}, reason: {}", getDomain(), ex.getMessage());
					return Optional.empty();
				} catch (CompletionException ex) {
					LOGGER.debug("The consumer could not complete the collection of base members on feed {}", getDomain());
					throw ex;
				} catch (IOException | RuntimeException e) {
					throw new TrsStoreException("Could not populate base members.", e);
				}
			} else {
				// feed is not initialized, trs:Base is empty
				return Optional.empty();
			}
		}
	}

	/**
	 * Writes one change-log record: time, seed id, seed type, project, event type name, order,
	 * then the given offset, which callers pass as the record's own start position. Returns where
	 * the next record starts. For id "abc", no project and type CREATED, the strings take 3 + 0 +
	 * 7 + 6 = 16 bytes plus 24 fixed bytes, so offset 0 becomes 40. Pending and staging files use
	 * the same layout with order 0 and offset 0.
	 */
	private long writeResourceEvent(ResourceEvent resourceEvent, int order, long offset, DataOutputStream dos) throws IOException {
		ResourceSeed seed = resourceEvent.getResourceSeed();
		// persist time
		writeDate(dos, resourceEvent.getTime());
		dos.writeUTF(seed.getId());
		dos.writeInt(seed.getType());
		dos.writeUTF(seed.getProjectAreaId().orElse(""));
		dos.writeUTF(resourceEvent.getType().name());
		dos.writeInt(order);
		dos.writeLong(offset);
		offset += getUTFLength(seed.getId(), seed.getProjectAreaId().orElse(""), resourceEvent.getType().name()) + 24L; // 24L = date + two ints + long
		return offset;
	}

	@Override
	public void pushResourceEvents(Function<Consumer<ResourceEvent>, ?> eventsProvider) throws TrsStoreException {
		try {
			TrsServiceControl control = getControl();
			// Orders continue from the last saved one and rise by one per event, so if the saved
			// order is 7, the first event pushed gets 8.
			AtomicInteger newEventOrder = new AtomicInteger(control.getLastEventOrder());

			BufferedConsumer<ResourceEvent> consumer = new BufferedConsumer<ResourceEvent>(5000) {
				@Override
				protected void flush(List<ResourceEvent> events) {
					synchronized (FileTrsStore.this.lockChangeLog) {
						File changeLogFile = getChangeLogFile();
						// The current file length is where this batch's first record will start,
						// so each record stores its own position as its offset.
						long offset = changeLogFile.length();
						try (DataOutputStream dos = createDataAppendStream(changeLogFile)) {
							for (ResourceEvent event : events) {
								assertNoOrderOverflow(newEventOrder.get());
								offset = writeResourceEvent(event, newEventOrder.incrementAndGet(), offset, dos);
							}
							dos.flush();
						} catch (IOException | RuntimeException e) {
							throw new UndeclaredThrowableException(new TrsStoreException("Could not save trs:ChangeLog model", e));
						}
					}
				}
			};

			eventsProvider.apply(consumer);
			consumer.flush();

			// The control is rewritten only when at least one event was given an order.
			if (newEventOrder.get() != control.getLastEventOrder()) {
				control.setLastEventOrder(newEventOrder.get());
				saveControl(control);
			}
		} catch (UndeclaredThrowableException e) {
			// unwrap store errors raised by the consumer
			Throwable cause = e.getUndeclaredThrowable();
			if (cause instanceof TrsStoreException) {
				throw (TrsStoreException) cause;
			}
			throw e;
		}
	}

	/**
	 * Reads a record up to and including its order. The trailing 8-byte offset is left unread, so
	 * each caller must read or skip it before the next record.
	 */
	private ChangeEventSeed readChangeEvent(DataInputStream dis) throws IOException {
		Date eventTime = readDate(dis);
		ResourceSeed resourceSeed = ResourceSeed.of(dis.readUTF(), dis.readInt(), Optional.of(dis.readUTF()).filter(Strings::nonEmpty));
		ResourceEvent.Type eventType = ResourceEvent.Type.valueOf(dis.readUTF());
		return ChangeEventSeed.of(eventType.of(resourceSeed, eventTime), dis.readInt());
	}

	/**
	 * Moving the channel only works because the stream over it is not buffered; the next read
	 * starts exactly at offset.
	 */
	private ChangeEventSeed readChangeEventAt(long offset, FileChannel channel, DataInputStream dis) throws IOException {
		channel.position(offset);
		return readChangeEvent(dis);
	}

	@Override
	public Optional<Integer> pollChangeEventSeeds(int startingOrder, int count, Consumer<ChangeEventSeed> changeEventsConsumer) throws TrsStoreException {
		// Walks the change log backwards from its end. Reading the 12 bytes just before a record's
		// start gives the previous record's order and start offset. It finds startingOrder, hands
		// that record and up to count - 1 earlier records to the consumer, newest first, and
		// returns the order to poll from next. It returns empty when the first record was reached
		// or startingOrder is absent.
		synchronized (this.lockChangeLog) {
			File changeLogFile = getChangeLogFile();
			if (!changeLogFile.exists() || changeLogFile.length() == 0L) {
				return Optional.empty();
			}
			// A plain FileInputStream with no buffering, so positioning its channel moves where
			// dis reads next.
			try (FileInputStream fis = new FileInputStream(changeLogFile); DataInputStream dis = new DataInputStream(fis)) {
				FileChannel channel = fis.getChannel();

				long offset = changeLogFile.length();
				int order;
				do {
					channel.position(offset - 12); // 4 + 8 => order + offset
					order = dis.readInt();
					offset = dis.readLong();
				} while (order != startingOrder && offset > 0L);
				if (order != startingOrder) {
					// order is missing
					return Optional.empty();
				}
				// A count below 1 only confirms that startingOrder exists and returns it,
				// consuming nothing.
				if(count < 1) {
					return Optional.of(order);
				}
				changeEventsConsumer.accept(readChangeEventAt(offset, channel, dis));
				while(--count > 0 && offset > 0L) {
					channel.position(offset - 12); // 4 + 8 => order + offset
					order = dis.readInt();
					offset = dis.readLong();
					changeEventsConsumer.accept(readChangeEventAt(offset, channel, dis));
				}
				// Example with orders 1, 2 and 3, startingOrder 3 and count 2: records 3 and 2 are
				// consumed, record 2 does not start at 0, so 1 is returned. With count 3, record 1
				// at offset 0 is reached and empty is returned. order - 1 is the next lower order,
				// and pushResourceEvents assigns orders consecutively.
				return offset == 0L? Optional.empty(): Optional.of(order-1);
			} catch (CancellationException ex) {
				// nothing to do. Just end the process but return something
				LOGGER.debug("The consumer cancelled the polling of change events on feed {}, reason: {}", getDomain(), ex.getMessage());
			} catch (CompletionException ex) {
				LOGGER.debug("The consumer could not complete the polling of change events on feed {}", getDomain());
				throw ex;
			} catch (IllegalArgumentException e) {
				// Raised by ResourceEvent.Type.valueOf for an unknown type name; it is caught
				// before the broader RuntimeException branch.
				throw new TrsStoreException("Could not instantiate ChangeEvent class", e);
			} catch (IOException | RuntimeException e) {
				throw new TrsStoreException("Could not read trs:ChangeLog model", e);
			}
			// Reached only after the consumer cancelled.
			return Optional.empty();
		}
	}

	@Override
	public void collectChangeEventSeeds(Optional<ChangeEventSeed> since, Optional<ResourceEvent.Type> expectedEventType, Consumer<ChangeEventSeed> changeEventsConsumer) throws TrsStoreException {
		// Reads the log forwards. With since, events up to and including the one with the same
		// order are skipped, and later ones go through the type filter; if that order never
		// appears, nothing is delivered. EOFException is the normal end of the scan.
		synchronized (this.lockChangeLog) {
			File changeLogFile = getChangeLogFile();
			if (!changeLogFile.exists() || changeLogFile.length() == 0L) {
				return;
			}
			try (DataInputStream dis = createDataInputStream(changeLogFile)) {
				while (true) {
					ChangeEventSeed event = readChangeEvent(dis);
					dis.readLong(); // skipping offset;
					// skipping events up to the given one
					if(since.isPresent()) {
						if(since.get().getOrder() == event.getOrder()) {
							// we have found current event, no more filtering
							since = Optional.empty();
						}
						continue;
					}
					if (expectedEventType.isPresent() && !expectedEventType.get().equals(event.getResourceEvent().getType())) {
						continue;
					}
					changeEventsConsumer.accept(event);
				}
			} catch (CancellationException ex) {
				// here, we don't really know the events have been processed or not.
				LOGGER.debug("The consumer cancelled the collection of change events on feed {}, reason: {}", getDomain(), ex.getMessage());
			} catch (CompletionException ex) {
				LOGGER.debug("The consumer could not complete the collection of change events on feed {}", getDomain());
				throw ex;
			} catch (IllegalArgumentException e) {
				throw new TrsStoreException("Could not instantiate ChangeEvent class", e);
			} catch (EOFException e) {
				// end of file reached
			} catch (IOException | RuntimeException e) {
				throw new TrsStoreException("Could not read trs:ChangeLog model", e);
			}
		}
	}

	@Override
	public long countChangeEventSeeds(Optional<ChangeEventSeed> since) throws TrsStoreException {
		synchronized (this.lockChangeLog) {
			long count = 0L;
			File changeLogFile = getChangeLogFile();
			if (!changeLogFile.exists() || changeLogFile.length() <= 0L) {
				return count;
			}
			// Walks the log like collectChangeEventSeeds but skips the fields without building
			// events, counting the records after since. With orders 1 to 5 and since at order 2,
			// it returns 3.
			try (DataInputStream dis = createDataInputStream(changeLogFile)) {
				while (true) {
					dis.readLong(); // skipping date
					dis.readUTF(); // skipping seed
					dis.readInt(); // skipping seed type
					dis.readUTF(); // skipping project
					dis.readUTF(); // skipping type
					int order = dis.readInt();
					dis.readLong(); // skipping offset;
					if(since.isPresent()) {
						if(since.get().getOrder() == order) {
							// we have found current event, no more filtering
							since = Optional.empty();
						}
						continue;
					}
					count++;
				}
			} catch (EOFException e) {
				// Reaching the end of the file is the normal exit and carries the count.
				return count;
			} catch (IOException | RuntimeException e) {
				if(since.isPresent()) {
					throw new TrsStoreException("Could not count change events in trs:ChangeLog since " + since.get(), e);
				} else {
					throw new TrsStoreException("Could not count change events in trs:ChangeLog.", e);
				}
			}
		}
	}

	/**
	 * Appends the events to trs-resourceEvents with order 0 and offset 0 as placeholders, keeping
	 * only events whose project isStoringEventsOf accepts; synchronizeResourceEvents assigns the
	 * real orders later. A failed batch is logged and not thrown, so the provider carries on and
	 * that batch is lost.
	 */
	@Override
	public void store(Function<Consumer<ResourceEvent>, ?> eventsProvider) {
		BufferedConsumer<ResourceEvent> consumer = new BufferedConsumer<ResourceEvent>(5000) {
			@Override
			protected void flush(List<ResourceEvent> events) {
				synchronized (FileTrsStore.this.lockEvents) {
					File eventsLogFile = getResourceEventsFile();
					try (DataOutputStream dos = createDataAppendStream(eventsLogFile)) {
						for (ResourceEvent resourceEvent : events) {
							if (isStoringEventsOf(resourceEvent.getResourceSeed().getProjectAreaId())) {
								writeResourceEvent(resourceEvent, 0, 0L, dos);
							}
						}
					} catch (IOException | RuntimeException e) {
						LOGGER.error("Could not store the last batch of resource events", e);
					}
				}
			}
		};

		eventsProvider.apply(consumer);
		consumer.flush();
	}

	/**
	 * Rewrites the change log into new_trs-changeLog without the records whose order is at most
	 * order, then puts it in place of the old file. Records are dropped only until the first one
	 * kept. Every later record is copied unchanged except its offset, which is shifted so the
	 * first kept record starts at 0.
	 */
	@Override
	public int removeChangeEventSeedsBefore(int order) throws TrsStoreException {
		File changeLogFile = getChangeLogFile();
		File newChangeLogFile = new File(this.location, "new_trs-changeLog");
		if (order <= 0 || !changeLogFile.exists() || changeLogFile.length() == 0L) {
			return 0;
		}
		synchronized (this.lockChangeLog) {
			// Records whose stored order is at most order are dropped; the counter starts at 1
			// and grows with each dropped record.
			int orderCounter = 1;
			// Stays negative until the first kept record. After that, it holds that record's old
			// start offset, which is subtracted from the stored offset of every later record.
			long offset = -1L;
			try (DataInputStream dis = createDataInputStream(changeLogFile); DataOutputStream dos = createDataOverwriteStream(newChangeLogFile)) {
				while (true) {
					try {
						if (offset < 0L) {
							long eventTime = dis.readLong();
							String seedId = dis.readUTF();
							int seedType = dis.readInt();
							String seedProject = dis.readUTF();
							String eventType = dis.readUTF();
							int eventOrder = dis.readInt();
							if (eventOrder <= order) {
								// we skip the event
								dis.readLong(); //skip offest
								orderCounter++;
								continue;
							}
							dos.writeLong(eventTime);
							dos.writeUTF(seedId); // seedId
							dos.writeInt(seedType); // seedType
							dos.writeUTF(seedProject); // seed project
							dos.writeUTF(eventType); // resource event type
							dos.writeInt(eventOrder); // order
							// Trace with orders 1 to 5 and order 3: records 1 to 3 are dropped and
							// counted; record 4 is written with offset 0 and its old start, say
							// 120, is kept; record 5's stored 160 becomes 40; and 4 is returned.
							dos.writeLong(0L); // new offset
							offset = dis.readLong(); // old offset
						} else {
							dos.writeLong(dis.readLong());
							dos.writeUTF(dis.readUTF()); // seedId
							dos.writeInt(dis.readInt()); // seedType
							dos.writeUTF(dis.readUTF()); // seed project
							dos.writeUTF(dis.readUTF()); // resource event type
							dos.writeInt(dis.readInt()); // order
							dos.writeLong(dis.readLong() - offset); // offset
						}
					} catch (EOFException end) {
						// end of file reached, flushing and quit
						dos.flush();
						break;
					}
				}
			} catch (IOException | RuntimeException e) {
				throw new TrsStoreException("Could not remove changes before change event with order " + order, e);
			}
			try {
				// The old file is removed before the rename, so the swap does not rely on renameTo
				// replacing an existing file.
				Files.deleteIfExists(changeLogFile.toPath());
			} catch (IOException e) {
				throw new TrsStoreException("Could not delete old ChangeLog file", e);
			}
			if (!newChangeLogFile.renameTo(changeLogFile)) {
				throw new TrsStoreException("Could not replace old ChangeLog file");
			}
			return orderCounter;
		}
	}

	@Override
	public Optional<ChangeEventSeed> getFirstChangeEventSince(Date date) throws TrsStoreException {
		synchronized (this.lockChangeLog) {
			// no information by default
			File changeLogFile = getChangeLogFile();
			if (!changeLogFile.exists() || changeLogFile.length() == 0L) {
				return Optional.empty();
			}
			// Compares calendar days, not instants. Both sides go through
			// java.sql.Date.toLocalDate in the default time zone, so an event earlier on the
			// threshold's own day still counts.
			LocalDate threshold = (date instanceof java.sql.Date? (java.sql.Date) date: new java.sql.Date(date.getTime())).toLocalDate();
			try (DataInputStream dis = createDataInputStream(changeLogFile)) {
				ChangeEventSeed eventSeed;
				LocalDate eventDate;
				do {
					eventSeed = readChangeEvent(dis);
					eventDate = new java.sql.Date(eventSeed.getResourceEvent().getTime().getTime()).toLocalDate();
					dis.readLong(); // skipping offset;
					// iterating while events are before the provided date
				} while (eventDate.isBefore(threshold) && dis.available() > 0);
				return eventDate.isBefore(threshold) ? Optional.empty() : Optional.of(eventSeed);
			} catch (IOException ex) {
				throw new TrsStoreException("Could not determine the last change event order before " + date, ex);
			}
		}
	}

	@Override
	public boolean isResourceExposed(ResourceSeed seed) throws TrsStoreException {
		// wrapping resource information in an atomic ref for iteration
		if (isCorrupted()) {
			return false;
		}
		// Change-log events after the base cutoff are newer than base, so the last one for this
		// seed decides. Base is consulted only when there is no such event.
		TrsServiceControl control = getControl();
		AtomicReference<ResourceEvent> lastResourceEvent = new AtomicReference<>();
		// watch in change log first, events are ordered from older to newer
		collectChangeEventSeeds(Optional.ofNullable(control.getBaseCutoffEvent()), Optional.empty(), changeEventSeed -> {
			ResourceEvent resourceEvent = changeEventSeed.getResourceEvent();
			if (resourceEvent.getResourceSeed().equals(seed)) {
				lastResourceEvent.set(resourceEvent);
			}
		});
		if (lastResourceEvent.get() == null) {
			// if nothing is added to the change log, pull for base
			collectBaseMembers(Optional.empty(), Optional.empty(), Optional.of(seed.getType()), seed.getProjectAreaId(), member -> {
				// check if resource has been found
				if (member.equals(seed)) {
					// if we find the seed, this means it has been created previously to base last update
					// mimic a created event
					lastResourceEvent.set(ResourceEvent.Type.CREATED.of(member));
					throw new CancellationException(); // skip the rest of the consumption
				}
			});
		}
		// The resource counts as exposed when its last known event is not DELETED; no event at all
		// means it is not exposed.
		return Optional.ofNullable(lastResourceEvent.get()).map(event -> event.getType() != ResourceEvent.Type.DELETED).orElse(false);
	}

	/**
	 * Moves every pending record from trs-resourceEvents to the end of the change log, giving each
	 * the next order and its real start offset, then deletes the pending file. The locks nest
	 * events then change log, which matches commit taking staging then events.
	 */
	@Override
	public void synchronizeResourceEvents() throws TrsStoreException {
		File resourceEventsFile = getResourceEventsFile();
		if (!resourceEventsFile.exists() || resourceEventsFile.length() == 0L) {
			return;
		}
		TrsServiceControl control = getControl();
		int newEventOrder = control.getLastEventOrder();
		synchronized (this.lockEvents) {
			synchronized (this.lockChangeLog) {
				try {
					long offset;
					File changeLogFile = getChangeLogFile();
					offset = changeLogFile.length();
					try (DataOutputStream dos = createDataAppendStream(changeLogFile)) {
						try (DataInputStream dis = createDataInputStream(resourceEventsFile)) {
							while (true) {
								ChangeEventSeed event = readChangeEvent(dis);
								dis.readLong(); // skipping offset (unused), will be overwritten
								assertNoOrderOverflow(newEventOrder);
								offset = writeResourceEvent(event.getResourceEvent(), ++newEventOrder, offset, dos);
							}
						} catch (EOFException end) {
							// end of file reached, flush and drop the synchronized events
							dos.flush();
							// Deleted only once the end of the pending file was reached and the
							// appended records were flushed.
							Files.deleteIfExists(resourceEventsFile.toPath());
						}
					}
				} catch (IOException | RuntimeException e) {
					throw new TrsStoreException("Could not synchronize the resource events", e);
				}
			}
		}
		if (newEventOrder != control.getLastEventOrder()) {
			control.setLastEventOrder(newEventOrder);
			saveControl(control);
		}
	}

	@Override
	public StagingResourceEventStore getStagingResourceEventStore(String id) throws TrsStoreException {
		// Returns a light handle; handles made for the same id write to the same file.
		Strings.requireNonEmpty(id, "id cannot be null or empty");
		return new FileStagingResourceEventStore(id, this.getStagingEventsFile(id));
	}

	/**
	 * Handle on one staging file. Events wait there with placeholder order and offset until commit
	 * copies them into trs-resourceEvents or discard drops them.
	 */
	private class FileStagingResourceEventStore implements StagingResourceEventStore {

		private final String id;
		private final File stagingFile;

		private FileStagingResourceEventStore(String id, File stagingFile) {
			this.id = id;
			this.stagingFile = stagingFile;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public void store(Function<Consumer<ResourceEvent>, ?> eventsProvider) throws TrsStoreException {
			try {
				// Unlike the outer store, every event is kept, and a failed batch reaches the
				// caller as TrsStoreException.
				BufferedConsumer<ResourceEvent> consumer = new BufferedConsumer<ResourceEvent>(5000) {
					@Override
					protected void flush(List<ResourceEvent> events) {
						synchronized (FileTrsStore.this.lockStagingEvents) {
							try (DataOutputStream dos = createDataAppendStream(stagingFile)) {
								for (ResourceEvent resourceEvent : events) {
									writeResourceEvent(resourceEvent, 0, 0L, dos);
								}
							} catch (IOException | RuntimeException e) {
								throw new UndeclaredThrowableException(new TrsStoreException("Could not store staging events", e));
							}
						}
					}
				};

				eventsProvider.apply(consumer);
				consumer.flush();
			} catch (UndeclaredThrowableException e) {
				// unwrap store errors raised by the consumer
				Throwable cause = e.getUndeclaredThrowable();
				if (cause instanceof TrsStoreException) {
					throw (TrsStoreException) cause;
				}
				throw e;
			}
		}

		@Override
		public void commit() throws TrsStoreException {
			if (!stagingFile.exists() || stagingFile.length() == 0L) {
				return;
			}
			// Staging is locked before events, keeping the same nesting order as
			// synchronizeResourceEvents, which takes events before change log.
			synchronized(FileTrsStore.this.lockStagingEvents) {
				synchronized (FileTrsStore.this.lockEvents) {
					try (DataOutputStream dos = createDataAppendStream(getResourceEventsFile())) {
						try (DataInputStream dis = createDataInputStream(stagingFile)) {
							while (true) {
								ChangeEventSeed event = readChangeEvent(dis);
								dis.readLong(); // skipping offset (unused), will be overwritten
								// Copied with placeholder order and offset;
								// synchronizeResourceEvents assigns the real ones.
								writeResourceEvent(event.getResourceEvent(), 0, 0L, dos);
							}
						} catch (EOFException end) {
							// end of file reached, flushing
							dos.flush();
						}
					} catch (IOException | RuntimeException e) {
						throw new TrsStoreException(MessageFormat.format(STAGING_ERROR_TEMPLATE, "commit", id, getDomain()), e);
					}
				}
				try {
				    // Deleted only after the copy succeeded; a failed copy leaves the staging file
				    // for another commit or a discard.
				    Files.deleteIfExists(stagingFile.toPath());
				} catch (IOException e) {
					throw new TrsStoreException(MessageFormat.format(STAGING_ERROR_TEMPLATE, "commit", id, getDomain()), e);
				}
			}
		}

		@Override
		public void discard() throws TrsStoreException {
			// The lock is shared by all staging stores, so deleting waits for any staging store
			// batch or commit in progress.
			synchronized(FileTrsStore.this.lockStagingEvents) {
				try {
				    Files.deleteIfExists(stagingFile.toPath());
				} catch (IOException e) {
					throw new TrsStoreException(MessageFormat.format(STAGING_ERROR_TEMPLATE, "discard", id, FileTrsStore.this.getDomain()), e);
				}
			}

		}

	}
}
