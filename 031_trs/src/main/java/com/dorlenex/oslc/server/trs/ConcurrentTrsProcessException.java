/*
 * Checked exception raised when a TRS process is already running. It keeps that process and builds
 * its localized message from the process type, so callers can both report the conflict and inspect
 * the blocking process.
 */
package com.dorlenex.oslc.server.trs;

import com.dorlenex.oslc.server.trs.internal.nls.Messages;
import com.dorlenex.oslc.server.trs.model.TrsProcess;
import com.dorlenex.solstice.core.util.NLS;

import java.util.Objects;

public class ConcurrentTrsProcessException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Marked transient, so the process is not serialized and reads back as null after
   * deserialization.
   */
  private final transient TrsProcess currentProcess;

  private static String createMessage(TrsProcess currentProcess) {
    Objects.requireNonNull(currentProcess, "currentProcess cannot be null"); // $NON-NLS-1$
    return NLS.bind(Messages.getInstance().TrsAdminService_EXISTING_PROCESS, new Object[] { currentProcess.getProcessType() });
  }

  public ConcurrentTrsProcessException(TrsProcess currentProcess) {
    super(createMessage(currentProcess));
    this.currentProcess = currentProcess;
  }

  public TrsProcess getCurrentProcess() {
    return this.currentProcess;
  }

}
