/*
 * Feeds query rows to either a consumer or a predicate until a count limit is reached, then stops
 * the query by throwing DBOperationInterruptedException, which consumeQuery in
 * WindchillDbOperation catches and logs. The row that hit the limit is kept and exposed through
 * getNextElement, so a caller can tell that more results exist.
 */
package com.dorlenex.oslc.app.wc.server.wt.db;

import com.dorlenex.oslc.app.wc.server.common.util.function.CheckedConsumer;
import com.dorlenex.oslc.app.wc.server.common.util.function.CheckedFunction;

import java.util.Optional;

import wt.fc.ResultProcessor;
import wt.pds.DBOperationInterruptedException;
import wt.util.WTException;

public class StreamResultProcessor<T> implements ResultProcessor {

  private final CheckedConsumer<T, WTException> processElement;
  private final CheckedFunction<T, Boolean, WTException> processElementFunction;
  /**
   * With a limit of 0 the first row is stored as the next element and the query stops at once.
   */
  private final int limit;
  private int count;
  private Optional<T> nextElement;

  public StreamResultProcessor(CheckedConsumer<T, WTException> processElement,
                               int limit) {
    this.processElement = processElement;
    this.processElementFunction = null;
    if (limit < 0) {
      throw new IllegalArgumentException("Limit must be a positive integer");
    }
    this.limit = limit;
    count = 0;
    nextElement = Optional.empty();
  }

  public StreamResultProcessor(CheckedFunction<T, Boolean, WTException> processElementFunction,
                               int limit) {
    this.processElement = null;
    this.processElementFunction = processElementFunction;
    if (limit < 0) {
      throw new IllegalArgumentException("Limit must be a positive integer");
    }
    this.limit = limit;
    count = 0;
    nextElement = Optional.empty();
  }

  @SuppressWarnings("unchecked")
  @Override
  public void addElement(Object arrayElement) throws WTException {
    // A row with several columns is passed as a whole array,
    // a row with a single column is unwrapped to its value.
    T element = null;
    if (((Object[]) arrayElement).length > 1) {
      element = (T) arrayElement;
    } else {
      element = (T) ((Object[]) arrayElement)[0];
    }
    // Example with limit 2 and a consumer: rows one and two are consumed and count becomes 2. Row
    // three is stored in nextElement, and the throw ends the query.
    if (count < limit) {
      if (processElementFunction != null) {
        // With a predicate, only rows for which it returns TRUE count toward the limit. FALSE or
        // null lets the row pass without counting, so more rows than the limit may be read.
        if (Boolean.TRUE.equals(processElementFunction.apply(element))) {
          count++;
        }
      } else {
        processElement.accept(element);
        count++;
      }
    } else {
      nextElement = Optional.of(element);
      throw new DBOperationInterruptedException("Reached limit of " + count + " results.");
    }
  }

  @Override
  public int size() {
    return count;
  }

  /**
   * Empty means the query ended before the limit was reached.
   */
  public Optional<T> getNextElement() {
    return nextElement;
  }
}
