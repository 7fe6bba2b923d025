/*
 * Couples a file-based lock executor with a corruption flag kept as the mere presence of a second
 * marker file on disk. isCorrupted reads the flag by checking that the file exists, and
 * setCorrupted raises it by creating the file or clears it by deleting it, so the flag outlives
 * this object and is seen by any instance built on the same path. Any failure to change the flag
 * becomes an OSLC server error, logged through this class's logger, and is thrown.
 */
package com.dorlenex.oslc.server.trs.internal;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.concurrent.lock.FileLockExecutor;
import com.dorlenex.oslc.server.trs.internal.nls.Errors;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileLockSynchronizer extends FileLockExecutor {

  private static final Logger LOGGER = LoggerFactory.getLogger(FileLockSynchronizer.class);

  private final File corruptionFile;

  /**
   * Build a new locker, based on the given lock file and corruption state
   * file.
   * 
   * @param lockFile A file used to lock on.
   * @param corruptionFile A file whose existence indicates that a corruption occurred.
   */
  public FileLockSynchronizer(File lockFile, File corruptionFile) {
    super(lockFile);
    this.corruptionFile = corruptionFile;
  }

  public boolean isCorrupted() {
    return corruptionFile.exists();
  }

  public void setCorrupted(boolean corrupted) {
    if (corrupted) {
      try {
        // createNewFile returns false when the file is already there, so the exists check turns a
        // repeated raise into a no-op; only a failed creation that leaves no file is an error.
        if (!corruptionFile.createNewFile() && !corruptionFile.exists()) {
          String message = "Failed to create corruption state with file: " + corruptionFile;
          OslcError error = OslcErrors.serverError(Errors.FileLockSynchronizer_CREATION_FAILED, message).build();
          throw OslcResponses.of(error, LOGGER).buildException();
        }
      } catch (IOException e) {
        String message = "Failed to create corruption state with file: " + corruptionFile;
        OslcError error = OslcErrors.serverError(Errors.FileLockSynchronizer_CREATION_EXCEPTION, message).cause(e).build();
        throw OslcResponses.of(error, LOGGER).buildException();
      }
    } else {
      try {
        // deleteIfExists makes clearing idempotent: a missing marker is not an error.
        Files.deleteIfExists(corruptionFile.toPath());
      } catch (IOException e) {
        String message = "Failed to remove corruption state with file: " + corruptionFile;
        OslcError error = OslcErrors.serverError(Errors.FileLockSynchronizer_DELETION_ERROR, message).cause(e).build();
        throw OslcResponses.of(error, LOGGER).buildException();
      }
    }
  }

}
