package com.dorlenex.oslc.server.internal.error;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A {@link PrintWriter} which forces the use of line feed only, instead of the platform line separator.
 * Used to format stack traces in HTML messages.
 */
class LineFeedOnlyPrintWriter extends PrintWriter {

   LineFeedOnlyPrintWriter(Writer out) {
      super(out);
   }

   /**
    * printStackTrace ends each line through println, so every trace line ends with a single '\n'.
    */
   @Override
   public void println() {
      print('\n');
   }
}
