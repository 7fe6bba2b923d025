/*
 * Ensures a directory can be used for reading and writing. It creates the directory if it is
 * absent and throws IllegalArgumentException for each way the path fails.
 */
package com.dorlenex.oslc.server.trs.internal;

import java.io.File;

public class FileUtils {

  public static void assertWritableDirectory(File directory) {
    // A directory created here skips the type, readable and writable checks below.
    if (!directory.exists()) {
      if (!directory.mkdirs()) { // attempt to create the directory
        throw new IllegalArgumentException("Could not create directory at " + directory.getPath()); //$NON-NLS-1$
      }
    } else {
      if (!directory.isDirectory()) {
        throw new IllegalArgumentException(directory.getPath() + " is not a directory"); //$NON-NLS-1$
      }
      if (!directory.canRead()) {
        throw new IllegalArgumentException(directory.getPath() + " is not readable"); //$NON-NLS-1$
      }
      if (!directory.canWrite()) {
        throw new IllegalArgumentException(directory.getPath() + " is not writable"); //$NON-NLS-1$
      }
    }
  }

  private FileUtils() {
    // nothing
  }

}
