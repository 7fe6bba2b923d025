package com.dorlenex.oslc.app.wc.server.wt.db;

import com.dorlenex.oslc.app.wc.server.common.util.function.CheckedConsumer;

import wt.fc.ResultProcessor;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.util.WTException;

/**
 * Process Database results using RANGE- WTSet buffer.
 * Must call the flush method explicitly for last buffer
 * Usual result processor process a single element
 *
 */
public class BufferedResultProcessor implements ResultProcessor {

   /**
    * The buffer is flushed only once it holds more than RANGE elements, so each full batch passed
    * to the consumer has 1001 elements.
    */
   private static final int RANGE = 1000;

   private final CheckedConsumer<WTSet, WTException> consumer;

   private int count = 0;

   private final WTSet buffer;

   public BufferedResultProcessor(CheckedConsumer<WTSet, WTException> consumer) {
      this.consumer = consumer;
      this.buffer = new WTHashSet();
   }

   /**
    * The consumer gets whatever is buffered, which can be an empty set. consumeQuery always calls
    * this once when the query ends.
    */
   public void flush() throws WTException {
      consumer.accept(buffer);
      buffer.clear();
   }

   @Override
   public void addElement(Object arrayElement) throws WTException {
      if(buffer.size() > RANGE) {
         this.flush();
      }
      // Only the first column of each row is kept.
      final Object element = ((Object[]) arrayElement)[0];
      buffer.add(element);
      count++;
   }

   @Override
   public int size() {
      return count;
   }
}
